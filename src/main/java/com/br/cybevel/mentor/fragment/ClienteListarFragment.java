/*
 * Shows every client sorted by trade name, narrows the list as the user types, and opens
 * ClientesTab for a tapped client. The busca flag selects whether handOk binds the full aaData or
 * the filtered aaDataSearch, and the click handler uses the same flag to read the matching row.
 * The tapped client's key goes into the bundle as the string "pK_cliente", the same key that
 * ClienteFragment looks up.
 */
package com.br.cybevel.mentor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.ClientesTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.ClientesAdapter;
import com.br.cybevel.mentor.model.Clientes;

import java.util.ArrayList;
import java.util.List;

public class ClienteListarFragment extends Fragment {

	List<Clientes> aaData;

	List<Clientes> aaDataSearch = new ArrayList<Clientes>();

	private ListView lv_listagem;
	private ClientesAdapter adapter;

	/**
	 * True while the search box holds text, so that the shown list and the clicked index come from
	 * the same list.
	 */
	boolean busca;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		busca = false;

		View rootView = inflater.inflate(R.layout.cliente_lista, container,
				false);

		// "1=1" makes the where clause always true, so the order-by clause can be appended to it.
		aaData = Clientes.find(Clientes.class, " 1=1 order by fantasia asc");

		// The message is queued, so the list is bound after onCreateView returns; handOk finds the
		// list through the activity, not through rootView.
		handOk.sendMessage(handOk.obtainMessage());

		EditText fpesquisa = (EditText) rootView.findViewById(R.id.txtPesquisa);
		fpesquisa.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence seq, int start, int before,
					int count) {
				// Any remaining text filters, so only clearing the box switches back to the full
				// list.
				if (seq.length() > 0) {
					busca = true;
					filtraItem(seq);
				} else {
					busca = false;
					// todos visíveis...
					handOk.sendMessage(handOk.obtainMessage());

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	    return rootView;
	}
    
	// Rebuilds the client list, using the filtered list while searching
	Handler handOk = new Handler() {
	public void handleMessage(android.os.Message msg) {
		if (busca) {
			adapter = new ClientesAdapter(getActivity(), aaDataSearch);
		} else {
			adapter = new ClientesAdapter(getActivity(), aaData);
		}

		// This lookup works only once the fragment's view is part of the activity's view
		// hierarchy.
		lv_listagem = (ListView) getActivity().findViewById(R.id.lstClientes);
		lv_listagem.setAdapter(adapter);
		lv_listagem.setItemsCanFocus(false);
		lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				Intent i = new Intent(getActivity(), ClientesTab.class);
				
				Clientes c;
				
				if (busca) {
					c = aaDataSearch.get(index);
				} else {
					c = aaData.get(index);
				}
				
				Bundle bundle = new Bundle(); 
				
				// The key is sent as a string, which ClienteFragment passes straight into its
				// query.
				bundle.putString("pK_cliente", String.valueOf(c.getPk_cliente()));

				i.putExtras(bundle);
				startActivity(i);
			}
		});
	}
	};

	/**
	 * Only the trade name is lowercased before the code is prepended. For example, code 7 with
	 * trade name "Loja A" gives "7loja a", which matches "7LOJA". Clients with a null trade name
	 * are left out.
	 */
	public void filtraItem(CharSequence search) {
		aaDataSearch = new ArrayList<Clientes>();

		for (Clientes cliente : this.aaData) {
			if (cliente.getFantasia() != null
					&& (cliente.getCodigo() + cliente.getFantasia().toString().toLowerCase()).contains(search.toString().toLowerCase())) {
				aaDataSearch.add(cliente);
			}
		}

		handOk.sendMessage(handOk.obtainMessage());
	}
}
