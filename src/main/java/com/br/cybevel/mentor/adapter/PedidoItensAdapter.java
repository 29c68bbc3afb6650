/*
 * Feeds a list view with order items and reuses recycled rows. For each item it looks up the
 * product, its unit and its grade in the database, then shows the code, description, unit, unit
 * price, quantity and discounted total. When the product has a grade, it builds two horizontal
 * rows in the grade container, with grade labels on top and the item's grade quantities below;
 * otherwise the container shows the plain quantity.
 */
package com.br.cybevel.mentor.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.GradesProduto;
import com.br.cybevel.mentor.model.ItensGradeProduto;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.UnidadesProduto;
import com.br.cybevel.mentor.utils.FloatUtils;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class PedidoItensAdapter extends BaseAdapter {

    private List<PedidosItens> aaData;
    private Context context;

    public PedidoItensAdapter(Context c, List<PedidosItens> lstData){
        aaData = lstData;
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

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater =
                (LayoutInflater)context
                        .getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE
                        );
        View cellProdutos;

        // Recycled rows keep their earlier contents, which is why the grade container is emptied
        // and the unit text cleared below.
        if (convertView == null) {
            cellProdutos =
                    inflater.inflate(R.layout.produtoslista_cell, null);
        } else {
            cellProdutos = convertView;
        }
        //Produto
        PedidosItens pedi = aaData.get(position);
        List<PedidosItensGrade> lstPIG = pedi.getLstPIG();
        // When an item's grade list is not in memory, it is loaded from the database by item code.
        if(lstPIG == null) {
            lstPIG = Select.from(PedidosItensGrade.class).where(Condition.prop("pedicodigo").eq(pedi.getPedi_codigo())).list();
        }
        // Only the first product with this key is used.
        List<Produtos> lstProdutos = Select.from(Produtos.class).where(Condition.prop("pkproduto").eq(pedi.getPk_produto())).list();

        // Quebrando a grade em vários textview
        LinearLayout linLayout = (LinearLayout)cellProdutos.findViewById(R.id.grade);
        // Emptied on every call so grade views from a recycled row do not pile up.
        linLayout.removeAllViews();

        if (lstProdutos.size()>0) {
            //Cell
            Produtos p = lstProdutos.get(0);
            TextView txtItemCod = (TextView)cellProdutos.findViewById(R.id.txtItemCod);
            txtItemCod.setText(p.getCodigo());

            TextView txtItem1 = (TextView)cellProdutos.findViewById(R.id.txtItem1);
            txtItem1.setText(p.getDescricao());

            List<UnidadesProduto> lstUnidade = Select.from(UnidadesProduto.class).where(Condition.prop("pkunidade").eq(p.getFk_unidade())).list();
            if (lstUnidade.size()>0) {
                TextView txtItem2 = (TextView)cellProdutos.findViewById(R.id.txtItem2);
                txtItem2.setText(lstUnidade.get(0).getDescricao());
            } else {
                ((TextView)cellProdutos.findViewById(R.id.txtItem2)).setText("");
            }

            TextView txtItem3 = (TextView)cellProdutos.findViewById(R.id.txtItem3);
            txtItem3.setText(FloatUtils.formataMoeda(pedi.getPedi_precovenda()));

            TextView txtItem4 = (TextView)cellProdutos.findViewById(R.id.txtItem4);
            txtItem4.setText(String.valueOf(pedi.getPedi_quantidade()));

            TextView txtItem5 = (TextView)cellProdutos.findViewById(R.id.txtItem5);

            Log.e("LOG", "pedi.getPedi_precovenda(): " + pedi.getPedi_precovenda());
            Log.e("LOG", "pedi.getPedi_quantidade(): " + pedi.getPedi_quantidade());
            Log.e("LOG", "pedi.getPedi_porcdesconto(): " + pedi.getPedi_porcdesconto());


            // The line total is price times quantity less the percentage discount: 25.0 × 4 = 100,
            // and a 5% discount leaves 95.
            double valor = (pedi.getPedi_precovenda()*pedi.getPedi_quantidade());
            valor = valor - (pedi.getPedi_porcdesconto()*valor/100);


            txtItem5.setText(FloatUtils.formataMoeda(valor));

            // The grade header and its items are both looked up by the product's fk_grade.
            List<GradesProduto> lstGrade = Select.from(GradesProduto.class).where(Condition.prop("pkgrade").eq(p.getFk_grade())).list();
            ActionBar.LayoutParams LLDescTam = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);

            if(lstGrade.size()>0){
                GradesProduto gp = lstGrade.get(0);
                List<ItensGradeProduto> lstItemGrade = Select.from(ItensGradeProduto.class).where(Condition.prop("fkgrade").eq(p.getFk_grade())).list();

                LinearLayout ll1 = new LinearLayout(context);
                ll1 .setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout ll2 = new LinearLayout(context);
                ll2 .setOrientation(LinearLayout.HORIZONTAL);

                // Each grade item adds a label to the top row, and each grade row whose num_codigo
                // equals that item's ordem adds its quantity to the bottom row. For example, items
                // with ordem 1, 2 and 3 and grade rows for 1 (qty 2) and 3 (qty 5) give three
                // labels and the quantities 2 and 5.
                for(ItensGradeProduto IGP : lstItemGrade){
                    TextView descricao = new TextView(context);
                    descricao.setText(IGP.getDescricao());
                    descricao.setTextSize(16f);
                    // setWidth is in pixels, so each label and each quantity takes 100 pixels.
                    descricao.setWidth(100);

                    ll1.addView(descricao);

                    if(lstPIG.size()>0) {
                        for(PedidosItensGrade pig : lstPIG){
                            if(pig.getNum_codigo() == IGP.getOrdem()) {
                                TextView qtde = new TextView(context);
                                qtde.setText(String.valueOf(pig.getPedig_quantidade()));
                                qtde.setTextSize(16f);
                                qtde.setWidth(100);
                                ll2.addView(qtde);
                            }
                        }
                    }
                }
                linLayout.addView(ll1,LLDescTam);
                linLayout.addView(ll2,LLDescTam);

            } else {
                // Without a grade, the container shows only the item's total quantity.
                TextView descricao = new TextView(context);
                descricao.setText(String.valueOf(pedi.getPedi_quantidade()));
                descricao.setTextSize(16f);
                descricao.setWidth(100);
                linLayout.addView(descricao,LLDescTam);
            }
        }

        return cellProdutos;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
