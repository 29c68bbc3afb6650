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

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Jobs 17 and 18: the receivables list with its filter, and the price list of a chosen table. */
@RunWith(RobolectricTestRunner.class)
public class TitulosPrecosTest extends AppTestSupport {

    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    public void titlesLoadAndFilterByClientAndDueDates() {
        Home home = login();
        openMenu(home, 3);
        ListView list = home.findViewById(R.id.lstPedidos);
        // default range: ten days ago to today, on the due date; both titles are overdue
        assertEquals(List.of("000812/2 LOJA AURORA red", "000845/1 JOÃO PEREIRA red"), rows(list, 2));

        View filtros = home.findViewById(R.id.lnlFiltros);
        home.findViewById(R.id.btnOpenFiltrar).performClick();
        assertEquals(View.VISIBLE, filtros.getVisibility());
        home.findViewById(R.id.btnFecharFiltrar).performClick();
        assertEquals(View.GONE, filtros.getVisibility());

        home.findViewById(R.id.btnOpenFiltrar).performClick();
        ((EditText) home.findViewById(R.id.txtCliente)).setText("auro");
        LocalDate today = LocalDate.now();
        pickDate(home.findViewById(R.id.txtDtInicial), today.minusDays(40));
        pickDate(home.findViewById(R.id.txtDtFinal), today.plusDays(30));
        home.findViewById(R.id.btnFiltrar).performClick();
        assertEquals(View.GONE, filtros.getVisibility());
        assertEquals(List.of("000812/1 LOJA AURORA red", "000812/2 LOJA AURORA red", "000812/3 LOJA AURORA"),
                rows(list, 3));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(today.minusDays(65).format(BR), text(row, R.id.txtItem2));
        assertEquals(today.plusDays(25).format(BR), text(row, R.id.txtItem3));
        assertEquals("R$ 1.250,00", text(row, R.id.txtItem4));
    }

    @Test
    public void pricesOfTheChosenTableWithZeroInRed() {
        Home home = login();
        sync(home);
        openMenu(home, 6);
        // the list runs on opening, before the spinner delivers a table: its "Aguarde..." must end
        Dialog aguarde = ShadowDialog.getLatestDialog();
        waitFor("the first run to end", () -> !aguarde.isShowing());
        Spinner tabelas = home.findViewById(R.id.spnTabPreco);
        assertEquals(2, tabelas.getAdapter().getCount());
        assertEquals("TABELA VAREJO SP", tabelas.getAdapter().getItem(0));
        assertEquals("TABELA ATACADO SP", tabelas.getAdapter().getItem(1));

        home.findViewById(R.id.btnOpenFiltrar).performClick();
        tabelas.setSelection(1);
        idle();
        home.findViewById(R.id.btnFiltrar).performClick();
        ListView list = home.findViewById(R.id.lstPrecos);
        List<String> expected = List.of("BOLSA TIRACOLO COURO 0.0 red", "BONE ABA CURVA 0.0 red",
                "CALCA JEANS TRADICIONAL 99.0", "CAMISA POLO PIQUET 58.0", "CAMISETA BASICA ALGODAO 32.5",
                "MEIA ESPORTIVA 3 PARES 15.5");
        waitFor("the prices of table 12", () -> list.getAdapter() != null && rows(list).equals(expected));
    }

    /** Taps a date field, sets the date in the picker that opens and confirms it. */
    private static void pickDate(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(date.getDayOfMonth() + "/" + date.getMonthValue() + "/" + date.getYear(),
                ((TextView) field).getText().toString());
    }

    /** Waits for a list of n rows and gives each as its first two texts, plus "red" when the second is red. */
    private static List<String> rows(ListView list, int n) {
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return rows(list);
    }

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
