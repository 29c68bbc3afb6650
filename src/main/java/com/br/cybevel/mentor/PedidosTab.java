/*
 * Hosts the two-tab order editor: an order-data fragment and an item-list fragment sit in a
 * ViewPager, and the activity reads their values through delegating getters. A menu action runs
 * preSave, which checks the required fields and items and either shows a message on the current
 * tab or calls save. save writes one Pedidos row, then copies each item and its grade rows under
 * new codes, deletes the source rows, and shows a success dialog whose button closes the activity.
 * Leaving through the home button or the back key first asks for confirmation.
 */
package com.br.cybevel.mentor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.br.cybevel.mentor.fragment.PedidoCadastroFragment;
import com.br.cybevel.mentor.fragment.PedidoItensListaFragment;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.utils.DateUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PedidosTab extends AppCompatActivity {



	Spinner spnCliente;
	Spinner spnCobranca;
	Spinner spnCondPagamento;
	Spinner spnEntrega;
	Spinner spnTabela;
	Spinner spnTipoPedido;

	Bundle extras;


	private Toolbar toolbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;


	/**
	 * Set after the first successful save, so a later valid save action just closes the activity
	 * instead of writing the order again.
	 */
	private boolean saved = false;
	/**
	 * Static, so it is shared by every instance in the process and the codes from novoCodigo keep
	 * rising across activity instances while the process lives.
	 */
	private static long ultimoCodigo = 0;

	/** A new millisecond-based code, above the last one given, so codes given in one millisecond differ. */
	private static long novoCodigo() {
		return ultimoCodigo = Math.max(System.currentTimeMillis(), ultimoCodigo + 1);
	}



	/**
	 * These instances are created with the activity and handed to the pager. The getters below
	 * read from them, so the pager must host these same objects: a recreated activity points them
	 * at the fragments it restores, which the pager then shows.
	 */
	PedidoCadastroFragment dados = new PedidoCadastroFragment();
	PedidoItensListaFragment itens = new PedidoItensListaFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which is where the fragment manager restores fragments from
		// saved state; on a fresh start the list is empty and the field instances stay as they
		// are.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof PedidoCadastroFragment) dados = (PedidoCadastroFragment) f;
			if (f instanceof PedidoItensListaFragment) itens = (PedidoItensListaFragment) f;
		}

		// Null when the activity was started without extras; activeBundle and save use that to
		// tell a new order from an edit.
		extras = getIntent().getExtras();

		setContentView(R.layout.layout_tabs);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);

		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
	}

	/**
	 * Tab order follows the addFragment calls: position 0 is the order data and 1 the items, which
	 * alertaFragment and alertaDialog rely on.
	 */
	private void setupViewPager(ViewPager viewPager) {

		PedidosTab.ViewPagerAdapter adapter = new PedidosTab.ViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(dados, "Pedido");
		adapter.addFragment(itens, "Itens");
		viewPager.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem itemMenu){
		Log.v("Script", "onOptionsItemSelected");
		// The home arrow asks to leave; every other menu item is treated as the save action.
		switch (itemMenu.getItemId()){
			case android.R.id.home:
				sair();
				break;

			default:
				preSave();
		}
		return false;
	}

	/**
	 * Serves fragments and titles from two parallel lists indexed by pager position, so both must
	 * be added together through addFragment.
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


	public long getTab_codigo() {
		return dados.getTab_codigo();
	}
	public List<PedidosItens> getAaData() {
		return itens.getAaData();
	}
	public Bundle getBundle() {
		return extras;
	}



	public void atualizaTabelaItens(long tab_codigo) {
		itens.atualizaTabelaItens(tab_codigo);
	}


	/**
	 * True whenever the launching intent carried extras, even if ped_codigo is absent.
	 */
	public boolean activeBundle() {
		return extras != null;
	}

	public void setEditTextValue(EditText editText, String fk) {
		editText.setText(fk);
	}

	/**
	 * Each required value left at zero, or an empty item list, appends one line to the message;
	 * for example, a missing client and no items give two lines and no save.
	 */
	public void preSave(){
		String valida = "";
		if(dados.getpK_cliente() == 0) {valida += "- Cliente\n";}
		if(dados.getTab_codigo() == 0) {valida += "- Tabela\n";}
		if(dados.getPk_condicao_pagamento() == 0) {valida += "- Cond.Pagamento\n";}
		if(dados.getPk_tipopedido() == 0) {valida += "- Tipo Pedido\n";}
		if(getAaData().size() == 0) {valida += "- Itens do Pedido\n";}

		if (valida != ""){
			alertaFragment("Atenção! O Pedido não foi salvo. \n\n Verifique os seguintes campos: \n\n" + valida);
		}
		else {
			// The first valid call saves; the flag is set after save returns, while its success
			// dialog is still open.
			if(!this.saved){
				save();
				this.saved = true;
			} else {
				finish();
			}
		}

	}

	/**
	 * Shows the message through whichever fragment is on screen; a pager position other than 0 or
	 * 1 shows nothing.
	 */
	public void alertaFragment(String msg){
		int tabID = viewPager.getCurrentItem();
		if(tabID==0)
			dados.setAlerta(msg);

		else if(tabID==1)
			itens.setAlerta(msg);
	}

	public void alertaDialog(String msg){
		int tabID = viewPager.getCurrentItem();
		if(tabID==0)
			dados.setAlertDialog(msg);

		else if(tabID==1)
			itens.setAlertDialog(msg);
	}

	/**
	 * replaceAll takes a regex, but none of these symbols is a regex metacharacter, so each is
	 * removed literally wherever it occurs; a null text throws NullPointerException.
	 */
	static public String replaceCharacters(String text){
		return text.replaceAll("€", "")
				.replaceAll("£", "")
				.replaceAll("¥", "")
				.replaceAll("₩", "")
				.replaceAll("°", "")
				.replaceAll("○", "")
				.replaceAll("•", "")
				.replaceAll("●", "")
				.replaceAll("□", "")
				.replaceAll("■", "")
				.replaceAll("♤", "")
				.replaceAll("♡", "")
				.replaceAll("♧", "")
				.replaceAll("¿", "")
				.replaceAll("¡", "")
				.replaceAll("》", "")
				.replaceAll("《", "")
				.replaceAll("▪", "")
				.replaceAll("☆", "")
				.replaceAll("\ufe0e", "")
				.replaceAll("¤", "")
				.replaceAll("◇", "")

		;
	}

	public void save(){

		long ped_codigo = 0;
		if(activeBundle()) {
			if(getBundle().getString("ped_codigo") != null) {
				// The code arrives as a string and is parsed as a double before being cast to
				// long, so "123.0" becomes 123. The order's grade rows, items and header are then
				// deleted, so the rows written below replace them under the same code.
				ped_codigo = (long) Double.parseDouble(getBundle().getString("ped_codigo"));
				PedidosItensGrade.deleteAll(PedidosItensGrade.class, "pedcodigo = ?", String.valueOf(ped_codigo));
				com.br.cybevel.mentor.model.PedidosItens.deleteAll(com.br.cybevel.mentor.model.PedidosItens.class, "pedcodigo = ?", String.valueOf(ped_codigo));
				Pedidos.deleteAll(Pedidos.class, "pedcodigo = ?", String.valueOf(ped_codigo));
			} else {
				// No code in the extras means a new order, keyed by the current time in
				// milliseconds.
				ped_codigo = System.currentTimeMillis();
			}
		} else {
			ped_codigo = System.currentTimeMillis();
		}

		EditText txtObs = (EditText) findViewById(R.id.txtObs);
		// The cleaned text is written back into the field, and the order reads it from there
		// below.
		txtObs.setText(replaceCharacters(txtObs.getText().toString()));
		EditText txtDtDespacho = (EditText) findViewById(R.id.txtDtDespacho);

        double valor= 0.00;

        // The order total sums price times quantity less each item's percentage discount: price
        // 10.0, quantity 3 and a 10% discount give 30 - 3 = 27.
        for (final PedidosItens pedi : this.getAaData())
        {
            double valor_item = (pedi.getPedi_precovenda()*pedi.getPedi_quantidade());
            valor_item = valor_item - (pedi.getPedi_porcdesconto()*valor_item/100);
            valor += valor_item;
        }



		Pedidos ped = new Pedidos();

		ped.setPed_codigo(ped_codigo);
		ped.setPed_observacoes(txtObs.getText().toString());
		ped.setpK_cliente(dados.getpK_cliente());
		ped.setPk_condicao_pagamento(dados.getPk_condicao_pagamento());
		ped.setPk_endereco_cobranca(dados.getPk_endereco_cobranca());
		ped.setPk_endereco_entrega(dados.getPk_endereco_entrega());
		ped.setPk_endereco_faturamento(dados.getPk_endereco_faturamento());
		ped.setPk_tipopedido(dados.getPk_tipopedido());
		ped.setTab_codigo(dados.getTab_codigo());
		ped.setTipofrete(dados.getTipofrete());
		ped.setPed_dtemissao(DateUtils.formatDate(new Date()));
		ped.setPed_dtdespacho(txtDtDespacho.getText().toString());
		ped.setStatus("A");
		ped.setValor(valor);
		ped.save();

		// Reads the code back from the saved object, so the item and grade rows below use the same
		// value.
		ped_codigo = ped.getPed_codigo();

		// Clears item rows still stored under this order code before the copies are inserted.
		com.br.cybevel.mentor.model.PedidosItens.deleteAll(com.br.cybevel.mentor.model.PedidosItens.class, " pedcodigo = " + ped_codigo);
		for(PedidosItens pedi : this.getAaData())
		{
			// Each item copy and each grade row gets a new code, and the grade rows reference their
			// item's code.
			long pedi_codigo = novoCodigo();
			PedidosItens pediant = new PedidosItens();
			pediant.setPedi_codigo(pedi_codigo);
			pediant.setPed_codigo(ped_codigo);
			pediant.setPk_produto(pedi.getPk_produto());
			pediant.setPedi_descricao(pedi.getPedi_descricao());
			pediant.setPedi_quantidade(pedi.getPedi_quantidade());
			pediant.setPedi_precovenda(pedi.getPedi_precovenda());
			pediant.setPedi_porcdesconto(pedi.getPedi_porcdesconto());
			pediant.setTab_codigo(pedi.getTab_codigo());
			pediant.save();

			for(PedidosItensGrade pig : pedi.getLstPIG())
			{
				PedidosItensGrade pigant = new PedidosItensGrade();
				pigant.setPedig_codigo(novoCodigo());
				pigant.setPedi_codigo(pedi_codigo);
				pigant.setPed_codigo(ped_codigo);
				pigant.setNum_codigo(pig.getNum_codigo());
				pigant.setPedig_quantidade(pig.getPedig_quantidade());
				pigant.setFk_grade(pig.getFk_grade());
				pigant.setDescricao(pig.getDescricao());
				pigant.setAtivo_inativo(pig.getAtivo_inativo());
				pigant.save();
			}

			// With the copy and its grade rows written under new codes, the rows stored under the
			// source item's code are removed.
			PedidosItensGrade.deleteAll(PedidosItensGrade.class, " pedicodigo = " + pedi.getPedi_codigo());
			com.br.cybevel.mentor.model.PedidosItens.deleteAll(com.br.cybevel.mentor.model.PedidosItens.class, " pedicodigo = " + pedi.getPedi_codigo());
		}

		// The activity closes only when the user confirms this dialog.
		new AlertDialog.Builder(
				this,
				R.style.AlertDialogTheme
		)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_name)
				.setMessage("Salvo com sucesso!")
				.setPositiveButton("Ok", new
						DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
				)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			try {
				data.getExtras();
			} catch (Exception e) {

			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back opens the exit confirmation; returning true marks every key event as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sair();
		}
		return true;
	}

	public void onClick(View v) {
	}

	/**
	 * Only the Sair button closes the activity; Cancelar has no listener and just dismisses the
	 * dialog, leaving the order open.
	 */
	public void sair(){
		new AlertDialog.Builder(
				this,
				R.style.AlertDialogTheme
		)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.app_name)
				.setMessage("Deseja realmente sair do pedido? \n\nAs Alterações NÃO SALVAS serão perdidas.")
				.setPositiveButton("Sair", new
						DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
				)
				.setNegativeButton("Cancelar", null)
				.show();
	}
}
