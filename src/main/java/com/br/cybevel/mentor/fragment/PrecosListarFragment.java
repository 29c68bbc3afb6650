/*
 * Shows the prices of one price table fetched from a server, with the table chosen from a spinner
 * filled from the stored tables. The filter button, also run on every resume, starts a background
 * fetch for the current table key. A successful fetch swaps aaData for the new rows and posts
 * handOk, which rebuilds the list and closes the wait dialog; a failure posts handErro instead.
 * The spinner listener only updates pk_tabelapreco, so a new table takes effect on the next filter
 * run.
 */
package com.br.cybevel.mentor.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.PrecosAdapter;
import com.br.cybevel.mentor.model.Precos;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PrecosListarFragment extends Fragment implements View.OnClickListener{

	LinearLayout lnlFiltros;
	private ListView lv_listagem;
	List<Precos> aaData = new ArrayList<Precos>();

	private PrecosAdapter adapter;

	ProgressDialog progress;
	View rootview;
	Spinner spnTabela;
	/**
	 * Key of the table sent with each fetch.
	 */
	long pk_tabelapreco;
	/**
	 * Runs on the thread that creates the fragment, so the fetch thread touches the views only by
	 * posting here; the list view is found through rootview.
	 */
	Handler handOk = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new PrecosAdapter(getActivity(), aaData);
			PrecosListarFragment.this.lv_listagem = (ListView) rootview.findViewById(R.id.lstPrecos);
			PrecosListarFragment.this.lv_listagem.setAdapter(adapter);
			PrecosListarFragment.this.lv_listagem.setItemsCanFocus(false);
			PrecosListarFragment.this.lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if(progress!=null){
				progress.dismiss();
			}
		}
	};

	/**
	 * Ends the wait of a failed fetch and says so; the previous list stays on screen.
	 */
	Handler handErro = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			Toast.makeText(rootview.getContext(), "Erro ao listar os preços!", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		rootview = inflater.inflate(R.layout.precos_lista, container,false);


		lnlFiltros = (LinearLayout) rootview.findViewById(R.id.lnlFiltros);
		lnlFiltros.setVisibility(View.GONE);
		((Button) rootview.findViewById(R.id.btnFiltrar)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnFecharFiltrar)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnOpenFiltrar)).setOnClickListener(this);

		// Spinner positions follow this list's order, which lets the listener index it by
		// position.
		final List<Tabela> lstPrecos = Tabela.listAll(Tabela.class);
		List<String> spLista = new ArrayList<String>();
		for(Tabela t:lstPrecos){
			spLista.add(t.getDescricao());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, spLista);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTabela = (Spinner) rootview.findViewById(R.id.spnTabPreco);
		spnTabela.setAdapter(dataAdapter);
		// The spinner shows the first table at once but delivers that selection only after
		// onResume, so the first fetch takes its key from here.
		if(!lstPrecos.isEmpty()){
			pk_tabelapreco = lstPrecos.get(0).getPk_tabelapreco();
		}
		spnTabela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Until a selection is delivered, pk_tabelapreco holds the first table's key, or 0
				// with no table stored.
				pk_tabelapreco = lstPrecos.get(position).getPk_tabelapreco();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fetch on resume uses whatever table key is set at that moment: the first table's
		// before any selection is delivered.
		onClick((Button) rootview.findViewById(R.id.btnFiltrar));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A wait dialog still open when the fragment is destroyed is closed here.
		if(progress!=null){
			progress.dismiss();
		}
	}

	/**
	 * Null gives 0; anything else is parsed as a double and truncated to a long, so 3.0 gives 3
	 * and 3.9 gives 3.
	 */
	public long doubleNull(Object value){
		if(value !=null){
			return (long)Double.parseDouble(value.toString());
		}else{
			return 0;
		}
	}



	/**
	 * Null becomes the empty string.
	 */
	public String stringNull(Object value){
		if(value !=null){
			return value.toString();
		}else{
			return "";
		}
	}

	@Override
	public void onClick(final View v) {
		Button b = (Button)v;
		if( b.getId() == R.id.btnFiltrar){
			lnlFiltros.setVisibility(View.GONE);


			// Each run fills its own list, so a run still loading does not add to this one.
			final List<Precos> lista = new ArrayList<Precos>();

			progress = new ProgressDialog(getActivity());
			progress.setMessage("Aguarde...");
			progress.setIndeterminate(false);
			progress.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {


						// The table key is the only parameter; for example, key 4 gives
						// precos/list.json?&search=4, and with no table stored the key is 0.
						String urlConection = "precos/list.json?&search="+pk_tabelapreco;
						URLDatagram urlConn = new URLDatagram();
						String json = urlConn.postConection(urlConection,"application/json");

						Map<String, Object> map;
						List<Map<String, Object>> prodList;

						Gson gson = new Gson();
						map = gson.fromJson(json, Map.class);
						boolean resultado = map.get("success").toString().equals("true");

						if (resultado) {
							prodList = (List<Map<String, Object>>) map.get("list");
							for (Map<String, Object> lst : prodList) {
								if (lst != null) {
									Precos p = new Precos();
									// These fields are read without the null helpers, so a row
									// lacking pk_tabelapreco, descricao or valor throws, and the
									// whole fetch ends in handErro.
									p.setPk_tabelapreco((long)Double.parseDouble(lst.get("pk_tabelapreco").toString()));
									p.setDescricao(lst.get("descricao").toString());
									p.setValor(lst.get("valor").toString());
									lista.add(p);

								}
							}
							// aaData changes only here, once every row has parsed.
							aaData = lista;
							handOk.sendMessage(handOk.obtainMessage());
						}else{
							handErro.sendMessage(handErro.obtainMessage());
						}
					}catch(Exception e){
						System.out.println(e.toString());
						handErro.sendMessage(handErro.obtainMessage());
					}
				}
			}).start();
		}else if( b.getId() == R.id.btnOpenFiltrar){
			lnlFiltros.setVisibility(View.VISIBLE);
		}else if( b.getId() == R.id.btnFecharFiltrar){
			lnlFiltros.setVisibility(View.GONE);
		}
	}


}
