/*
 * Exercises the order flow end to end, along with its list, preview, e-mail and money and date
 * helpers. Each flow test logs in and syncs, opens PedidosTab from the drawer, picks clients and
 * products through the auxiliary picker activities, and fills item screens. It then checks what is
 * saved in the database and what the lists and HTML show. Activities built with
 * Robolectric.buildActivity are not linked to one another. So started() builds each one from the
 * intent its caller fired and records that intent in last. pick() and saveItem() then hand the
 * result back to the caller under that same request.
 */
package com.br.cybevel.mentor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.br.cybevel.mentor.auxiliares.ClienteAuxiliar;
import com.br.cybevel.mentor.auxiliares.ProdutoAuxiliar;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.model.Usuario;
import com.br.cybevel.mentor.swipemenu.SwipeMenuLayout;
import com.br.cybevel.mentor.utils.DateUtils;
import com.br.cybevel.mentor.utils.FloatUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.*;

import stubs.StandInServer;

/** Jobs 11 to 16 (new and edited orders, items and grades, order list, preview and e-mail), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest extends AppTestSupport {

    /**
     * This is the prefix of every item validation message. Each missing field is appended as "-
     * name" followed by a blank line.
     */
    private static final String ITEM_MSG = "Atenção! O Item não foi salvo! \n\n Faltam os seguintes campos: \n\n";
    private static final int YES = Dialog.BUTTON_POSITIVE;
    private static final int NO = Dialog.BUTTON_NEGATIVE;
    /**
     * Holds the intent of the most recently started activity. started() overwrites it, so helpers
     * that open a picker from the item screen save it first and restore it afterwards. Otherwise
     * the item's result would be matched to the picker's request.
     */
    private Intent last;

    @Test
    public void newOrderIsSavedWithItemsGradesAndTotal() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        clickMenu(tab);
        // Saving an empty order lists all four missing fields, in this order.
        assertEquals("Atenção! O Pedido não foi salvo. \n\n Verifique os seguintes campos: \n\n- Cliente\n"
                + "- Cond.Pagamento\n- Tipo Pedido\n- Itens do Pedido\n", dialogText());
        pickClient(tab, "LOJA AURORA");
        // Picking the client fills the payment condition, the order type and the delivery address
        // from its data.
        assertEquals("30 DIAS|VENDA NORMAL|AVENIDA PAULISTA", selected(tab, R.id.spnCondPagamento) + "|"
                + selected(tab, R.id.spnTipoPedido) + "|" + selected(tab, R.id.spnEntrega));
        ((Spinner) tab.findViewById(R.id.spnTipoPedido)).setSelection(2);
        ((Spinner) tab.findViewById(R.id.spnTpFrete)).setSelection(2);
        ((EditText) tab.findViewById(R.id.txtObs)).setText("ENTREGAR • CEDO");
        // Quantities 2 and 10 go into the first two sizes of the shirt, with a 10% discount. The
        // cap below has no grade and takes 10 units in its single row.
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "10", 2, 10), tab);
        saveItem(addItem(tab, "BONE ABA CURVA", "", 10), tab);
        clickMenu(tab);
        assertEquals("Salvo com sucesso!", dialogText());

        Pedidos ped = Pedidos.listAll(Pedidos.class).get(0);
        // The notes lose the bullet character and keep both spaces around it. Spinner index 2 for
        // the freight type is stored as "F".
        assertEquals("1001 11 2 2 F ENTREGAR  CEDO", ped.getpK_cliente() + " " + ped.getTab_codigo() + " "
                + ped.getPk_condicao_pagamento() + " " + ped.getPk_tipopedido() + " " + ped.getTipofrete() + " " + ped.getPed_observacoes());
        // The shirts come to 12 × 39.90 less 10% = 430.92, and the caps to 10 × 29.90 = 299.00,
        // giving 729.92 in all. The list row below shows the same total.
        assertEquals(39.9 * 12 * 0.9 + 29.9 * 10, ped.getValor(), 0.001);
        assertEquals(2, items(ped.getPed_codigo()));
        // Each grade row prints as num_codigo:quantity. The shirt's sizes 1 to 4 get 2, 10, 0 and
        // 0, and the cap without a grade gets one row with code 0.
        assertEquals("1:2 2:10 3:0 4:0 0:10 ", grades(PedidosItensGrade.find(PedidosItensGrade.class, "pedcodigo = ?",
                String.valueOf(ped.getPed_codigo()))));
        openMenu(home, 0);
        // The Home list row shows the total R$ 729,92 and 22,00, which matches the 12 + 10 units.
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).matches(ped.getPed_codigo() + "\\|.*\\|R\\$ 729,92\\|22,00\\|"));
        openMenu(home, 5);
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).startsWith(ped.getPed_codigo() + "|"));
    }

    @Test
    public void itemScreenOffersTableProductsAndTakesGradeQuantities() {
        PedidosTab tab = newOrder(ready());
        tab.findViewById(R.id.btnAddItens).performClick();
        PedidosItens item = started(PedidosItens.class);
        Intent request = last;
        item.findViewById(R.id.txtProduto).performClick();
        ProdutoAuxiliar picker = started(ProdutoAuxiliar.class);
        String rows = texts(picker.findViewById(R.id.lstProdutos));
        // Picker rows show code, name, unit, price and grade name. The cap has no grade column.
        assertTrue(rows.contains("CAM001|CAMISETA BASICA ALGODAO|UNIDADE|39.9|GRADE ADULTO P-GG|"));
        assertTrue(rows.contains("BON001|BONE ABA CURVA|UNIDADE|29.9|"));
        pick(picker, R.id.lstProdutos, "CALCA JEANS TRADICIONAL", item);
        // Each size row shows the size, its quantity starting at 0, and the three step buttons.
        assertEquals("38|0|+1|+10|+100|40|0|+1|+10|+100|42|0|+1|+10|+100|44|0|+1|+10|+100|", texts(item.findViewById(R.id.scrollItens)));
        step(item, 1, "+10");
        step(item, 2, "+1");
        // The +10 on size 40 and the +1 on size 42 add up to 11.
        assertEquals("11", text(item, R.id.txtQTD));
        ((EditText) item.findViewById(R.id.txtPrVenda)).setText("100,00");
        // A price below the table minimum raises this toast, and the saved price asserted below is
        // still 119.9.
        assertEquals("Valor deve ser maior que R$ 119,90", ShadowToast.getTextOfLatestToast());
        ((EditText) item.findViewById(R.id.txtDESC)).setText("2,5");
        // Restores the item screen's own request, which the product picker had replaced in last.
        last = request;
        saveItem(item, tab);
        var saved = tab.getAaData().get(0);
        assertEquals("119.9 2.5 11", saved.getPedi_precovenda() + " " + saved.getPedi_porcdesconto() + " " + saved.getPedi_quantidade());
        // A product without a grade shows a single QTD row with the step buttons.
        assertEquals("QTD|3|+1|+10|+100|", texts(addItem(tab, "BONE ABA CURVA", "", 3).findViewById(R.id.scrollItens)));
    }

    @Test
    public void rowMenuOpensOnTapAndSwipeAndEditsOrDeletes() {
        PedidosTab tab = newOrder(ready());
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "5", 1, 2), tab);
        saveItem(addItem(tab, "BONE ABA CURVA", "", 4), tab);
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        ListView list = tab.findViewById(R.id.lstItens);
        SwipeMenuLayout first = (SwipeMenuLayout) list.getChildAt(0);
        SwipeMenuLayout second = (SwipeMenuLayout) list.getChildAt(1);
        // Swiping the second row opens its menu only. Tapping the first row then opens the first
        // row's menu.
        swipeLeft(tab, second);
        assertTrue(second.isOpen() && !first.isOpen());
        list.performItemClick(first, 0, 0);
        assertTrue(first.isOpen());

        // Index 0 of the row menu opens the edit screen filled with the saved sizes and the 5%
        // discount.
        menuItem(list, 0, 0).performClick();
        idle();
        PedidosItens item = started(PedidosItens.class);
        assertEquals("CAMISETA BASICA ALGODAO 5.0", text(item, R.id.txtProduto) + " " + text(item, R.id.txtDESC));
        assertEquals("P|1|+1|+10|+100|M|2|+1|+10|+100|G|0|+1|+10|+100|GG|0|+1|+10|+100|", texts(item.findViewById(R.id.scrollItens)));
        // A +1 on the last size makes 1 + 2 + 1 = 4 units. The list still holds two items, and the
        // edited one is now at index 1.
        step(item, 3, "+1");
        saveItem(item, tab);
        assertEquals(2, tab.getAaData().size());
        assertEquals(4, tab.getAaData().get(1).getPedi_quantidade());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Deleting through row 0's menu leaves only the shirt, product 101, and the count label
        // updates.
        menuItem(list, 0, 1).performClick();
        idle();
        assertEquals(1, tab.getAaData().size());
        assertEquals(101, tab.getAaData().get(0).getPk_produto());
        assertEquals("1 Itens", text(tab, R.id.txtQtd));
    }

    @Test
    public void changingTheTableAsksAndRepricesTheItems() {
        PedidosTab tab = newOrder(ready());
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "", 1), tab);
        saveItem(addItem(tab, "CALCA JEANS TRADICIONAL", "", 1), tab);
        ((Spinner) tab.findViewById(R.id.spnTabela)).setSelection(1);
        idle();
        assertEquals("Deseja aplicar a tabela principal do pedido para todos os itens?", dialogText());
        button(YES);
        String rows = texts(tab.findViewById(R.id.lstItens));
        assertTrue(rows, rows.contains("CAMISETA BASICA ALGODAO|UNIDADE|R$ 32,50|") && rows.contains("JEANS TRADICIONAL|UNIDADE|R$ 99,00|"));
        assertEquals(12, tab.getAaData().get(0).getTab_codigo());
    }

    @Test
    public void orderListEditsAndDeletesLocalOrdersAndFiltersServerOrders() {
        Home home = ready();
        long a = saveOrder(home, "LOJA AURORA", "CAMISETA BASICA ALGODAO");
        long b = saveOrder(home, "JOÃO PEREIRA", "CALCA JEANS TRADICIONAL");
        openMenu(home, 5);
        ListView list = home.findViewById(R.id.lstPedidos);
        // Row 1 is tapped before row 0, so Alterar must act on the last tapped row.
        tapRow(list, 1);
        tapRow(list, 0);
        home.findViewById(R.id.btnAlterar).performClick();
        PedidosTab tab = started(PedidosTab.class);
        assertEquals("LOJA AURORA|30 DIAS|TABELA VAREJO SP", text(tab, R.id.txtCliente) + "|"
                + selected(tab, R.id.spnCondPagamento) + "|" + selected(tab, R.id.spnTabela));
        assertEquals(Pedidos.listAll(Pedidos.class).get(0).getPed_dtdespacho(), text(tab, R.id.txtDtDespacho));
        // The row shows R$ 119,70 (3 × 39.90) with the sizes P, M, G and GG holding 1, 2, 0 and 0.
        assertTrue(texts(tab.findViewById(R.id.lstItens)).contains("|R$ 119,70|P|M|G|GG|1|2|0|0|"));
        saveItem(addItem(tab, "BONE ABA CURVA", "", 2), tab);
        clickMenu(tab);
        assertEquals("Salvo com sucesso!", dialogText());
        // Saving the edited order updates it instead of adding a third one.
        assertEquals(2, Pedidos.listAll(Pedidos.class).size());
        assertEquals(2, items(a));

        openMenu(home, 5);
        list = home.findViewById(R.id.lstPedidos);
        assertTrue(texts(list).startsWith(a + "|"));
        tapRow(list, 1);
        home.findViewById(R.id.btnDeletar).performClick();
        assertEquals("Deseja realmente deletar o pedido?", dialogText());
        button(YES);
        assertEquals(a, Pedidos.listAll(Pedidos.class).get(0).getPed_codigo());
        assertEquals(1, Pedidos.listAll(Pedidos.class).size());
        // Deleting the order also removes its item rows and grade rows.
        assertEquals(0, items(b) + PedidosItensGrade.find(PedidosItensGrade.class, "pedcodigo = ?", String.valueOf(b)).size());

        // Server mode with no client and no start date returns orders 9001 and 9003. Filtering by
        // the second client from 30 days back returns 9002.
        serverOrders(home, "", null);
        assertEquals("9001 9003 ", codes(list));
        serverOrders(home, "joão", -30);
        assertEquals("9002 ", codes(list));
        tapRow(list, 0);
        home.findViewById(R.id.btnAlterar).performClick();
        // Server orders cannot be edited or deleted from the device. Both buttons answer with this
        // toast.
        assertEquals("Somente pedidos no aparelho!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.btnDeletar).performClick();
        assertEquals("Somente pedidos no aparelho!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheOrderAndMailsServerOrders() {
        Home home = ready();
        long code = saveOrder(home, "LOJA AURORA", "CAMISETA BASICA ALGODAO");
        openMenu(home, 5);
        home.findViewById(R.id.btnEmail).performClick();
        visPed local = started(visPed.class);
        // The local preview HTML must contain the company, the order number, the client, the
        // product, each size header, the quantity and the total.
        for (String part : new String[] {"DISTRIBUIDORA EXEMPLO DE MODAS LTDA", "N* " + code, "MODAS AURORA LTDA",
                "CAMISETA BASICA ALGODAO", ">P</div>", ">M</div>", ">2</div>", "R$ 119,70"}) {
            assertTrue(part, html(local).contains(part));
        }
        local.findViewById(R.id.btnSendEmail).performClick();
        // A local order cannot be mailed until it has been sent to the server.
        assertEquals("Somente pedidos atualizados!", ShadowToast.getTextOfLatestToast());

        serverOrders(home, "aurora", null);
        home.findViewById(R.id.btnEmail).performClick();
        visPed server = started(visPed.class);
        // The server order's page loads asynchronously, so the test waits for the WebView data.
        waitFor("the server's page", () -> html(server) != null);
        assertTrue(html(server).contains("PEDIDO N&ordm; 9001") && html(server).contains("MODAS AURORA LTDA"));
        server.findViewById(R.id.btnSendEmail).performClick();
        idle();
        // The send button asks for confirmation first. The toast appears only after the server
        // replies.
        button(YES);
        waitFor("the mail toast", () -> "Email enviado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = StandInServer.sentEmails().get(0);
        // The request recorded by StandInServer carries the order code and the client's e-mail.
        assertEquals("9001 nfe@aurora.example", sent.get("ped_codigo") + " " + sent.get("email"));
    }

    @Test
    public void itemMessagesAndThePickerFollowTheTable() {
        PedidosTab tab = newOrder(ready());
        tab.findViewById(R.id.btnAddItens).performClick();
        PedidosItens item = started(PedidosItens.class);
        clickMenu(item);
        assertEquals(ITEM_MSG + "- Produto\n\n", dialogText());
        item.findViewById(R.id.txtProduto).performClick();
        pick(started(ProdutoAuxiliar.class), R.id.lstProdutos, "CALCA JEANS TRADICIONAL", item);
        clickMenu(item);
        assertEquals(ITEM_MSG + "- Quantidade\n\n", dialogText());
        // Clears the size quantity fields, which are looked up by the ids 0 to 3. This turns the
        // message into two lines.
        for (int id = 0; id < 4; id++) {
            ((EditText) item.findViewById(id)).setText("");
        }
        clickMenu(item);
        assertEquals(ITEM_MSG + "- Adicione uma Quantidade\n\n- Quantidade\n\n", dialogText());
        assertFalse(item.isFinishing());

        // Removes product 106's price from table 12. After switching to that table, the picker
        // must leave that product out.
        ItensTabelaPreco.deleteAll(ItensTabelaPreco.class, "fkproduto = ? and fktabelapreco = ?", "106", "12");
        ((Spinner) tab.findViewById(R.id.spnTabela)).setSelection(1);
        idle();
        PedidosItens zero = addItem(tab, "BONE ABA CURVA", "", 1);
        clickMenu(zero);
        // The cap has no price in the new table, so saving it fails with the zero-price line.
        assertEquals(ITEM_MSG + "- Preço Zerado.\n\n", dialogText());
        zero.findViewById(R.id.txtProduto).performClick();
        String rows = texts(started(ProdutoAuxiliar.class).findViewById(R.id.lstProdutos));
        assertTrue(rows.contains("CAMISETA BASICA ALGODAO|UNIDADE|32.5|") && !rows.contains("MEIA ESPORTIVA"));
        PedidosItens plain = addItem(tab, "BONE ABA CURVA", "");
        ((EditText) plain.findViewById(0)).setText("0");
        clickMenu(plain);
        assertEquals(ITEM_MSG + "- Quantidade\n\n- Preço Zerado.\n\n", dialogText());
    }

    @Test
    public void priceRuleGradeQuantitiesAndEditOrReplace() {
        PedidosTab tab = newOrder(ready());
        PedidosItens item = addItem(tab, "CAMISETA BASICA ALGODAO", "", 2, 0, 3);
        EditText price = item.findViewById(R.id.txtPrVenda);
        price.setText("45,00");
        // Typing 20,00 after 45,00 leaves the saved price at 45.0, as the assertion below shows.
        price.setText("20,00");
        ((EditText) item.findViewById(1)).setText("");
        ((EditText) item.findViewById(3)).setText("4");
        // The total is recomputed when focus leaves a size field. It comes to 2 + 0 + 3 + 4 = 9,
        // with the cleared field counted as zero.
        item.findViewById(3).requestFocus();
        item.findViewById(0).requestFocus();
        assertEquals("9", text(item, R.id.txtQTD));
        saveItem(item, tab);
        var saved = tab.getAaData().get(0);
        // Sizes with no quantity get no grade row, so only sizes 1, 3 and 4 are saved.
        assertEquals("45.0 9 1:2 3:3 4:4 ", saved.getPedi_precovenda() + " " + saved.getPedi_quantidade() + " " + grades(saved.getLstPIG()));

        ListView list = tab.findViewById(R.id.lstItens);
        list.performItemClick(list.getChildAt(0), 0, 0);
        menuItem(list, 0, 0).performClick();
        idle();
        PedidosItens edit = started(PedidosItens.class);
        assertEquals("45,00", text(edit, R.id.txtPrVenda).trim());
        String rows = "P|2|+1|+10|+100|M|0|+1|+10|+100|G|3|+1|+10|+100|GG|4|+1|+10|+100|";
        assertEquals(rows, texts(edit.findViewById(R.id.scrollItens)));
        step(edit, 1, "+1");
        assertEquals("10", text(edit, R.id.txtQTD));

        PedidosItens again = addItem(tab, "CAMISETA BASICA ALGODAO", "");
        // Picking a product already in the order asks this. Yes loads the existing item with its
        // price and sizes.
        assertEquals("Deseja editar ou substituir?", dialogText());
        button(YES);
        assertEquals("45,00", text(again, R.id.txtPrVenda).trim());
        assertEquals(rows, texts(again.findViewById(R.id.scrollItens)));
        again = addItem(tab, "CAMISETA BASICA ALGODAO", "");
        button(NO);
        // No starts the item afresh at the table price 39,90. Saving it replaces the old item
        // instead of adding a second one.
        assertEquals("39,90", text(again, R.id.txtPrVenda).trim());
        step(again, 0, "+1");
        saveItem(again, tab);
        assertEquals(1, tab.getAaData().size());
        assertEquals(1, tab.getAaData().get(0).getPedi_quantidade());
    }

    @Test
    public void eachSavedItemKeepsItsOwnCodeAndGradeRow() {
        PedidosTab tab = newOrder(ready());
        pickClient(tab, "LOJA AURORA");
        saveItem(addItem(tab, "BONE ABA CURVA", "", 2), tab);
        saveItem(addItem(tab, "BOLSA TIRACOLO COURO", "", 3), tab);
        saveItem(addItem(tab, "MEIA ESPORTIVA 3 PARES", "", 4), tab);
        clickMenu(tab);
        button(YES);
        String rows = "";
        for (var item : com.br.cybevel.mentor.model.PedidosItens.listAll(com.br.cybevel.mentor.model.PedidosItens.class)) {
            // Grade rows are looked up by each item's own code, giving one row per item and no
            // shared or missing rows.
            rows += grades(PedidosItensGrade.find(PedidosItensGrade.class, "pedicodigo = ?", String.valueOf(item.getPedi_codigo())));
        }
        assertEquals("0:2 0:3 0:4 ", rows);
    }

    @Test
    public void aReplacedOrderListForgetsTheTappedRow() {
        Home home = ready();
        long code = saveOrder(home, "LOJA AURORA", "CAMISETA BASICA ALGODAO");
        openMenu(home, 5);
        serverOrders(home, "", null);
        // A server row is tapped, then the list is switched back to local orders. E-mail must then
        // open the local order, not the old position.
        tapRow(home.findViewById(R.id.lstPedidos), 1);
        ((RadioButton) home.findViewById(R.id.itemRadioA)).setChecked(true);
        home.findViewById(R.id.btnFiltrar).performClick();
        idle();
        home.findViewById(R.id.btnEmail).performClick();
        assertEquals(String.valueOf(code), nextStarted().getStringExtra("ped_codigo"));
    }

    @Test
    public void totalsWithDiscountAgreeAndTheTableQuestionCanBeRefused() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        pickClient(tab, "MAGAZINE BH");
        // Three pairs of jeans at 119.90 less 10% give 323.73. Seven packs of socks at 19.90 less
        // 2.5% give 135.8175, and the order total is 459.5475.
        saveItem(addItem(tab, "CALCA JEANS TRADICIONAL", "10", 0, 2, 1), tab);
        saveItem(addItem(tab, "MEIA ESPORTIVA 3 PARES", "2,5", 7), tab);
        ((Spinner) tab.findViewById(R.id.spnTabela)).setSelection(1);
        idle();
        // Refusing keeps each item's price but still sets the order's table to 12.
        button(NO);
        String rows = texts(tab.findViewById(R.id.lstItens));
        assertTrue(rows, rows.contains("R$ 119,90|3|R$ 323,73|") && rows.contains("R$ 19,90|7|R$ 135,82|"));
        clickMenu(tab);
        button(YES);
        Pedidos ped = Pedidos.listAll(Pedidos.class).get(0);
        assertEquals(12L, (long) ped.getTab_codigo());
        assertEquals(459.5475, ped.getValor(), 0.0001);
        openMenu(home, 5);
        // The list shows the total rounded to R$ 459,55 and 10,00 for the 3 + 7 units.
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).contains("|R$ 459,55|10,00|"));
        home.findViewById(R.id.btnEmail).performClick();
        String html = html(started(visPed.class));
        assertTrue(html.contains(">R$ 323,73<") && html.contains(">R$ 135,82<") && html.contains(">R$ 459,55<"));
        assertTrue(html.contains(">10</div><div class='coluna bold top '"));
    }

    @Test
    public void floatUtilsReadAndWriteBrazilianMoney() {
        // 0.125 rounds up to R$ 0,13, and -0.001 rounds to R$ 0,00 with no minus sign.
        assertEquals("R$ 1.234,50 R$ 0,13 -R$ 3,00 R$ 0,00", FloatUtils.formataMoeda(1234.5) + " " + FloatUtils.formataMoeda(0.125)
                + " " + FloatUtils.formataMoeda(-3) + " " + FloatUtils.formataMoeda(-0.001));
        // Strings are read in either decimal style, and text that is not a number formats as zero.
        assertEquals("R$ 1.234,50 R$ 1.234,50 R$ 0,00", FloatUtils.formataMoeda("1234.5") + " "
                + FloatUtils.formataMoeda("1.234,50") + " " + FloatUtils.formataMoeda("abc"));
        assertEquals("-1.000.000,00", FloatUtils.formatDecimal(-1e6));
        // The currency sign, spaces and thousands dots are stripped. A lone dot is read as the
        // decimal point, so "12.5" is 12.5.
        assertEquals(1234.5 + 12.5 + 12.5, FloatUtils.unFormatDecimal("R$ 1.234,50") + FloatUtils.unFormatDecimal(" 12,5")
                + FloatUtils.unFormatDecimal("12.5"), 0);
        // Null and empty input both give 0.
        assertEquals(0, FloatUtils.unFormatDecimal(null) + FloatUtils.unFormatDecimal(""), 0);
    }

    @Test
    public void dateUtilsConvertScreenAndStoredDates() throws Exception {
        Date day = day(1990, Calendar.MARCH, 5, 0);
        assertEquals("05/03/1990", DateUtils.formatDate(day));
        assertEquals(day, DateUtils.formatDate("5/3/1990"));
        assertEquals(day, DateUtils.formatDate("1990-03-05 10:20:30"));
        assertNull(DateUtils.formatDate("ontem"));
        assertNull(DateUtils.formatDate((String) null));
        assertEquals("1990-03-05", DateUtils.formatDateDb("5/3/1990"));
        assertEquals("05/03/1990", DateUtils.formatDateStr("1990-03-05"));
        assertEquals("sem data", DateUtils.formatDateStr("sem data"));
        // Whole days are counted regardless of the hour. 1 March 23:00 to 5 March 00:00 gives 4,
        // the reverse order gives -4, and a null date gives 0.
        assertEquals(4, DateUtils.diferencaEntreDatas(day(1990, Calendar.MARCH, 1, 23), day));
        assertEquals(-4, DateUtils.diferencaEntreDatas(day, day(1990, Calendar.MARCH, 1, 23)));
        assertEquals(0, DateUtils.diferencaEntreDatas(day, day) + DateUtils.diferencaEntreDatas(null, day));
        TimeZone zone = TimeZone.getDefault();
        try {
            // The default zone is switched so the day count must not depend on that zone's clock
            // changes. 1 to 10 November still gives 9. The finally block restores the zone for the
            // other tests.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
            assertEquals(9, DateUtils.diferencaEntreDatas(day(2018, Calendar.NOVEMBER, 1, 0), day(2018, Calendar.NOVEMBER, 10, 0)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // formatDateDb expects day/month/year, so an ISO date throws ParseException.
        assertThrows(ParseException.class, () -> DateUtils.formatDateDb("1990-03-05"));
    }

    // helpers

    private Home ready() {
        // Every order test starts from a Home that has logged in and synced.
        Home home = login();
        sync(home);
        return home;
    }

    private PedidosTab newOrder(Home home) {
        // Drawer entry 4 starts PedidosTab as an activity.
        openMenu(home, 4);
        return started(PedidosTab.class);
    }

    private long saveOrder(Home home, String client, String product) {
        PedidosTab tab = newOrder(home);
        pickClient(tab, client);
        saveItem(addItem(tab, product, "", 1, 2), tab);
        clickMenu(tab);
        button(YES);
        List<Pedidos> all = Pedidos.listAll(Pedidos.class);
        // listAll returns the new order last, so its code is what this returns.
        return all.get(all.size() - 1).getPed_codigo();
    }

    private <T extends Activity> T started(Class<T> type) {
        // Records the intent in last, checks its target, and builds the activity from it so its
        // extras reach onCreate.
        last = nextStarted();
        assertEquals(type.getName(), last.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, last).setup().get();
        idle();
        return activity;
    }

    /** Taps the row in a picker and hands its result back to the screen that started it. */
    private void pick(Activity picker, int listId, String text, Activity caller) {
        // last still holds the picker's intent from started(). receiveResult needs that intent to
        // match the caller's pending request.
        Intent request = last;
        ListView list = picker.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The text has to end a cell, so a shorter name does not match a longer one that
            // starts with it.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text + "|")) {
                tapRow(list, i);
                shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private void pickClient(PedidosTab tab, String name) {
        tab.findViewById(R.id.txtCliente).performClick();
        pick(started(ClienteAuxiliar.class), R.id.lstClientes, name, tab);
    }

    /** Opens the item screen, picks the product and enters each quantity in its row with the step buttons. */
    private PedidosItens addItem(PedidosTab tab, String product, String discount, int... quantities) {
        tab.findViewById(R.id.btnAddItens).performClick();
        PedidosItens item = started(PedidosItens.class);
        // Saved before the product picker replaces last, and restored below so saveItem answers
        // the item screen's request.
        Intent request = last;
        item.findViewById(R.id.txtProduto).performClick();
        pick(started(ProdutoAuxiliar.class), R.id.lstProdutos, product, item);
        for (int row = 0; row < quantities.length; row++) {
            // Steps by +10 while at least 10 units remain, otherwise by +1. For 12 units this
            // means +10, +1, +1.
            for (int i = 0; i < quantities[row]; i += quantities[row] - i >= 10 ? 10 : 1) {
                step(item, row, quantities[row] - i >= 10 ? "+10" : "+1");
            }
        }
        ((EditText) item.findViewById(R.id.txtDESC)).setText(discount);
        last = request;
        return item;
    }

    /** Saves the item screen; when it closes, its result goes back to the order. */
    private void saveItem(PedidosItens item, PedidosTab tab) {
        Intent request = last;
        clickMenu(item);
        // A failed validation leaves the item screen open with a dialog, so a result is handed
        // back only when it closed.
        if (item.isFinishing()) {
            shadowOf(tab).receiveResult(request, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
            idle();
        }
    }

    private static void step(PedidosItens item, int row, String button) {
        ViewGroup line = (ViewGroup) ((LinearLayout) item.findViewById(R.id.scrollItens)).getChildAt(row);
        int i = 0;
        // Finds the first child in the row whose text is the button label. The size label and the
        // quantity come before the buttons.
        while (!button.equals(((TextView) line.getChildAt(i)).getText().toString())) {
            i++;
        }
        line.getChildAt(i).performClick();
    }

    private static void clickMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_salvar);
        idle();
    }

    /** The server list, for the client typed and from fromDays before today (picked in the date dialog) when given. */
    private void serverOrders(Home home, String client, Integer fromDays) {
        ((RadioButton) home.findViewById(R.id.itemRadioB)).setChecked(true);
        if (fromDays != null) {
            home.findViewById(R.id.txtDtInicial).performClick();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, fromDays);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            button(YES);
        }
        ((EditText) home.findViewById(R.id.txtCliente)).setText(client);
        idle();
        ListView list = home.findViewById(R.id.lstPedidos);
        // Filtrar replaces the adapter when the server reply arrives, so the wait compares it with
        // the old one.
        Object adapter = list.getAdapter();
        home.findViewById(R.id.btnFiltrar).performClick();
        waitFor("the server's orders", () -> list.getAdapter() != adapter);
    }

    private static String codes(ListView list) {
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s += ((Pedidos) list.getAdapter().getItem(i)).getPed_codigo() + " ";
        }
        return s;
    }

    private static int items(long pedCodigo) {
        // Counts the item rows stored under this order code.
        return Pedidos.find(com.br.cybevel.mentor.model.PedidosItens.class, "pedcodigo = ?", String.valueOf(pedCodigo)).size();
    }

    private static String grades(List<PedidosItensGrade> rows) {
        String s = "";
        for (PedidosItensGrade g : rows) {
            s += g.getNum_codigo() + ":" + g.getPedig_quantidade() + " ";
        }
        return s;
    }

    private static String html(visPed preview) {
        // The preview loads its HTML through loadDataWithBaseURL. This is null until a page has
        // been loaded.
        var load = shadowOf((WebView) preview.findViewById(R.id.txtConteudo)).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    /** A finger moving left over the row, as the window delivers it. */
    private static void swipeLeft(Activity activity, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Starts 80% across the row at mid-height.
        float x = at[0] + row.getWidth() * 0.8f;
        float y = at[1] + row.getHeight() / 2f;
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 4}, {MotionEvent.ACTION_MOVE, 12},
                {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 90}, {MotionEvent.ACTION_UP, 90}};
        for (int[] e : moves) {
            // The offset in e[1] serves both as the event time and as the leftward shift, ending
            // 90 pixels from the start.
            MotionEvent ev = MotionEvent.obtain(0, e[1], e[0], x - e[1], y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle();
    }

    /** The row's swipe menu item at index (0 Editar, 1 delete). */
    private static View menuItem(ListView list, int row, int index) {
        // The row's menu is the second child of its SwipeMenuLayout.
        return ((ViewGroup) ((SwipeMenuLayout) list.getChildAt(row)).getChildAt(1)).getChildAt(index);
    }

    private static Date day(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Clearing the calendar zeroes minutes, seconds and milliseconds, so the dates compare
        // exactly.
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTime();
    }

    private static String selected(Activity activity, int spinnerId) {
        return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a view shows, each followed by "|"; a list's rows as its adapter makes them. */
    private static String texts(View v) {
        // Walks the tree depth first. A ListView's rows come from its adapter, so rows that are
        // not attached are included too.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                s += texts(list.getAdapter().getView(i, null, list));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }

    private static void tapRow(ListView list, int pos) {
        // The row view comes from the adapter, so rows without an attached child can also be
        // tapped.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    @Test
    public void aRecreatedOrderScreenValidatesAndSavesThePagesItShows() {
        Home home = ready();
        openMenu(home, 4);
        ActivityController<PedidosTab> screen = Robolectric.buildActivity(PedidosTab.class, nextStarted()).setup();
        // The screen is recreated before use, so validation and saving must still work on the
        // pages rebuilt after recreation.
        screen.recreate();
        idle();
        PedidosTab tab = screen.get();
        clickMenu(tab);
        assertTrue(dialogText().endsWith("- Cliente\n- Cond.Pagamento\n- Tipo Pedido\n- Itens do Pedido\n"));
        pickClient(tab, "LOJA AURORA");
        saveItem(addItem(tab, "BONE ABA CURVA", "", 2), tab);
        clickMenu(tab);
        assertEquals("Salvo com sucesso!", dialogText());
        assertEquals(1001L, (long) Pedidos.listAll(Pedidos.class).get(0).getpK_cliente());
    }

    @Test
    public void anEditedItemSwitchedToAnotherProductStartsWithEmptySizes() {
        PedidosTab tab = newOrder(ready());
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "", 1, 2), tab);
        ListView list = tab.findViewById(R.id.lstItens);
        list.performItemClick(list.getChildAt(0), 0, 0);
        menuItem(list, 0, 0).performClick();
        idle();
        PedidosItens edit = started(PedidosItens.class);
        edit.findViewById(R.id.txtProduto).performClick();
        pick(started(ProdutoAuxiliar.class), R.id.lstProdutos, "CALCA JEANS TRADICIONAL", edit);
        // Switching the edited item to another product resets every size of the new grade to zero.
        assertEquals("38|0|+1|+10|+100|40|0|+1|+10|+100|42|0|+1|+10|+100|44|0|+1|+10|+100|", texts(edit.findViewById(R.id.scrollItens)));
    }

    @Test
    public void aClientWithoutAddressesTakesNoneOfThePreviousClients() {
        Home home = ready();
        // Client 1002 loses its addresses. Picking it after client 1001 must leave all three
        // address codes at 0 instead of keeping 1001's.
        EnderecosCliente.deleteAll(EnderecosCliente.class, "fkcliente = ?", "1002");
        PedidosTab tab = newOrder(home);
        pickClient(tab, "LOJA AURORA");
        pickClient(tab, "JOÃO PEREIRA");
        saveItem(addItem(tab, "BONE ABA CURVA", "", 1), tab);
        clickMenu(tab);
        button(YES);
        Pedidos ped = Pedidos.listAll(Pedidos.class).get(0);
        assertEquals("1002 0 0 0", ped.getpK_cliente() + " " + ped.getPk_endereco_entrega() + " "
                + ped.getPk_endereco_cobranca() + " " + ped.getPk_endereco_faturamento());
    }

    @Test
    public void aDismissedEditOrReplaceQuestionKeepsTheProductShown() {
        PedidosTab tab = newOrder(ready());
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "", 1), tab);
        PedidosItens item = addItem(tab, "BONE ABA CURVA", "", 2);
        Intent request = last;
        item.findViewById(R.id.txtProduto).performClick();
        pick(started(ProdutoAuxiliar.class), R.id.lstProdutos, "CAMISETA BASICA ALGODAO", item);
        assertEquals("Deseja editar ou substituir?", dialogText());
        // Cancelling instead of answering keeps the cap that was shown, so the saved items stay
        // the shirt and the cap at their own prices.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        last = request;
        saveItem(item, tab);
        String items = "";
        for (var saved : tab.getAaData()) {
            items += saved.getPk_produto() + ":" + saved.getPedi_precovenda() + " ";
        }
        assertEquals("101:39.9 104:29.9 ", items);
    }

    @Test
    public void serverOrderListFailuresSaySoAndLeavingDuringAFetchIsSafe() {
        Home home = ready();
        openMenu(home, 5);
        // With the server stopped, the listing fails with this toast and leaves the progress
        // dialog closed.
        StandInServer.stop();
        try {
            serverOrders(home, "", null);
        } finally {
            StandInServer.start();
        }
        assertEquals("Erro ao listar pedidos!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Starts a fetch and leaves the screen at once. The 3 second wait lets the reply arrive
        // after the list is gone, and nothing may throw.
        home.findViewById(R.id.btnFiltrar).performClick();
        openMenu(home, 0);
        long end = System.currentTimeMillis() + 3000;
        waitFor("the fetch's reply", () -> System.currentTimeMillis() > end);

        // a rep the server does not know gets success false
        Usuario user = Usuario.listAll(Usuario.class).get(0);
        // Rep 999 is unknown to the server, so the reply reports failure. The same toast appears,
        // and the list is left empty.
        user.setPk_usuario(999);
        user.save();
        openMenu(home, 5);
        ShadowToast.reset();
        serverOrders(home, "", null);
        assertEquals("Erro ao listar pedidos!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) home.findViewById(R.id.lstPedidos)).getAdapter().getCount());
    }

    @Test
    public void previewShowsAnOrderWithoutNotesAndMailFailuresEndTheWait() throws Exception {
        Home home = ready();
        long code = saveOrder(home, "LOJA AURORA", "CAMISETA BASICA ALGODAO");
        Pedidos ped = Pedidos.listAll(Pedidos.class).get(0);
        // An order with null notes must still render its preview.
        ped.setPed_observacoes(null);
        ped.save();
        openMenu(home, 5);
        home.findViewById(R.id.btnEmail).performClick();
        assertTrue(html(started(visPed.class)).contains("N* " + code));

        serverOrders(home, "aurora", null);
        home.findViewById(R.id.btnEmail).performClick();
        visPed server = started(visPed.class);
        waitFor("the server's page", () -> html(server) != null);
        // The mail fails twice. The first time no server is running. The second time a loopback
        // server on port 8080 answers every path with 200 and no body.
        StandInServer.stop();
        HttpServer empty = null;
        try {
            mailFails(server);
            empty = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 8080), 0);
            empty.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
            empty.start();
            mailFails(server);
        } finally {
            if (empty != null) {
                empty.stop(0);
            }
            StandInServer.start();
        }
    }

    /** Sends the server order's e-mail and waits for the error it ends in, with the wait dialog closed. */
    private static void mailFails(visPed server) {
        ShadowToast.reset();
        server.findViewById(R.id.btnSendEmail).performClick();
        idle();
        button(YES);
        waitFor("the mail error", () -> "Erro ao enviar Email!".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the wait dialog must be closed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
