/*
 * Drives the sync screen end to end through Robolectric. Each test logs in, runs Atualizar from
 * Home's drawer, and then compares the local Sugar tables with what StandInServer answers to the
 * same requests, made through URLDatagram. Rows seeded by localClient and localOrder before a sync
 * show what is sent, what is kept locally and what is removed. The served helper reads the
 * server's current answer, so expected counts follow data.json rather than fixed numbers.
 * freshServer restarts the server before every test, so server-side changes made by one test do
 * not reach the next.
 */
package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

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
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Precos;
import com.br.cybevel.mentor.model.Produtos;
import com.br.cybevel.mentor.model.Subgrupos;
import com.br.cybevel.mentor.model.Tabela;
import com.br.cybevel.mentor.model.TipoPedido;
import com.br.cybevel.mentor.model.Titulos;
import com.br.cybevel.mentor.model.UnidadesProduto;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.utils.URLDatagram;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;

import stubs.StandInServer;

/** Jobs 4 and 5: Atualizar (import, incremental sync, sending) and Resetar. */
@RunWith(RobolectricTestRunner.class)
public class AtualizarTest extends AppTestSupport {

    /**
     * Runs before every test, on top of the start that AppTestSupport's BeforeClass does once per
     * class.
     */
    @Before
    public void freshServer() {
        StandInServer.start(); // reloads data.json: no clients, orders or sync marks of the earlier tests
    }

    /** A client, its address and contact, saved the way ClientesTab saves a new one. */
    static Clientes localClient(long key, String razao, String cpf) {
        // The same key goes into both cli_codigo and pk_cliente, and the address and contact take
        // key + 1 and key + 2. For example, key 1700000000100 gives rows keyed ...100, ...101 and
        // ...102, and both children point back through fk_cliente.
        Clientes c = new Clientes();
        c.setRazao(razao);
        c.setFantasia(razao);
        c.setCpf(cpf);
        c.setCli_codigo(key);
        c.setPk_cliente(key);
        c.save();
        EnderecosCliente e = new EnderecosCliente();
        e.setFk_cliente(key);
        e.setLogradouro("RUA NOVA");
        e.setPk_endereco_cliente(key + 1);
        e.save();
        ContatosCliente k = new ContatosCliente();
        k.setFk_cliente(key);
        k.setNome("CONTATO");
        k.setPk_contato_cliente(key + 2);
        k.save();
        return c;
    }

    /** An order with one item of product (none when 0), saved the way PedidosTab.save does. */
    static void localOrder(long code, long client, long product) {
        Pedidos p = new Pedidos();
        p.setPed_codigo(code);
        p.setpK_cliente(client);
        p.setPk_condicao_pagamento(1L);
        p.setPk_tipopedido(1L);
        p.setTab_codigo(11L);
        p.setTipofrete("C");
        // Emission and dispatch dates are in the unpadded screen form d/M/yyyy, which
        // DateUtils.formatDate(String) reads through its slash branch.
        p.setPed_dtemissao("1/3/2025");
        p.setPed_dtdespacho("6/3/2025");
        p.setStatus("A");
        // The total matches the 2 × 39.9 of the item saved below.
        p.setValor(79.8);
        p.save();
        // With product 0 the order is saved with no item; the sending test expects the sync to
        // report exactly that order as failed.
        if (product > 0) {
            com.br.cybevel.mentor.model.PedidosItens i = new com.br.cybevel.mentor.model.PedidosItens();
            // The item takes code + 1, and the tests space order codes 100 apart, so item and
            // order codes never meet.
            i.setPedi_codigo(code + 1);
            i.setPed_codigo(code);
            i.setPk_produto(product);
            i.setPedi_quantidade(2);
            i.setPedi_precovenda(39.9);
            i.setPedi_porcdesconto(0.0);
            i.setTab_codigo(11);
            i.save();
        }
    }

    /** The "list" the stand-in answers to the app's own request (the same call the sync makes). */
    static JsonArray served(String call) throws Exception {
        // Uses the app's own transport, so expectations come from the server's live answer. The
        // body must be a JSON object holding a list array.
        return JsonParser.parseString(new URLDatagram().postConection(call, "application/json"))
                .getAsJsonObject().getAsJsonArray("list");
    }

    /**
     * SugarRecord.count takes text arguments, so the single value is turned into a String. Column
     * names in these tests are written without underscores, e.g. pkcliente for the pk_cliente
     * field.
     */
    static long count(Class<?> table, String where, Object value) {
        return SugarRecord.count(table, where, new String[] {String.valueOf(value)});
    }

    @Test
    public void firstSyncImportsEveryTableTheServerServes() throws Exception {
        Home home = login();
        assertEquals("Sistema atualizado com sucesso!", sync(home));
        // Each pair links a list request to the table it fills; id=1 is added to each request
        // below.
        Object[][] tables = {{"clientes/list.json?tipo=0", Clientes.class}, {"cliente/enderecos.json?tipo=0", EnderecosCliente.class},
                {"cliente/contatos.json?tipo=0", ContatosCliente.class}, {"produtos/list.json?tipo=0", Produtos.class},
                {"unidadesproduto/list.json", UnidadesProduto.class}, {"gruposproduto/list.json", GruposProduto.class},
                {"itensgradeproduto/list.json", ItensGradeProduto.class}, {"gradesproduto/list.json", GradesProduto.class},
                {"subgrupos/list.json", Subgrupos.class}, {"tabelapreco/list.json?tipo=0", Tabela.class},
                {"itenstabelapreco/list.json?tipo=0", ItensTabelaPreco.class}, {"tipopedido/list.json", TipoPedido.class},
                {"condicaopagamento/list.json", CondicaoPagamento.class}, {"restcidades/listb.json?tipo=0", Cidades.class}};
        for (Object[] t : tables) {
            int expected = 0;
            // Appends id=1 with & when the path already has a query and with ? otherwise. For
            // example, unidadesproduto/list.json becomes unidadesproduto/list.json?id=1, and
            // clientes/list.json?tipo=0 becomes clientes/list.json?tipo=0&id=1.
            for (JsonElement row : served(t[0] + (t[0].toString().contains("?") ? "&" : "?") + "id=1")) {
                // inactive products are purged and inactive grade items never stored
                JsonElement state = row.getAsJsonObject().get("ativo_inativo");
                // A row counts as inactive only when ativo_inativo is a primitive equal to I; a
                // missing field or a JSON null counts as active.
                boolean inactive = state != null && state.isJsonPrimitive() && state.getAsString().equals("I");
                // Inactive rows are discounted only for products and grade items; an inactive row
                // of any other table is still expected to be stored.
                expected += inactive && (t[1] == Produtos.class || t[1] == ItensGradeProduto.class) ? 0 : 1;
            }
            // The raw Class cast lets listAll take the Object-typed entry. The request path is the
            // failure message, so a mismatch names its table.
            assertEquals(t[0].toString(), expected, SugarRecord.listAll((Class) t[1]).size());
        }
        // reduce keeps the later element, so this is the last ProgressDialog shown, the one of the
        // final import stage.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).reduce((a, b) -> b).get();
        // The sync has ended, so the dialog must be dismissed and not merely left on its last
        // message.
        assertFalse(progress.isShowing());
        // The last stage's message is the city import, so cities are imported last.
        assertEquals("Importando cidades", shadowOf(progress).getMessage().toString());
        // The bar's max equals the number of stored cities, so it was sized to the city rows.
        assertEquals(Cidades.listAll(Cidades.class).size(), progress.getMax());
        // Server client 1001 keeps its razao and the active flag A after the import.
        Clientes aurora = Clientes.find(Clientes.class, "pkcliente = ?", "1001").get(0);
        assertEquals("MODAS AURORA LTDA", aurora.getRazao());
        assertEquals("A", aurora.getAtivo_inativo());
    }

    @Test
    public void resetWipesEveryTableOnlyWithItsPassword() {
        Home home = login();
        sync(home);
        // A local order is added so that Pedidos holds a row when the reset runs; the sync does
        // not fill that table.
        localOrder(1700000000400L, 1001, 101);
        // The first attempt uses a wrong password and must leave everything in place; only the
        // text with the @ prefix resets.
        for (String typed : new String[] {"deletar", "@deletar"}) {
            home.findViewById(R.id.btnResetar).performClick();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // field finds the first EditText in the dialog's view tree, so the test needs no id
            // for the prompt.
            field(ask.getWindow().getDecorView()).setText(typed);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(typed.startsWith("@") ? "Resetado com sucesso!" : "Senha incorreta!", dialogText());
            // The Usuario count shows the result: the one logged-in user survives a refused
            // password and drops to 0 after a reset.
            assertEquals(typed.startsWith("@") ? 0 : 1, Usuario.listAll(Usuario.class).size());
        }
        // Every table named here must be empty after the reset, including tables this test never
        // filled, such as Titulos and Precos.
        for (Class<?> table : new Class<?>[] {Cidades.class, Clientes.class, CondicaoPagamento.class, TipoPedido.class,
                ContatosCliente.class, Empresa.class, EnderecosCliente.class, GradesProduto.class, GruposProduto.class,
                ItensGradeProduto.class, ItensTabelaPreco.class, Pedidos.class, com.br.cybevel.mentor.model.PedidosItens.class,
                PedidosItensGrade.class, Produtos.class, Subgrupos.class, Tabela.class, Titulos.class, Precos.class,
                UnidadesProduto.class}) {
            assertEquals(table.getSimpleName(), 0, SugarRecord.listAll((Class) table).size());
        }
        // Confirming the success dialog starts the login activity Main again.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Main.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first EditText under v, or null. The instanceof check is
     * part of the loop condition, so a plain View that is not a ViewGroup ends the loop at once.
     */
    static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void incrementalSyncRemovesWhatTheServerDeleted() throws Exception {
        Home home = login();
        sync(home);
        // The excluidos section of the server's data lists keys deleted on the server. The file is
        // read through a path relative to the test run's working directory.
        JsonObject del = JsonParser.parseReader(new FileReader("stubs/data.json")).getAsJsonObject().getAsJsonObject("excluidos");
        // rows an earlier sync had brought, since deleted on the server
        Clientes c = new Clientes();
        // Only the first key of each deleted list is planted locally. Each planted row gets only
        // its key, plus the active flag A for the client and the product.
        c.setPk_cliente(del.getAsJsonArray("clientes").get(0).getAsLong());
        c.setAtivo_inativo("A");
        c.save();
        EnderecosCliente e = new EnderecosCliente();
        e.setPk_endereco_cliente(del.getAsJsonArray("enderecos").get(0).getAsLong());
        e.save();
        ContatosCliente k = new ContatosCliente();
        k.setPk_contato_cliente(del.getAsJsonArray("contatos").get(0).getAsLong());
        k.save();
        Produtos p = new Produtos();
        p.setPk_produto(del.getAsJsonArray("produtos").get(0).getAsLong());
        p.setAtivo_inativo("A");
        p.save();
        Tabela t = new Tabela();
        t.setPk_tabelapreco(del.getAsJsonArray("tabelas").get(0).getAsLong());
        t.save();
        Cidades ci = new Cidades();
        ci.setPk_cidade(del.getAsJsonArray("cidades").get(0).getAsLong());
        ci.save();
        // Counted after planting, so after the sync the total must be this count minus the one
        // deleted client; that also shows no other client was added or lost.
        long clients = Clientes.listAll(Clientes.class).size();

        // This second sync, after the first, is the one that must apply the server's deletions and
        // still report success.
        assertEquals("Sistema atualizado com sucesso!", sync(home));
        // Each entry gives the table, its key column and the excluidos list that holds the deleted
        // key.
        Object[][] gone = {{Clientes.class, "pkcliente", "clientes"}, {EnderecosCliente.class, "pkenderecocliente", "enderecos"},
                {ContatosCliente.class, "pkcontatocliente", "contatos"}, {Produtos.class, "pkproduto", "produtos"},
                {Tabela.class, "pktabelapreco", "tabelas"}, {Cidades.class, "pkcidade", "cidades"}};
        for (Object[] g : gone) {
            assertEquals(g[2].toString(), 0, count((Class<?>) g[0], g[1] + " = ?", del.getAsJsonArray(g[2].toString()).get(0).getAsLong()));
        }
        assertEquals(clients - 1, Clientes.listAll(Clientes.class).size());
        // Client 1001 is still present, so the deletion removed only the listed key.
        assertEquals(1, count(Clientes.class, "pkcliente = ?", 1001));
    }

    @Test
    public void refusedSyncKeepsTheReferenceTables() {
        Home home = login();
        sync(home);
        Class<?>[] tables = {UnidadesProduto.class, GruposProduto.class, ItensGradeProduto.class, GradesProduto.class,
                Subgrupos.class, TipoPedido.class, CondicaoPagamento.class};
        long[] before = new long[tables.length];
        for (int t = 0; t < tables.length; t++) {
            // A null where clause and null arguments count every row.
            before[t] = SugarRecord.count(tables[t], null, null);
        }
        Usuario user = Usuario.listAll(Usuario.class).get(0); // a user the server no longer knows: it refuses every list
        // Saving after changing the key updates the stored user row, so the next sync runs as user
        // 99.
        user.setPk_usuario(99);
        user.save();
        // The failure message lists the reference stages in order, one per line with a "- "
        // bullet; contains checks only this run of five names.
        assertTrue(sync(home).contains("- Unidades\n- Grupos de Produtos\n- Itens Grade Produto\n- Grades Produto\n- Subgrupos\n"));
        for (int t = 0; t < tables.length; t++) {
            // before > 0 keeps an empty table from making the equality below trivially true.
            assertTrue(tables[t].getSimpleName(), before[t] > 0);
            // A refused list must not clear a table: the counts from the first sync survive.
            assertEquals(tables[t].getSimpleName(), before[t], SugarRecord.count(tables[t], null, null));
        }
    }

    @Test
    public void sendsWhatTheServerTakesAndKeepsWhatItRefuses() throws Exception {
        Home home = login();
        // made on the device before the first import: a new client, a copy of client 1002 (same CPF), three orders
        localClient(1700000000100L, "NOVA LOJA LTDA", "529.982.247-25");
        EnderecosCliente e2 = new EnderecosCliente(); // a second address and contact of the new client
        e2.setFk_cliente(1700000000100L);
        e2.setLogradouro("RUA DOIS");
        e2.setPk_endereco_cliente(1700000000103L);
        e2.save();
        ContatosCliente k2 = new ContatosCliente();
        k2.setFk_cliente(1700000000100L);
        k2.setNome("CONTATO DOIS");
        k2.setPk_contato_cliente(1700000000104L);
        k2.save();
        // This client has the same CPF as a server client, typed as plain digits; the server
        // refuses it, and it stays local.
        localClient(1700000000200L, "COPIA JOAO", "12345678909");
        // One order for the new local client with an item, one for server client 1001 with an
        // item, and one for 1001 with no item.
        localOrder(1700000000300L, 1700000000100L, 101);
        localOrder(1700000000400L, 1001, 101);
        localOrder(1700000000500L, 1001, 0);

        // Two failures are expected: one client send and the order without items. The new client
        // and the other two orders are taken by the server.
        assertEquals("Erro ao atualizar os seguintes itens:\n\n- Enviar do Cliente\n- Enviar Pedido Cód. 1700000000500\n", sync(home));
        assertTrue(Clientes.listAll(Clientes.class).size() > 2); // the import stages ran
        assertEquals("an order failed: inactive products stay", 1, count(Produtos.class, "ativoinativo = ?", "I"));

        long key = 0;
        // Finds the key the server gave the new client by its razao. key stays 0 if the server did
        // not list it, which then fails the next assert.
        for (JsonElement row : served("clientes/list.json?tipo=0&id=1")) {
            key = row.getAsJsonObject().get("razao").getAsString().equals("NOVA LOJA LTDA") ? row.getAsJsonObject().get("pk_cliente").getAsLong() : key;
        }
        Clientes sent = Clientes.find(Clientes.class, "razao = ?", "NOVA LOJA LTDA").get(0);
        // The local row now holds the server's key instead of 1700000000100, and A marks it as
        // accepted.
        assertEquals(key, sent.getPk_cliente());
        assertEquals("A", sent.getAtivo_inativo());
        // Both addresses and both contacts moved to the new key, so fk_cliente was rewritten for
        // every child, including the second pair added above.
        assertEquals(2, count(EnderecosCliente.class, "fkcliente = ?", key));
        assertEquals(2, count(ContatosCliente.class, "fkcliente = ?", key));
        // each address and contact holds the key the server gave that one
        for (String[] t : new String[][] {{"cliente/enderecos.json", "pk_endereco_cliente", "logradouro"}, {"cliente/contatos.json", "pk_contato_cliente", "nome"}}) {
            for (JsonElement row : served(t[0] + "?tipo=0&id=1")) {
                JsonObject o = row.getAsJsonObject();
                if (o.get("fk_cliente").getAsLong() == key) {
                    // t[1].replace drops the underscores to get the local column, e.g.
                    // pk_endereco_cliente becomes pkenderecocliente. Each server row must match
                    // exactly one local row on both key and text.
                    assertEquals(row.toString(), 1, SugarRecord.count(t[1].startsWith("pk_e") ? EnderecosCliente.class : ContatosCliente.class,
                            t[1].replace("_", "") + " = ? and " + t[2] + " = ?", new String[] {o.get(t[1]).getAsString(), o.get(t[2]).getAsString()}));
                }
            }
        }
        Clientes refused = Clientes.find(Clientes.class, "razao = ?", "COPIA JOAO").get(0);
        // The refused copy keeps its device key and the flag N.
        assertEquals(1700000000200L, refused.getPk_cliente());
        assertEquals("N", refused.getAtivo_inativo());

        // Sent orders are deleted locally; only the order without items remains.
        assertEquals(1, Pedidos.listAll(Pedidos.class).size());
        assertEquals(1700000000500L, Pedidos.listAll(Pedidos.class).get(0).getPed_codigo());
        // Orders the server holds for representative 1. The JSON text shows cod_pedido_km with the
        // device code and pK_cliente with the server key, so the client's key was replaced before
        // its order was sent.
        String kept = served("pedidos/list.json?fk_representante=1").toString();
        assertTrue(kept, kept.contains("\"cod_pedido_km\":1700000000300,\"pK_cliente\":" + key + ","));
        assertTrue(kept, kept.contains("\"cod_pedido_km\":1700000000400,\"pK_cliente\":1001,"));
        // The failed order never reached the server.
        assertFalse(kept, kept.contains("1700000000500"));

        // the next sync brings the sent client back from the server: it replaces the local row
        assertEquals("Erro ao atualizar os seguintes itens:\n\n- Enviar do Cliente\n- Enviar Pedido Cód. 1700000000500\n", sync(home));
        // Exactly one row per key remains, both for the sent client and for 1001, after the
        // server's rows are imported again.
        assertEquals(1, count(Clientes.class, "pkcliente = ?", key));
        assertEquals(1, count(Clientes.class, "pkcliente = ?", 1001));
    }
}
