/*
 * Feeds a list view from a list of Cidades: each row shows a city's description and its UF, and
 * positions double as item ids. The list is kept by reference, not copied.
 */
package com.br.cybevel.mentor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.Cidades;

import java.util.List;

public class CidadesAdapter extends BaseAdapter {

    private List<Cidades> aaData;
    private Context context;

    public CidadesAdapter(Context c, List<Cidades> cidadesData){
        aaData = cidadesData;
        context = c;
    }

    @Override
    public int getCount(){
        return aaData.size();
    }

    @Override
    public Object getItem(int position){
        return aaData.get(position);
    }

    /**
     * The id is just the position, so it shifts whenever the list changes.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        //Cidades
        Cidades cidades = aaData.get(position);
        //Cell
        LayoutInflater inflater =
                (LayoutInflater)context
                        .getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE
                        );
        // A new cell is inflated on every call, so convertView is not reused and no earlier values
        // need clearing.
        View cellCidades =
                inflater.inflate(R.layout.cidades_cell, null);

        TextView txtItem1 = (TextView)cellCidades.findViewById(R.id.txtItem1);
        txtItem1.setText(cidades.getDescricao());

        TextView txtItem2 = (TextView)cellCidades.findViewById(R.id.txtItem2);
        txtItem2.setText(cidades.getUf());

        return cellCidades;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
