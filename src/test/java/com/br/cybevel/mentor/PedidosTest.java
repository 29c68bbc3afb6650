package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.br.cybevel.mentor.auxiliares.ClienteAuxiliar;
import com.br.cybevel.mentor.auxiliares.ProdutoAuxiliar;
import com.br.cybevel.mentor.model.ItensTabelaPreco;
import com.br.cybevel.mentor.model.Pedidos;
import com.br.cybevel.mentor.model.PedidosItensGrade;
import com.br.cybevel.mentor.swipemenu.SwipeMenuLayout;
import com.br.cybevel.mentor.utils.DateUtils;
import com.br.cybevel.mentor.utils.FloatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.StandInServer;

/** Jobs 11 to 16: new and edited orders, their items and grades, the order list, preview and e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest extends AppTestSupport {

    private static final String ITEM_MSG = "Aten\u00e7\u00e3o! O Item n\u00e3o foi salvo! \n\n Faltam os seguintes campos: \n\n";
    private static final Class<com.br.cybevel.mentor.model.PedidosItens> ITEM = com.br.cybevel.mentor.model.PedidosItens.class;
    private Intent last;

    // ------------------------------------------------------------------ jobs

    @Test
    public void job11NewOrderIsSavedWithItemsGradesAndTotal() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        clickMenu(tab);
        assertEquals("Atenção! O Pedido não foi salvo. \n\n Verifique os seguintes campos: \n\n- Cliente\n"
                + "- Cond.Pagamento\n- Tipo Pedido\n- Itens do Pedido\n", dialogText());
        pickClient(tab, "LOJA AURORA");
        assertEquals("30 DIAS", selected(tab, R.id.spnCondPagamento));
        assertEquals("VENDA NORMAL", selected(tab, R.id.spnTipoPedido));
        assertEquals("AVENIDA PAULISTA", selected(tab, R.id.spnEntrega));
        ((Spinner) tab.findViewById(R.id.spnTpFrete)).setSelection(2);
        ((EditText) tab.findViewById(R.id.txtObs)).setText("ENTREGAR • CEDO");
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "10", 2, 10), tab);
        saveItem(addItem(tab, "BONE ABA CURVA", "", 10), tab);
        clickMenu(tab);
        assertEquals("Salvo com sucesso!", dialogText());

        Pedidos ped = Pedidos.listAll(Pedidos.class).get(0);
        assertEquals(1001L, (long) ped.getpK_cliente());
        assertEquals(11L, (long) ped.getTab_codigo());
        assertEquals(2L, (long) ped.getPk_condicao_pagamento());
        assertEquals("F", ped.getTipofrete());
        assertEquals("ENTREGAR  CEDO", ped.getPed_observacoes());
        assertEquals(39.9 * 12 * 0.9 + 29.9 * 10, ped.getValor(), 0.001);
        assertEquals(2, com.br.cybevel.mentor.model.PedidosItens.find(ITEM, "pedcodigo = ?", String.valueOf(ped.getPed_codigo())).size());
        assertEquals("1:2 2:10 3:0 4:0 0:10", grades(ped.getPed_codigo()));
        openMenu(home, 0);
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).contains(ped.getPed_codigo() + "|"));
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).contains("R$ 729,92"));
        openMenu(home, 5);
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).startsWith(ped.getPed_codigo() + "|"));
    }

    @Test
    public void job12ItemScreenOffersTableProductsAndTakesGradeQuantities() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        openItem(tab);
        PedidosItens item = started(PedidosItens.class);
        Intent request = last;
        item.findViewById(R.id.txtProduto).performClick();
        ProdutoAuxiliar picker = started(ProdutoAuxiliar.class);
        String rows = texts(picker.findViewById(R.id.lstProdutos));
        assertTrue(rows.contains("CAM001|CAMISETA BASICA ALGODAO|UNIDADE|39.9|GRADE ADULTO P-GG|"));
        assertTrue(rows.contains("BON001|BONE ABA CURVA|UNIDADE|29.9|"));
        pick(picker, R.id.lstProdutos, "CALCA JEANS TRADICIONAL", item);
        assertEquals("38|0|+1|+10|+100|40|0|+1|+10|+100|42|0|+1|+10|+100|44|0|+1|+10|+100|",
                texts(item.findViewById(R.id.scrollItens)));
        step(item, 1, "+10");
        step(item, 2, "+1");
        assertEquals("11", text(item, R.id.txtQTD));
        ((EditText) item.findViewById(R.id.txtPrVenda)).setText("100,00");
        assertEquals("Valor deve ser maior que R$ 119,90", ShadowToast.getTextOfLatestToast());
        ((EditText) item.findViewById(R.id.txtDESC)).setText("2,5");
        last = request;
        saveItem(item, tab);
        com.br.cybevel.mentor.model.PedidosItens saved = tab.getAaData().get(0);
        assertEquals(119.9, saved.getPedi_precovenda(), 0.001);
        assertEquals(2.5, saved.getPedi_porcdesconto(), 0.001);
        assertEquals(11, saved.getPedi_quantidade());

        PedidosItens plain = addItem(tab, "BONE ABA CURVA", "", 3);
        assertEquals("QTD|3|+1|+10|+100|", texts(plain.findViewById(R.id.scrollItens)));
    }

    @Test
    public void job13RowMenuOpensOnTapAndSwipeAndEditsOrDeletes() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "5", 1, 2), tab);
        saveItem(addItem(tab, "BONE ABA CURVA", "", 4), tab);
        ((ViewPager) tab.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        ListView list = tab.findViewById(R.id.lstItens);
        layout(tab);
        SwipeMenuLayout first = (SwipeMenuLayout) list.getChildAt(0);
        SwipeMenuLayout second = (SwipeMenuLayout) list.getChildAt(1);
        swipeLeft(tab, second);
        assertTrue(second.isOpen());
        assertFalse(first.isOpen());
        list.performItemClick(first, 0, 0);
        idle();
        assertTrue(first.isOpen());

        menuItem(first, 0).performClick();
        idle();
        PedidosItens item = started(PedidosItens.class);
        assertEquals("CAMISETA BASICA ALGODAO", text(item, R.id.txtProduto));
        assertEquals("5.0", text(item, R.id.txtDESC));
        assertEquals("P|1|+1|+10|+100|M|2|+1|+10|+100|G|0|+1|+10|+100|GG|0|+1|+10|+100|",
                texts(item.findViewById(R.id.scrollItens)));
        step(item, 3, "+1");
        saveItem(item, tab);
        assertEquals(2, tab.getAaData().size());
        assertEquals(4, tab.getAaData().get(1).getPedi_quantidade());

        layout(tab);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        menuItem((SwipeMenuLayout) list.getChildAt(0), 1).performClick();
        idle();
        assertEquals(1, tab.getAaData().size());
        assertEquals(101, tab.getAaData().get(0).getPk_produto());
        assertEquals("1 Itens", text(tab, R.id.txtQtd));
    }

    @Test
    public void job14ChangingTheTableAsksAndRepricesTheItems() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        saveItem(addItem(tab, "CAMISETA BASICA ALGODAO", "", 1), tab);
        saveItem(addItem(tab, "CALCA JEANS TRADICIONAL", "", 1), tab);
        ((Spinner) tab.findViewById(R.id.spnTabela)).setSelection(1);
        idle();
        assertEquals("Deseja aplicar a tabela principal do pedido para todos os itens?", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        String rows = texts(tab.findViewById(R.id.lstItens));
        assertTrue(rows, rows.contains("CAMISETA BASICA ALGODAO|UNIDADE|R$ 32,50|"));
        assertTrue(rows, rows.contains("CALCA JEANS TRADICIONAL|UNIDADE|R$ 99,00|"));
        assertEquals(12, tab.getAaData().get(0).getTab_codigo());
    }

    @Test
    public void job15OrderListEditsAndDeletesLocalOrdersAndFiltersServerOrders() {
        Home home = ready();
        long a = saveOrder(home, "LOJA AURORA", "CAMISETA BASICA ALGODAO");
        long b = saveOrder(home, "JOÃO PEREIRA", "CALCA JEANS TRADICIONAL");
        openMenu(home, 5);
        ListView list = home.findViewById(R.id.lstPedidos);
        tapRow(list, 0);
        home.findViewById(R.id.btnAlterar).performClick();
        PedidosTab tab = started(PedidosTab.class);
        assertEquals("LOJA AURORA", text(tab, R.id.txtCliente));
        assertEquals("30 DIAS", selected(tab, R.id.spnCondPagamento));
        assertEquals(1, tab.getAaData().size());
        saveItem(addItem(tab, "BONE ABA CURVA", "", 2), tab);
        clickMenu(tab);
        assertEquals("Salvo com sucesso!", dialogText());
        assertEquals(2, Pedidos.listAll(Pedidos.class).size());
        assertEquals(2, com.br.cybevel.mentor.model.PedidosItens.find(ITEM, "pedcodigo = ?", String.valueOf(a)).size());

        openMenu(home, 5);
        list = home.findViewById(R.id.lstPedidos);
        assertTrue(texts(list).startsWith(a + "|"));
        tapRow(list, 1);
        home.findViewById(R.id.btnDeletar).performClick();
        idle();
        assertEquals("Deseja realmente deletar o pedido?", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Pedidos.listAll(Pedidos.class).size());
        assertEquals(a, Pedidos.listAll(Pedidos.class).get(0).getPed_codigo());
        assertEquals(0, com.br.cybevel.mentor.model.PedidosItens.find(ITEM, "pedcodigo = ?", String.valueOf(b)).size());
        assertEquals(0, PedidosItensGrade.find(PedidosItensGrade.class, "pedcodigo = ?", String.valueOf(b)).size());

        serverOrders(home, "", null);
        assertEquals("9001 9003", codes(list));
        serverOrders(home, "joão", -30);
        assertEquals("9002", codes(list));
        tapRow(list, 0);
        home.findViewById(R.id.btnAlterar).performClick();
        assertEquals("Somente pedidos no aparelho!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        home.findViewById(R.id.btnDeletar).performClick();
        assertEquals("Somente pedidos no aparelho!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job16PreviewShowsTheOrderAndMailsServerOrders() {
        Home home = ready();
        long code = saveOrder(home, "LOJA AURORA", "CAMISETA BASICA ALGODAO");
        openMenu(home, 5);
        home.findViewById(R.id.btnEmail).performClick();
        visPed local = started(visPed.class);
        String html = html(local);
        for (String part : new String[] {"DISTRIBUIDORA EXEMPLO DE MODAS LTDA", "N* " + code, "MODAS AURORA LTDA",
                "CAMISETA BASICA ALGODAO", ">P</div>", ">M</div>", ">1</div>", "R$ 119,70"}) {
            assertTrue(part, html.contains(part));
        }
        local.findViewById(R.id.btnSendEmail).performClick();
        assertEquals("Somente pedidos atualizados!", ShadowToast.getTextOfLatestToast());

        serverOrders(home, "aurora", null);
        home.findViewById(R.id.btnEmail).performClick();
        visPed server = started(visPed.class);
        waitFor("the server's page", () -> html(server) != null);
        assertTrue(html(server).contains("PEDIDO N&ordm; 9001"));
        assertTrue(html(server).contains("MODAS AURORA LTDA"));
        server.findViewById(R.id.btnSendEmail).performClick();
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor("the mail toast", () -> "Email enviado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> sent = StandInServer.sentEmails();
        assertEquals("9001", sent.get(0).get("ped_codigo"));
        assertEquals("nfe@aurora.example", sent.get(0).get("email"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void itemMessagesAndThePickerFollowTheTable() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        openItem(tab);
        PedidosItens item = started(PedidosItens.class);
        clickMenu(item);
        assertEquals(ITEM_MSG + "- Produto\n\n", dialogText());
        item.findViewById(R.id.txtProduto).performClick();
        ProdutoAuxiliar picker = started(ProdutoAuxiliar.class);
        ((EditText) picker.findViewById(R.id.txtPesquisa)).setText("cal");
        idle();
        assertEquals("CAL001|CALCA JEANS TRADICIONAL|UNIDADE|119.9|GRADE NUMERACAO 38-44||", texts(picker.findViewById(R.id.lstProdutos)));
        pick(picker, R.id.lstProdutos, "CALCA JEANS TRADICIONAL", item);
        clickMenu(item);
        assertEquals(ITEM_MSG + "- Quantidade\n\n", dialogText());
        for (int id = 0; id < 4; id++) {
            ((EditText) item.findViewById(id)).setText("");
        }
        clickMenu(item);
        assertEquals(ITEM_MSG + "- Adicione uma Quantidade\n\n- Quantidade\n\n", dialogText());
        assertFalse(item.isFinishing());

        ItensTabelaPreco.deleteAll(ItensTabelaPreco.class, "fkproduto = ? and fktabelapreco = ?", "106", "12");
        ((Spinner) tab.findViewById(R.id.spnTabela)).setSelection(1);
        idle();
        PedidosItens zero = addItem(tab, "BONE ABA CURVA", "", 1);
        clickMenu(zero);
        assertEquals(ITEM_MSG + "- Pre\u00e7o Zerado.\n\n", dialogText());
        zero.findViewById(R.id.txtProduto).performClick();
        String rows = texts(started(ProdutoAuxiliar.class).findViewById(R.id.lstProdutos));
        assertTrue(rows.contains("CAMISETA BASICA ALGODAO|UNIDADE|32.5|"));
        assertFalse(rows.contains("MEIA ESPORTIVA"));
        PedidosItens plain = addItem(tab, "BONE ABA CURVA", "", 0);
        ((EditText) plain.findViewById(0)).setText("0");
        clickMenu(plain);
        assertEquals(ITEM_MSG + "- Quantidade\n\n- Pre\u00e7o Zerado.\n\n", dialogText());
    }

    @Test
    public void priceRuleGradeQuantitiesAndEditOrReplace() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        PedidosItens item = addItem(tab, "CAMISETA BASICA ALGODAO", "", 2, 0, 3);
        EditText price = item.findViewById(R.id.txtPrVenda);
        price.setText("45,00");
        ShadowToast.reset();
        price.setText("20,00");
        assertEquals("Valor deve ser maior que R$ 39,90", ShadowToast.getTextOfLatestToast());
        ((EditText) item.findViewById(1)).setText("");
        ((EditText) item.findViewById(3)).setText("4");
        item.findViewById(3).requestFocus();
        item.findViewById(0).requestFocus();
        assertEquals("9", text(item, R.id.txtQTD));
        saveItem(item, tab);
        com.br.cybevel.mentor.model.PedidosItens saved = tab.getAaData().get(0);
        assertEquals(45.0, saved.getPedi_precovenda(), 0.001);
        assertEquals(9, saved.getPedi_quantidade());
        StringBuilder g = new StringBuilder();
        for (PedidosItensGrade pig : saved.getLstPIG()) {
            g.append(pig.getNum_codigo()).append(':').append(pig.getPedig_quantidade()).append(' ');
        }
        assertEquals("1:2 3:3 4:4 ", g.toString());

        ListView list = tab.findViewById(R.id.lstItens);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        menuItem((SwipeMenuLayout) list.getChildAt(0), 0).performClick();
        idle();
        PedidosItens edit = started(PedidosItens.class);
        assertEquals("45,00", text(edit, R.id.txtPrVenda).trim());
        String rows = "P|2|+1|+10|+100|+1|+10|+100|G|3|+1|+10|+100|GG|4|+1|+10|+100|";
        assertEquals(rows, texts(edit.findViewById(R.id.scrollItens)));

        PedidosItens again = addItem(tab, "CAMISETA BASICA ALGODAO", "");
        assertEquals("Deseja editar ou substituir?", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("45,00", text(again, R.id.txtPrVenda).trim());
        assertEquals(rows, texts(again.findViewById(R.id.scrollItens)));
        again = addItem(tab, "CAMISETA BASICA ALGODAO", "");
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("39,90", text(again, R.id.txtPrVenda).trim());
        step(again, 0, "+1");
        saveItem(again, tab);
        assertEquals(1, tab.getAaData().size());
        assertEquals(1, tab.getAaData().get(0).getPedi_quantidade());
    }

    @Test
    public void totalsWithDiscountAgreeAndTableQuestionCanBeRefused() {
        Home home = ready();
        PedidosTab tab = newOrder(home);
        pickClient(tab, "MAGAZINE BH");
        saveItem(addItem(tab, "CALCA JEANS TRADICIONAL", "10", 0, 2, 1), tab);
        saveItem(addItem(tab, "MEIA ESPORTIVA 3 PARES", "2,5", 7), tab);
        ((Spinner) tab.findViewById(R.id.spnTabela)).setSelection(1);
        idle();
        button(DialogInterface.BUTTON_NEGATIVE);
        String rows = texts(tab.findViewById(R.id.lstItens));
        assertTrue(rows, rows.contains("R$ 119,90|3|R$ 323,73|"));
        assertTrue(rows, rows.contains("R$ 19,90|7|R$ 135,82|"));
        clickMenu(tab);
        button(DialogInterface.BUTTON_POSITIVE);
        Pedidos ped = Pedidos.listAll(Pedidos.class).get(0);
        assertEquals(12L, (long) ped.getTab_codigo());
        assertEquals(459.5475, ped.getValor(), 0.0001);
        openMenu(home, 5);
        assertTrue(texts(home.findViewById(R.id.lstPedidos)).contains("|R$ 459,55|10,00|"));
        home.findViewById(R.id.btnEmail).performClick();
        String html = html(started(visPed.class));
        assertTrue(html.contains(">R$ 323,73<") && html.contains(">R$ 135,82<") && html.contains(">R$ 459,55<"));
        assertTrue(html.contains(">10</div><div class='coluna bold top ' style='width:10%; text-align:right'>Produtos"));
    }

    @Test
    public void floatUtilsReadAndWriteBrazilianMoney() {
        assertEquals("R$ 1.234,50", FloatUtils.formataMoeda(1234.5));
        assertEquals("R$ 0,13", FloatUtils.formataMoeda(0.125));
        assertEquals("-R$ 3,00", FloatUtils.formataMoeda(-3));
        assertEquals("R$ 0,00", FloatUtils.formataMoeda(-0.001));
        assertEquals("R$ 1.234,50", FloatUtils.formataMoeda("1234.5"));
        assertEquals("R$ 1.234,50", FloatUtils.formataMoeda("1.234,50"));
        assertEquals("R$ 0,00", FloatUtils.formataMoeda("abc"));
        assertEquals("-1.000.000,00", FloatUtils.formatDecimal(-1e6));
        assertEquals(1234.5, FloatUtils.unFormatDecimal("R$ 1.234,50"), 0);
        assertEquals(12.5, FloatUtils.unFormatDecimal(" 12,5"), 0);
        assertEquals(12.5, FloatUtils.unFormatDecimal("12.5"), 0);
        assertEquals(0, FloatUtils.unFormatDecimal(null), 0);
        assertEquals(0, FloatUtils.unFormatDecimal(""), 0);
    }

    @Test
    public void dateUtilsConvertScreenAndStoredDates() throws Exception {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1990, Calendar.MARCH, 5);
        Date day = c.getTime();
        assertEquals("05/03/1990", DateUtils.formatDate(day));
        assertEquals(day, DateUtils.formatDate("5/3/1990"));
        assertEquals(day, DateUtils.formatDate("1990-03-05 10:20:30"));
        assertEquals(null, DateUtils.formatDate("ontem"));
        assertEquals(null, DateUtils.formatDate((String) null));
        assertEquals("1990-03-05", DateUtils.formatDateDb("5/3/1990"));
        assertEquals("05/03/1990", DateUtils.formatDateStr("1990-03-05"));
        assertEquals("sem data", DateUtils.formatDateStr("sem data"));
        c.set(1990, Calendar.MARCH, 1, 23, 59);
        assertEquals(4, DateUtils.diferencaEntreDatas(c.getTime(), day));
        assertEquals(-4, DateUtils.diferencaEntreDatas(day, c.getTime()));
        assertEquals(0, DateUtils.diferencaEntreDatas(day, day));
        assertEquals(0, DateUtils.diferencaEntreDatas(null, day));
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
            Calendar d = Calendar.getInstance();
            d.clear();
            d.set(2018, Calendar.NOVEMBER, 1);
            Date before = d.getTime();
            d.set(2018, Calendar.NOVEMBER, 10);
            assertEquals(9, DateUtils.diferencaEntreDatas(before, d.getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
        try {
            DateUtils.formatDateDb("1990-03-05");
            fail("a stored date is not a screen date");
        } catch (ParseException expected) {
            // as documented
        }
    }

    // ------------------------------------------------------------------ helpers

    private Home ready() {
        Home home = login();
        sync(home);
        return home;
    }

    private PedidosTab newOrder(Home home) {
        openMenu(home, 4);
        return started(PedidosTab.class);
    }

    private long saveOrder(Home home, String client, String product) {
        PedidosTab tab = newOrder(home);
        pickClient(tab, client);
        saveItem(addItem(tab, product, "", 1, 2), tab);
        clickMenu(tab);
        button(DialogInterface.BUTTON_POSITIVE);
        List<Pedidos> all = Pedidos.listAll(Pedidos.class);
        return all.get(all.size() - 1).getPed_codigo();
    }

    private <T extends Activity> T started(Class<T> type) {
        last = nextStarted();
        assertEquals(type.getName(), last.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, last).setup().get();
        idle();
        return activity;
    }

    private void pick(Activity picker, int listId, String text, Activity caller) {
        Intent request = last;
        ListView list = picker.findViewById(listId);
        tapRow(list, rowOf(list, text));
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private void pickClient(PedidosTab tab, String name) {
        tab.findViewById(R.id.txtCliente).performClick();
        pick(started(ClienteAuxiliar.class), R.id.lstClientes, name, tab);
    }

    private void openItem(PedidosTab tab) {
        tab.findViewById(R.id.btnAddItens).performClick();
    }

    /** Adds a product through the item screen; each quantity goes to its row with the step buttons. */
    private PedidosItens addItem(PedidosTab tab, String product, String discount, int... quantities) {
        openItem(tab);
        PedidosItens item = started(PedidosItens.class);
        Intent request = last;
        item.findViewById(R.id.txtProduto).performClick();
        pick(started(ProdutoAuxiliar.class), R.id.lstProdutos, product, item);
        for (int row = 0; row < quantities.length; row++) {
            for (int i = 0; i < quantities[row] / 10; i++) {
                step(item, row, "+10");
            }
            for (int i = 0; i < quantities[row] % 10; i++) {
                step(item, row, "+1");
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
        if (item.isFinishing()) {
            shadowOf(tab).receiveResult(request, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
            idle();
        }
    }

    private static void step(PedidosItens item, int row, String button) {
        ViewGroup line = (ViewGroup) ((LinearLayout) item.findViewById(R.id.scrollItens)).getChildAt(row);
        for (int i = 0; i < line.getChildCount(); i++) {
            if (line.getChildAt(i) instanceof TextView && button.equals(((TextView) line.getChildAt(i)).getText().toString())) {
                line.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button + " in row " + row);
    }

    private static void clickMenu(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_salvar);
        idle();
    }

    private void serverOrders(Home home, String client, Integer fromDays) {
        RadioButton server = home.findViewById(R.id.itemRadioB);
        server.setChecked(true);
        if (fromDays != null) {
            home.findViewById(R.id.txtDtInicial).performClick();
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, fromDays);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            button(DialogInterface.BUTTON_POSITIVE);
        }
        ((EditText) home.findViewById(R.id.txtCliente)).setText(client);
        ListView list = home.findViewById(R.id.lstPedidos);
        idle();
        ListView[] before = {list};
        Object adapter = list.getAdapter();
        home.findViewById(R.id.btnFiltrar).performClick();
        waitFor("the server's orders", () -> before[0].getAdapter() != adapter);
    }

    private static String codes(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(b.length() == 0 ? "" : " ").append(((Pedidos) list.getAdapter().getItem(i)).getPed_codigo());
        }
        return b.toString();
    }

    private static String html(visPed preview) {
        var load = shadowOf((WebView) preview.findViewById(R.id.txtConteudo)).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    private static String grades(long pedCodigo) {
        StringBuilder b = new StringBuilder();
        for (PedidosItensGrade g : PedidosItensGrade.find(PedidosItensGrade.class, "pedcodigo = ?", String.valueOf(pedCodigo))) {
            b.append(b.length() == 0 ? "" : " ").append(g.getNum_codigo()).append(':').append(g.getPedig_quantidade());
        }
        return b.toString();
    }

    private static void button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    private static void swipeLeft(Activity activity, View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() * 0.8f;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 4}, {MotionEvent.ACTION_MOVE, 12},
                {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 90}, {MotionEvent.ACTION_UP, 90}}) {
            MotionEvent ev = MotionEvent.obtain(t, t + e[1], e[0], x - e[1], y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(ev);
            ev.recycle();
        }
        idle();
    }

    private static View menuItem(SwipeMenuLayout row, int index) {
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        return menu.getChildAt(index);
    }

    private static String selected(Activity activity, int spinnerId) {
        return String.valueOf(((Spinner) activity.findViewById(spinnerId)).getSelectedItem());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                b.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (v instanceof TextView) {
            b.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text + "|")) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void tapRow(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }
}
