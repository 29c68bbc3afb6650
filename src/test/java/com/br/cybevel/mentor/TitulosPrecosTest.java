package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.StandInServer;

/** Jobs 17 and 18: the receivables list with its filter, and the price list of a chosen table. */
@RunWith(RobolectricTestRunner.class)
public class TitulosPrecosTest extends AppTestSupport {

    /**
     * Zero-padded, matching the dates in the row cells, unlike the unpadded d/M/y text that
     * pickDate checks in the filter fields.
     */
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void titlesLoadAndFilterByClientAndDueDates() {
        Home home = login();
        openMenu(home, 3);
        ListView list = home.findViewById(R.id.lstPedidos);
        // default range: ten days ago to today, on the due date; both titles are overdue
        assertEquals(List.of("000812/2 LOJA AURORA red", "000845/1 JOÃO PEREIRA red"), rows(list, 2));

        // The filter panel only toggles visibility; opening and closing it again leaves the list
        // as it was.
        View filtros = home.findViewById(R.id.lnlFiltros);
        home.findViewById(R.id.btnOpenFiltrar).performClick();
        assertEquals(View.VISIBLE, filtros.getVisibility());
        home.findViewById(R.id.btnFecharFiltrar).performClick();
        assertEquals(View.GONE, filtros.getVisibility());

        home.findViewById(R.id.btnOpenFiltrar).performClick();
        ((EditText) home.findViewById(R.id.txtCliente)).setText("auro");
        LocalDate today = LocalDate.now();
        // The range widens to 40 days back and 30 days ahead, which lets title /3 in.
        pickDate(home.findViewById(R.id.txtDtInicial), today.minusDays(40));
        pickDate(home.findViewById(R.id.txtDtFinal), today.plusDays(30));
        home.findViewById(R.id.btnFiltrar).performClick();
        // Pressing Filtrar also closes the panel.
        assertEquals(View.GONE, filtros.getVisibility());
        // Only /3 is drawn without red, since its due date is still ahead.
        assertEquals(List.of("000812/1 LOJA AURORA red", "000812/2 LOJA AURORA red", "000812/3 LOJA AURORA"),
                rows(list, 3));
        // In row 3, txtItem3 (today+25) lies inside the range but txtItem2 (today−65) does not,
        // which fits filtering on the due date.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(today.minusDays(65).format(BR), text(row, R.id.txtItem2));
        assertEquals(today.plusDays(25).format(BR), text(row, R.id.txtItem3));
        // The amount uses the Brazilian form, with a dot for thousands and a comma for decimals.
        assertEquals("R$ 1.250,00", text(row, R.id.txtItem4));
    }

    @Test
    public void titlesArrivingAfterTheScreenIsLeftCrashNothing() {
        Home home = login();
        ListView drawer = home.findViewById(R.id.drawerlist);
        // no idling in between: the reply reaches the handler once Home has replaced the screen
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        // executePendingTransactions swaps the fragment at once, so lstPedidos exists when it is
        // looked up on the next line.
        home.getSupportFragmentManager().executePendingTransactions();
        ListView titulos = home.findViewById(R.id.lstPedidos);
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        // The reference was captured before leaving; the late reply setting its adapter without an
        // exception is the pass condition.
        waitFor("the titles on the screen that was left", () -> titulos.getAdapter() != null);
    }

    @Test
    public void aFailedFetchEndsTheWaitWithAnError() {
        Home home = login();
        StandInServer.stop();
        try {
            openMenu(home, 3);
            // The latest dialog right after openMenu is the wait dialog; a failure must close it
            // and leave an error toast.
            Dialog titulos = ShadowDialog.getLatestDialog();
            waitFor("the titles' wait to end", () -> !titulos.isShowing());
            assertEquals("Erro ao listar os títulos!", ShadowToast.getTextOfLatestToast());
            openMenu(home, 6);
            Dialog precos = ShadowDialog.getLatestDialog();
            waitFor("the prices' wait to end", () -> !precos.isShowing());
            assertEquals("Erro ao listar os preços!", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void pricesOfTheChosenTableWithZeroInRed() {
        Home home = login();
        sync(home);
        openMenu(home, 6);
        // the list runs on opening, before the spinner delivers a table: it lists the table shown first
        Dialog aguarde = ShadowDialog.getLatestDialog();
        ListView list = home.findViewById(R.id.lstPrecos);
        List<String> first = List.of("BOLSA TIRACOLO COURO 189.0", "BONE ABA CURVA 29.9",
                "CALCA JEANS TRADICIONAL 119.9", "CAMISA POLO PIQUET 69.9", "CAMISETA BASICA ALGODAO 39.9",
                "MEIA ESPORTIVA 3 PARES 19.9");
        // The condition demands the exact rows, so a partly filled or empty adapter keeps it
        // waiting.
        waitFor("the prices of table 11", () -> !aguarde.isShowing() && list.getAdapter() != null
                && rows(list).equals(first));
        Spinner tabelas = home.findViewById(R.id.spnTabPreco);
        assertEquals(2, tabelas.getAdapter().getCount());
        assertEquals("TABELA VAREJO SP", tabelas.getAdapter().getItem(0));
        assertEquals("TABELA ATACADO SP", tabelas.getAdapter().getItem(1));

        home.findViewById(R.id.btnOpenFiltrar).performClick();
        tabelas.setSelection(1);
        // Idling lets the spinner's selection callback run before Filtrar reads the chosen table.
        idle();
        home.findViewById(R.id.btnFiltrar).performClick();
        List<String> expected = List.of("BOLSA TIRACOLO COURO 0.0 red", "BONE ABA CURVA 0.0 red",
                "CALCA JEANS TRADICIONAL 99.0", "CAMISA POLO PIQUET 58.0", "CAMISETA BASICA ALGODAO 32.5",
                "MEIA ESPORTIVA 3 PARES 15.5");
        // The exact list is required, so the table-11 rows still present right after the click
        // don't pass; zero prices must be red.
        waitFor("the prices of table 12", () -> list.getAdapter() != null && rows(list).equals(expected));
    }

    /** Taps a date field, sets the date in the picker that opens and confirms it. */
    private static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and LocalDate months at 1: day 5 of month 3 becomes
        // updateDate(y, 2, 5), and the field then reads "5/3/y".
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirm listener's update reach the field before its text is checked.
        idle();
        assertEquals(date.getDayOfMonth() + "/" + date.getMonthValue() + "/" + date.getYear(),
                ((TextView) field).getText().toString());
    }

    /** Waits for a list of n rows and gives each as its first two texts, plus "red" when the second is red. */
    private static List<String> rows(ListView list, int n) {
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return rows(list);
    }

    /**
     * Each getView call gets a null convertView, so every row is built fresh; red means exactly
     * Color.RED.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView second = row.findViewById(R.id.txtItem1);
            out.add(text(row, R.id.txtItem0) + " " + second.getText()
                    + (second.getCurrentTextColor() == Color.RED ? " red" : ""));
        }
        return out;
    }
}
