/*
 * Lets the user choose a customer from a searchable list and returns the customer's keys and name
 * to the calling activity. Customers are loaded once in onCreate, sorted by razao, and search text
 * narrows them into a separate list. handOk rebuilds the adapter over whichever list busca
 * selects. Because the click handler reads the same flag, a tapped position is resolved against
 * the list currently on screen. The chosen customer is returned with result code 1 and the screen
 * closes.
 */
package com.br.cybevel.mentor.auxiliares;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.ClientesAdapter;
import com.br.cybevel.mentor.model.Clientes;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ClienteAuxiliar extends Activity implements View.OnClickListener {
	
	List<Clientes> aaData;
	List<Clientes> aaDataSearch = new ArrayList<Clientes>();
	Bundle extras;
	private ListView lv_listagem;
	private ClientesAdapter adapter;
	/**
	 * True while the search box holds text; it picks the list used both for display and for
	 * looking up a tapped item.
	 */
	boolean busca;
	
	/**
	 * Built on the UI thread, so messages run on the main looper, which is the thread that owns
	 * the ListView being rebuilt here.
	 */
	Handler handOk = new Handler() {
        
		@Override
		public void handleMessage(Message msg){
			
			if(busca){
				adapter = new ClientesAdapter(ClienteAuxiliar.this, aaDataSearch);
			}else{
				adapter = new ClientesAdapter(ClienteAuxiliar.this, aaData);
			}
			
			lv_listagem = (ListView) findViewById(R.id.lstClientes);
			lv_listagem.setAdapter(adapter);   
	        lv_listagem.setItemsCanFocus(false);
	        lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        lv_listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> arg0, View view, 
		        	int position, long id) {
		        	
		        	Clientes dados = null;
	            	if(busca){
	            		dados = aaDataSearch.get(position);
	            	}else{
	            		dados = aaData.get(position);
	            	}
		         	 // Every id is sent as a string produced by String.valueOf, while the name is
		         	 // the fantasia value passed as is. The caller receives all of these on the
		         	 // launching intent, which is reused as the result data.
		         	 setResult(1,
			 	 				getIntent()
			 	 				            	 			.putExtra("pk_cliente", String.valueOf(dados.getPk_cliente()))
				                                              .putExtra("cli_codigo", String.valueOf(dados.getCli_codigo()))
			 	 											  .putExtra("fk_condicao_pagamento", String.valueOf(dados.getFk_condicao_pagamento()))
			 	 											  .putExtra("fk_tipopedido", String.valueOf(dados.getFk_tipopedido()))
			 	 											  .putExtra("codigo", String.valueOf(dados.getCodigo()))            	 			
			 	 											  .putExtra("cli_nome", dados.getFantasia()));
			 	 	  finish();
		        }
	        });
		}
	};
	
	
	@Override
	    public void onCreate(Bundle icicle) {
	            super.onCreate(icicle);
	            setContentView(R.layout.cliente_lista);
	            extras = getIntent().getExtras();
	            
	            busca = false;
	            
	            // Sorted ascending by razao; the filter walks this list in order, so the filtered
	            // results keep the same order.
	            aaData = Select.from(Clientes.class).orderBy("razao asc").list();
	            
	            handOk.sendMessage(handOk.obtainMessage());

	            final EditText caixaTexto = (EditText) findViewById(R.id.txtPesquisa);

				caixaTexto.addTextChangedListener(new TextWatcher() {

					public void afterTextChanged(Editable arg0) {
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Any remaining text triggers filtering; an empty box shows the full ordered
						// list again.
						if (s.length() > 0){
							busca = true;
							filtraItem(s);
						}else{
							busca = false;
							handOk.sendMessage(handOk.obtainMessage());
						}
					}
				});
	    }
	
	public void filtraItem(CharSequence newText) {
		// Starting from a new list each time means the filter always runs over the full set, so
		// deleting characters widens the results.
		aaDataSearch = new ArrayList<Clientes>();

		for (Clientes cliente : aaData){
			if(cliente.getFantasia() != null){
				// The search text is matched against the code followed by the lowercased fantasia,
				// with the code left in its own case. For code 12 and fantasia "Loja" the searched
				// text is "12loja", so typing "2lo" matches across the join. Customers without a
				// fantasia are skipped even when their code alone would match.
				if ((cliente.getCodigo()+cliente.getFantasia().toString().toLowerCase())
						.contains(newText.toString().toLowerCase()))
					aaDataSearch.add(cliente);
			}
		}
		handOk.sendMessage(handOk.obtainMessage());
	}

    @Override
    public void onClick(View view) {
            Button b = (Button) view;
    }
    
}
