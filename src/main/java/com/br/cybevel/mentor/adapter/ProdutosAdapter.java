/*
 * Feeds a product list in which each row shows the product's code and description and fills unit,
 * price and grade by querying related tables. The price comes from the price-table item that
 * matches both the product and the table id read from the Bundle given at construction, so one
 * product can show different prices under different tables. Any lookup that finds nothing leaves
 * its field with whatever the layout defines.
 */
package com.br.cybevel.mentor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.GradesProduto;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.UnidadesProduto;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class ProdutosAdapter extends BaseAdapter {

	                	private List<Produtos> aaData;
	                private Context context;
	                /**
	                 * Launch extras. getView reads the long stored under "tab_codigo", and
	                 * Bundle.getLong yields 0 when that key is absent, so the price lookup then
	                 * searches for table 0.
	                 */
	                Bundle extras;

	                public ProdutosAdapter(Context _context, List<Produtos> _aaData,Bundle _extras) {
		                aaData = _aaData;
		                context = _context;
		                extras = _extras;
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
	                public View getView(int position, View convertView, ViewGroup parent) {
		
		                Produtos dados = aaData.get(position);
		
		                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		                // A fresh row is built on every call and convertView is not reused, so
		                // fields skipped below cannot show data from a previously displayed
		                // product.
		                convertView = inflater.inflate(R.layout.produtoslista_cell, null);
		
		                TextView txtItem0 = (TextView) convertView.findViewById(R.id.txtItemCod);
	                    txtItem0.setText(dados.getCodigo());

		                TextView txtItem1 = (TextView) convertView.findViewById(R.id.txtItem1);
	                    txtItem1.setText(dados.getDescricao());
	
	                    // Only the first unit with a matching pkunidade is used.
	                    List<UnidadesProduto> lstUnidades = Select.from(UnidadesProduto.class).where(Condition.prop("pkunidade").eq(dados.getFk_unidade())).list();
		
		                if(lstUnidades.size() > 0){
		                	TextView txtItem2 = (TextView)  convertView.findViewById(R.id.txtItem2);
		                    txtItem2.setText(lstUnidades.get(0).getDescricao());
		                }
		
		                // The query filters on both the product and the price table. The price is
		                // shown through String.valueOf, with no currency formatting.
		                List<ItensTabelaPreco> lstItenTabela = Select.from(ItensTabelaPreco.class).where(Condition.prop("fkproduto").eq(dados.getPk_produto())).and(Condition.prop("fktabelapreco").eq(extras.getLong("tab_codigo"))).list();
		
		                if(lstItenTabela.size() > 0){
	                
			                TextView txtItem3 = (TextView)  convertView.findViewById(R.id.txtItem3);
		                    txtItem3.setText(String.valueOf(lstItenTabela.get(0).getValor()));
		                }

		                // The grade description follows the same first-match rule; when nothing
		                // matches, txtItem4 is left untouched.
		                List<GradesProduto> lstGrade = Select.from(GradesProduto.class).where(Condition.prop("pkgrade").eq(dados.getFk_grade())).list();

		                if(lstGrade.size() > 0){
		                	TextView txtItem4 = (TextView)  convertView.findViewById(R.id.txtItem4);
		                    txtItem4.setText(lstGrade.get(0).getDescricao());
		                }
	
		                return convertView;
	                }

	                public Context getContext() {
		         			return this.context;
		         	}

	                public void setContext(Context context) {
		         			this.context = context;
		         	}
                
}
