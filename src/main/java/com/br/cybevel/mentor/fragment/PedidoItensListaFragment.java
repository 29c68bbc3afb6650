/*
 * Lists the line items of an order in a swipeable list and keeps that list, aaData, in step with
 * the database and with the item editor screen. onCreateView reads the order code from the host
 * activity's bundle, loads the order, its items and each item's grade rows through the ORM's
 * Select queries, then posts to handOk. Every change to aaData (load, delete, edit result, price
 * table switch) is followed by a message to handOk, which rebuilds the adapter and list wiring
 * from the current list. Adding and editing both launch the item screen with request code 10,
 * whose result is merged back in onActivityResult.
 */
package com.br.cybevel.mentor.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.PedidosTab;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.adapter.PedidoItensAdapter;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.swipemenu.SwipeMenu;
import com.br.cybevel.mentor.swipemenu.SwipeMenuCreator;
import com.br.cybevel.mentor.swipemenu.SwipeMenuItem;
import com.br.cybevel.mentor.swipemenu.SwipeMenuListView;
import com.google.gson.Gson;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class PedidoItensListaFragment extends Fragment {
	
	private PedidoItensAdapter adapter;
	Pedidos ped;
	private SwipeMenuListView lv_listagem;
	View rootview;
	Bundle pedidoBundle;
	/**
	 * The list shown on screen; onCreateView and onActivityResult replace it with a new list
	 * object, which is why handOk builds a fresh adapter each time instead of notifying the old
	 * one.
	 */
	List<PedidosItens> aaData = new ArrayList<PedidosItens>();

	/**
	 * Each message recreates the adapter, item count text, swipe menu and listeners over the
	 * current aaData. It runs from the message queue, so a message sent in onCreateView is handled
	 * after rootview has been returned.
	 */
	Handler handOk = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new PedidoItensAdapter(getActivity(), aaData);

			((TextView) rootview.findViewById(R.id.txtQtd)).setText(aaData.size() + " Itens");

			// The order in which items are added fixes the index seen in onMenuItemClick: 0 is
			// edit, 1 is delete.
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
					openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
							0xC9, 0xCE)));
					openItem.setWidth(dp2px(90));
					openItem.setTitle("Editar");
					openItem.setTitleSize(18);
					openItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(openItem);

					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					deleteItem.setWidth(dp2px(90));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
			};

			lv_listagem = (SwipeMenuListView) rootview.findViewById(R.id.lstItens);
			lv_listagem.setAdapter(adapter);
			lv_listagem.setItemsCanFocus(false);
			lv_listagem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			lv_listagem.setMenuCreator(creator);

			lv_listagem.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					PedidosItens model;
					switch (index) {
					case 0:
						// Edit sends the chosen item as JSON plus the activity's price table code;
						// the edited item comes back through onActivityResult.
						Intent it = new Intent(getActivity(), com.br.cybevel.mentor.PedidosItens.class);
						model = aaData.get(position);
						PedidosTab activityPedido = (PedidosTab) getActivity();
						Bundle bundle = new Bundle();
						bundle.putString("json", new Gson().toJson(model));
						bundle.putString("tab_codigo", String.valueOf(activityPedido.getTab_codigo()));
						it.putExtras(bundle);

						startActivityForResult(it, 10);
						break;
					case 1:
						model = aaData.get(position);

						// The item always leaves the in-memory list, but its database row is
						// deleted only when it has a positive item code and a row with that code
						// exists, so an unsaved item (code 0) just disappears from the list.
						aaData.remove(position);
						if (model.getPedi_codigo() > 0) {
							if (Select.from(PedidosItens.class).where(Condition.prop("pedicodigo").eq(model.getPedi_codigo())).list().size() > 0) {
								model.delete();
							}
						}

						handOk.sendMessage(handOk.obtainMessage());
						break;
					}
					return false;
				}
			});

			lv_listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// A tap on a row opens that row's swipe menu rather than editing it directly.
					lv_listagem.getmTouchView().openMenu();
				}
			});

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.pedido_itens, container, false);

		Button btnAddItens = (Button) rootview.findViewById(R.id.btnAddItens);
		btnAddItens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PedidosTab activityPedido = (PedidosTab) getActivity();
				Intent oIntent = new Intent(getActivity(), com.br.cybevel.mentor.PedidosItens.class);
				Bundle bundle = new Bundle();
				
			    bundle.putString("tab_codigo", String.valueOf(activityPedido.getTab_codigo()));
			    
				// With items already present, the whole current list goes along as JSON under
				// "aaData".
				if(aaData.size()>0){
					bundle.putString("aaData",  new Gson().toJson(aaData));
				}

				oIntent.putExtras(bundle);
				startActivityForResult(oIntent, 10);
			}
		});

		PedidosTab activityPedido = (PedidosTab) getActivity();

		// With no bundle, aaData stays empty and no message is sent here, so the list has no
		// adapter until an item is returned.
		if (activityPedido.getBundle() != null) {
			pedidoBundle = activityPedido.getBundle();

            // Parsing through Double accepts a value such as "15.0" and truncates it to 15; a
            // missing or non-numeric value throws.
            long pedcodigo = (long) Double.parseDouble(pedidoBundle.getString("ped_codigo"));
			
			Log.e("LOG", "ped_codigo: " + pedcodigo);

			List<Pedidos> lsPedido = Select.from(Pedidos.class).where(Condition.prop("pedcodigo").eq(pedcodigo)).list();

			if (lsPedido.size() > 0) {
				ped = lsPedido.get(0);

				aaData = Select.from(PedidosItens.class).where(Condition.prop("pedcodigo").eq(pedcodigo)).list();
				Log.e("LOG", "aaData: " + aaData.size());

				// i tracks the loop position, so aaData.get(i) is the same object as pedi.
				int i = 0;
				for (PedidosItens pedi : aaData) {
					List<PedidosItensGrade> lstPig = Select.from(PedidosItensGrade.class).where(Condition.prop("pedicodigo").eq(pedi.getPedi_codigo())).list();
					aaData.get(i).setLstPIG(lstPig);
					i = i + 1;
				}
				
				handOk.sendMessage(handOk.obtainMessage());
			}
		}
		return rootview;
	}

	/**
	 * Moves every item to the given price table; an item whose product has an entry there takes
	 * the first entry's value as its sale price, otherwise it keeps its old price.
	 */
	public void atualizaTabelaItens(long pk_tabelapreco) {
		for (int i = 0; i < aaData.size(); i++) {
			PedidosItens itemx = aaData.get(i);

			itemx.setTab_codigo(pk_tabelapreco);
			
			List<ItensTabelaPreco> lstItensTabelaPreco = Select.from(ItensTabelaPreco.class)
					.where(Condition.prop("fkproduto").eq(itemx.getPk_produto()))
					.and(Condition.prop("fktabelapreco").eq(pk_tabelapreco)).list();
			
			if(lstItensTabelaPreco.size()>0){
				// The value goes through its string form and back to double, e.g. 12.5 becomes
				// "12.5" and then 12.5.
				itemx.setPedi_precovenda(Double.parseDouble(String.valueOf(lstItensTabelaPreco.get(0).getValor())));
			}

			// Removing and re-adding at the same index keeps both order and size, so the loop
			// index stays valid.
			aaData.remove(i);
			aaData.add(i, itemx);
		}
		
		handOk.sendMessage(handOk.obtainMessage());
	}
	
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void preSave() {
	}

	/**
	 * A null intent is ignored, and any failure, such as a missing "cabecaItem" extra, is
	 * swallowed, leaving the list unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			try {
				Bundle extras = data.getExtras();
				String cabecaItem = extras.getString("cabecaItem");
				PedidosItens itemx = new Gson().fromJson(cabecaItem, PedidosItens.class);

				List<PedidosItens> list = new ArrayList<PedidosItens>();

				// Replaces any existing item of the same product with the returned one
                for(PedidosItens ite : aaData){
					if(itemx.getPk_produto()!=ite.getPk_produto()){
						list.add(ite);
					}
				}

				// The returned item is appended last, so an edited item moves to the bottom: [A,
				// B, C] with B returned becomes [A, C, B].
				list.add(itemx);

				aaData = list;

				handOk.sendMessage(handOk.obtainMessage());


			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows the message with an acknowledge button; setAlertDialog below shows it with no buttons.
	 */
	public void setAlerta(String value) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name).setMessage(value)
				.setNegativeButton("Ok, Entendi", null).show();
	}

	public void setAlertDialog(String value) {

		AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
		builder.setTitle(R.string.app_name);
		builder.setMessage(value);
		builder.show();

	}

	/**
	 * Runs preSave, which is empty, and always returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		preSave();
		return false;
	}

	/**
	 * Returns the live list itself, so callers see later replacements only if they call again.
	 */
	public List<PedidosItens> getAaData() {
		return aaData;
	}

	public void setAaData(List<PedidosItens> aaData) {
		this.aaData = aaData;
	}

}
