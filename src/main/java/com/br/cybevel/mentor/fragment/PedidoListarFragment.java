/*
 * Lists orders either from the device's stored records or from a server query, and lets the user
 * open, email or delete the selected one. Filtering runs from the filter button and again on every
 * resume. It fills aaData, directly for stored orders or on a background thread for server orders,
 * and then posts to handOk. handOk rebuilds the adapter from aaData and index and closes the wait
 * dialog, while the radio buttons pick the source and clear the list. The open, email and delete
 * buttons all act on aaData at position index.
 */
package com.br.cybevel.mentor.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.Home;
import com.br.cybevel.mentor.PedidosTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.PedidosAdapter;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.br.cybevel.mentor.visPed;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PedidoListarFragment extends Fragment implements View.OnClickListener{

	/**
	 * Filter panel, hidden at start and after each filter run; the open and close buttons toggle
	 * it.
	 */
	LinearLayout lnlFiltros;
	private ListView lv_listagem;
	/**
	 * Rows on screen, replaced on each filter run or source change; for server orders the fetch
	 * thread fills it before handOk reads it.
	 */
	List<Pedidos> aaData = new ArrayList<Pedidos>();
	/**
	 * Position in aaData of the selected row: set by a row tap, reset to 0 with every new list,
	 * and handed to the adapter so it can mark that row.
	 */
	int index;
	private PedidosAdapter adapter;
	/**
	 * Checked means orders stored on the device; otherwise the server list is used.
	 */
	private RadioButton itemRadioA;
	private RadioButton itemRadioW;
	ProgressDialog progress;
	private EditText txtDtInicial;
	private EditText txtDtFinal;
	private EditText txtCliente;
	private RadioGroup radioGroup1;
	String htmlEmail = "";
	View rootview;

	// Rebuilds the list with the current data and selected index
	Handler handOk = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A fetch that ends after the screen has left has no list to fill.
			if (getActivity() == null) {
				return;
			}
			// A new adapter is built on every message, since index reaches the adapter only
			// through its constructor; a tapped row therefore rebuilds the whole list.
			adapter = new PedidosAdapter(getActivity(), aaData, index);
			PedidoListarFragment.this.lv_listagem = (ListView) getActivity().findViewById(R.id.lstPedidos);
			PedidoListarFragment.this.lv_listagem.setAdapter(adapter);
			PedidoListarFragment.this.lv_listagem.setItemsCanFocus(false);
			PedidoListarFragment.this.lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			PedidoListarFragment.this.lv_listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// Both branches do the same: store the tapped position and post a refresh so
					// the new adapter marks that row.
					if (itemRadioA.isChecked()) {
						index = position;
						handOk.sendMessage(handOk.obtainMessage());
					}else{
						index = position;
						handOk.sendMessage(handOk.obtainMessage());
					}
				}
			});
			// progress is null until the first server fetch; local lists never create a dialog.
			if(progress!=null){
				progress.dismiss();
			}
			// A failed server fetch says so.
			if (msg.what == 1) {
				Toast.makeText(getActivity(), "Erro ao listar pedidos!", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		rootview = inflater.inflate(R.layout.pedido_lista, container,false);
		final Calendar c = Calendar.getInstance();
		// The start date defaults to ten days before today, for example day 5 of the same month
		// when today is day 15; the end date defaults to today.
		c.add(c.DATE, -10);

		txtDtInicial = (EditText)rootview.findViewById(R.id.txtDtInicial);
		// Dates are written day/month/year without zero padding; Calendar months count from 0,
		// hence the +1, so month index 2 shows as 3.
		txtDtInicial.setText(c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR));

		txtDtInicial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the default date held in c, not at a date picked earlier,
				// because onDateSet updates only the text field.
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(getContext(), R.style.AlertDialogTheme,
						mDateSetListenerIni, mYear, mMonth, mDay);
				dpd.show();

			}
		});

		final Calendar c2 = Calendar.getInstance();

		txtDtFinal = (EditText)rootview.findViewById(R.id.txtDtFinal);
		txtDtFinal.setText(c2.get(Calendar.DAY_OF_MONTH)+"/"+(c2.get(Calendar.MONTH)+1)+"/"+c2.get(Calendar.YEAR));

		txtDtFinal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mYear = c2.get(Calendar.YEAR);
				int mMonth = c2.get(Calendar.MONTH);
				int mDay = c2.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.AlertDialogTheme,
						mDateSetListenerFim, mYear, mMonth, mDay);
				dpd.show();

			}
		});

		lnlFiltros = (LinearLayout) rootview.findViewById(R.id.lnlFiltros);
		lnlFiltros.setVisibility(View.GONE);
		((Button) rootview.findViewById(R.id.btnFiltrar)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnFecharFiltrar)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnOpenFiltrar)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnAlterar)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnEmail)).setOnClickListener(this);
		((Button) rootview.findViewById(R.id.btnDeletar)).setOnClickListener(this);

		radioGroup1 = (RadioGroup) rootview.findViewById(R.id.radioGroup1);
		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d("chk","mudou");
				// Switching source empties the list and selects row 0; new rows appear only after
				// the next filter run.
				index = 0;
				aaData = new ArrayList<Pedidos>();
				handOk.sendMessage(handOk.obtainMessage());
			}
		});

		itemRadioA = (RadioButton) rootview.findViewById(R.id.itemRadioA);
		itemRadioW = (RadioButton) rootview.findViewById(R.id.itemRadioB);
		txtCliente = (EditText) rootview.findViewById(R.id.txtCliente);

		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume, including a return from the order or email screens, runs the filter as if
		// the button were tapped, using whatever the fields hold.
		onClick((Button) rootview.findViewById(R.id.btnFiltrar));
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item swaps in the filter fragment through the host activity, so the host must
		// be Home or the cast throws; returning false leaves the item unconsumed.
		Home home = (Home)getActivity();
		Fragment fragment2 = new PedidoFiltroFragment();
		home.setFragment(fragment2);
		return false;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListenerIni =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					// Same day/month/year format as the defaults; for example, month index 0 and
					// day 7 give 7/1/ followed by the year.
					String selecteddate =  String.valueOf(dayOfMonth)+"/"+String.valueOf((monthOfYear + 1))+"/"+String.valueOf(year);

					EditText txtData = (EditText) rootview.findViewById(
							R.id.txtDtInicial);
					txtData.setText(selecteddate);
				}
			};

	private DatePickerDialog.OnDateSetListener mDateSetListenerFim =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
									  int monthOfYear, int dayOfMonth) {
					String selecteddate = String.valueOf(dayOfMonth)+"/"+String.valueOf((monthOfYear + 1))+"/"+String.valueOf(year);
					EditText txtData = (EditText) rootview.findViewById(
							R.id.txtDtFinal);
					txtData.setText(selecteddate);
				}
			};


	/**
	 * Turns a JSON value into a double, with 0 for null; text that is not a number throws, and the
	 * fetch's catch reports that as an error.
	 */
	public double doubleNull(Object value){
		if(value !=null){
			return Double.parseDouble(value.toString());
		}else{
			return 0;
		}
	}

	/**
	 * Gson reads every JSON number in an untyped map as a Double, so the value is parsed as a
	 * double and truncated: 12.0 becomes 12 and 3.9 becomes 3. Null gives 0.
	 */
	public long longNull(Object value){
		if(value !=null){
			return (long)Double.parseDouble(value.toString());
		}else{
			return 0;
		}
	}



	/**
	 * Null becomes the empty string, so the setters below never receive null.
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
		// Every click source wired here is a Button, and onResume passes the filter button, so the
		// cast holds.
		Button b = (Button)v;
		if( b.getId() == R.id.btnFiltrar){
			lnlFiltros.setVisibility(View.GONE);
			// A new list starts with its first row selected.
			index = 0;
			if (itemRadioA.isChecked()) {
				// Stored orders are sorted by ascending order code.
				aaData = Pedidos.listAll(Pedidos.class);
				Collections.sort(aaData, new Comparator<Pedidos>() {
					@Override public int compare(Pedidos p1, Pedidos p2) {
						return Long.valueOf(p1.getPed_codigo()).compareTo(Long.valueOf(p2.getPed_codigo()));
					}
				});

				handOk.sendMessage(handOk.obtainMessage());
			} else {
				// A fresh list is installed before the thread starts; the thread adds rows to it,
				// and handOk shows it after the final post.
				aaData = new ArrayList<Pedidos>();

				progress = new ProgressDialog(getActivity());
				progress.setMessage("Aguarde...");
				progress.setIndeterminate(false);
				progress.show();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The first stored user supplies the representative key. An empty user
							// table throws here and ends the fetch with the error message.
							List<Usuario> usr = Usuario.listAll(Usuario.class);

							// The query gains one optional parameter per filled field. For
							// example, user key 7 and client ana give
							// pedidos/list.json?fk_representante=7&cliente=ANA. The client is
							// uppercased and URL-encoded, while the dates go in as typed.
							String urlConection = "pedidos/list.json?fk_representante=" + String.valueOf(usr.get(0).getPk_usuario());

							if(!txtCliente.getText().toString().equals("")){
								urlConection += "&cliente="+URLEncoder.encode(txtCliente.getText().toString().toUpperCase(), "UTF-8");
							}

							if(!txtDtInicial.getText().toString().equals("")){
								urlConection += "&dtinicial="+txtDtInicial.getText().toString();
							}

							if(!txtDtFinal.getText().toString().equals("")){
								urlConection += "&dtfinal="+txtDtFinal.getText().toString();
							}

							URLDatagram urlConn = new URLDatagram();
							String json = urlConn.postConection(urlConection,"application/json");

							Map<String, Object> map;
							List<Map<String, Object>> prodList;

							Gson gson = new Gson();
							map = gson.fromJson(json, Map.class);
							// A reply without "success" throws and ends the fetch with the error message.
							boolean resultado = map.get("success").toString().equals("true");

							if (resultado) {
								// Each non-null entry becomes a Pedidos; missing fields become 0
								// or the empty string through the null helpers instead of failing.
								prodList = (List<Map<String, Object>>) map.get("list");
								for (Map<String, Object> lst : prodList) {
									if (lst != null) {
										Pedidos p = new Pedidos();
										p.setStatus(stringNull(lst.get("status")));
										p.setSituacao(stringNull(lst.get("situacao")));
										p.setcod_pedido_km(longNull(lst.get("cod_pedido_km")));
										p.setPed_codigo(longNull(lst.get("ped_codigo")));
										p.setPed_dtdespacho(stringNull(lst.get("ped_dtdespachoFormat")));
										p.setPed_dtemissao(stringNull(lst.get("ped_dtemissaoFormat")));
										p.setPed_observacoes(stringNull(lst.get("ped_observacoes")));
										p.setpK_cliente(longNull(lst.get("pK_cliente")));
										p.setPk_condicao_pagamento(longNull(lst.get("pk_condicao_pagamento")));
										p.setPk_endereco_cobranca(longNull(lst.get("pk_endereco_cobranca")));
										p.setPk_endereco_entrega(longNull(lst.get("pk_endereco_entrega")));
										p.setPk_endereco_faturamento(longNull(lst.get("pk_endereco_faturamento")));
										p.setTab_codigo(longNull(lst.get("tab_codigo")));
										System.out.println("lst.get(valor): "+lst.get("valor"));
										p.setValor(doubleNull(lst.get("valor")));
										p.setQtde(doubleNull(lst.get("qtde")));
										aaData.add(p);

									}
								}
								handOk.sendMessage(handOk.obtainMessage());
							} else {
								// A reply whose success is not true posts what 1, so handOk shows
								// the error over an empty list.
								handOk.sendMessage(handOk.obtainMessage(1));
							}
						}catch(Exception e){
							// Any exception, including a failed parse partway through the rows,
							// also posts what 1; rows added before it stay in the list.
							handOk.sendMessage(handOk.obtainMessage(1));
						}
					}
				}).start();
			}
		}else if( b.getId() == R.id.btnOpenFiltrar){
			lnlFiltros.setVisibility(View.VISIBLE);
		}else if( b.getId() == R.id.btnFecharFiltrar){
			lnlFiltros.setVisibility(View.GONE);
		}else if( b.getId() == R.id.btnAlterar){
			// Open, email and delete do nothing on an empty list. Editing works only for stored
			// orders and passes the selected order's code to the order screen.
			if(aaData.size()>0){
				if (itemRadioA.isChecked()) {
					Intent i = new Intent(getActivity(),PedidosTab.class);
					Pedidos p = aaData.get(index);
					Bundle bd = new Bundle();
					bd.putString("ped_codigo",String.valueOf(p.getPed_codigo()));
					i.putExtras(bd);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), "Somente pedidos no aparelho!", Toast.LENGTH_LONG).show();
				}
			}
		}else if( b.getId() == R.id.btnEmail){
			if(aaData.size()>0) {
				Intent i = new Intent(getActivity(),visPed.class);
				Pedidos p = aaData.get(index);
				Bundle bd = new Bundle();

				// The internet flag tells the next screen where the order came from: N for stored,
				// S for server.
				if (itemRadioA.isChecked()) {
					bd.putString("internet","N");
				} else {
					bd.putString("internet","S");
				}
				bd.putString("ped_codigo",String.valueOf(p.getPed_codigo()));
				// The client key is passed only when the order has one.
				if(p.getpK_cliente()!= null){
					bd.putString("pK_cliente",String.valueOf(p.getpK_cliente()));
				}
				i.putExtras(bd);
				startActivity(i);
			}
		}else if( b.getId() == R.id.btnDeletar) {
			if(aaData.size()>0) {
				if (itemRadioA.isChecked()) {
					new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.app_name)
							.setMessage("Deseja realmente deletar o pedido?")
							.setPositiveButton("Sim", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Item grade rows, then item rows, then the order itself are
									// removed by order code, children before parent. The list is
									// then reloaded unsorted, with row 0 selected.
									Pedidos p = aaData.get(index);
									PedidosItensGrade.deleteAll(PedidosItensGrade.class, "pedcodigo = ?", String.valueOf(p.getPed_codigo()));
									PedidosItens.deleteAll(PedidosItens.class, "pedcodigo = ?", String.valueOf(p.getPed_codigo()));
									Pedidos.deleteAll(Pedidos.class, "pedcodigo = ?", String.valueOf(p.getPed_codigo()));
									index = 0;
									aaData = Pedidos.listAll(Pedidos.class);
									handOk.sendMessage(handOk.obtainMessage());
								}
							})
							.setNegativeButton("Não", null)
							.show();
				} else {
					Toast.makeText(getActivity(), "Somente pedidos no aparelho!", Toast.LENGTH_LONG).show();
				}
			}

		}
	}


	public String getHtmlEmail() {
		return htmlEmail;
	}

	public void setHtmlEmail(String htmlEmail) {
		this.htmlEmail = htmlEmail;
	}
}
