/*
 * Feeds a list with one row per price entry, showing each entry's description and value exactly as
 * the Precos objects hold them, with no database lookups; a value whose text is "0.0" is drawn in
 * red.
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
import com.br.cybevel.mentor.model.Precos;

import java.util.List;

public class PrecosAdapter extends BaseAdapter {

                	private List<Precos> aaData;
                private Context context;

                public PrecosAdapter(Context _context, List<Precos> _aaData) {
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
                        // The position serves as the id.
                        return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                        Precos dados = aaData.get(position);
                        LayoutInflater inflater = (LayoutInflater) context
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // A new row is inflated on each call and convertView is ignored, so the
                        // red text from a zero-priced row cannot leak into another row.
                        convertView = inflater.inflate(R.layout.preco_cell, null);
                        TextView txtItem0 = (TextView) convertView
                                        .findViewById(R.id.txtItem0);
                        txtItem0.setText(dados.getDescricao());

                        TextView txtItem1 = (TextView) convertView
                                        .findViewById(R.id.txtItem1);
                        txtItem1.setText(dados.getValor());

                        // Only the exact string "0.0" is matched; "0", "0.00" or a blank value
                        // keep the default colour. Because toString() is called on the value, it
                        // must not be null here.
                        if("0.0".equals(dados.getValor().toString()))
                                txtItem1.setTextColor(Color.RED);

                        return convertView;
                }

                 
                 public Context getContext() {
                         			return this.context;
                         	}

                 /**
                  * Swaps the Context used to reach the inflater for rows built later.
                  */
                 public void setContext(Context context) {
                         			this.context = context;
                         	}
}
