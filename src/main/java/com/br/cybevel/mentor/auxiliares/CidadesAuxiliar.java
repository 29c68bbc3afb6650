/*
 * Lets the user pick a city from a searchable list and hands the choice back to the caller as an
 * activity result. All cities are loaded once in onCreate, and typing in the search box builds a
 * filtered copy. Every change posts a message to handOk, which rebuilds the adapter over either
 * the full list or the filtered list, depending on busca. A tap reads the city from that same
 * list, returns its id, name and state code with result code 1, and closes the screen.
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
import com.br.cybevel.mentor.adapter.CidadesAdapter;
import com.br.cybevel.mentor.model.Cidades;

import java.util.ArrayList;
import java.util.List;

public class CidadesAuxiliar extends Activity implements View.OnClickListener {
	
	List<Cidades> aaData;
	List<Cidades> aaDataSearch = new ArrayList<Cidades>();
	Bundle extras;
	private ListView lv_listagem;
	private CidadesAdapter adapter;
	/**
	 * Selects which list both the adapter and the click handler read. The two must agree, or a tap
	 * would resolve its position against the wrong list.
	 */
	boolean busca;
	
	/**
	 * Built on the UI thread with the default constructor, so its messages are handled on the main
	 * looper, where the ListView may be touched.
	 */
	Handler handOk = new Handler() {
        
		@Override
		public void handleMessage(Message msg){
			
			if(busca){
				adapter = new CidadesAdapter(CidadesAuxiliar.this, aaDataSearch);
			}else{
				adapter = new CidadesAdapter(CidadesAuxiliar.this, aaData);
			}
			
			lv_listagem = (ListView) findViewById(R.id.lstClientes);
			lv_listagem.setAdapter(adapter);   
            lv_listagem.setItemsCanFocus(false);
            lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The listener is reattached on each rebuild. It reads busca at tap time, which
            // matches the displayed adapter as long as every change to busca is followed by a new
            // message.
            lv_listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> arg0, View view, 
	            	int position, long id) {
	            	
	            	Cidades dados = null;
	            	if(busca){
	            		dados = aaDataSearch.get(position);
	            	}else{
	            		dados = aaData.get(position);
	            	}
	            	 // The launching intent is reused as the result data, and the city id is sent
	            	 // as a string.
	            	 setResult(1,
		 	 				getIntent()
	            	 			.putExtra("cid_codigo", String.valueOf(dados.getPk_cidade()))
	            	 			.putExtra("cid_nome", dados.getDescricao())
	            	 			.putExtra("cid_uf", dados.getUf())
	            	 );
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

            // Cities are loaded unsorted, in whatever order listAll returns them.
            aaData = Cidades.listAll(Cidades.class);
            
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
					// Filtering runs while search text remains; once it is empty busca is cleared and
					// the full list is shown again.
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
	
	/**
	 * Matches the search text case-insensitively as a substring of the description, skipping
	 * cities that have none; typing "pau" keeps a description such as "Paulo". The filtered list
	 * is always rebuilt from the full list, so deleting characters widens the results again.
	 */
	public void filtraItem(CharSequence newText) {
		aaDataSearch = new ArrayList<Cidades>();

		for (Cidades cidade : aaData){
			if(cidade.getDescricao() != null){
				if (cidade.getDescricao().toString().toLowerCase()
						.contains(newText.toString().toLowerCase()))
					aaDataSearch.add(cidade);
			}
		}
		handOk.sendMessage(handOk.obtainMessage());
	}

    @Override
    public void onClick(View view) {
            Button b = (Button) view;
    }
    
}
