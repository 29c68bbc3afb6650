/*
 * Feeds a list of titles, one row each, showing code, client, issue date, due date and a
 * currency-formatted value taken straight from the Titulos objects. The client name turns red when
 * DateUtils reports a positive difference between the parsed due date and the current time. Rows
 * are inflated fresh on every call, so that colour never spills into other rows.
 */
package com.br.cybevel.mentor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.Titulos;
import com.br.cybevel.mentor.utils.DateUtils;
import com.br.cybevel.mentor.utils.FloatUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class TitulosAdapter extends BaseAdapter {
                	
	                private List<Titulos> aaData;
	                private Context context;
	
	                public TitulosAdapter(Context _context, List<Titulos> _aaData) {
		            	aaData = _aaData;
		             	context = _context;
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
		                // The id is just the position.
		                return position;
	                }

	                @Override
	                public View getView(int position, View convertView, ViewGroup parent) {
		
		                Titulos dados = aaData.get(position);
		
		                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		                convertView = inflater.inflate(R.layout.titulo_cell, null);
		
		                TextView txtItem0 = (TextView) convertView.findViewById(R.id.txtItem0);
	            	    txtItem0.setText(dados.getCodigo());
		
		                TextView txtItem1 = (TextView) convertView.findViewById(R.id.txtItem1);
	            	    txtItem1.setText(dados.getCliente());
		                
	            	    // The due-date string is converted by DateUtils.formatDate for the
	            	    // comparison only; the row below still displays the original string.
	            	    Date dataVencimento = DateUtils.formatDate(dados.getVencimento());
	            	    
	            	    try {
							// A ParseException from the comparison is only printed, and the row is
							// still returned with the default text colour.
							if(DateUtils.diferencaEntreDatas(dataVencimento, new Date()) > 0)
	            	    	    txtItem1.setTextColor(Color.RED);
							
						} catch (ParseException e) {
							e.printStackTrace();
						}

	            	    TextView txtItem2 = (TextView)  convertView.findViewById(R.id.txtItem2);
	            	    txtItem2.setText(dados.getEmissao());
		
	            	    TextView txtItem3 = (TextView)  convertView.findViewById(R.id.txtItem3);
	            	    txtItem3.setText(dados.getVencimento());
		
	            	    TextView txtItem4 = (TextView)  convertView.findViewById(R.id.txtItem4);
	            	    // The value goes through FloatUtils.formataMoeda, the same currency
	            	    // formatting the order list uses for totals.
	            	    txtItem4.setText(FloatUtils.formataMoeda(dados.getValor()));
	
		                return convertView;
	                }

	                public Context getContext() {
		         			return this.context;
		         	}

	                /**
	                 * Sets the Context used to inflate subsequent rows.
	                 */
	                public void setContext(Context context) {
		         			this.context = context;
		         	}
}
