/*
 * Screen for adding or editing one order item: the user picks a product, may pick a price table
 * and price, and enters quantities in one field or in one field per grade entry. onCreate reads
 * the first stored user for its permission flags, and reads the table code and the order's current
 * items from the intent extras. It calls editouItem when an item arrives in "json". The picked
 * product comes back through onActivityResult, which sets prod_codigo, fk_grade and the prices,
 * then carregaGrade rebuilds the quantity rows. The menu runs preSave, which validates and calls
 * save to return the item as JSON. Quantity fields are found by ids equal to their row index, so
 * carregaGrade, calcQTD, preSave and save must agree on that order.
 */
package com.br.cybevel.mentor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.br.cybevel.mentor.auxiliares.ProdutoAuxiliar;
import com.br.cybevel.mentor.model.GradesProduto;
import com.br.cybevel.mentor.model.ItensGradeProduto;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.model.UnidadesProduto;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.FloatUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PedidosItens extends AppCompatActivity implements View.OnClickListener {
	EditText txtPrVenda;
	Usuario usuario;
    /**
     * Price written into the saved item. It is set from the table price on a product or table
     * change, and from the price field only when the watcher in onCreate accepts the typed value.
     */
    double vlrProduto = 0;
    /**
     * Lowest price the price field accepts. It is reset to the table price each time a product or
     * table is loaded.
     */
    double vlrProdutoPadrao = 0;
	long fk_grade, prod_codigo, tab_codigo;
	/**
	 * Intent extras kept for the whole screen. The presence of "json" marks edit mode for
	 * editouItem and carregaGrade, and onClick and onActivityResult write back into it.
	 */
	Bundle extras;
	private Toolbar toolbar;
	private Context context = this;
	Spinner spnTabela;
	List<GradesProduto> lstNewGP = new ArrayList<GradesProduto>();
	List<ItensGradeProduto> lstNewIGPN = ItensGradeProduto.listAll(ItensGradeProduto.class);
	/**
	 * Grade entries of the current product, in query order. The position of each entry is the id
	 * of its quantity field, which preSave and save rely on.
	 */
	List<ItensGradeProduto> lstIGP = new ArrayList<ItensGradeProduto>();
	/**
	 * Items already in the order, used by verificaProduto to detect a product picked twice.
	 */
	List<com.br.cybevel.mentor.model.PedidosItens> aaData = new ArrayList<com.br.cybevel.mentor.model.PedidosItens>();
	/**
	 * Tables offered in the spinner. The list stays empty when table changing is not allowed, so
	 * the selection loop in editouItem then does nothing.
	 */
	List<Tabela> lstTab = new ArrayList<Tabela>();
	long agrupador;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedido_produto);
		List<Usuario> usuarios = Usuario.listAll(Usuario.class);
		usuario = usuarios.get(0);

		extras = getIntent().getExtras();

		Log.e("LOG", "U: "+new Gson().toJson(usuario));

		toolbar	= (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		TextView txtTabela = (TextView) findViewById(R.id.txtTabela);
		txtTabela.setVisibility(View.GONE);

		
		txtPrVenda = (EditText) findViewById(R.id.txtPrVenda);
		// The price field is editable and watched only when the user's flag is "S"; otherwise
		// vlrProduto changes only through product or table loads.
		if (usuario.getPermite_alterar_preco_item() != null && usuario.getPermite_alterar_preco_item().equals("S")) {
			txtPrVenda.setEnabled(true);
			txtPrVenda.setTextColor(Color.BLACK);
			txtPrVenda.setBackgroundResource(R.drawable.edittext);
			txtPrVenda.addTextChangedListener(new TextWatcher(){
			    @Override
			    public void afterTextChanged(Editable arg0) {
					double valorTmp = FloatUtils.unFormatDecimal(arg0.toString());
					// The check runs after every change, so a price typed digit by digit can show
					// this warning for intermediate values. Meanwhile vlrProduto keeps its last
					// accepted value.
					if (valorTmp < vlrProdutoPadrao) {
						Toast.makeText(context, "Valor deve ser maior que "+ FloatUtils.formataMoeda(vlrProdutoPadrao), Toast.LENGTH_SHORT).show();
					} else {
						vlrProduto = valorTmp;
					}
			    }

			    @Override
			    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				  	
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
			});
		}

		spnTabela = (Spinner) findViewById(R.id.spnTabela);
		spnTabela.setVisibility(View.GONE);
		// The spinner appears only when the user has the permission flag and the extras hold a
		// table code.
		if (usuario.getPermite_alterar_tabpreco_item().equals("S") && extras.getString("tab_codigo") != null) {
			txtTabela.setVisibility(View.VISIBLE);
			spnTabela.setVisibility(View.VISIBLE);

			// The passed table is looked up only to get its agrupador; the spinner then lists
			// every table sharing that agrupador.
			List<Tabela> lstTabTmp = Select.from(Tabela.class).where(Condition.prop("pktabelapreco").eq(extras.getString("tab_codigo"))).list();
			lstTab = Select.from(Tabela.class).where(Condition.prop("agrupador").eq(lstTabTmp.get(0).getAgrupador())).list();

			List<String> TabDesc = new ArrayList<>();
			for (Tabela item : lstTab) {
				TabDesc.add(item.getDescricao());
			}

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, TabDesc);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnTabela.setAdapter(dataAdapter);
			spnTabela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// Picking another table reloads the product's price from that table. That price
				// also becomes the new minimum in vlrProdutoPadrao. The call for the table already
				// held (the selection made while loading an edited item) keeps the item's price.
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					long anterior = tab_codigo;
					tab_codigo = lstTab.get(position).getPk_tabelapreco();

					if (prod_codigo > 0 && tab_codigo != anterior) {
						List<ItensTabelaPreco> lstItensTab = Select.from(ItensTabelaPreco.class).where(Condition.prop("fkproduto").eq(prod_codigo))
								.and(Condition.prop("fktabelapreco").eq((long) Double.parseDouble(String.valueOf(tab_codigo)))).list();
						if (lstItensTab.size() > 0) {
							vlrProduto = lstItensTab.get(0).getValor();
							vlrProdutoPadrao = vlrProduto;
							txtPrVenda.setText(FloatUtils.formataMoeda(vlrProduto).replace("R$", ""));
						}
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			// tab_codigo is set before setSelection, so when the listener runs for this position,
			// anterior already equals the new code and no price is reloaded.
			for (int i = 0; i < lstTab.size(); i++) {
				if (lstTab.get(i).getPk_tabelapreco() == (long) Double.parseDouble(extras.getString("tab_codigo"))) {
					tab_codigo = (long) Double.parseDouble(extras.getString("tab_codigo"));
					spnTabela.setSelection(i);
				}
			}
		} else {
			// Codes arrive as decimal text, so they pass through Double first: "3.0" becomes 3.0
			// and then 3.
			tab_codigo = (long) Double.parseDouble(extras.getString("tab_codigo"));
		}

		TextView txtProduto = (TextView) findViewById(R.id.txtProduto);
		txtProduto.setOnClickListener(this);
		
		if (extras.getString("aaData") != null) {
			Type listType = new TypeToken<List<com.br.cybevel.mentor.model.PedidosItens>>() {
			}.getType();
			aaData = (List<com.br.cybevel.mentor.model.PedidosItens>) new Gson().fromJson(extras.getString("aaData"), listType);
		}

		Log.e("LOG", "aaData(0)");

		// A "json" extra means an existing item is being edited.
		if (extras.getString("json") != null) {
			Log.e("LOG", "aaData(1)");
			editouItem();
		}
	}

	public void editouItem() {
		// The item's product and table decide which price row is loaded; the item's own saved
		// values are written to the fields afterwards.
		com.br.cybevel.mentor.model.PedidosItens item = new Gson().fromJson(extras.getString("json"), com.br.cybevel.mentor.model.PedidosItens.class);
		prod_codigo = item.getPk_produto();
		
		List<Produtos> lstProd = Select.from(Produtos.class).where(Condition.prop("pkproduto").eq(item.getPk_produto())).list();
		Log.e("LOG", "editouItem lstProd: "+lstProd.size());
		if (lstProd.size() > 0) {
			// fk_grade decides whether carregaGrade builds one row per grade entry or a single
			// quantity row.
			fk_grade = lstProd.get(0).getFk_grade();

			// Re-selects the item's table in the spinner, setting tab_codigo first so the listener
			// does not reload the price.
			for (int i = 0; i < lstTab.size(); i++) {
				if (lstTab.get(i).getPk_tabelapreco() == item.getTab_codigo()) {
					tab_codigo = item.getTab_codigo();
					spnTabela.setSelection(i);
				}
			}

			TextView txtProduto = (TextView) findViewById(R.id.txtProduto);
			txtProduto.setText(lstProd.get(0).getDescricao());
			List<UnidadesProduto> lstUnidade = Select.from(UnidadesProduto.class).where(Condition.prop("pkunidade").eq(lstProd.get(0).getFk_unidade())).list();
			if (lstUnidade.size() > 0) {
				TextView txtUnMedida = (TextView) findViewById(R.id.txtUnMedida);
				txtUnMedida.setText(lstUnidade.get(0).getDescricao());
			}
			// Any exception from the price lookup is dropped, leaving vlrProduto and
			// vlrProdutoPadrao as they were.
			try {
				List<ItensTabelaPreco> lstItensTabelaPreco = Select.from(ItensTabelaPreco.class).where(Condition.prop("fkproduto").eq(lstProd.get(0).getPk_produto()))
						.and(Condition.prop("fktabelapreco").eq((long) Double.parseDouble(String.valueOf(tab_codigo)))).list();
				if (lstItensTabelaPreco.size() > 0) {
					// The table price becomes both the current price and the minimum the price
					// field accepts.
					txtPrVenda.setText(FloatUtils.formataMoeda(lstItensTabelaPreco.get(0).getValor()).replace("R$", ""));
					vlrProduto = lstItensTabelaPreco.get(0).getValor();
					vlrProdutoPadrao = vlrProduto;
				}
			} catch (Exception e) {
				
			}
		}

		((EditText) findViewById(R.id.txtDescricao)).setText(item.getPedi_descricao());
		// The field then shows the item's saved price. vlrProduto follows this text only through
		// the watcher from onCreate, which exists only when price editing is allowed.
		txtPrVenda.setText(FloatUtils.formataMoeda(item.getPedi_precovenda().doubleValue()).replace("R$", ""));
		((EditText) findViewById(R.id.txtQTD)).setText(String.valueOf(item.getPedi_quantidade()));
		((EditText) findViewById(R.id.txtDESC)).setText(String.valueOf(item.getPedi_porcdesconto()));

		// Rows are built last, since carregaGrade needs the fk_grade found above.
		carregaGrade();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void carregaGrade() {
		LinearLayout scrollItens = (LinearLayout) findViewById(R.id.scrollItens);
		// Old rows are removed first, so each field id from 0 upward exists only once.
		scrollItens.removeAllViews();

		if (fk_grade > 0) {
			System.out.println("tem grade");
			lstIGP = Select.from(ItensGradeProduto.class).where(Condition.prop("fkgrade").eq(fk_grade)).list();
			Log.e("LOG", "editouItem lstIGP: "+lstIGP.size());
			// num is both the row index and the id of that row's quantity field.
			int num = 0;
			for (ItensGradeProduto igp : lstIGP) {
				LinearLayout linha = new LinearLayout(getApplicationContext());
				linha.setOrientation(LinearLayout.HORIZONTAL);
				ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

				if (extras.getString("json") != null) {
					System.out.println("esta editando");
					// In edit mode, the item is decoded again for each grade entry to read its
					// saved quantities.
					com.br.cybevel.mentor.model.PedidosItens item = new Gson().fromJson(extras.getString("json"), com.br.cybevel.mentor.model.PedidosItens.class);

					List<PedidosItensGrade> lstPIG = item.getLstPIG();

					// When the JSON carries no list, the saved quantities are read from storage by
					// the item's pedi_codigo.
					if (lstPIG == null) {
						lstPIG = Select.from(PedidosItensGrade.class).where(Condition.prop("pedicodigo").eq(item.getPedi_codigo())).list();
					}

					System.out.println("lstPIG: "+lstPIG.size());

					for (PedidosItensGrade pig : lstPIG) {
						// A saved quantity is matched to its grade entry by num_codigo equal to
						// ordem. A grade entry with no saved match gets a "0" field, as on a new item.
						if (pig.getNum_codigo() == igp.getOrdem()) {
							linha.addView(setTextView(igp.getDescricao(), 16, 100));
							linha.addView(setEditText(String.valueOf(pig.getPedig_quantidade()), num, 200));
						}
					}
					if (linha.getChildCount() == 0) {
						linha.addView(setTextView(igp.getDescricao(), 16, 100));
						linha.addView(setEditText("0", num, 200));
					}
				} else {
					System.out.println("nao esta editando");
					linha.addView(setTextView(igp.getDescricao(), 16, 100));
					linha.addView(setEditText("0", num, 200));
				}

				// Options 3, 4 and 5 give +1, +10 and +100 buttons bound to this row's field.
				linha.addView(setButton(3, num));
				linha.addView(setButton(4, num));
				linha.addView(setButton(5, num));
				scrollItens.addView(linha, params);
				num++;
			}
		} else {
			System.out.println("nao tem grade");
			LinearLayout linha = new LinearLayout(getApplicationContext());
			linha.setOrientation(LinearLayout.HORIZONTAL);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

			if (extras.getString("json") != null) {
				com.br.cybevel.mentor.model.PedidosItens item = new Gson().fromJson(extras.getString("json"), com.br.cybevel.mentor.model.PedidosItens.class);

				linha.addView(setTextView("QTD", 16, 100));
				linha.addView(setEditText(String.valueOf(item.getPedi_quantidade()), 0, 200));
			} else {
				linha.addView(setTextView("QTD", 16, 100));
				linha.addView(setEditText("0", 0, 200));
			}

			linha.addView(setButton(3, 0));
			linha.addView(setButton(4, 0));
			linha.addView(setButton(5, 0));
			scrollItens.addView(linha, params);
		}
	}

	private TextView setTextView(String text, int size, int width) {
		TextView TV = new TextView(PedidosItens.this);
		TV.setText(text);
		TV.setTextSize(size);
		TV.setWidth(width);
		return TV;
	}

	/**
	 * idEditText becomes the view id, which is how the buttons, calcQTD, preSave and save find
	 * this field.
	 */
	private EditText setEditText(String initParam, final int idEditText, int width) {
		final EditText ET = new EditText(PedidosItens.this);
		ET.setId(idEditText);
		ET.setInputType(InputType.TYPE_CLASS_NUMBER);
		ET.setText(initParam);
		ET.setWidth(width);
		ET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				calcQTD();
			}
		});
		ET.setBackgroundResource(R.drawable.edittext);
		return ET;
	}

	/**
	 * option picks the step: 0 to 2 subtract 100, 10 or 1, and 3 to 5 add 1, 10 or 100. The label
	 * set below matches it.
	 */
	private Button setButton(final int option, final int idEditText) {
		Button btn = new Button(PedidosItens.this);
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
		btn.setTextSize(7);
		btn.setTextColor(Color.BLACK);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText ET = (EditText) findViewById(idEditText);

				int num;
				// An empty field counts as 0. With "7" and option 4, the field becomes "17" and
				// the total is recomputed.
				if (ET.getText().toString().length() > 0) {
					num = Integer.parseInt(ET.getText().toString());
				} else {
					num = 0;
				}

				if (option == 0) {
					num = num - 100;
				} else if (option == 1) {
					num = num - 10;
				} else if (option == 2) {
					num = num - 1;
				} else if (option == 3) {
					num = num + 1;
				} else if (option == 4) {
					num = num + 10;
				} else if (option == 5) {
					num = num + 100;
				}
				ET.setText(String.valueOf(num));
				calcQTD();
			}
		});

		if (option == 0) {
			btn.setText("-100");
		} else if (option == 1) {
			btn.setText("-10");
		} else if (option == 2) {
			btn.setText("-1");
		} else if (option == 3) {
			btn.setText("+1");
		} else if (option == 4) {
			btn.setText("+10");
		} else if (option == 5) {
			btn.setText("+100");
		}

		return btn;
	}

	@Override
	public void onClick(View v) {
		switch(((TextView) v).getId()) {
			case R.id.txtProduto:
				Intent prodAux = new Intent(PedidosItens.this, ProdutoAuxiliar.class);
				// The current table code is stored in the shared extras before they go to the
				// picker, which is started with request code 10.
				extras.putLong("tab_codigo", tab_codigo);
				prodAux.putExtras(extras);
				startActivityForResult(prodAux, 10);
			break;

		}
	}

	/**
	 * Returns true when no item in aaData has this product code, which includes the case of an
	 * empty aaData.
	 */
	public boolean verificaProduto(long proCodigo) {
		boolean produtoNovo = true;
		for (int i = 0; i < aaData.size(); i++) {
			if (aaData.get(i).getPk_produto() == proCodigo) {
				produtoNovo = false;
			}
		}

		return produtoNovo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying data is handled, whatever its request or result code.
		if (data != null) {
			try {
				final Bundle bb = data.getExtras();
				// All picker results arrive as strings. An exception during parsing leaves the
				// screen unchanged. prod_codigo changes only with the rest of the screen, so a
				// dismissed question keeps the product shown.
				final long pro_codigo = (long) Double.parseDouble(bb.getString("pro_codigo"));
				// A product already in the order brings a choice: edit that item, or replace the
				// product on this screen with it.
				if (!verificaProduto(pro_codigo)) {
					new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.app_name).setMessage("Deseja editar ou substituir?")
							.setPositiveButton("Editar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Editar loads the existing item into "json" and refills the
									// screen through editouItem, so a later save returns that
									// item's values.
									for (int i = 0; i < aaData.size(); i++) {
										if (aaData.get(i).getPk_produto() == pro_codigo) {
											extras.putString("json", new Gson().toJson(aaData.get(i)));
											editouItem();
										}
									}
								}
							})
							.setNegativeButton("Substituir", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Another product than the edited item's gets empty rows, as a new item does.
									if (pro_codigo != prod_codigo) extras.remove("json");
									prod_codigo = pro_codigo;
									// A missing fk_grade means the product has no grade, which
									// gives the single quantity row.
									if (bb.getString("fk_grade") == null) {
										fk_grade = 0;
									} else {
										fk_grade = (long) Double.parseDouble(bb.getString("fk_grade"));
									}

									String proNome = bb.getString("pro_nome");
									TextView txtProduto = (TextView) findViewById(R.id.txtProduto);
									txtProduto.setText(proNome);

									String unidade = bb.getString("unidade");
									TextView txtUnMedida = (TextView) findViewById(R.id.txtUnMedida);
									txtUnMedida.setText(unidade);
									// The picker's price becomes both the price and the minimum
									// before the rows are rebuilt.
									txtPrVenda.setText(FloatUtils.formataMoeda(bb.getString("valor")).replace("R$", ""));
									vlrProduto = Double.parseDouble(bb.getString("valor"));
									vlrProdutoPadrao = vlrProduto;
									carregaGrade();
								}
							}).show();
				} else {
					// Another product than the edited item's gets empty rows, as a new item does.
					if (pro_codigo != prod_codigo) extras.remove("json");
					prod_codigo = pro_codigo;
					// Same steps as the Substituir branch, for a product not yet in the order.
					if (bb.getString("fk_grade") == null) {
						fk_grade = 0;
					} else {
						fk_grade = (long) Double.parseDouble(bb.getString("fk_grade"));
					}

					String proNome = bb.getString("pro_nome");
					TextView txtProduto = (TextView) findViewById(R.id.txtProduto);
					txtProduto.setText(proNome);

					String unidade = bb.getString("unidade");
					TextView txtUnMedida = (TextView) findViewById(R.id.txtUnMedida);
					txtUnMedida.setText(unidade);

					txtPrVenda.setText(FloatUtils.formataMoeda(bb.getString("valor")).replace("R$", ""));
					vlrProduto = Double.parseDouble(bb.getString("valor"));
					vlrProdutoPadrao = vlrProduto;

					carregaGrade();
				}
			} catch( Exception e) { }
		}
	}
	
	public void calcQTD() {
		EditText txtQTD = (EditText) findViewById(R.id.txtQTD);

		// Grade entries are queried on every call; their count bounds the field ids summed below.
		List<ItensGradeProduto> lstItensGradeProduto = Select.from(ItensGradeProduto.class).where(Condition.prop("fkgrade").eq(fk_grade)).list();
		
		if (fk_grade > 0) {
			int num = 0;
			// Empty and "0" fields are skipped: fields holding "2", "" and "5" give a total of 7.
			for (int i = 0; i < lstItensGradeProduto.size(); i++) {
				EditText ET = (EditText) findViewById(i);
				if (!ET.getText().toString().equals("") && !ET.getText().toString().equals("0")) {
					num = num + Integer.parseInt(ET.getText().toString());
				}
			}
			txtQTD.setText(String.valueOf(num));
		} else {
			// Without a grade, the single field is copied through parseInt, so "007" shows as 7.
			// An empty field leaves the total unchanged.
			EditText ET = (EditText) findViewById(0);
			if (!ET.getText().toString().equals("")) {
				txtQTD.setText(String.valueOf(Integer.parseInt(ET.getText().toString())));	
			}
		}
	}

	public void preSave() {
		EditText ET;
		EditText txtQTD = (EditText) findViewById(R.id.txtQTD);
		EditText txtPrVenda = (EditText) findViewById(R.id.txtPrVenda);
		EditText txtDescricao = (EditText) findViewById(R.id.txtDescricao);
		// Moving focus off the quantity fields fires their focus listeners, so calcQTD runs before
		// the checks below read the total.
		txtQTD.requestFocus();
		txtDescricao.requestFocus();
		boolean camposOb = false;
		
		// Each failed check appends a line here, and all of them are shown together in one dialog.
		String campos = "";
		
		if (prod_codigo == 0) {
			camposOb = true;
			campos += "- Produto\n\n";
		} else {
			// Without a grade, the item fails when the single field or the total is empty or zero.
			if (fk_grade == 0) {
				ET = (EditText) findViewById(0);
				if (ET.getText().toString().equals("") || ET.getText().toString().equals("0") || txtQTD.getText().toString().equals("0")) {
					camposOb = true;
					campos += "- Quantidade\n\n";
					txtQTD.requestFocus();
				}
			} else {
				boolean entrou = false;
				// With a grade, at least one field must be non-empty. Fields holding "0" pass this
				// check but then fail on the total.
				for (int i = 0; i < lstIGP.size(); i++) {
					ET = (EditText) findViewById(i);
					if (ET.getText() != null) {
						if (!ET.getText().toString().equals("")) {
							entrou = true;
						}	
					}
				}

				if (!entrou) {
					camposOb = true;
					campos += "- Adicione uma Quantidade\n\n";
					txtQTD.requestFocus();
				}
				
				// The total is recomputed before it is checked, since the grade fields may have
				// changed.
				calcQTD();
				
				ET = (EditText) findViewById(0);
				if (txtQTD.getText().toString().equals("") || txtQTD.getText().toString().equals("0")) {
					campos += "- Quantidade\n\n";
					camposOb = true;
				}
			}
			
			// A zero price is rejected, and the price field is cleared for re-entry.
			if (vlrProduto == 0 || vlrProduto == 0) {
				camposOb = true;
				campos += "- Pre\u00e7o Zerado.\n\n";
				txtPrVenda.getText().clear();
				txtPrVenda.requestFocus();
			}
		}
		
		if (camposOb) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name)
					.setMessage("Aten\u00e7\u00e3o! O Item n\u00e3o foi salvo! \n\n Faltam os seguintes campos: \n\n" + campos)
					.setNegativeButton("Ok, Entendi", null).show();
		} else {
			save();
		}
	}

	public void save() {
		Log.e("LOG", "PEDIDO ITENS SAVE VALOR: "+vlrProduto);

		EditText txtDescricao = (EditText) findViewById(R.id.txtDescricao);
		// The description is passed through PedidosTab.replaceCharacters before it is stored.
		txtDescricao.setText(PedidosTab.replaceCharacters(txtDescricao.getText().toString()));

		EditText txtQTD = (EditText) findViewById(R.id.txtQTD);
		EditText txtDESC = (EditText) findViewById(R.id.txtDESC);

		com.br.cybevel.mentor.model.PedidosItens item = new com.br.cybevel.mentor.model.PedidosItens();
		item.setPedi_descricao(txtDescricao.getText().toString());
		item.setPk_produto(prod_codigo);
		item.setTab_codigo(tab_codigo);
		item.setPedi_precovenda(vlrProduto);
		item.setPedi_quantidade(Integer.parseInt(txtQTD.getText().toString()));
		txtQTD.requestFocus();

		if (txtDESC.getText().toString().equals("")) {
			item.setPedi_porcdesconto(0.0);
		} else {
			// A comma decimal separator is accepted, so "5,5" becomes 5.5; an empty field means no
			// discount.
			item.setPedi_porcdesconto(Double.parseDouble(txtDESC.getText().toString().replace(",", ".")));
		}
		
		List<PedidosItensGrade> lstPIG = new ArrayList<PedidosItensGrade>();

		// Without a grade, one grade record with num_codigo 0 carries the quantity.
		if (fk_grade == 0) {
			EditText ET = (EditText) findViewById(0);
			long qtd = (long) Double.parseDouble(ET.getText().toString());

			PedidosItensGrade PIG = new PedidosItensGrade();
			PIG.setNum_codigo(0L);
			PIG.setPedig_quantidade(qtd);
			lstPIG.add(PIG);
		} else {
			int num = 0;
			for (ItensGradeProduto IG : lstIGP) {
				PedidosItensGrade PIG = new PedidosItensGrade();
				// num_codigo takes the grade entry's ordem, which carregaGrade matches when the
				// item is edited again. Fields left empty produce no record.
				PIG.setNum_codigo(IG.getOrdem());
				PIG.setDescricao(IG.getDescricao());
				PIG.setFk_grade(fk_grade);
				
				EditText ET = (EditText) findViewById(num);
				if (!ET.getText().toString().equals("")) {
					PIG.setPedig_quantidade((long) Double.parseDouble(ET.getText().toString()));
					lstPIG.add(PIG);	
				}

				num++;
			}
		}

		item.setLstPIG(lstPIG);

		String cabecaItem = new Gson().toJson(item);
		// The item goes back as JSON under "cabecaItem" in the launching intent, with result code
		// 10.
		setResult(10, getIntent().putExtra("cabecaItem", cabecaItem));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item runs the validation and save path.
		preSave();
		return false;
	}
}
