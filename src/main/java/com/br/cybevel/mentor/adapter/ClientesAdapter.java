/*
 * Feeds a list view from a list of Clientes: each row shows the client's code, trade name and
 * phone, plus the first address found for that client. Addresses are read from the database
 * through the Sugar ORM query API on every getView call, one query per displayed row.
 */
package com.br.cybevel.mentor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class ClientesAdapter extends BaseAdapter {

    private List<Clientes> aaData;
    private Context context;

    public ClientesAdapter(Context c, List<Clientes> clientesData){
        aaData = clientesData;
        context = c;
    }


    @Override
    public int getCount() {
        return aaData.size();
    }

    @Override
    public Object getItem(int position) {
        return aaData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        //Cliente
        Clientes c = aaData.get(position);

        //Cell
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated anew on every call, so a client with no addresses shows the layout's default
        // address text rather than another client's values.
        View cellCliente = inflater.inflate(R.layout.cliente_cell, null);

        TextView txtItem1 = (TextView)cellCliente.findViewById(R.id.txtItem1);
        // The numeric key is converted to a string because setText with an int would be read as a
        // resource id.
        txtItem1.setText(String.valueOf(c.getPk_cliente()));

        TextView txtItem2 = (TextView)cellCliente.findViewById(R.id.txtItem2);
        txtItem2.setText(c.getFantasia());

        TextView txtItem3 = (TextView)cellCliente.findViewById(R.id.txtItem3);
        txtItem3.setText(c.getTelefone());

        // Matches addresses whose fkcliente column equals the client key; when there are several
        // matches, only the first in the returned list is shown.
        List<EnderecosCliente> lstEnderecos = Select.from(EnderecosCliente.class).where(Condition.prop("fkcliente").eq(c.getPk_cliente())).list();
        if (lstEnderecos.size()>0) {
            TextView txtItem4 = (TextView) cellCliente.findViewById(R.id.txtItem4);
            txtItem4.setText(lstEnderecos.get(0).getLogradouro());

            TextView txtItem5 = (TextView) cellCliente.findViewById(R.id.txtItem5);
            txtItem5.setText(lstEnderecos.get(0).getBairro());

            TextView txtItem6 = (TextView) cellCliente.findViewById(R.id.txtItem6);
            txtItem6.setText(lstEnderecos.get(0).getCidade());

            TextView txtItem7 = (TextView) cellCliente.findViewById(R.id.txtItem7);
            txtItem7.setText(lstEnderecos.get(0).getUf());
        }

        return cellCliente;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
