/*
 * Runs a two-way sync between the device's local ORM tables and a remote JSON service, and also
 * offers a reset that empties every local table. Tapping the update button shows a progress dialog
 * that cannot be cancelled and starts one background thread. That thread works through the tables
 * in a fixed order: clients, addresses, contacts, products, units, groups, grade items, grades,
 * subgroups, price tables, order types, payment conditions and cities. For each table it posts to
 * an endpoint, reads the reply into an untyped Map with Gson, and then either rebuilds the table
 * or applies deletions and keyed upserts. After the downloads it uploads locally created clients
 * and pending orders, and only then stores the server's sync time. The worker thread and the
 * handEv handler share the fields total, i, message and messageError; the worker sets them and
 * sends codes 2 and 3 to move the bar, and a final 0 or 1 closes the dialog.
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
 * Fragment that owns both buttons of the atualizar layout through one click listener, and holds
 * the state shared between the sync thread and the UI handler.
 */
public class AtualizarFragment extends Fragment implements View.OnClickListener {

    /**
     * Created anew on each update tap, before the worker starts. handEv calls setMax, setProgress
     * and dismiss on it, so it must exist before any message arrives; only salvaClientes sends
     * messages, and it is only called right after this is set.
     */
    ProgressDialog progress;
    /**
     * total holds the row count of the section now running and is set before code 2. i holds the
     * index of the row being stored; it goes back to 0 at the start of each section and is read by
     * code 3. Both are written on the worker thread and read on the handler's thread.
     */
    int total = 0, i = 0;
    /**
     * message is the label shown on code 2. messageError collects one line such as "- Clientes"
     * for each section that failed. If it is empty at the end, the worker sends code 1 (success);
     * otherwise it sends code 0, and the alert lists those lines.
     */
    String message = "", messageError = "";

    /**
     * Inflates R.layout.atualizar and makes this fragment the click listener of both buttons, so
     * onClick has to tell them apart by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.atualizar, container, false);


        Button btnAtualizar = (Button) view.findViewById(R.id.btnAtualizar);
        btnAtualizar.setOnClickListener(this);


        Button btnReset = (Button) view.findViewById(R.id.btnResetar);
        btnReset.setOnClickListener(this);




        return view;

    }

    /**
     * Chooses the action by view id: the update button starts the sync and the reset button asks
     * for a confirmation text. The cast to Button holds because only these two buttons use this
     * listener.
     */
    @Override
    public void onClick(View v) {

        Button btn = (Button) v;

        if (btn.getId() == R.id.btnAtualizar) {

            // A determinate horizontal style is used so that the setMax and setProgress calls from
            // handEv show row counts, not a spinner.
            progress = new ProgressDialog(getActivity(), R.style.AlertDialogTheme);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(false);
            // The dialog cannot be dismissed while the background sync runs. Only handEv dismisses
            // it, with code 0 or 1.
            progress.setCancelable(false);
            progress.show();
            // Returns at once. The downloads and uploads run on their own thread and report back
            // only through handEv messages.
            salvaClientes();

        } else if (btn.getId() == R.id.btnResetar) {

            // Text field placed in the confirmation dialog; the combined input type masks the
            // typed characters.
            final EditText input = new EditText(getActivity());
            input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .setMessage("Digite a senha para resetar os dados")
                    .setView(input)
                    .setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The typed text is upper-cased before the comparison, so letter case
                            // does not matter. Any other text shows an error alert and deletes
                            // nothing.
                            if (input.getText().toString().toUpperCase().equals("@DELETAR")){

                                resetDados(input);

                            } else {

                                final AlertDialog alerta = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).create();
                                alerta.setTitle(R.string.app_name);
                                alerta.setMessage( "Senha incorreta!");
                                alerta.show();
                            }
                        }
                    })
                    .setNegativeButton("Cancelar", null).show();

        }

    }

    /**
     * Turns a JSON value that may be null into text: null gives "" and anything else gives
     * String.valueOf. Example: a Gson Double 12.0 gives "12.0". Only the client fields use it; the
     * other sections call String.valueOf directly, which stores a missing value as the text
     * "null".
     */
    public String vrfNil(Object valor) {

        String texto = "";

        if (valor == null) {

            texto = "";

        } else {

            texto = String.valueOf(valor);

        }

        return texto;

    }

    /**
     * Deletes every row of each entity class the sync writes, including the Usuario row and any
     * unsent orders, and then reports success. With the Usuario table empty, a later update tap
     * fails when it reads the first user and ends in the error alert.
     */
    void resetDados(EditText input) {

        // Each call clears a whole table with no condition, so the order of these calls does not
        // change the final state.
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
        // Shown only after all the deletes have returned. Pressing OK starts the Main activity
        // with a new Intent.
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage("Resetado com sucesso!")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent i = new Intent(getActivity(), Main.class);
                        startActivity(i);
                        }
                    }).show();

    }

    /**
     * Starts the worker thread. Its whole body sits in one try block, so any exception stops the
     * remaining sections and sends code 0. A reply whose success is "false" only adds a line to
     * messageError, and the next section still runs.
     */
    void salvaClientes() {

        new Thread(new Runnable() {
            public void run() {

                try {

                    // The first stored Usuario supplies the id appended to every request, and the
                    // same object receives the sync time at the end. If the table is empty, this
                    // throws before any request is made and the run ends with code 0.
                    Usuario user = Usuario.listAll(Usuario.class).get(0);
                    String id = String.valueOf(user.getPk_usuario());
                    String tipo = "";

                    System.out.println("id.: " + id);

                    // One URLDatagram instance is reused for every request in this run, downloads
                    // and uploads alike.
                    URLDatagram postDatagram;
                    String respGet = "";
                    Map jsonWrite;
                    Iterator iterator;
                    List lst;

                    // Clientes
                    postDatagram = new URLDatagram();

                    // Reset at the start of each run so that section names from an earlier run do
                    // not appear in this run's result.
                    messageError = "";
                    // tipo tells the server whether the local table already has rows. Only when it
                    // is "1" is the lstDel list read from the reply and its keys deleted before
                    // the upserts; with "0" the list is simply inserted.
                    if (Clientes.listAll(Clientes.class).size() > 0) {
                        tipo = "1";
                    } else {
                        tipo = "0";
                    }

                    respGet = postDatagram.postConection("clientes/list.json?tipo=" + tipo + "&id=" + id, "application/json");
                    // When Gson reads into a raw Map, JSON numbers become Double and arrays become
                    // List, so keys arrive as values like 15.0. An empty or non-JSON reply leaves
                    // nothing to call get on in the next line, and the outer catch ends the run.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    // success is compared as text, so both a JSON boolean false and the string
                    // "false" take the error branch.
                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Clientes\n";

                    } else {

                        // tipo only ever holds the literal "1" or "0", and equal string literals
                        // are the same instance, so this reference test is true exactly when the
                        // table had rows above.
                        if (tipo == "1") {


                            lst = (List) jsonWrite.get("lstDel");
                            iterator = lst.iterator();


                            Map<String, Object> hash;

                            while (iterator.hasNext()) {

                                hash = (Map<String, Object>) iterator.next();
                                // Removes each client the server lists as deleted. The key goes
                                // through text and back: 15.0 becomes "15.0", then 15.0, then 15
                                // as a long, then "15", so it matches the whole number stored in
                                // pkcliente.
                                Clientes.deleteAll(Clientes.class, "pkcliente = ?", String.valueOf((long) Double.parseDouble(String.valueOf(hash.get("pk_cliente")))));

                            }

                        }

                        // list holds the clients to insert or replace; its size sets the bar's
                        // maximum for this section.
                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        if (tipo == "1") {
                            message = "Atualizando Clientes";
                        } else {
                            message = "Importando Clientes";
                        }
                        // Sent only after total and message are set, so that handEv loads the new
                        // maximum and label together.
                        handEv.sendEmptyMessage(2);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            // A missing pk_cliente becomes the text "null", which
                            // Double.parseDouble rejects; that aborts the whole run, not just this
                            // row.
                            long pkcliente = (long) Double.parseDouble(String.valueOf(hash.get("pk_cliente")));
                            // Any local row with the same key is deleted first, so saving a new
                            // object works as an upsert and keeps pkcliente unique on the device.
                            List<Clientes> codigo_busca = Select.from(Clientes.class)
                                    .where(Condition.prop("pkcliente").eq(pkcliente))
                                    .list();
                            if (codigo_busca.size() > 0) {
                                Clientes.deleteAll(Clientes.class, "pkcliente = ?", String.valueOf(pkcliente));
                            }

                            Clientes cliente = new Clientes();
                            cliente.setPk_cliente(pkcliente);
                            // fk_representante is required: unlike the two optional keys below, a
                            // null here throws and ends the run.
                            cliente.setFk_representante((long) Double.parseDouble(String.valueOf(hash.get("fk_representante"))));
                            cliente.setCodigo(vrfNil(hash.get("codigo")));
                            cliente.setRazao(vrfNil(hash.get("razao")));
                            cliente.setFantasia(vrfNil(hash.get("fantasia")));
                            cliente.setTipo_pessoa(vrfNil(hash.get("tipo_pessoa")));
                            cliente.setCpf(vrfNil(hash.get("cpf")));
                            cliente.setRg(vrfNil(hash.get("rg")));
                            cliente.setCnpj(vrfNil(hash.get("cnpj")));
                            cliente.setIe(vrfNil(hash.get("ie")));
                            cliente.setTelefone(vrfNil(hash.get("telefone")));
                            cliente.setEmail(vrfNil(hash.get("email")));
                            cliente.setAtivo_inativo(vrfNil(hash.get("ativo_inativo")));
                            // Optional foreign keys default to 0 when the reply omits them or
                            // sends null.
                            long fk_condicao_pagamento = 0;
                            if (hash.get("fk_condicao_pagamento") != null) {
                                fk_condicao_pagamento = (long) Double.parseDouble(String.valueOf(hash.get("fk_condicao_pagamento")));
                            }
                            cliente.setFk_condicao_pagamento(fk_condicao_pagamento);
                            long fk_tipopedido = 0;
                            if (hash.get("fk_tipopedido") != null) {
                                fk_tipopedido = (long) Double.parseDouble(String.valueOf(hash.get("fk_tipopedido")));
                            }
                            cliente.setFk_tipopedido(fk_tipopedido);
                            cliente.save();

                            // Code 3 shows i on the bar. i is incremented after the message is
                            // sent, so the handler shows whatever value i holds when it runs.
                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }



                    // Enderecos
                    if (EnderecosCliente.listAll(EnderecosCliente.class).size() > 0) {
                        tipo = "1";
                    } else {
                        tipo = "0";
                    }

                    // Addresses follow the same incremental pattern as clients, keyed by
                    // pkenderecocliente. tipo is overwritten for each section, based on that
                    // table's own row count.
                    respGet = postDatagram.postConection("cliente/enderecos.json?tipo=" + tipo + "&id=" + id, "application/json");
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Endereços\n";

                    } else {

                        if (tipo == "1") {

                            lst = (List) jsonWrite.get("lstDel");
                            iterator = lst.iterator();

                            Map<String, Object> hashRem;

                            while (iterator.hasNext()) {

                                hashRem = (Map<String, Object>) iterator.next();
                                // Deletes the addresses listed in lstDel, using the same
                                // double-to-long key conversion as for clients.
                                EnderecosCliente.deleteAll(EnderecosCliente.class, "pkenderecocliente = ?", String.valueOf((long) Double.parseDouble(String.valueOf(hashRem.get("pk_endereco_cliente")))));

                            }

                        }

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando endereços";
                        handEv.sendEmptyMessage(2);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            // The key is required; a missing value aborts the run as with clients.
                            long pk_endereco_cliente = (long) Double.parseDouble(String.valueOf(hash.get("pk_endereco_cliente")));

                            List<EnderecosCliente> codigo_busca = Select.from(EnderecosCliente.class)
                                    .where(Condition.prop("pkenderecocliente").eq(pk_endereco_cliente))
                                    .list();
                            if (codigo_busca.size() > 0) {
                                // Any existing row with this key is removed so that the save below
                                // replaces it instead of adding a duplicate.
                                EnderecosCliente.deleteAll(EnderecosCliente.class, "pkenderecocliente = ?", String.valueOf(pk_endereco_cliente));
                            }

                            EnderecosCliente enderecoCliente = new EnderecosCliente();
                            enderecoCliente.setPk_endereco_cliente((pk_endereco_cliente));
                            enderecoCliente.setFk_cliente((long) Double.parseDouble(String.valueOf(hash.get("fk_cliente"))));
                            // Address fields use String.valueOf, not vrfNil, so a JSON null is
                            // stored as the text "null" rather than "".
                            enderecoCliente.setLogradouro(String.valueOf(hash.get("logradouro")));
                            enderecoCliente.setNro_logradouro(String.valueOf(hash.get("nro_logradouro")));
                            enderecoCliente.setComplemento(String.valueOf(hash.get("complemento")));
                            enderecoCliente.setBairro(String.valueOf(hash.get("bairro")));
                            enderecoCliente.setCep(String.valueOf(hash.get("cep")));
                            enderecoCliente.setCaixa_postal(String.valueOf(hash.get("caixa_postal")));
                            enderecoCliente.setTelefone(String.valueOf(hash.get("telefone")));
                            enderecoCliente.setFax(String.valueOf(hash.get("fax")));
                            enderecoCliente.setTipo_cobranca(String.valueOf(hash.get("tipo_cobranca")));
                            enderecoCliente.setTipo_entrega(String.valueOf(hash.get("tipo_entrega")));
                            enderecoCliente.setTipo_faturamento(String.valueOf(hash.get("tipo_faturamento")));
                            enderecoCliente.setDefault_cobranca(String.valueOf(hash.get("default_cobranca")));
                            // The key read here is defgault_entrega, spelled as in the setter; if
                            // the reply has no such key, the stored text is "null".
                            enderecoCliente.setDefgault_entrega(String.valueOf(hash.get("defgault_entrega")));
                            enderecoCliente.setDefault_faturamento(String.valueOf(hash.get("default_faturamento")));
                            enderecoCliente.setCidade(String.valueOf(hash.get("cidade")));
                            enderecoCliente.setUf(String.valueOf(hash.get("uf")));
                            enderecoCliente.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            enderecoCliente.save();

                            // One progress step per stored address.
                            handEv.sendEmptyMessage(3);
                            i++;

                        }

                    }


                    // Clientes Contato
                    if (ContatosCliente.listAll(ContatosCliente.class).size() > 0) {
                        tipo = "1";
                    } else {
                        tipo = "0";
                    }

                    // Contacts follow the same incremental pattern, keyed by pkcontatocliente.
                    respGet = postDatagram.postConection("cliente/contatos.json?tipo=" + tipo + "&id=" + id, "application/json");
                    jsonWrite = new Gson().fromJson(respGet, Map.class);
                    Log.e("respContatoClie", "respContatoClie: " + jsonWrite);

                    if (jsonWrite.get("success").toString().equals("false")) {
                        System.out.println("success false");
                        messageError += "- Contatos\n";

                    } else {
                        System.out.println("success true");

                        if (tipo == "1") {

                            lst = (List) jsonWrite.get("lstDel");
                            iterator = lst.iterator();

                            Map<String, Object> hash;

                            while (iterator.hasNext()) {

                                hash = (Map<String, Object>) iterator.next();
                                // Deletes the contacts listed in lstDel, converting each key from
                                // Double to a whole number first.
                                ContatosCliente.deleteAll(ContatosCliente.class, "pkcontatocliente = ?", String.valueOf((long) Double.parseDouble(String.valueOf(hash.get("pk_contato_cliente")))));

                            }

                        }
                        Log.e("respContatoClie", "respContatoClie(1)");
                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando contatos";
                        handEv.sendEmptyMessage(2);
                        Log.e("respContatoClie", "respContatoClie(3)");
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            // Unlike the other sections, each contact is stored inside its own try
                            // block. A row that fails to parse or save is skipped with a stack
                            // trace, and the progress step, the loop and the later sections go on.
                            try {

                                long pk_contato_cliente = (long) Double.parseDouble(String.valueOf(hash.get("pk_contato_cliente")));

                                List<ContatosCliente> codigo_busca = Select.from(ContatosCliente.class)
                                        .where(Condition.prop("pkcontatocliente").eq(pk_contato_cliente))
                                        .list();
                                if (codigo_busca.size() > 0) {
                                    ContatosCliente.deleteAll(ContatosCliente.class, "pkcontatocliente = ?", String.valueOf(pk_contato_cliente));
                                }

                                ContatosCliente contatoCliente = new ContatosCliente();
                                contatoCliente.setPk_contato_cliente(pk_contato_cliente);
                                contatoCliente.setFk_cliente((long) Double.parseDouble(String.valueOf(hash.get("fk_cliente"))));
                                contatoCliente.setNome(String.valueOf(hash.get("nome")));
                                contatoCliente.setTelefone(String.valueOf(hash.get("telefone")));
                                contatoCliente.setRamal(String.valueOf(hash.get("ramal")));
                                // The birth date is optional. When present it is parsed with the
                                // pattern yyyy-MM-dd and converted through the two DateUtils calls
                                // into the stored form. A parse failure is ignored: the field
                                // stays unset and the contact is still saved.
                                if (hash.get("data_nascimento") != null) {
                                    try {
                                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
                                        Date dateObj = curFormater.parse(String.valueOf(hash.get("data_nascimento")));
                                        contatoCliente.setData_nascimento(DateUtils.formatDateDb(DateUtils.formatDate(dateObj)));
                                    } catch (Exception e) {
                                    }
                                }
                                contatoCliente.setNextel(String.valueOf(hash.get("nextel")));
                                contatoCliente.setCelular1(String.valueOf(hash.get("celular1")));
                                contatoCliente.setOperadora1(String.valueOf(hash.get("operadora1")));
                                contatoCliente.setCelular2(String.valueOf(hash.get("celular2")));
                                contatoCliente.setOperadora2(String.valueOf(hash.get("operadora2")));
                                contatoCliente.setCelular3(String.valueOf(hash.get("celular3")));
                                contatoCliente.setOperadora3(String.valueOf(hash.get("operadora3")));
                                contatoCliente.setEmail_nfe_mais_xml(String.valueOf(hash.get("email_nfe_mais_xml")));
                                contatoCliente.setEmail_nfe(String.valueOf(hash.get("email_nfe")));
                                contatoCliente.setMsn(String.valueOf(hash.get("msn")));
                                contatoCliente.setObservacao(String.valueOf(hash.get("observacao")));
                                contatoCliente.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                                contatoCliente.save();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Sent even for contacts that failed inside the inner try block, so
                            // the bar still reaches the row count.
                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }


                    // Produtos
                    Log.e("Produtos", "Produtos");
                    if (Produtos.listAll(Produtos.class).size() > 0) {
                        tipo = "1";
                    } else {
                        tipo = "0";
                    }

                    // Products use the incremental pattern, keyed by pkproduto. The inactive
                    // products removed after a full sync are the ones this step saved with
                    // ativo_inativo "I".
                    respGet = postDatagram.postConection("produtos/list.json?tipo=" + tipo + "&id=" + id, "application/json");
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Produtos\n";

                    } else {

                        if (tipo == "1") {

                            lst = (List) jsonWrite.get("lstDel");
                            iterator = lst.iterator();

                            Map<String, Object> hashRem;

                            while (iterator.hasNext()) {

                                hashRem = (Map<String, Object>) iterator.next();
                                // Deletes the products listed in lstDel before the upserts.
                                Produtos.deleteAll(Produtos.class, "pkproduto = ?", String.valueOf((long) Double.parseDouble(String.valueOf(hashRem.get("pk_produto")))));

                            }

                        }

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando produtos";
                        handEv.sendEmptyMessage(2);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            long pkproduto = (long) Double.parseDouble(String.valueOf(hash.get("pk_produto")));

                            List<Produtos> codigo_busca = Select.from(Produtos.class)
                                    .where(Condition.prop("pkproduto").eq(pkproduto))
                                    .list();
                            if (codigo_busca.size() > 0) {
                                Produtos.deleteAll(Produtos.class, "pkproduto = ?", String.valueOf(pkproduto));
                            }

                            Produtos produto = new Produtos();
                            produto.setPk_produto(pkproduto);
                            // fk_subgrupo_produto and fk_unidade are required numbers. fk_grade is
                            // optional and keeps the entity's default when absent.
                            produto.setFk_subgrupo_produto((long) Double.parseDouble(String.valueOf(hash.get("fk_subgrupo_produto"))));
                            produto.setFk_unidade((long) Double.parseDouble(String.valueOf(hash.get("fk_unidade"))));
                            if (hash.get("fk_grade") != null) {
                                produto.setFk_grade((long) Double.parseDouble(String.valueOf(hash.get("fk_grade"))));
                            }
                            produto.setCodigo(String.valueOf(hash.get("codigo")));
                            produto.setDescricao(String.valueOf(hash.get("descricao")));
                            produto.setDescricao_comercial(String.valueOf(hash.get("descricao_comercial")));
                            produto.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            produto.save();
                            handEv.sendEmptyMessage(3);
                            i++;


                        }

                    }


                    // Unidades Produtos

                    respGet = postDatagram.postConection("unidadesproduto/list.json?id=" + id, "application/json");
                    // Units always come as a full list, with no tipo and no lstDel, so the table
                    // is rebuilt from scratch.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Unidades\n";

                    } else {

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando unidade";
                        handEv.sendEmptyMessage(2);
                        // The table is cleared only after the reply reports success, so a failed
                        // reply keeps the old units. An exception partway through the loop leaves
                        // the table partly filled.
                        UnidadesProduto.deleteAll(UnidadesProduto.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            UnidadesProduto uProduto = new UnidadesProduto();
                            uProduto.setPk_unidade((long) Double.parseDouble(String.valueOf(hash.get("pk_unidade"))));
                            uProduto.setSigla(String.valueOf(hash.get("sigla")));
                            uProduto.setDescricao(String.valueOf(hash.get("descricao")));
                            uProduto.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            uProduto.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }


                    }


                    // Grupos Produtos
                    respGet = postDatagram.postConection("gruposproduto/list.json?id=" + id, "application/json");
                    // Product groups are also rebuilt in full on each successful reply.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Grupos de Produtos\n";

                    } else {

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        // message is not set for this section, so the dialog keeps the label of
                        // the previous section while groups are stored.
                        handEv.sendEmptyMessage(2);
                        // Clears the whole table after a successful reply and before the inserts,
                        // the same as the other full-list sections.
                        GruposProduto.deleteAll(GruposProduto.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            GruposProduto gProduto = new GruposProduto();

                            gProduto.setPk_grupo_produto((long) Double.parseDouble(String.valueOf(hash.get("pk_grupo_produto"))));
                            gProduto.setCodigo(String.valueOf(hash.get("codigo")));
                            gProduto.setDescricao(String.valueOf(hash.get("descricao")));
                            gProduto.setSigla(String.valueOf(hash.get("sigla")));
                            gProduto.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            gProduto.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }


                    // Itens Grade Produtos
                    respGet = postDatagram.postConection("itensgradeproduto/list.json?id=" + id, "application/json");
                    // Grade items are rebuilt in full. Rows have no key of their own here; they
                    // are linked by fk_grade and ordered by ordem.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Itens Grade Produto\n";

                    } else {

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando itens da grade";
                        handEv.sendEmptyMessage(2);
                        ItensGradeProduto.deleteAll(ItensGradeProduto.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            // fk_grade and ordem are parsed before the active check, so even
                            // inactive rows must carry numeric values or the run aborts.
                            long fk_grade = (long) Double.parseDouble(String.valueOf(hash.get("fk_grade")));
                            long ordem = (long) Double.parseDouble(String.valueOf(hash.get("ordem")));

                            // Only active grade items are stored
                            if (String.valueOf(hash.get("ativo_inativo")).equals("A")) {

                                ItensGradeProduto iProduto = new ItensGradeProduto();
                                iProduto.setFk_grade(fk_grade);
                                iProduto.setDescricao(String.valueOf(hash.get("descricao")));
                                iProduto.setOrdem(ordem);
                                iProduto.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                                iProduto.save();

                            }

                            // Every row counts toward progress, whether it was stored or skipped
                            // as inactive.
                            handEv.sendEmptyMessage(3);
                            i++;
                        }


                    }


                    // Grades Produtos
                    respGet = postDatagram.postConection("gradesproduto/list.json?id=" + id, "application/json");
                    // Grades are rebuilt in full from the reply.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Grades Produto\n";

                    } else {

                        lst = (List) jsonWrite.get("list");


                        i = 0;
                        total = lst.size();
                        message = "Importando grade";
                        handEv.sendEmptyMessage(2);
                        GradesProduto.deleteAll(GradesProduto.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            GradesProduto gProduto = new GradesProduto();
                            gProduto.setPk_grade((long) Double.parseDouble(String.valueOf(hash.get("pk_grade"))));
                            gProduto.setDescricao(String.valueOf(hash.get("descricao")));
                            gProduto.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            gProduto.save();

                            handEv.sendEmptyMessage(3);
                            i++;


                        }

                    }


                    // Subgrupos

                    respGet = postDatagram.postConection("subgrupos/list.json?id=" + id, "application/json");
                    // Subgroups are rebuilt in full; each row needs numeric pk_subgrupo_produto
                    // and fk_grupo_produto values.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Subgrupos\n";

                    } else {

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando subgrupo";
                        handEv.sendEmptyMessage(2);
                        Subgrupos.deleteAll(Subgrupos.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            Subgrupos subgrupo = new Subgrupos();
                            subgrupo.setPk_subgrupo_produto((long) Double.parseDouble(String.valueOf(hash.get("pk_subgrupo_produto"))));
                            subgrupo.setFk_grupo_produto((long) Double.parseDouble(String.valueOf(hash.get("fk_grupo_produto"))));
                            subgrupo.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            subgrupo.setDescricao(String.valueOf(hash.get("descricao")));
                            subgrupo.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }


                    // Tabela
                    if (Tabela.listAll(Tabela.class).size() > 0) {
                        tipo = "1";
                    } else {
                        tipo = "0";
                    }

                    // Price tables use the incremental pattern, keyed by pktabelapreco.
                    respGet = postDatagram.postConection("tabelapreco/list.json?tipo=" + tipo + "&id=" + id, "application/json");
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Tabela de Preço\n";

                    } else {


                        if (tipo == "1") {

                            lst = (List) jsonWrite.get("lstDel");
                            iterator = lst.iterator();

                            Map<String, Object> hashDel;

                            while (iterator.hasNext()) {

                                hashDel = (Map<String, Object>) iterator.next();
                                // Deletes the price tables listed in lstDel. Their items are not
                                // touched here; the items are rebuilt below.
                                Tabela.deleteAll(Tabela.class, "pktabelapreco = ?", String.valueOf((long) Double.parseDouble(String.valueOf(hashDel.get("pk_tabelapreco")))));

                            }

                        }

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando tabela de preço";
                        handEv.sendEmptyMessage(2);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            long pktabelapreco = (long) Double.parseDouble(String.valueOf(hash.get("pk_tabelapreco")));

                            List<Tabela> codigo_busca = Select.from(Tabela.class)
                                    .where(Condition.prop("pktabelapreco").eq(pktabelapreco))
                                    .list();
                            if (codigo_busca.size() > 0) {
                                Tabela.deleteAll(Tabela.class, "pktabelapreco = ?", String.valueOf(pktabelapreco));
                            }

                            Tabela tabela = new Tabela();
                            tabela.setPk_tabelapreco(pktabelapreco);
                            // fk_usuario and agrupador are required numbers and are stored as
                            // whole numbers after the Double conversion.
                            tabela.setFk_usuario((long) Double.parseDouble(String.valueOf(hash.get("fk_usuario"))));
                            tabela.setAgrupador((long) Double.parseDouble(String.valueOf(hash.get("agrupador"))));
                            tabela.setDescricao(String.valueOf(hash.get("descricao")));
                            tabela.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                        // Price table items are fetched only when the price table reply succeeded.
                        // The request always uses tipo=0, and the reply replaces the whole
                        // ItensTabelaPreco table, because these rows have no key to upsert by.
                        respGet = postDatagram.postConection("itenstabelapreco/list.json?tipo=0&id=" + id, "application/json");

                        jsonWrite = new Gson().fromJson(respGet, Map.class);

                        if (jsonWrite.get("success").toString().equals("false")) {

                            messageError += "- Itens Tabela de Preço\n";

                        } else {

                            lst = (List) jsonWrite.get("list");
                            i = 0;
                            total = lst.size();
                            message = "Importando itens tabela de preço";
                            handEv.sendEmptyMessage(2);

                            ItensTabelaPreco.deleteAll(ItensTabelaPreco.class);

                            for (Iterator it = lst.iterator(); it.hasNext(); ) {

                                Map<String, Object> hash = (Map<String, Object>) it.next();

                                ItensTabelaPreco itensTabelaPreco = new ItensTabelaPreco();
                                itensTabelaPreco.setFk_tabelapreco((long) Double.parseDouble(String.valueOf(hash.get("fk_tabelapreco"))));
                                itensTabelaPreco.setFk_produto((long) Double.parseDouble(String.valueOf(hash.get("fk_produto"))));
                                // valor is kept as a double rather than cast to long, so 12.5
                                // stays 12.5.
                                itensTabelaPreco.setValor(Double.parseDouble(String.valueOf(hash.get("valor"))));
                                itensTabelaPreco.save();

                                // One progress step per stored item, under the label set just
                                // above.
                                handEv.sendEmptyMessage(3);
                                i++;
                            }

                        }

                    }


                    // Tipo Pedido

                    respGet = postDatagram.postConection("tipopedido/list.json?id=" + id, "application/json");
                    // Order types are rebuilt in full on each successful reply.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Tipo de Pedido\n";

                    } else {

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando tipos de pedido";
                        handEv.sendEmptyMessage(2);
                        TipoPedido.deleteAll(TipoPedido.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {


                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            TipoPedido tipoPedido = new TipoPedido();
                            tipoPedido.setPk_tipopedido((long) Double.parseDouble(String.valueOf(hash.get("pk_tipopedido"))));
                            tipoPedido.setDescricao(String.valueOf(hash.get("descricao")));
                            tipoPedido.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            tipoPedido.save();

                            handEv.sendEmptyMessage(3);
                            i++;

                        }


                    }

                    // Condicao Pagamento

                    respGet = postDatagram.postConection("condicaopagamento/list.json?id=" + id, "application/json");
                    // Payment conditions are rebuilt in full on each successful reply.
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Condição Pagamento\n";

                    } else {

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando condição de pagamento";
                        handEv.sendEmptyMessage(2);
                        CondicaoPagamento.deleteAll(CondicaoPagamento.class);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {

                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            CondicaoPagamento condicaoPagamento = new CondicaoPagamento();
                            condicaoPagamento.setPk_condicao_pagamento((long) Double.parseDouble(String.valueOf(hash.get("pk_condicao_pagamento"))));
                            condicaoPagamento.setDescricao(String.valueOf(hash.get("descricao")));
                            condicaoPagamento.setAtivo_inativo(String.valueOf(hash.get("ativo_inativo")));
                            condicaoPagamento.save();

                            handEv.sendEmptyMessage(3);
                            i++;

                        }

                    }


                    // Cidades
                    if (Cidades.listAll(Cidades.class).size() > 0) {
                        tipo = "1";
                    } else {
                        tipo = "0";
                    }

                    // Cities use the incremental pattern, keyed by pkcidade, through the listb
                    // endpoint.
                    respGet = postDatagram.postConection("restcidades/listb.json?tipo=" + tipo + "&id=" + id, "application/json");
                    jsonWrite = new Gson().fromJson(respGet, Map.class);

                    if (jsonWrite.get("success").toString().equals("false")) {

                        messageError += "- Cidades\n";

                    } else {

                        if (tipo == "1") {

                            lst = (List) jsonWrite.get("lstDel");
                            iterator = lst.iterator();

                            Map<String, Object> hashDel;

                            while (iterator.hasNext()) {

                                hashDel = (Map<String, Object>) iterator.next();
                                // Deletes the cities listed in lstDel, converting each key to a
                                // whole number first.
                                Cidades.deleteAll(Cidades.class, "pkcidade = ?", String.valueOf((long) Double.parseDouble(String.valueOf(hashDel.get("pk_cidade")))));

                            }

                        }

                        lst = (List) jsonWrite.get("list");
                        i = 0;
                        total = lst.size();
                        message = "Importando cidades";
                        handEv.sendEmptyMessage(2);
                        for (Iterator it = lst.iterator(); it.hasNext(); ) {
                            Map<String, Object> hash = (Map<String, Object>) it.next();

                            long pk_cidade = (long) Double.parseDouble(String.valueOf(hash.get("pk_cidade")));

                            List<Cidades> codigo_busca = Select.from(Cidades.class)
                                    .where(Condition.prop("pkcidade").eq(pk_cidade))
                                    .list();
                            if (codigo_busca.size() > 0) {
                                Cidades.deleteAll(Cidades.class, "pkcidade = ?", String.valueOf(pk_cidade));
                            }

                            Cidades cidade = new Cidades();
                            cidade.setPk_cidade(pk_cidade);
                            cidade.setDescricao(String.valueOf(hash.get("descricao")));
                            cidade.setUf(String.valueOf(hash.get("uf")));
                            cidade.save();

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }

                    // Envio Clientes
                    List<Clientes> lstClienteAtivoInativo = Select.from(Clientes.class).where(Condition.prop("ativoinativo").eq("N")).list();

                    // Clients whose ativoinativo is "N" are the ones created on the device. Each
                    // is sent with its addresses and contacts, one request per client.
                    if (lstClienteAtivoInativo.size() > 0) {

                        for (Clientes c : lstClienteAtivoInativo) {

                            Log.e("LOG", "VAI ENVIAR CLIETE");
                            Map<String, Object> infosserver = new HashMap<>();
                            // Set before serialization so the payload carries "A". The row is
                            // saved only after a successful reply, so a failed send leaves the
                            // stored row at "N" and it is sent again on the next run.
                            c.setAtivo_inativo("A");
                            infosserver.put("cliente", c);

                            // Addresses and contacts are matched through fkcliente against
                            // getCli_codigo, not against getPk_cliente.
                            List<EnderecosCliente> lstEndereco = Select.from(EnderecosCliente.class).where(Condition.prop("fkcliente").eq(c.getCli_codigo())).list();
                            List<ContatosCliente> listContato = Select.from(ContatosCliente.class).where(Condition.prop("fkcliente").eq(c.getCli_codigo())).list();

                            infosserver.put("lstEndereco", lstEndereco);
                            infosserver.put("lstContatos", listContato);

                            Log.v("Json", new Gson().toJson(infosserver));

                            // This overload sends the serialized map as the request body. A reply
                            // without success "true" adds "- Enviar do Cliente" and leaves the
                            // local rows as they were.
                            String respRest = postDatagram.postConection("restclientes/save.json?id=" + id, String.valueOf(new Gson().toJson(infosserver)), "application/json");
                            jsonWrite = new Gson().fromJson(respRest, Map.class);

                            Log.e("LOG", "LOG: " + jsonWrite);

                            if (jsonWrite.get("success").toString().equals("true")) {

                                // The server key arrives as a Double: 321.0 becomes "321.0", then
                                // "321", then 321.
                                long pkClienteNovo = Long.parseLong(jsonWrite.get("pk_cliente").toString().replace(".0", ""));
                                // The device-side key is kept so that orders still holding it can
                                // be moved to the new key below.
                                long pkClienteAntigo = c.getPk_cliente();

                                c.setAtivo_inativo("A");
                                c.setPk_cliente(pkClienteNovo);
                                c.save();

                                // The response holds the key of the first address; the server
                                // numbers the addresses in the order sent, so each following one
                                // takes the next key. The contacts below get the same treatment
                                // with pk_contato_cliente.
                                long n = 0;
                                for (EnderecosCliente e : lstEndereco) {
                                    // Example: if the reply gives pk_endereco_cliente 500 and the
                                    // list has three addresses, they get 500, 501 and 502 in list
                                    // order. Each address also takes the new client key.
                                    e.setPk_endereco_cliente(Long.parseLong(jsonWrite.get("pk_endereco_cliente").toString().toString().replace(".0", "")) + n++);
                                    e.setFk_cliente(pkClienteNovo);
                                    e.save();
                                }

                                n = 0;
                                for (ContatosCliente cc : listContato) {
                                    // Because n was reset, contact keys start exactly at the
                                    // reply's pk_contato_cliente and rise by one per contact in
                                    // list order.
                                    cc.setPk_contato_cliente(Long.parseLong(jsonWrite.get("pk_contato_cliente").toString().toString().replace(".0", "")) + n++);
                                    cc.setFk_cliente(pkClienteNovo);
                                    cc.save();
                                }

                                // Orders of the sent client now point to the key assigned by the server
                                List<Pedidos> listaPedido = Select.from(Pedidos.class).list();
                                // Reads every order and saves only those that still hold the old
                                // client key, so the order upload below sends the server-assigned
                                // key.
                                for (Pedidos p : listaPedido) {
                                    if (p.getpK_cliente() == pkClienteAntigo) {
                                        p.setpK_cliente(pkClienteNovo);
                                        p.save();
                                    }
                                }

                            } else {
                                messageError += "- Enviar do Cliente\n";
                            }


                        }
                    }


                    // Pedidos
                    boolean pedidosEnviados = true;

                    // Every local order counts as pending. An order that uploads successfully is
                    // deleted with its items, and one that fails stays for the next run.
                    List<Pedidos> listaPedidos = Pedidos.listAll(Pedidos.class);
                    if (listaPedidos.size() > 0) {

                        i = 0;
                        total = listaPedidos.size();
                        message = "Exportando Pedidos";
                        // Resets the bar for the upload phase: one step per order, whatever the
                        // result.
                        handEv.sendEmptyMessage(2);

                        for (Pedidos p : listaPedidos) {

                            Map<String, Object> infosserver = new HashMap<>();
                            infosserver.put("pedido", p);
                            // Both dates are also sent as top-level entries, next to the
                            // serialized pedido object.
                            infosserver.put("ped_dtemissao", p.getPed_dtemissao());
                            infosserver.put("ped_dtdespacho", p.getPed_dtdespacho());


                            // Items and grade items are linked to the order by pedcodigo.
                            List<PedidosItens> infos = Select.from(PedidosItens.class).where(Condition.prop("pedcodigo").eq(p.getPed_codigo())).list();
                            List<PedidosItensGrade> infosPedgrade = Select.from(PedidosItensGrade.class).where(Condition.prop("pedcodigo").eq(p.getPed_codigo())).list();

                            infosserver.put("lstPedidosItem", infos);
                            infosserver.put("lstItensGradeProduto", infosPedgrade);

                            String respRest = postDatagram.postConection("restpedidos/save.json?id=" + id, new Gson().toJson(infosserver), "application/json");
                            jsonWrite = new Gson().fromJson(respRest, Map.class);

                            if (jsonWrite.get("success").toString().equals("true")) {

                                // Grade items and items are deleted before the order row, and all
                                // three deletes use the same pedcodigo.
                                PedidosItensGrade.deleteAll(PedidosItensGrade.class, "pedcodigo = ?", String.valueOf(p.getPed_codigo()));
                                PedidosItens.deleteAll(PedidosItens.class, "pedcodigo = ?", String.valueOf(p.getPed_codigo()));
                                Pedidos.deleteAll(Pedidos.class, "pedcodigo = ?", String.valueOf(p.getPed_codigo()));

                            } else {
                                messageError += "- Enviar Pedido Cód. " + String.valueOf(p.getPed_codigo()) + "\n";
                                // A failed order stays on the device, and this flag then skips the
                                // sync-time update and the product cleanup below.
                                pedidosEnviados = false;

                            }

                            handEv.sendEmptyMessage(3);
                            i++;
                        }

                    }


                    // Usuario Atualiza
                    if (pedidosEnviados) {

                        // Runs only when every order went through or there were none. Client or
                        // download failures do not block it; only order failures do.
                        respGet = postDatagram.postConection("usuarios/atualiza.json?id=" + id, "application/json");
                        jsonWrite = new Gson().fromJson(respGet, Map.class);

                        // The timestamp is set on the user read at the start and saved.
                        // String.valueOf turns a missing value into the text "null".
                        user.setUlt_atualizacao(String.valueOf(jsonWrite.get("dt_sincronizacao")));
                        // Saves the user read at the start of the run, now with the new sync time.
                        user.save();

                        String[] whereArgs = new String[1];
                        whereArgs[0] = new String("I");

                        // Products marked "I" are removed from the device only on this path, after
                        // all orders were sent.
                        Produtos.deleteAll(Produtos.class, "ativoinativo = ?", whereArgs);
                    }






                    Log.e("LOGG", "E: " + messageError);
                    // An empty messageError means every section and upload succeeded, which gives
                    // code 1; any collected line gives code 0.
                    if (!messageError.equals("")) {
                        // Gerar mensagem de erro
                        handEv.sendEmptyMessage(0);

                    } else {

                        handEv.sendEmptyMessage(1);
                    }


                } catch (Exception e) {
                    // Any exception leads here and stops the run. messageError may hold names from
                    // earlier failed sections or be empty, so the error alert may list no items.
                    Log.e("LOGG", "E: " + e.getMessage());
                    handEv.sendEmptyMessage(0);
                }

            }
        }).start();


    }

    /**
     * Built without a Looper argument, so it delivers messages on the looper of the thread that
     * creates the fragment. The worker only sends codes, and this handler alone touches the
     * dialogs: 0 shows the failure alert, 1 the success alert, 2 sets the maximum and label, and 3
     * sets the progress.
     */
    Handler handEv = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // Erro
                progress.dismiss();

                // The alert cannot be dismissed with back or by tapping outside; only its button
                // closes it.
                final AlertDialog alerta = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme).setNegativeButton("Ok, Entendi", null).create();
                alerta.setTitle(R.string.app_name);
                alerta.setCancelable(false);
                // Lists the lines collected in messageError, one failed section or upload per
                // line.
                alerta.setMessage("Erro ao atualizar os seguintes itens:" + "\n\n" + messageError);
                alerta.show();

            } else if (msg.what == 1) { // Atualizado Com Sucesso
                progress.dismiss();

                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.app_name)
                        .setMessage("Sistema atualizado com sucesso!")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // On OK, R.id.Mainfragment is replaced with a new HomeFragment.
                                // This needs the fragment to still be attached when the user taps,
                                // since getActivity() is read at that moment.
                                androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction()
                                        .replace(R.id.Mainfragment, new HomeFragment())
                                        .commit();


                            }
                        }).show();


            } else if (msg.what == 2) {
                // A section with an empty list sets the maximum to 0, so the bar shows nothing for
                // it.
                progress.setMax(total);
                progress.setMessage(message);

            } else if (msg.what == 3) {
                // Reads the shared counter as it stands when this message is handled, which may
                // already be ahead of the row that sent it.
                progress.setProgress(i);

            }

        }

    };

}
