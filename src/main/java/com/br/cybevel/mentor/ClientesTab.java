/*
 * Hosts a three-tab form (registration, address, contact) for one client and saves it as a
 * Clientes row plus one EnderecosCliente and one ContatosCliente row. Intent extras decide the
 * mode: with none it creates a client, and with extras it edits the one keyed by "pK_cliente". A
 * menu tap first checks whether editing is allowed, then runs preSave over the three fragment
 * views. saveCliente then writes the rows on a worker thread. The worker reports back through
 * handEv: it posts message codes and the shared message field, and the handler updates, dismisses
 * or replaces the progress dialog.
 */
package com.br.cybevel.mentor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.br.cybevel.mentor.fragment.ClienteFragment;
import com.br.cybevel.mentor.fragment.ContatosClienteFragment;
import com.br.cybevel.mentor.fragment.EnderecosClienteFragment;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.ContatosCliente;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.utils.CheckValidate;
import com.br.cybevel.mentor.utils.DateUtils;
import com.google.android.material.tabs.TabLayout;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity that owns the pager, the validation and the save flow for a client record.
 */
public class ClientesTab extends AppCompatActivity {
	/**
	 * Null when the intent carried no extras, which activeBundle treats as create mode. In edit
	 * mode it is read for the "pK_cliente" string key.
	 */
	Bundle extras;
	private Toolbar toolbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Written by the worker thread just before each code 2 message, and read by handEv on the main
	 * thread as the progress text.
	 */
	String message = "";
	/**
	 * Created right before saveCliente starts. handEv dismisses it on code 0 or 1, so it must
	 * exist before the worker can post those codes.
	 */
	ProgressDialog progress;
	/**
	 * Tab the user was on when saving, restored if validation fails.
	 */
	int currentTab;

	/**
	 * The fragments are created with the activity and kept as fields, so preSave and saveCliente
	 * can ask them for values such as the city key and IE indicator. After a recreate, onCreate
	 * swaps in the ones the fragment manager restored, as the pager shows those.
	 */
	ClienteFragment clienteTab = new ClienteFragment();
	EnderecosClienteFragment enderecosTab = new EnderecosClienteFragment();
	ContatosClienteFragment contatosTab = new ContatosClienteFragment();

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setupViewPager so the adapter receives the restored instances. On a first
		// launch the manager has no fragments and the fields keep their new objects.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			if (restored instanceof ClienteFragment) clienteTab = (ClienteFragment) restored;
			if (restored instanceof EnderecosClienteFragment) enderecosTab = (EnderecosClienteFragment) restored;
			if (restored instanceof ContatosClienteFragment) contatosTab = (ContatosClienteFragment) restored;
		}
		setContentView(R.layout.layout_tabs);
		extras = getIntent().getExtras();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Adapter order fixes the positions 0, 1 and 2 that onOptionsItemSelected reads back with
		// getItem.
		setupViewPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(clienteTab, "Cadastro");
		adapter.addFragment(enderecosTab, "Endere\u00e7o");
		adapter.addFragment(contatosTab, "Contato");
		viewPager.setAdapter(adapter);
	}

	/*-------------------------------------------------------------------------------*
	 * Metodo que pega o menu										*
	 *-------------------------------------------------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Returns the launch extras, or null in create mode.
	 */
	public Bundle getBundle() {
		return extras;
	}

	/*-------------------------------------------------------------------------------*
	 * Metodo que responde o clique							*
	 *-------------------------------------------------------------------------------*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Botoes que retorna o usuario
		if (item.getItemId() == android.R.id.home) {
			// Up navigation just closes the screen. Any other menu item falls through to the save
			// path.
			finish();
		} else {
			// Um cliente existente que nao esta marcado como inativo ("N") nao pode ser editado
			boolean podeSalvar = true;
			// Edit mode looks up the stored client by the extras key. If no row matches,
			// podeSalvar stays true and the save proceeds.
			if (activeBundle()) {
				List<Clientes> items = Select.from(Clientes.class).where(Condition.prop("pKcliente").eq(extras.getString("pK_cliente"))).list();
				if (items.size() > 0) {
					// Only a stored flag of exactly "N" keeps saving allowed. Any other value
					// blocks it.
					if (!items.get(0).getAtivo_inativo().equals("N")) {
						podeSalvar = false;
					} else {
						podeSalvar = true;
					}
				}
			}

			if (podeSalvar) {
				//Salva o cliente
				currentTab = viewPager.getCurrentItem();
				// Selecting the middle page puts pages 0 and 2 inside the pager's default one-page
				// offscreen range, so all three fragments should have views to read.
				viewPager.setCurrentItem(1);
				ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
				// getItem returns the same fragment instances held in clienteTab, enderecosTab and
				// contatosTab.
				Fragment fragmentCliente = adapter.getItem(0);
				Fragment fragmentEndereco = adapter.getItem(1);
				Fragment fragmentContato = adapter.getItem(2);

				View viewCliente = fragmentCliente.getView();
				View viewEndereco = fragmentEndereco.getView();
				View viewContato = fragmentContato.getView();

				String resultadoPreSave = preSave(viewCliente, viewEndereco, viewContato);
				// An empty result from preSave means no validation errors.
				if (resultadoPreSave == "") {
					progress = new ProgressDialog(ClientesTab.this);
					progress.setIndeterminate(false);

					progress.show();
					// Returns at once. The outcome arrives later through handEv codes 0 and 1.
					saveCliente(viewCliente, viewEndereco, viewContato);
				} else {
					// Puts the user back on the tab they were on before the pager was moved to
					// page 1.
					viewPager.setCurrentItem(currentTab);
					new AlertDialog.Builder(ClientesTab.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name).setMessage("Verifique os seguintes itens: \n\n" + resultadoPreSave).setNegativeButton("Ok, Entendi", null).show();
				}
			} else {
				new AlertDialog.Builder(ClientesTab.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name).setMessage("O Cliente não pode ser editado!").setNegativeButton("Ok, Entendi", null).show();
			}
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * True when the field has any text. Whitespace-only input such as "  " counts as filled.
	 */
	public boolean getEditText(EditText edText) {
		return (!(edText.getText() == null || edText.getText().toString().equals("")));
	}

	/*-------------------------------------------------------------------------------*
	 * Metodo que verifica se os campos obrigatorios estao preenchido					*
	 *-------------------------------------------------------------------------------*/
	public String preSave(View viewCliente, View viewEndereco, View viewContato) {
		// Errors are gathered per section and joined under headers. For example, a missing Razao
		// Social and Bairro yields "- Cliente\n    - Razao Social\n\n- Endereço\n    - Bairro\n".
		String errosCliente = "";
		String errosEndereco = "";
		String errosContato = "";
		String errosTotal = "";

		if (!getEditText((EditText) viewCliente.findViewById(R.id.txtRazaoSocial))) {
			errosCliente += "    - Razao Social\n";
		}

		// At least one of CPF and CNPJ is required. If both are filled, each is validated on its
		// own, so both errors can appear.
		if ((!getEditText((EditText) viewCliente.findViewById(R.id.txtCPF))) && (!getEditText((EditText) viewCliente.findViewById(R.id.txtCNPJ)))) {
			errosCliente += "    - Digite CPF ou CNPJ!\n";
		}

		if ((getEditText((EditText) viewCliente.findViewById(R.id.txtCPF))) && (!CheckValidate.validaCPF(((EditText) viewCliente.findViewById(R.id.txtCPF)).getText().toString()))) {
			errosCliente += "    - Digite um CPF valido!\n";
		}

		if ((getEditText((EditText) viewCliente.findViewById(R.id.txtCNPJ))) && (!CheckValidate.isCnpjValido(((EditText) viewCliente.findViewById(R.id.txtCNPJ)).getText().toString()))) {
			errosCliente += "    - Digite um CNPJ valido!\n";
		}

		if (!getEditText((EditText) viewCliente.findViewById(R.id.txtTelefone))) {
			errosCliente += "    - Telefone\n";
		}

		if (!getEditText((EditText) viewEndereco.findViewById(R.id.txtLogradouro))) {
			errosEndereco += "    - Logradouro\n";
		}
		if (!getEditText((EditText) viewEndereco.findViewById(R.id.txtNumero))) {
			errosEndereco += "    - Numero\n";
		}
		if (!getEditText((EditText) viewEndereco.findViewById(R.id.txtCEP))) {
			errosEndereco += "    - CEP\n";
		}
		if (!getEditText((EditText) viewEndereco.findViewById(R.id.txtBairro))) {
			errosEndereco += "    - Bairro\n";
		}
		// The city comes from the address fragment's stored key rather than a text field, and 0
		// means none was chosen.
		if (enderecosTab.getpK_cidade() == 0) {
			errosEndereco += "    - Cidade\n";
		}

		if (!getEditText((EditText) viewContato.findViewById(R.id.txtContato))) {
			errosContato += "    - Contato\n";
		}


		if (!errosCliente.equals("")) {
			errosTotal += "- Cliente\n" + errosCliente;
		}
		if (!errosEndereco.equals("")) {
			errosTotal += "\n- Endere\u00e7o\n" + errosEndereco;
		}
		if (!errosContato.equals("")) {
			errosTotal += "\n- Contato\n" + errosContato;
		}

		String cnpj = ((EditText) viewCliente.findViewById(R.id.txtCNPJ)).getText().toString();
		String cpf = ((EditText) viewCliente.findViewById(R.id.txtCPF)).getText().toString();

		boolean exis = false;
		// Loads every stored client and flags a duplicate when an entered CPF or CNPJ equals a
		// non-empty stored one.
		List<Clientes> items = Clientes.listAll(Clientes.class);
		if ((items.size() > 0) && (cnpj != "" || cpf != "")) {

			for (final Clientes cliente : items) {
				if ((cnpj != "") && (cliente.getCnpj() != null) && (!cliente.getCnpj().equals("")) && (cliente.getCnpj().equals(cnpj)))
					exis = true;

				if ((cpf != "") && (cliente.getCpf() != null) && (!cliente.getCpf().equals("")) && (cliente.getCpf().equals(cpf)))
					exis = true;
			}
		}

		// In create mode a duplicate replaces all other messages with this single line. In edit
		// mode matches are ignored, since the record being edited would match itself.
		if ((exis) && (!activeBundle())) {
			errosTotal = "    - Cliente ja existente!\n";
		}

		return errosTotal;
	}

	/*-------------------------------------------------------------------------------*
	 * Handler que atualiza o progresso e mostra o resultado do salvamento			*
	 *-------------------------------------------------------------------------------*/
	Handler handEv = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progress.dismiss();
				AlertDialog alertDialog = new AlertDialog.Builder(ClientesTab.this).create();
				alertDialog.setTitle(R.string.app_name);
				alertDialog.setMessage("Erro ao atualizar!");
				alertDialog.show();
			} else if (msg.what == 1) {
				progress.dismiss();

				new AlertDialog.Builder(ClientesTab.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name).setMessage("Salvo com sucesso!").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closes the activity only after the user acknowledges the success dialog.
						finish();
					}
				}).show();
			} else if (msg.what == 2) {
				// Shows whatever message holds when this runs. If the worker has already moved to
				// the next step, an earlier text may be skipped.
				progress.setMessage(message);
			}
		}
	};

	/*-------------------------------------------------------------------------------*
	 * Metodo que salva o cliente										*
	 *-------------------------------------------------------------------------------*/
	public void saveCliente(final View viewCliente, final View viewEndereco, final View viewContato) {
		// Every step runs inside one try block. Any exception, including a bad key or date, logs
		// and posts code 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					message = "Salvando cliente";
					handEv.sendEmptyMessage(2);
					// A new client's key is the current time in milliseconds. In edit mode it is
					// replaced by the parsed extras key.
					long lIdCliente = System.currentTimeMillis();


					Clientes clientes = new Clientes();
					if (activeBundle()) {
						lIdCliente = Long.parseLong(extras.getString("pK_cliente"));
						// Editing works by deleting the client and its address and contact rows
						// that share this clicodigo, then inserting fresh rows below.
						EnderecosCliente.deleteAll(EnderecosCliente.class, " clicodigo = " + lIdCliente);
						ContatosCliente.deleteAll(ContatosCliente.class, " clicodigo = " + lIdCliente);
						Clientes.deleteAll(Clientes.class, " clicodigo = " + lIdCliente);
					}

					// The IE indicator is taken from the registration fragment rather than from a
					// view.
					clientes.setIndicador_ie(clienteTab.getIndicador());

					RadioButton rbIsento = (RadioButton) viewCliente.findViewById(R.id.itemRadioA);
					RadioButton rbContribuinte = (RadioButton) viewCliente.findViewById(R.id.itemRadioB);

					// itemRadioA stores "C" and itemRadioB stores "R". With neither checked,
					// consumidor_final is left unset.
					if (rbIsento.isChecked()) {
						clientes.setConsumidor_final("C");
					} else if (rbContribuinte.isChecked()) {
						clientes.setConsumidor_final("R");
					}

					clientes.setRazao(((EditText) viewCliente.findViewById(R.id.txtRazaoSocial)).getText().toString());
					// An empty trade name falls back to the Razao Social text.
					if (((EditText) viewCliente.findViewById(R.id.txtNomeFantasia)).getText().toString().equals("")) {
						clientes.setFantasia(((EditText) viewCliente.findViewById(R.id.txtRazaoSocial)).getText().toString());
					} else {
						clientes.setFantasia(((EditText) viewCliente.findViewById(R.id.txtNomeFantasia)).getText().toString());
					}
					clientes.setCpf(((EditText) viewCliente.findViewById(R.id.txtCPF)).getText().toString());
					clientes.setRg(((EditText) viewCliente.findViewById(R.id.txtRG)).getText().toString());
					clientes.setCnpj(((EditText) viewCliente.findViewById(R.id.txtCNPJ)).getText().toString());
					clientes.setIe(((EditText) viewCliente.findViewById(R.id.txtIE)).getText().toString());
					clientes.setTelefone(((EditText) viewCliente.findViewById(R.id.txtTelefone)).getText().toString());
					clientes.setEmail(((EditText) viewCliente.findViewById(R.id.txtEmail)).getText().toString());

					// The client's code and primary key are the same value, which the child rows
					// below copy as their links.
					clientes.setCli_codigo(lIdCliente);
					clientes.setPk_cliente(lIdCliente);

					clientes.save();

					message = "Salvando endere\u00e7o";
					handEv.sendEmptyMessage(2);

					// The address gets its own key from a fresh clock reading. It links to the
					// client through fk_cliente and cli_codigo.
					lIdCliente = System.currentTimeMillis();
					EnderecosCliente enderecoCliente = new EnderecosCliente();
					enderecoCliente.setFk_cliente(clientes.getPk_cliente());
					enderecoCliente.setCli_codigo(clientes.getCli_codigo());

					enderecoCliente.setFk_cidade(enderecosTab.getpK_cidade());
					// These lookups use the activity's findViewById, which searches the whole view
					// hierarchy rather than the views passed in.
					enderecoCliente.setLogradouro(((EditText) findViewById(R.id.txtLogradouro)).getText().toString());
					enderecoCliente.setComplemento(((EditText) findViewById(R.id.txtComplemento)).getText().toString());
					enderecoCliente.setNro_logradouro(((EditText) findViewById(R.id.txtNumero)).getText().toString());
					enderecoCliente.setCep(((EditText) findViewById(R.id.txtCEP)).getText().toString());
					enderecoCliente.setBairro(((EditText) findViewById(R.id.txtBairro)).getText().toString());
					enderecoCliente.setCidade(((TextView) findViewById(R.id.txtCidade)).getText().toString());
					enderecoCliente.setUf(((TextView) findViewById(R.id.txtUF)).getText().toString());

					// The single address is marked as the default for billing, delivery and
					// invoicing.
					enderecoCliente.setDefault_cobranca("S");
					enderecoCliente.setDefgault_entrega("S");
					enderecoCliente.setDefault_faturamento("S");

					enderecoCliente.setPk_endereco_cliente(lIdCliente);
					enderecoCliente.save();

					message = "Salvando contato";
					handEv.sendEmptyMessage(2);

					// The contact likewise gets a fresh clock reading as its own key.
					lIdCliente = System.currentTimeMillis();


					ContatosCliente contatosCliente = new ContatosCliente();
					contatosCliente.setFk_cliente(clientes.getPk_cliente());
					contatosCliente.setCli_codigo(clientes.getCli_codigo());
					contatosCliente.setNome(((EditText) findViewById(R.id.txtContato)).getText().toString());
					contatosCliente.setTelefone(((EditText) findViewById(R.id.txtTelefoneContato)).getText().toString());
					contatosCliente.setRamal(((EditText) findViewById(R.id.txtRamal)).getText().toString());
					contatosCliente.setNextel(((EditText) findViewById(R.id.txtNextel)).getText().toString());
					contatosCliente.setCelular1(((EditText) findViewById(R.id.txtCelular1)).getText().toString());
					contatosCliente.setOperadora1(((EditText) findViewById(R.id.txtOperadora1)).getText().toString());
					contatosCliente.setCelular2(((EditText) findViewById(R.id.txtCelular2)).getText().toString());
					contatosCliente.setOperadora2(((EditText) findViewById(R.id.txtOperadora2)).getText().toString());
					contatosCliente.setCelular3(((EditText) findViewById(R.id.txtCelular3)).getText().toString());
					contatosCliente.setOperadora3(((EditText) findViewById(R.id.txtOperadora3)).getText().toString());
					contatosCliente.setEmail_nfe_mais_xml(((EditText) findViewById(R.id.txtNFEXML)).getText().toString());
					contatosCliente.setEmail_nfe(((EditText) findViewById(R.id.txtNFE)).getText().toString());
					contatosCliente.setMsn(((EditText) findViewById(R.id.txtMSN)).getText().toString());
					contatosCliente.setObservacao(((EditText) findViewById(R.id.txtObservacao)).getText().toString());

					// An empty birth date is skipped. Otherwise it must parse as dd/MM/yyyy, such
					// as "05/03/1990", and a parse failure reaches the catch after the client and
					// address are already saved.
					String pData = ((EditText) findViewById(R.id.txtDtNascimento)).getText().toString();
					if (pData.length() > 0) {
						SimpleDateFormat data = new SimpleDateFormat("dd/MM/yyyy");
						Date data_ehora = new Date();
						contatosCliente.setData_nascimento(DateUtils.formatDateDb(DateUtils.formatDate(data.parse(pData))));
					}

					contatosCliente.setPk_contato_cliente(lIdCliente);
					contatosCliente.save();

					// Posted only after all three rows are saved.
					handEv.sendEmptyMessage(1);
				} catch (Exception e) {
					Log.v("Erro", "Erro=" + e);
					handEv.sendEmptyMessage(0);
				}
			}

		}).start();
	}


	/**
	 * True when launch extras exist, which the screen uses to mean it is editing an existing
	 * client.
	 */
	public boolean activeBundle() {
		boolean activeBundle = true;
		if (extras == null) {
			activeBundle = false;
		}
		return activeBundle;
	}

	public void setEditTextValue(EditText ed, String value) {
		ed.setText(value);
	}

	/**
	 * Unlike setEditTextValue, a null value leaves the field's current text unchanged.
	 */
	public void setEditTextStringValue(EditText ed, String value) {
		if (value != null) {
			ed.setText(value);
		}
	}

	/**
	 * Pager adapter backed by two parallel lists. The order of addFragment calls fixes each page's
	 * position and its tab title.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}
