/*
 * Edits a client's main registration data inside ClientesTab. onCreateView sets up input masks,
 * 60-character limits and the tax-indicator spinner. When the host activity supplies a bundle, it
 * also loads the client whose key is "pK_cliente" and fills the fields. The spinner listener keeps
 * indicador as a code of 1, 2 or 9. onClick reads every field through the activity, writes the
 * values into the loaded client or a new one, and saves it. onClick needs onCreateView to have
 * run, so that the views exist and cli and clienteBundle are set.
 */
package com.br.cybevel.mentor.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.ClientesTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.utils.Mask;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ClienteFragment extends Fragment implements View.OnClickListener {


	/**
	 * Client loaded in onCreateView; null when there is no bundle or no row matches its key.
	 */
	Clientes cli;
	/**
	 * Starts at 1, the code for spinner position 0, which is selected first.
	 */
	long indicador = 1;
	Spinner spnIndicador;
	/**
	 * A non-null value marks edit mode; see activeBundle.
	 */
	Bundle clienteBundle;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("Script", "ClienteFragment().onCreateView();");

		View rootView = inflater.inflate(R.layout.cliente, container, false);

		// Each document and phone field takes digits only and gets a watcher from Mask.insert
		// built from its pattern.
		EditText cpf = (EditText) rootView.findViewById(R.id.txtCPF);
		cpf.setInputType(InputType.TYPE_CLASS_NUMBER);
		cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));

		EditText rg = (EditText) rootView.findViewById(R.id.txtRG);
		rg.setInputType(InputType.TYPE_CLASS_NUMBER);
		rg.addTextChangedListener(Mask.insert("##.###.###-#", rg));

		EditText cnpj = (EditText) rootView.findViewById(R.id.txtCNPJ);
		cnpj.setInputType(InputType.TYPE_CLASS_NUMBER);
		cnpj.addTextChangedListener(Mask.insert("##.###.###/####-##", cnpj));

		EditText fone = (EditText) rootView.findViewById(R.id.txtTelefone);
		fone.setInputType(InputType.TYPE_CLASS_NUMBER);
		fone.addTextChangedListener(Mask.insert("(##)#####-####", fone));

        EditText fantasia = (EditText) rootView.findViewById(R.id.txtNomeFantasia);
        fantasia.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});

        EditText razao = (EditText) rootView.findViewById(R.id.txtRazaoSocial);
        razao.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});

		// The order of these entries matters: positions 0, 1 and 2 map to codes 1, 2 and 9 both in
		// the listener below and when a stored client is loaded.
		List<String> list = new ArrayList<String>();
		list.add("Contribuinte ICMS");
		list.add("Contribuinte isento de Inscrição");
		list.add("Não Contribuinte");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnIndicador = (Spinner) rootView.findViewById(R.id.spnIndicador);

		spnIndicador.setAdapter(dataAdapter);

		spnIndicador.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {

				// For example, choosing "Não Contribuinte" (position 2) sets indicador to 9.
				if (position == 0) {
					indicador = 1;
				} else if (position == 1) {
					indicador = 2;
				} else if (position == 2) {
					indicador = 9;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// The host must be a ClientesTab; a null bundle from it means a new client, so the fields
		// stay empty.
		ClientesTab mainActivity = (ClientesTab) getActivity();


		if(mainActivity.getBundle() != null) {

			clienteBundle = mainActivity.getBundle();
			List<Clientes> ca = Select.from(Clientes.class).where(Condition.prop("pKcliente").eq(clienteBundle.getString("pK_cliente"))).list();

			if(ca.size() > 0) {
				cli = ca.get(0);

				// Null attributes leave their fields empty instead of writing "null".
				if(cli.getFantasia() != null)
					((EditText) rootView.findViewById(R.id.txtNomeFantasia)).setText(cli.getFantasia().toString());
				if(cli.getRazao() != null)
					((EditText) rootView.findViewById(R.id.txtRazaoSocial)).setText(cli.getRazao().toString());
				if(cli.getCpf() != null)
					cpf.setText(cli.getCpf().toString());
				// The stored code is copied as is; a code other than 1, 2 or 9 does not move the
				// spinner.
				indicador = cli.getIndicador_ie();
				if (cli.getIndicador_ie() == 1) {
					spnIndicador.setSelection(0);
				} else if(cli.getIndicador_ie() == 2) {
					spnIndicador.setSelection(1);
				} else if(cli.getIndicador_ie() == 9) {
					spnIndicador.setSelection(2);
				}
				if(cli.getRg() != null)
					rg.setText(cli.getRg().toString());
				if(cli.getCnpj() != null)
					cnpj.setText(cli.getCnpj().toString());
				if(cli.getIe() != null)
					((EditText) rootView.findViewById(R.id.txtIE)).setText(cli.getIe().toString());
				if(cli.getTelefone() != null)
					((EditText) rootView.findViewById(R.id.txtTelefone)).setText(cli.getTelefone().toString());
				if(cli.getEmail() != null)
					((EditText) rootView.findViewById(R.id.txtEmail)).setText(cli.getEmail().toString());
			}
		}

		return rootView;
	}

	/**
	 * Looks up the views through the activity, so this fragment's layout must be attached for the
	 * lookups to find them.
	 */
	public void onClick(View v){

		EditText fantasia = (EditText) getActivity().findViewById(R.id.txtNomeFantasia);

		EditText razao = (EditText) getActivity().findViewById(R.id.txtRazaoSocial);

		EditText cpf = (EditText) getActivity().findViewById(R.id.txtCPF);
				
		EditText rg = (EditText) getActivity().findViewById(R.id.txtRG);
		
		EditText cnpj = (EditText) getActivity().findViewById(R.id.txtCNPJ);

		EditText ie = (EditText) getActivity().findViewById(R.id.txtIE);
		
		EditText fone = (EditText) getActivity().findViewById(R.id.txtTelefone);
		
		EditText email = (EditText) getActivity().findViewById(R.id.txtEmail);	    

		Clientes c = new Clientes();

		// In edit mode c is the same object as cli, so the setters below change the loaded client.
		// With no stored client for the bundle's key, c stays a new client.
		if(activeBundle() && cli != null)
			c = cli;

		// Saves the field text exactly as shown.
		c.setFantasia(fantasia.getText().toString());
		c.setRazao(razao.getText().toString());
		c.setCpf(cpf.getText().toString());
		c.setRg(rg.getText().toString());
		c.setCnpj(cnpj.getText().toString());
		c.setIe(ie.getText().toString());
		c.setTelefone(fone.getText().toString());
		c.setEmail(email.getText().toString());
		c.setIndicador_ie(indicador);

		// The stored row is deleted first, and c.save() then writes the same object again with the
		// edited values. A new client skips the delete.
		if(activeBundle() && cli != null) {
			cli.delete();
		}

		c.save();
	}

	/**
	 * Returns the code last set from the spinner or the loaded client; setIndicador changes only
	 * the field, not the spinner.
	 */
	public long getIndicador() {
		return indicador;
	}

	public void setIndicador(long indicador) {
		this.indicador = indicador;
	}

	/**
	 * True only after onCreateView received a bundle from ClientesTab.
	 */
	public boolean activeBundle() {
		return clienteBundle != null;
	}
}
