/*
 * Synchronises a sales app's local database with a remote server in two phases, pulling reference
 * data down and then pushing locally created clients and orders up. A button click shows a
 * horizontal progress dialog and starts salvaClientes on a background thread. That thread runs
 * each table section in a fixed order and reports through the handEv handler using codes 0 to 3,
 * sharing the fields i, total, message and messageError with it. A second button asks for a
 * password and, if it matches, wipes every local table through resetDados. Cleanup of local orders
 * runs only after every order upload succeeded.
 */
package com.br.cybevel.mentor.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.br.cybevel.mentor.Main;
import com.br.cybevel.mentor.R;
import com.br.cybevel.mentor.model.Cidades;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.CondicaoPagamento;
import com.br.cybevel.mentor.model.ContatosCliente;
import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.model.GradesProduto;
import com.br.cybevel.mentor.model.GruposProduto;
import com.br.cybevel.mentor.model.ItensGradeProduto;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItens;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Precos;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.Subgrupos;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.model.TipoPedido;
import com.br.cybevel.mentor.model.Titulos;
import com.br.cybevel.mentor.model.UnidadesProduto;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.DateUtils;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.Gson;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fragment that is its own click listener for both buttons in the atualizar layout. The fields
 * progress, i, total, message and messageError are written by the worker thread and by the click
 * handler, and read by handEv on the main thread.
 */
public class AtualizarFragmentOLD extends Fragment implements View.OnClickListener{

	/**
	 * The progress dialog of the current sync, replaced on each Atualizar click; handEv dismisses
	 * it on codes 0 and 1 and updates it on codes 2 and 3.
	 */
	ProgressDialog progress;
	/**
	 * Row counter for the section being imported. Each section resets it to 0 and increments it
	 * once per saved row; handEv reads it on code 3 to move the progress bar.
	 */
	int i=0;
	
	/**
	 * Inflates the atualizar layout and routes both buttons to onClick. The same listener serves
	 * both, so onClick tells them apart by view id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.atualizar, container, false);
		Button btnAtualizar = (Button) rootView.findViewById(R.id.btnAtualizar);
		btnAtualizar.setOnClickListener(this);
		
		Button btnResetar = (Button) rootView.findViewById(R.id.btnResetar);
		btnResetar.setOnClickListener(this);
		
		return rootView;
	}
	
	/**
	 * Dispatches on the clicked button's id: btnAtualizar starts a sync, btnResetar opens the
	 * password prompt. Any other id does nothing.
	 */
	public void onClick(View v) {
		
		// The cast holds because only the two buttons registered in onCreateView use this
		// listener.
		Button btn =(Button) v;
		
		if ( btn.getId() == R.id.btnAtualizar ){			
			
			// A fresh dialog is made for each sync click. It is shown before the worker starts and
			// dismissed by the handler on codes 0 and 1.
			progress = new ProgressDialog(getActivity());
			
			// A horizontal, determinate style is needed because handEv later calls setMax and
			// setProgress with the per-section total and counter.
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progress.setIndeterminate(false);
			// The dialog must be shown before salvaClientes starts, because the worker may post
			// code 2 or 3 at once and handEv calls methods on progress.
			progress.show();

			// Returns as soon as the worker thread is started; the outcome arrives later through
			// handEv, so nothing after this line can rely on the sync having finished.
			salvaClientes();

			
		} else if (btn.getId() == R.id.btnResetar){
			// Password-style input field placed inside the confirmation dialog. It is declared
			// final so the anonymous button listener below can read its text.
			final EditText edit = new EditText(getActivity());
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
		    // Confirmation dialog for a reset. Only the Enviar button does anything; Cancelar
		    // passes a null listener, so it just closes the dialog.
		    new AlertDialog.Builder(getActivity())
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(R.string.app_name)
		        .setMessage("Digite a senha para resetar os dados")
		        .setView(edit)
		        .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// The typed text is upper-cased before the comparison, so the check
		            	// ignores letter case: any casing of the expected word passes.
		            	if ( edit.getText().toString().toUpperCase().equals("@DELETAR")){
		            		// Runs on the main thread inside the dialog callback, so every
		            		// deleteAll in resetDados blocks the UI until it finishes.
		            		resetDados(edit);
		            	} else {
		            		   // On a mismatch nothing is deleted; a plain alert with no buttons
		            		   // is shown and the user must dismiss it by touching outside or
		            		   // pressing back.
		            		   AlertDialog alertDialog = new AlertDialog.Builder(
		            				   getActivity()).create();
		           			alertDialog.setTitle(R.string.app_name);
		           			alertDialog.setMessage("Senha incorreta!");

		           			alertDialog.show();
		            	}
		            }
		        })
		        .setNegativeButton("Cancelar", null)
		        .show();
			
		}
		
	}

    /**
     * Turns a JSON value into text with null mapped to the empty string. Plain
     * String.valueOf(null) would give the four letters "null". For example, a missing "email" is
     * stored as "" on clients, while the address and contact sections, which call String.valueOf
     * directly, store "null".
     */
    public String vrfNil(Object value){
        if ( value == null ) {
            return "";
        } else {
            return String.valueOf(value);
        }
    }
	
    /**
     * Row count of the current section, used by handEv as the progress maximum on code 2. It is
     * written by the worker just before each code 2 message.
     */
    int total=0;
    /**
     * Progress text for the current section, shown by handEv on code 2. The Grupos section posts
     * code 2 without setting it, so the text of the previous section stays on screen there.
     */
    String message="";
	/**
	 * Main-thread receiver for the worker's progress and result. Code 0 shows the error list, code
	 * 1 shows success and goes home, code 2 sets the bar's maximum and text, and code 3 moves the
	 * bar. The shared fields are read when each message is handled, not when it was sent.
	 */
	Handler handEv = new Handler() {
		public void handleMessage(Message msg) {
			  // Code 0 is posted both when some sections added to messageError and when an
			  // exception ended the worker. In the exception case the list may be empty or
			  // partial.
			  if ( msg.what == 0 ){
            	  progress.dismiss();
            	  AlertDialog alertDialog = new AlertDialog.Builder(
            			  getActivity()).create();
          			alertDialog.setTitle(R.string.app_name);
          			// messageError is a newline-separated list of "- Section" entries built by the
          			// worker, for example "- Produtos Novo\n- Subgrupos\n".
          			alertDialog.setMessage("Erro ao atualizar os sequintes items:\n\n"+messageError);

          			alertDialog.show();
              } else if ( msg.what == 1 ){
              	  progress.dismiss();
                    new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.app_name)
                        .setMessage("Sistema atualizado com sucesso!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	// Confirming the success dialog swaps this fragment for
                            	// HomeFragment in the Mainfragment container.
                            	getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.Mainfragment, 
                    					new HomeFragment()).commit();
                            }
                        })
                        .show();
              } else if ( msg.what == 2 ){
            	  // Code 2 starts a new section. setMax takes the section's row count, so a
            	  // section with 0 rows gives a bar with maximum 0.
            	  progress.setMax(total);
            	  progress.setMessage(message);
              } else if ( msg.what == 3 ){
            	  // Code 3 sets the bar to the current value of i. Because the worker increments i
            	  // right after posting, the handler often sees the already incremented value.
            	  progress.setProgress(i);
              }
        }
	};
	
	/**
	 * Deletes every row of 21 local tables, covering reference data, clients, orders and the
	 * Usuario row, then offers to restart Main. The EditText argument is not read. After this, a
	 * sync would fail at the first step, because salvaClientes needs a Usuario row.
	 */
	void resetDados(EditText edit){ 
		
		Cidades.deleteAll(Cidades.class);
		Clientes.deleteAll(Clientes.class);
		CondicaoPagamento.deleteAll(CondicaoPagamento.class);
		TipoPedido.deleteAll(TipoPedido.class);
		ContatosCliente.deleteAll(ContatosCliente.class);
		Empresa.deleteAll(Empresa.class);
		EnderecosCliente.deleteAll(EnderecosCliente.class);
		GradesProduto.deleteAll(GradesProduto.class);
		GruposProduto.deleteAll(GruposProduto.class);
		ItensGradeProduto.deleteAll(ItensGradeProduto.class);
		ItensTabelaPreco.deleteAll(ItensTabelaPreco.class);
		Pedidos.deleteAll(Pedidos.class);
		PedidosItens.deleteAll(PedidosItens.class);
		PedidosItensGrade.deleteAll(PedidosItensGrade.class);
		Produtos.deleteAll(Produtos.class);
		Subgrupos.deleteAll(Subgrupos.class);
		Tabela.deleteAll(Tabela.class);
		Titulos.deleteAll(Titulos.class);
		Precos.deleteAll(Precos.class);
		UnidadesProduto.deleteAll(UnidadesProduto.class);
		Usuario.deleteAll(Usuario.class);
		
		// The success dialog appears only after all 21 deletes return, because they run in
		// sequence on the calling thread.
		new AlertDialog.Builder(getActivity())
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.app_name)
        .setMessage("Resetado com sucesso!")
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
				// Starts Main as a new activity so the app starts over from an empty database.
				Intent home = new Intent(getActivity(), Main.class);
				startActivity(home);
        	}
        })
        .show();
		
	}

    /**
     * List of the sections that failed during the current sync. It is cleared at the start of each
     * run and checked at the end to choose between code 0 and code 1.
     */
    String messageError="";
    /**
     * Runs the whole sync on a new thread: download sections for clients, addresses, contacts,
     * products, units, groups, grid items, grids, subgroups, price tables, order types, payment
     * terms and cities, then upload of new clients and of all orders, then local cleanup. Each
     * section adds to messageError on a reply with success "false". Any exception skips all
     * remaining sections.
     */
    void salvaClientes() {
        // A new thread per call; nothing stops a second click from starting a second run that
        // writes the same fields.
        Thread t = new Thread(new Runnable() {
            public void run() {


                // One try block covers every section, so the first exception, for example a parse
                // error in any row, skips all later sections and posts code 0.
                try {

                    // The first Usuario row identifies the user. Its pk is sent as the id query
                    // parameter on every request. With no Usuario row, get(0) throws and the catch
                    // block posts code 0.
                    Usuario usuario = Usuario.listAll(Usuario.class).get(0);
                    // getPk_usuario may be numeric; String.valueOf turns it into the text appended
                    // as id=... to each endpoint path.
                    String id = String.valueOf(usuario.getPk_usuario());

                    System.out.println("id.: " + id);

                    Map resp;
                    // One URLDatagram instance serves every request of the run. Two-argument
                    // postConection calls send no body, while the three-argument calls in the
                    // upload phase send JSON.
                    URLDatagram http = new URLDatagram();
                    List items;

                    // Cleared at the start of each run so errors from an earlier sync don't carry
                    // over.
                    messageError = "";
                    Map<String, Object> item;

                    long codigo;
                    Select find;

                    Map params;
                    Map save;
                    String jsonInserir;

                    //Clientes-----
                    if (Clientes.listAll(Clientes.class).size() > 0) {

                        // When clients already exist locally, the tipo=1 request is used and its
                        // reply is expected to hold both a "lstDel" list and a "list" of rows.
                        // With an empty table the tipo=0 request below is used, and only "list" is
                        // read.
                        String jsonCliente = http.postConection("clientes/list.json?tipo=1&id=" + id, "application/json");
                        // Gson decoding into a raw Map turns JSON objects into maps, arrays into
                        // lists and every JSON number into a Double. That is why keys are read
                        // below with (long) Double.parseDouble(String.valueOf(...)): 42 becomes
                        // 42.0, then "42.0", then 42L.
                        resp = new Gson().fromJson(jsonCliente, Map.class);

                        // If the reply has no "success" key, get returns null, toString throws,
                        // and the catch block ends the run. Only the literal text "false" counts
                        // as failure; any other value goes on with the import.
                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Clientes Atualizar\n";
                        } else {
                            // Deletions are applied before the upserts. A key found in both lists
                            // is therefore removed and then recreated from "list".
                            items = (List) resp.get("lstDel");
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Deletes by the pkcliente column, with the key passed as text. A
                                // value like 15.0 becomes the argument "15".
                                Clientes.deleteAll(Clientes.class,
                                        "pkcliente = ?",
                                        String.valueOf((long) Double.parseDouble(String.valueOf(item.get("pk_cliente")))));

                            }

                            // Progress is reset for this section: i back to 0, total to the row
                            // count, then code 2 tells the handler to apply them.
                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Atualizando clientes";
                            handEv.sendEmptyMessage(2);
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // pk_cliente must be a number; a missing key gives
                                // String.valueOf(null) = "null", and parseDouble("null") throws,
                                // which ends the run.
                                codigo = (long) Double.parseDouble(String.valueOf(item
                                        .get("pk_cliente")));

                                // An existing row with the same key is deleted first and the new
                                // row is saved after it, so an update is done as delete plus
                                // insert and no duplicates are left.
                                find = Select.from(Clientes.class);
                                if (find.where(Condition.prop("pkcliente").eq(
                                        codigo)).list().size() > 0) {
                                    Clientes.deleteAll(Clientes.class,
                                            "pkcliente = ?",
                                            String.valueOf(codigo));
                                }

                                // A new local object is filled from the reply. Its text fields go
                                // through vrfNil, so missing values become "".
                                Clientes cliente = new Clientes();
                                cliente.setPk_cliente(codigo);
                                // fk_representante is required the same way as pk_cliente; a
                                // missing value aborts the run.
                                cliente.setFk_representante((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_representante"))));
                                cliente.setCodigo(vrfNil(item.get("codigo")));
                                cliente.setRazao(vrfNil(item.get("razao")));
                                cliente.setFantasia(vrfNil(item.get("fantasia")));
                                cliente.setTipo_pessoa(vrfNil(item.get("tipo_pessoa")));
                                cliente.setCpf(vrfNil(item.get("cpf")));
                                cliente.setRg(vrfNil(item.get("rg")));
                                cliente.setCnpj(vrfNil(item.get("cnpj")));
                                cliente.setIe(vrfNil(item.get("ie")));
                                cliente.setTelefone(vrfNil(item.get("telefone")));
                                cliente.setEmail(vrfNil(item.get("email")));
                                cliente.setAtivo_inativo(vrfNil(item.get("ativo_inativo")));

                                // An optional foreign key: a missing or null fk_condicao_pagamento
                                // is stored as 0, unlike the required keys above.
                                long intCondicao = 0;
                                if (item.get("fk_condicao_pagamento") != null) {
                                    intCondicao = (long) Double.parseDouble(String.valueOf(item.get("fk_condicao_pagamento")));
                                }
                                cliente.setFk_condicao_pagamento(intCondicao);

                                // The same default of 0 applies to a missing fk_tipopedido.
                                long fkTipoPedido = 0;
                                if (item.get("fk_tipopedido") != null) {
                                    fkTipoPedido = (long) Double.parseDouble(String.valueOf(item.get("fk_tipopedido")));
                                }
                                cliente.setFk_tipopedido(fkTipoPedido);

                                // Each save is a separate database write; rows saved before a
                                // failing row stay in place.
                                cliente.save();

                                // Each saved row posts code 3 and then increments i, so for 3 rows
                                // the handler ends near i = 3.
                                handEv.sendEmptyMessage(3);
                                i++;
                            }
                        }

                    } else {

                        // The tipo=0 path for an empty client table asks for the full list. It
                        // does not read "lstDel" and does no delete-before-insert, since no local
                        // rows exist.
                        String jsonCliente = http.postConection("clientes/list.json?tipo=0&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonCliente, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Clientes Novo\n";
                        } else {
                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Importando clientes";
                            handEv.sendEmptyMessage(2);
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                Clientes cliente = new Clientes();
                                // Same key conversion as above, done inline because no duplicate
                                // check is needed here.
                                cliente.setPk_cliente((long) Double.parseDouble(String
                                        .valueOf(item.get("pk_cliente"))));
                                cliente.setFk_representante((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_representante"))));
                                cliente.setCodigo(vrfNil(item.get("codigo")));
                                cliente.setRazao(vrfNil(item.get("razao")));
                                cliente.setFantasia(vrfNil(item.get("fantasia")));
                                cliente.setTipo_pessoa(vrfNil(item.get("tipo_pessoa")));
                                cliente.setCpf(vrfNil(item.get("cpf")));
                                cliente.setRg(vrfNil(item.get("rg")));
                                cliente.setCnpj(vrfNil(item.get("cnpj")));
                                cliente.setIe(vrfNil(item.get("ie")));
                                cliente.setTelefone(vrfNil(item.get("telefone")));
                                cliente.setEmail(vrfNil(item.get("email")));
                                cliente.setAtivo_inativo(vrfNil(item.get("ativo_inativo")));

                                long intCondicao = 0;
                                if (item.get("fk_condicao_pagamento") != null) {
                                    intCondicao = (long) Double.parseDouble(String.valueOf(item.get("fk_condicao_pagamento")));
                                }
                                cliente.setFk_condicao_pagamento(intCondicao);


                                long fkTipoPedido = 0;
                                if (item.get("fk_tipopedido") != null) {
                                    fkTipoPedido = (long) Double.parseDouble(String.valueOf(item.get("fk_tipopedido")));
                                }
                                cliente.setFk_tipopedido(fkTipoPedido);

                                cliente.save();

                                handEv.sendEmptyMessage(3);
                                i++;

                            }

                        }

                    }
                    //Clientes-----


                    //Endereços-----
                    if (EnderecosCliente.listAll(EnderecosCliente.class).size() > 0) {

                        // Addresses follow the client pattern: tipo=1 with "lstDel" and upserts
                        // when rows exist, tipo=0 full import otherwise.
                        String jsonEndereco = http.postConection("cliente/enderecos.json?tipo=1&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonEndereco, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Endereços Atualizar\n";
                        } else {
                            items = (List) resp.get("lstDel");
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Deletions use pk_endereco_cliente from each "lstDel" entry; a
                                // missing key in any entry aborts the run.
                                EnderecosCliente.deleteAll(EnderecosCliente.class,
                                        "pkenderecocliente = ?",
                                        String.valueOf((long) Double.parseDouble(String.valueOf(item.get("pk_endereco_cliente")))));

                            }

                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Importando endereços";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // An address key that already exists locally is deleted and then
                                // re-saved from the reply.
                                codigo = (long) Double.parseDouble(String.valueOf(item
                                        .get("pk_endereco_cliente")));

                                find = Select.from(EnderecosCliente.class);
                                if (find.where(Condition.prop("pkenderecocliente").eq(
                                        codigo)).list().size() > 0) {
                                    EnderecosCliente.deleteAll(EnderecosCliente.class,
                                            "pkenderecocliente = ?",
                                            String.valueOf(codigo));
                                }

                                EnderecosCliente enderecos = new EnderecosCliente();
                                enderecos.setPk_endereco_cliente(codigo);
                                // fk_cliente is required; a null value makes parseDouble("null")
                                // throw.
                                enderecos.setFk_cliente((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_cliente"))));
                                // Address text fields use String.valueOf directly, so a JSON null
                                // is stored as the text "null", not "".
                                enderecos.setLogradouro(String.valueOf(item
                                        .get("logradouro")));
                                enderecos.setNro_logradouro(String.valueOf(item
                                        .get("nro_logradouro")));

                                enderecos.setComplemento(String.valueOf(item
                                        .get("complemento")));

                                enderecos.setBairro(String.valueOf(item.get("bairro")));

                                enderecos.setCep(String.valueOf(item.get("cep")));

                                enderecos.setCaixa_postal(String.valueOf(item
                                        .get("caixa_postal")));

                                enderecos.setTelefone(String.valueOf(item.get("telefone")));

                                enderecos.setFax(String.valueOf(item.get("fax")));

                                enderecos.setTipo_cobranca(String.valueOf(item
                                        .get("tipo_cobranca")));

                                enderecos.setTipo_entrega(String.valueOf(item
                                        .get("tipo_entrega")));

                                enderecos.setTipo_faturamento(String.valueOf(item
                                        .get("tipo_faturamento")));

                                enderecos.setDefault_cobranca(String.valueOf(item
                                        .get("default_cobranca")));

                                // The JSON key and setter both spell it defgault_entrega, so the
                                // reply must use that exact key for the value to be read.
                                enderecos.setDefgault_entrega(String.valueOf(item
                                        .get("defgault_entrega")));

                                enderecos.setDefault_faturamento(String.valueOf(item
                                        .get("default_faturamento")));

                                enderecos.setCidade(String.valueOf(item.get("cidade")));

                                enderecos.setUf(String.valueOf(item.get("uf")));

                                enderecos.setAtivo_inativo(String.valueOf(item
                                        .get("ativo_inativo")));

                                enderecos.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }
                        }

                    } else if (EnderecosCliente.listAll(EnderecosCliente.class).size() == 0) {

                        // tipo=0 full import for an empty address table; every row is inserted
                        // without a duplicate check.
                        String jsonEndereco = http.postConection("cliente/enderecos.json?tipo=0&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonEndereco, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Endereços Novo\n";
                        } else {
                            items = (List) resp.get("list");

                            i = 0;
                            total = items.size();
                            message = "Importando endereços";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                EnderecosCliente enderecos = new EnderecosCliente();
                                enderecos.setPk_endereco_cliente((long) Double.parseDouble(String.valueOf(item.get("pk_endereco_cliente"))));
                                enderecos.setFk_cliente((long) Double.parseDouble(String.valueOf(item.get("fk_cliente"))));
                                enderecos.setLogradouro(String.valueOf(item.get("logradouro")));
                                enderecos.setNro_logradouro(String.valueOf(item.get("nro_logradouro")));
                                enderecos.setComplemento(String.valueOf(item.get("complemento")));
                                enderecos.setBairro(String.valueOf(item.get("bairro")));
                                enderecos.setCep(String.valueOf(item.get("cep")));
                                enderecos.setCaixa_postal(String.valueOf(item.get("caixa_postal")));
                                enderecos.setTelefone(String.valueOf(item.get("telefone")));
                                enderecos.setFax(String.valueOf(item.get("fax")));
                                enderecos.setTipo_cobranca(String.valueOf(item.get("tipo_cobranca")));
                                enderecos.setTipo_entrega(String.valueOf(item.get("tipo_entrega")));
                                enderecos.setTipo_faturamento(String.valueOf(item.get("tipo_faturamento")));
                                enderecos.setDefault_cobranca(String.valueOf(item.get("default_cobranca")));
                                enderecos.setDefgault_entrega(String.valueOf(item.get("defgault_entrega")));
                                enderecos.setDefault_faturamento(String.valueOf(item.get("default_faturamento")));
                                enderecos.setCidade(String.valueOf(item.get("cidade")));
                                enderecos.setUf(String.valueOf(item.get("uf")));
                                enderecos.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                                enderecos.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                        }

                    }
                    //Endereços-----


                    //Contatos Cliente-----
                    if (ContatosCliente.listAll(ContatosCliente.class).size() > 0) {

                        // Contacts follow the same tipo=1 and tipo=0 pattern as clients and
                        // addresses.
                        String jsonContato = http.postConection("cliente/contatos.json?tipo=1&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonContato, Map.class);
                        // The System.out.println calls only trace the branch and list size to
                        // standard output.
                        System.out.println("success");
                        if (resp.get("success").toString().equals("false")) {
                            System.out.println("success false");
                            messageError += "- Contatos Atualizar\n";
                        } else {
                            System.out.println("success true");
                            items = (List) resp.get("lstDel");
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Removes each contact whose pk_contato_cliente appears in
                                // "lstDel".
                                ContatosCliente.deleteAll(ContatosCliente.class,
                                        "pkcontatocliente = ?",
                                        String.valueOf((long) Double.parseDouble(String.valueOf(item.get("pk_contato_cliente")))));

                            }

                            items = (List) resp.get("list");
                            System.out.println("lstContato.: " + items.size());
                            i = 0;
                            total = items.size();
                            message = "Importando contatos";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Upsert key for contacts; an existing row with this key is
                                // deleted before the new one is saved.
                                codigo = (long) Double.parseDouble(String.valueOf(item
                                        .get("pk_contato_cliente")));

                                find = Select.from(ContatosCliente.class);
                                if (find.where(Condition.prop("pkcontatocliente").eq(
                                        codigo)).list().size() > 0) {
                                    ContatosCliente.deleteAll(ContatosCliente.class,
                                            "pkcontatocliente = ?",
                                            String.valueOf(codigo));

                                }

                                ContatosCliente contatos = new ContatosCliente();
                                contatos.setPk_contato_cliente(codigo);
                                contatos.setFk_cliente((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_cliente"))));
                                // nome, telefone and ramal use String.valueOf, so missing values
                                // are stored as "null".
                                contatos.setNome(String.valueOf(item.get("nome")));
                                contatos.setTelefone(String.valueOf(item.get("telefone")));
                                contatos.setRamal(String.valueOf(item.get("ramal")));


                                // The birth date is optional. When it is absent,
                                // setData_nascimento is never called and the field keeps the new
                                // object's default.
                                if (item.get("data_nascimento") != null) {
                                    System.out.println("data_nascimento.: " + item.get("data_nascimento"));
                                    // The reply date must start with yyyy-MM-dd.
                                    // SimpleDateFormat.parse reads that prefix, so "1990-05-17"
                                    // parses; text it can't parse throws ParseException and ends
                                    // the run.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = formatter.parse(String.valueOf(item.get("data_nascimento")));


                                    // The parsed Date goes through DateUtils.formatDate and then
                                    // DateUtils.formatDateDb, and the result is stored on the
                                    // contact.
                                    contatos.setData_nascimento(DateUtils.formatDateDb(DateUtils.formatDate(date)));
                                }


                                contatos.setNextel(String.valueOf(item.get("nextel")));

                                contatos.setCelular1(String.valueOf(item.get("celular1")));

                                contatos.setOperadora1(String.valueOf(item.get("operadora1")));

                                contatos.setCelular2(String.valueOf(item.get("celular2")));

                                contatos.setOperadora2(String.valueOf(item.get("operadora2")));

                                contatos.setCelular3(String.valueOf(item.get("celular3")));

                                contatos.setOperadora3(String.valueOf(item.get("operadora3")));

                                // The key is email_nfe_mais_xml, read exactly as written.
                                contatos.setEmail_nfe_mais_xml(String.valueOf(item
                                        .get("email_nfe_mais_xml")));

                                contatos.setEmail_nfe(String.valueOf(item.get("email_nfe")));

                                contatos.setMsn(String.valueOf(item.get("msn")));

                                contatos.setObservacao(String.valueOf(item.get("observacao")));

                                contatos.setAtivo_inativo(String.valueOf(item
                                        .get("ativo_inativo")));

                                contatos.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }
                        }

                    } else if (ContatosCliente.listAll(ContatosCliente.class).size() == 0) {

                        // tipo=0 full contact import for an empty table; no "lstDel" handling.
                        String jsonContato = http.postConection("cliente/contatos.json?tipo=0&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonContato, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Contatos Novo\n";
                        } else {
                            items = (List) resp.get("list");

                            i = 0;
                            total = items.size();
                            message = "Importando contatos";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                ContatosCliente contatos = new ContatosCliente();
                                contatos.setPk_contato_cliente((long) Double.parseDouble(String.valueOf(item.get("pk_contato_cliente"))));
                                contatos.setFk_cliente((long) Double.parseDouble(String.valueOf(item.get("fk_cliente"))));
                                contatos.setNome(String.valueOf(item.get("nome")));
                                contatos.setTelefone(String.valueOf(item.get("telefone")));
                                contatos.setRamal(String.valueOf(item.get("ramal")));


                                // The same optional yyyy-MM-dd birth date handling as in the
                                // tipo=1 branch.
                                if (item.get("data_nascimento") != null) {
                                    System.out.println("data_nascimento.: " + item.get("data_nascimento"));
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = formatter.parse(String.valueOf(item.get("data_nascimento")));


                                    contatos.setData_nascimento(DateUtils.formatDateDb(DateUtils.formatDate(date)));
                                }


                                contatos.setNextel(String.valueOf(item.get("nextel")));
                                contatos.setCelular1(String.valueOf(item.get("celular1")));
                                contatos.setOperadora1(String.valueOf(item.get("operadora1")));
                                contatos.setCelular2(String.valueOf(item.get("celular2")));
                                contatos.setOperadora2(String.valueOf(item.get("operadora2")));
                                contatos.setCelular3(String.valueOf(item.get("celular3")));
                                contatos.setOperadora3(String.valueOf(item.get("operadora3")));
                                contatos.setEmail_nfe_mais_xml(String.valueOf(item.get("email_nfe_mais_xml")));
                                contatos.setEmail_nfe(String.valueOf(item.get("email_nfe")));
                                contatos.setMsn(String.valueOf(item.get("msn")));
                                contatos.setObservacao(String.valueOf(item.get("observacao")));
                                contatos.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                                contatos.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                        }

                    }
                    //Contatos Cliente-----


                    //Produtos-----
                    if (Produtos.listAll(Produtos.class).size() > 0) {

                        // Products use the same two-branch pattern, with pk_produto as the key.
                        String jsonProduto = http.postConection("produtos/list.json?tipo=1&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonProduto, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Produtos Atualizar\n";
                        } else {
                            items = (List) resp.get("lstDel");
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Products named in "lstDel" are deleted by pkproduto before the
                                // upserts.
                                Produtos.deleteAll(Produtos.class,
                                        "pkproduto = ?",
                                        String.valueOf((long) Double.parseDouble(String.valueOf(item.get("pk_produto")))));

                            }

                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Importando produtos";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // An existing product with this pk is deleted and then saved again
                                // from the reply.
                                codigo = (long) Double.parseDouble(String.valueOf(item
                                        .get("pk_produto")));

                                find = Select.from(Produtos.class);
                                if (find.where(Condition.prop("pkproduto").eq(
                                        codigo)).list().size() > 0) {
                                    Produtos.deleteAll(Produtos.class,
                                            "pkproduto = ?",
                                            String.valueOf(codigo));

                                }

                                Produtos produtos = new Produtos();
                                produtos.setPk_produto(codigo);
                                // fk_subgrupo_produto and fk_unidade are required numbers; a null
                                // in either aborts the run.
                                produtos.setFk_subgrupo_produto((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_subgrupo_produto"))));
                                produtos.setFk_unidade((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_unidade"))));

                                // fk_grade is optional. When it is absent, setFk_grade is not
                                // called and the field keeps its default, unlike clients' optional
                                // keys, which are set to 0 explicitly.
                                if (item.get("fk_grade") != null) {
                                    produtos.setFk_grade((long) Double.parseDouble(String.valueOf(item
                                            .get("fk_grade"))));
                                }

                                produtos.setCodigo(String.valueOf(item.get("codigo")));

                                produtos.setDescricao(String.valueOf(item.get("descricao")));

                                produtos.setDescricao_comercial(String.valueOf(item
                                        .get("descricao_comercial")));

                                produtos.setAtivo_inativo(String.valueOf(item
                                        .get("ativo_inativo")));

                                produtos.save();

                                handEv.sendEmptyMessage(3);
                                i++;

                            }

                        }

                    } else if (Produtos.listAll(Produtos.class).size() == 0) {

                        // tipo=0 full product import for an empty table.
                        String jsonProduto = http.postConection("produtos/list.json?tipo=0&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsonProduto, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Produtos Novo\n";
                        } else {
                            items = (List) resp.get("list");

                            i = 0;
                            total = items.size();
                            message = "Importando produtos";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                Produtos produtos = new Produtos();
                                produtos.setPk_produto((long) Double.parseDouble(String.valueOf(item.get("pk_produto"))));
                                produtos.setFk_subgrupo_produto((long) Double.parseDouble(String.valueOf(item.get("fk_subgrupo_produto"))));
                                produtos.setFk_unidade((long) Double.parseDouble(String.valueOf(item.get("fk_unidade"))));

                                // The same optional fk_grade handling as in the tipo=1 branch.
                                if (item.get("fk_grade") != null) {
                                    produtos.setFk_grade((long) Double.parseDouble(String.valueOf(item.get("fk_grade"))));
                                }

                                produtos.setCodigo(String.valueOf(item.get("codigo")));
                                produtos.setDescricao(String.valueOf(item.get("descricao")));
                                produtos.setDescricao_comercial(String.valueOf(item.get("descricao_comercial")));
                                produtos.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                                produtos.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                        }

                    }
                    //Produtos-----


                    //Unidade_produto-----

                    // The table is emptied only after a successful reply, right before the
                    // re-import, so a failed reply keeps the previous rows. The grupos, itens de
                    // grade, grades, subgrupos, tipo de pedido and condição de pagamento sections
                    // below work the same way.
                    String jsonUnidade_produto = http.postConection("unidadesproduto/list.json?id=" + id, "application/json");
                    // Units have no tipo parameter; the server is always asked for the whole list.
                    resp = new Gson().fromJson(jsonUnidade_produto, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Unidades\n";
                    } else {
                        items = (List) resp.get("list");
                        i = 0;
                        total = items.size();
                        message = "Importando unidade";
                        handEv.sendEmptyMessage(2);
                        // The delete runs after code 2 is posted, so the bar is reset before the
                        // local rows disappear. If any unit row later fails to parse, the rows
                        // saved before it are all that remain.
                        UnidadesProduto.deleteAll(UnidadesProduto.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            UnidadesProduto u_p = new UnidadesProduto();
                            // pk_unidade is required and converted from the Gson Double, for
                            // example 3.0 to 3.
                            u_p.setPk_unidade((long) Double.parseDouble(String
                                    .valueOf(item.get("pk_unidade"))));

                            u_p.setSigla(String.valueOf(item.get("sigla")));
                            u_p.setDescricao(String.valueOf(item.get("descricao")));
                            u_p.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                            u_p.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }

                    //Unidade_produto-----


                    //Grupos_produto-----
                    String jsonGrupos_produto = http.postConection("gruposproduto/list.json?id=" + id, "application/json");
                    // Product groups are a full replace, like units.
                    resp = new Gson().fromJson(jsonGrupos_produto, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Grupos de Produtos\n";
                    } else {
                        items = (List) resp.get("list");

                        i = 0;
                        total = items.size();
                        // No message is set for this section, so the dialog keeps the text from
                        // the units section while groups are saved.
                        handEv.sendEmptyMessage(2);
                        // All groups are deleted only after a successful reply, right before the
                        // re-import.
                        GruposProduto.deleteAll(GruposProduto.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            GruposProduto g_p = new GruposProduto();
                            // pk_grupo_produto must be numeric; a null aborts the run.
                            g_p.setPk_grupo_produto((long) Double
                                    .parseDouble(String.valueOf(item
                                            .get("pk_grupo_produto"))));
                            g_p.setCodigo(String.valueOf(item.get("codigo")));
                            g_p.setDescricao(String.valueOf(item.get("descricao")));
                            g_p.setSigla(String.valueOf(item.get("sigla")));
                            g_p.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                            g_p.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }

                    //Grupos_produto-----


                    //Item_Grade_Produtos-----

                    String jsonItem_Grade_Produtos = http.postConection("itensgradeproduto/list.json?id=" + id, "application/json");
                    // Grid items are a full replace.
                    resp = new Gson().fromJson(jsonItem_Grade_Produtos, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Itens Grade Produto\n";
                    } else {
                        items = (List) resp.get("list");

                        i = 0;
                        total = items.size();
                        message = "Importando itens da grade";
                        handEv.sendEmptyMessage(2);
                        // Every grid item row is deleted before the import.
                        ItensGradeProduto.deleteAll(ItensGradeProduto.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            // No primary key is set on grid items. Each row is identified only by
                            // fk_grade, descricao and ordem from the reply.
                            ItensGradeProduto i_g_p = new ItensGradeProduto();
                            i_g_p.setFk_grade((long) Double.parseDouble(String.valueOf(item.get("fk_grade"))));
                            i_g_p.setDescricao(String.valueOf(item.get("descricao")));
                            // ordem is converted to long like the keys, so 2.0 becomes 2; a null
                            // aborts the run.
                            i_g_p.setOrdem((long) Double.parseDouble(String.valueOf(item.get("ordem"))));
                            i_g_p.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                            i_g_p.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }
                    //Item_Grade_Produtos-----


                    //Grades_Produto-----

                    String jsonGrades_Produto = http.postConection("gradesproduto/list.json?id=" + id, "application/json");
                    // Grids are a full replace keyed by pk_grade.
                    resp = new Gson().fromJson(jsonGrades_Produto, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Grades Produto\n";
                    } else {
                        items = (List) resp.get("list");

                        i = 0;
                        total = items.size();
                        message = "Importando grade";
                        handEv.sendEmptyMessage(2);
                        // Grids are deleted before re-import, after the grid items above. The two
                        // tables are refreshed in separate requests, so a failure between them can
                        // leave one refreshed and the other not.
                        GradesProduto.deleteAll(GradesProduto.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            GradesProduto g_p = new GradesProduto();
                            g_p.setPk_grade((long) Double.parseDouble(String.valueOf(item.get("pk_grade"))));
                            g_p.setDescricao(String.valueOf(item.get("descricao")));
                            g_p.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                            g_p.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }
                    //Grades_Produto-----


                    //Subgrupos-----

                    String jsonSubgrupos = http.postConection("subgrupos/list.json?id=" + id, "application/json");
                    // Subgroups are a full replace.
                    resp = new Gson().fromJson(jsonSubgrupos, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Subgrupos\n";
                    } else {
                        items = (List) resp.get("list");

                        i = 0;
                        total = items.size();
                        message = "Importando subgrupo";
                        handEv.sendEmptyMessage(2);
                        Subgrupos.deleteAll(Subgrupos.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            Subgrupos subgrupos = new Subgrupos();
                            // Both pk_subgrupo_produto and fk_grupo_produto are required numbers.
                            subgrupos.setPk_subgrupo_produto((long) Double.parseDouble(String.valueOf(item.get("pk_subgrupo_produto"))));
                            subgrupos.setFk_grupo_produto((long) Double.parseDouble(String.valueOf(item.get("fk_grupo_produto"))));
                            subgrupos.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                            subgrupos.setDescricao(String.valueOf(item.get("descricao")));
                            subgrupos.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }
                    //Subgrupos-----


                    //Tabela de Preço-----
                    if (Tabela.listAll(Tabela.class).size() > 0) {

                        // Price tables follow the two-branch pattern. Each branch fetches the
                        // table headers and then the table items.
                        String jsontabela = http.postConection("tabelapreco/list.json?tipo=1&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsontabela, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Tabela de Preço Atualizar\n";
                        } else {
                            items = (List) resp.get("lstDel");
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Headers named in "lstDel" are deleted by pktabelapreco.
                                Tabela.deleteAll(Tabela.class,
                                        "pktabelapreco = ?",
                                        String.valueOf((long) Double.parseDouble(String.valueOf(item.get("pk_tabelapreco")))));

                            }
                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Importando tabela de preço";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Upsert key for price table headers: an existing row with the
                                // same pk is deleted and then re-saved.
                                codigo = (long) Double.parseDouble(String.valueOf(item
                                        .get("pk_tabelapreco")));

                                find = Select.from(Tabela.class);
                                if (find.where(Condition.prop("pktabelapreco").eq(
                                        codigo)).list().size() > 0) {
                                    Tabela.deleteAll(Tabela.class,
                                            "pktabelapreco = ?",
                                            String.valueOf(codigo));
                                }

                                Tabela tabela = new Tabela();
                                tabela.setPk_tabelapreco(codigo);
                                // fk_usuario and agrupador are required numbers; a null in either
                                // aborts the run.
                                tabela.setFk_usuario((long) Double
                                        .parseDouble(String.valueOf(item
                                                .get("fk_usuario"))));
                                tabela.setAgrupador((long) Double.parseDouble(String.valueOf(item.get("agrupador"))));
                                tabela.setDescricao(String.valueOf(item.get("descricao")));
                                tabela.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }


                            // This item request is made only when the header reply succeeded. It
                            // always uses tipo=0, even in the tipo=1 branch, and the items are
                            // replaced in full below.
                            String jsonitens_tabela = http.postConection("itenstabelapreco/list.json?tipo=0&id=" + id, "application/json");
                            resp = new Gson().fromJson(jsonitens_tabela, Map.class);

                            // A failed item reply leaves the existing local items untouched and
                            // only adds an entry to messageError.
                            if (resp.get("success").toString().equals("false")) {
                                messageError += "- Itens Tabela de Preço Atualizar\n";
                            } else {
                                items = (List) resp.get("list");
                                i = 0;
                                total = items.size();
                                message = "Importando itens tabela de preço";
                                handEv.sendEmptyMessage(2);
                                // All price items are deleted right before the re-import, within
                                // the successful-reply branch.
                                ItensTabelaPreco.deleteAll(ItensTabelaPreco.class);

                                for (Object obj : items) {
                                    item = (Map<String, Object>) obj;

                                    ItensTabelaPreco i_t_p = new ItensTabelaPreco();
                                    // Items carry no key of their own: each row links a table
                                    // (fk_tabelapreco) to a product (fk_produto) with a price.
                                    i_t_p.setFk_tabelapreco((long) Double.parseDouble(String.valueOf(item
                                            .get("fk_tabelapreco"))));

                                    i_t_p.setFk_produto((long) Double.parseDouble(String.valueOf(item.get("fk_produto"))));

                                    // valor stays a double; unlike the keys, it is not cast to
                                    // long, so 12.5 stays 12.5.
                                    i_t_p.setValor(Double.parseDouble(String.valueOf(item.get("valor"))));

                                    i_t_p.save();

                                    handEv.sendEmptyMessage(3);
                                    i++;
                                }
                            }

                        }

                    } else if (Tabela.listAll(Tabela.class).size() == 0) {

                        // tipo=0 header import when no price table exists locally.
                        String jsontabela = http.postConection("tabelapreco/list.json?tipo=0&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsontabela, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Tabela de Preço Novo\n";
                        } else {
                            items = (List) resp.get("list");

                            i = 0;
                            total = items.size();
                            message = "Importando tabela de preço";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                Tabela tabela = new Tabela();
                                tabela.setPk_tabelapreco((long) Double.parseDouble(String.valueOf(item.get("pk_tabelapreco"))));
                                tabela.setFk_usuario((long) Double.parseDouble(String.valueOf(item.get("fk_usuario"))));
                                tabela.setAgrupador((long) Double.parseDouble(String.valueOf(item.get("agrupador"))));
                                tabela.setDescricao(String.valueOf(item.get("descricao")));
                                tabela.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                            // Items are fetched only after a successful header reply. No deleteAll
                            // runs in this branch before the items are saved.
                            String jsonitens_tabela = http.postConection("itenstabelapreco/list.json?tipo=0&id=" + id, "application/json");
                            resp = new Gson().fromJson(jsonitens_tabela, Map.class);

                            if (resp.get("success").toString().equals("false")) {
                                // A failed item reply here adds its own entry, distinct from the
                                // update branch's text.
                                messageError += "- Itens Tabela de Preço Novo\n";
                            } else {
                                items = (List) resp.get("list");
                                i = 0;
                                total = items.size();
                                message = "Importando itens tabela de preço";
                                handEv.sendEmptyMessage(2);

                                for (Object obj : items) {
                                    item = (Map<String, Object>) obj;
                                    ItensTabelaPreco i_t_p = new ItensTabelaPreco();
                                    i_t_p.setFk_tabelapreco((long) Double.parseDouble(String.valueOf(item.get("fk_tabelapreco"))));
                                    i_t_p.setFk_produto((long) Double.parseDouble(String.valueOf(item.get("fk_produto"))));
                                    // The price is parsed as a double; a null valor makes
                                    // parseDouble("null") throw and ends the run.
                                    i_t_p.setValor(Double.parseDouble(String.valueOf(item.get("valor"))));
                                    i_t_p.save();

                                    handEv.sendEmptyMessage(3);
                                    i++;
                                }
                            }

                        }

                    }
                    //Tabela de Preço-----


                    //Tipo de Pedidos-----

                    String jsonTipo_pedido = http.postConection("tipopedido/list.json?id=" + id, "application/json");
                    // Order types are a full replace.
                    resp = new Gson().fromJson(jsonTipo_pedido, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Tipo de Pedido\n";
                    } else {
                        items = (List) resp.get("list");

                        i = 0;
                        total = items.size();
                        message = "Importando tipos de pedido";
                        handEv.sendEmptyMessage(2);
                        // All order types are deleted right before the re-import.
                        TipoPedido.deleteAll(TipoPedido.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            TipoPedido t_p = new TipoPedido();
                            t_p.setPk_tipopedido((long) Double.parseDouble(String.valueOf(item.get("pk_tipopedido"))));
                            t_p.setDescricao(String.valueOf(item.get("descricao")));
                            t_p.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));
                            t_p.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }
                    //Tipo de Pedidos-----


                    //Condição de Pagamento-----

                    String jsonCondicao = http.postConection("condicaopagamento/list.json?id=" + id, "application/json");
                    // Payment terms are a full replace.
                    resp = new Gson().fromJson(jsonCondicao, Map.class);

                    if (resp.get("success").toString().equals("false")) {
                        messageError += "- Condição Pagamento\n";
                    } else {
                        items = (List) resp.get("list");

                        i = 0;
                        total = items.size();
                        message = "Importando condição de pagamento";
                        handEv.sendEmptyMessage(2);
                        // All payment terms are deleted right before the re-import.
                        CondicaoPagamento.deleteAll(CondicaoPagamento.class);

                        for (Object obj : items) {
                            item = (Map<String, Object>) obj;

                            CondicaoPagamento c_p = new CondicaoPagamento();
                            // pk_condicao_pagamento must be numeric; a null aborts the run.
                            c_p.setPk_condicao_pagamento((long) Double
                                    .parseDouble(String.valueOf(item
                                            .get("pk_condicao_pagamento"))));

                            c_p.setDescricao(String.valueOf(item.get("descricao")));

                            c_p.setAtivo_inativo(String.valueOf(item.get("ativo_inativo")));

                            c_p.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }
                    //Condição de Pagamento-----


                    //Cidade-----
                    if (Cidades.listAll(Cidades.class).size() > 0) {

                        // Cities use the two-branch pattern with the restcidades/listb path
                        // instead of a list.json path.
                        String jsoncidades = http.postConection("restcidades/listb.json?tipo=1&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsoncidades, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Cidades Atualizar\n";
                        } else {
                            items = (List) resp.get("lstDel");
                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Cities in "lstDel" are deleted by pkcidade.
                                Cidades.deleteAll(Cidades.class,
                                        "pkcidade = ?",
                                        String.valueOf((long) Double.parseDouble(String.valueOf(item.get("pk_cidade")))));

                            }

                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Importando cidades";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                // Upsert key for cities: an existing city with this pk is deleted
                                // and then re-saved with descricao and uf.
                                codigo = (long) Double.parseDouble(String.valueOf(item.get("pk_cidade")));

                                find = Select.from(Cidades.class);
                                if (find.where(Condition.prop("pkcidade").eq(
                                        codigo)).list().size() > 0) {
                                    Cidades.deleteAll(Cidades.class,
                                            "pkcidade = ?",
                                            String.valueOf(codigo));

                                }

                                Cidades cidades = new Cidades();
                                cidades.setPk_cidade(codigo);
                                cidades.setDescricao(String.valueOf(item.get("descricao")));
                                cidades.setUf(String.valueOf(item.get("uf")));
                                cidades.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                        }

                    } else if (Cidades.listAll(Cidades.class).size() == 0) {

                        // tipo=0 full city import when the local table is empty.
                        String jsoncidades = http.postConection("restcidades/listb.json?tipo=0&id=" + id, "application/json");
                        resp = new Gson().fromJson(jsoncidades, Map.class);

                        if (resp.get("success").toString().equals("false")) {
                            messageError += "- Cidades Novo\n";
                        } else {
                            items = (List) resp.get("list");
                            i = 0;
                            total = items.size();
                            message = "Importando cidades";
                            handEv.sendEmptyMessage(2);

                            for (Object obj : items) {
                                item = (Map<String, Object>) obj;

                                Cidades cidades = new Cidades();
                                // pk_cidade is required; a null aborts the run.
                                cidades.setPk_cidade((long) Double.parseDouble(String.valueOf(item.get("pk_cidade"))));
                                cidades.setDescricao(String.valueOf(item.get("descricao")));
                                cidades.setUf(String.valueOf(item.get("uf")));
                                cidades.save();

                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                        }

                    }
                    //Cidade-----


                    //---Enviar registros para o servidor ---


                    //Clientes-----//
                    List listaClientesInativos = Select.from(Clientes.class)
                            .where(Condition.prop("ativoinativo").eq("N")).list();

                    // Upload phase: clients whose ativo_inativo is "N" are sent one by one. After
                    // a successful reply, each one gets the server key and "A", so it is not
                    // selected again on the next run.
                    if (listaClientesInativos.size() > 0) {

                        Clientes cliente;
                        EnderecosCliente end;
                        ContatosCliente cont;
                        Pedidos ped;
                        String jsoninserir;
                        long pk;
                        long pkOLD;

                        // Iterates the selected clients. Each one gets its own params map, request
                        // and reply.
                        for (Iterator iterator = listaClientesInativos.iterator(); iterator
                                .hasNext(); ) {
                            cliente = (Clientes) iterator.next();
                            params = new HashMap<String, Object>();
                            // The status is set before serialisation, so the server receives "A"
                            // for the client even though the local row stays "N" until it is saved
                            // after success.
                            cliente.setAtivo_inativo("A");
                            // The body is a JSON object with "cliente", "lstEndereco" and
                            // "lstContatos", built from this map by Gson.
                            params.put("cliente", cliente);


                            // Addresses and contacts are linked through fkcliente matching
                            // cliente.getCli_codigo(), not the server pk. Long.valueOf needs that
                            // value to be numeric text, otherwise it throws and the run ends.
                            List listaEnderecos = Select.from(EnderecosCliente.class)
                                    .where(Condition.prop("fkcliente").eq(Long.valueOf(cliente.getCli_codigo()))).list();
                            List listaContatos = Select.from(ContatosCliente.class)
                                    .where(Condition.prop("fkcliente").eq(Long.valueOf(cliente.getCli_codigo()))).list();
                            params.put("lstEndereco", listaEnderecos);
                            params.put("lstContatos", listaContatos);


                            // Logs the request body under the "Json" tag before it is sent.
                            Log.v("Json", new Gson().toJson(params));

                            // The three-argument postConection sends the JSON body. String.valueOf
                            // only wraps the string Gson already returned.
                            jsoninserir = http.postConection("restclientes/save.json?id=" + id, String.valueOf(new Gson().toJson(params)), "application/json");
                            save = new Gson().fromJson(jsoninserir, Map.class);

                            // A reply without "success" makes toString throw and ends the run.
                            // Only the text "true" counts as acceptance.
                            if (save.get("success").toString().equals("true")) {

                                //pegar os codigos
                                pk = Long.parseLong(save.get("pk_cliente").toString().replace(".0", ""));
                                // The local key is kept before it is overwritten, so orders that
                                // point to it can be remapped below.
                                pkOLD = cliente.getPk_cliente();

                                // With the status now "A" and the pk set to the server's key, the
                                // saved row will not be selected by the "N" query again.
                                cliente.setAtivo_inativo("A");
                                cliente.setPk_cliente(pk);

                                // Saving the same object updates its row instead of inserting a
                                // new one.
                                cliente.save();

                                // Running offset for the address keys. With pk_endereco_cliente
                                // 200 in the reply and three addresses, they get 200, 201 and 202.
                                long n = 0;
                                for (Object objCli : listaEnderecos) {
                                    end = (EnderecosCliente) objCli;
                                    // The reply holds the first address's pk_endereco_cliente; the
                                    // server numbers the addresses in the order sent, so each
                                    // following one takes the next key, with the new client key.
                                    end.setPk_endereco_cliente(Long.parseLong(save.get("pk_endereco_cliente").toString()
                                            .toString().replace(".0", "")) + n++);
                                    // Each address is moved to the server's client key. After
                                    // this, the fkcliente link to getCli_codigo used in the query
                                    // above no longer applies unless the two values are equal.
                                    end.setFk_cliente(pk);
                                    end.save();
                                }

                                // The offset is reset so contact keys start at the reply's
                                // pk_contato_cliente; with 80 and two contacts, they get 80 and
                                // 81.
                                n = 0;
                                for (Object objCon : listaContatos) {
                                    cont = (ContatosCliente) objCon;
                                    // The same holds for contacts, from the reply's
                                    // pk_contato_cliente.
                                    cont.setPk_contato_cliente(Long.parseLong(save.get("pk_contato_cliente").toString()
                                            .toString().replace(".0", "")) + n++);
                                    // Contacts are moved to the server client key in the same way
                                    // as addresses.
                                    cont.setFk_cliente(pk);
                                    cont.save();
                                }

                                // Every order is loaded for every uploaded client and compared by
                                // pK_cliente, so the cost grows with clients times orders.
                                List listaPedidos = Select.from(Pedidos.class).list();
                                for (Object objPed : listaPedidos) {

                                    ped = (Pedidos) objPed;
                                    // Only orders that still hold the old local key are moved to
                                    // the server key. This has to happen before the order upload
                                    // below, which sends pK_cliente as it is stored.
                                    if (ped.getpK_cliente() == pkOLD) {

                                        ped.setpK_cliente(pk);
                                        ped.save();

                                    }

                                }

                            } else {
                                // On rejection the client keeps status "N" and its local keys, so
                                // it is sent again on the next run; its orders keep the local key.
                                messageError += "- Inserção do Cliente\n";
                            }


                        }

                    }
                    //Clientes-----//


                    //Pedidos-----
                    List listaPedidos = Pedidos.listAll(Pedidos.class);
                    // Starts true and is set to false by any rejected order. An empty order list
                    // leaves it true, so the final user update and cleanup still run.
                    boolean validaPedidos = true;
                    if (listaPedidos.size() > 0) {

                        for (Iterator iterator = listaPedidos.iterator(); iterator
                                .hasNext(); ) {
                            // Each order is sent in its own request with its items and grid items.
                            Pedidos ped = (Pedidos) iterator.next();

                            params = new HashMap<String, Object>();
                            // Besides the order object, the emission and dispatch dates are sent
                            // as separate top-level keys, next to the item lists.
                            params.put("pedido", ped);
                            params.put("ped_dtemissao", ped.getPed_dtemissao());
                            params.put("ped_dtdespacho", ped.getPed_dtdespacho());

                            // Items and grid items are selected by pedcodigo equal to the order's
                            // ped_codigo. Long.valueOf requires that value to be numeric text.
                            List lstPed = Select.from(PedidosItens.class)
                                    .where(Condition.prop("pedcodigo").eq(Long.valueOf(ped.getPed_codigo()))).list();

                            List lstGrade = Select.from(PedidosItensGrade.class)
                                    .where(Condition.prop("pedcodigo").eq(Long.valueOf(ped.getPed_codigo()))).list();


                            params.put("lstPedidosItem", lstPed);
                            params.put("lstItensGradeProduto", lstGrade);

                            // Sends the order as JSON; the reply is decoded only to read
                            // "success".
                            jsonInserir = http.postConection("restpedidos/save.json?id=" + id, new Gson().toJson(params), "application/json");
                            save = new Gson().fromJson(jsonInserir, Map.class);

                            // On acceptance nothing is changed locally; accepted orders are
                            // deleted together only if no order is rejected.
                            if (save.get("success").toString().equals("true")) {

                            } else {
                                // A rejection keeps every order, including any already accepted in
                                // this loop, because validaPedidos now blocks the deletes below.
                                messageError += "- Inserção do Pedido\n";
                                validaPedidos = false;

                            }


                        }

                    }
                    //Pedidos-----

                    if (validaPedidos) {

                        //Atualizar
                        jsonInserir = http.postConection("usuarios/atualiza.json?id=" + id, "application/json");

                        // This is reached only when every order was accepted. The reply's
                        // dt_sincronizacao is copied onto the usuario object read at the start of
                        // the run and saved.
                        save = new Gson().fromJson(jsonInserir, Map.class);
                        // A missing dt_sincronizacao is stored as the text "null" by
                        // String.valueOf.
                        usuario.setUlt_atualizacao(String.valueOf(save.get("dt_sincronizacao")));
                        usuario.save();


                        // Delete argument: rows whose ativoinativo column equals "I".
                        String[] whereArgs = new String[1];
                        whereArgs[0] = "I";

                        // The static deleteAll takes the table from its class argument, so this
                        // deletes PedidosItensGrade rows with ativoinativo "I".
                        ItensGradeProduto.deleteAll(
                                PedidosItensGrade.class,
                                "ativoinativo = ?", whereArgs
                        );

                        // After every order was accepted, all order items and orders are removed
                        // locally. Since the list was read before the loop, orders created
                        // meanwhile are removed too.
                        PedidosItens.deleteAll(PedidosItens.class);
                        Pedidos.deleteAll(Pedidos.class);


                        String[] whereArgsProd = new String[1];
                        whereArgsProd[0] = "I";

                        // Products marked "I" are removed only on this path, after a fully
                        // successful order upload.
                        Produtos.deleteAll(
                                Produtos.class,
                                "ativoinativo = ?", whereArgsProd
                        );

                    }

                    // The result code depends only on messageError. A run whose sections all
                    // replied "true" posts code 1, even if the user update above was skipped.
                    if (!messageError.equals("")) {

                        handEv.sendEmptyMessage(0);

                    } else {

                        handEv.sendEmptyMessage(1);

                    }

                } catch (Exception e) {
                    // Logs the exception message under "LOGG" and posts code 0. The error dialog
                    // then lists only sections that failed before the exception.
                    Log.e("LOGG", "E: " + e.getMessage());
                    handEv.sendEmptyMessage(0);
                }

            }
        });
        // The worker starts after the progress dialog is shown in onClick.
        t.start();
    }

	
}
