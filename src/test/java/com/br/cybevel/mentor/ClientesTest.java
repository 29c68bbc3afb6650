/*
 * Exercises the client screens through Robolectric: the three-tab form ClientesTab (client,
 * address, contact), the client list in Home's drawer, the search pickers ClienteAuxiliar and
 * CidadesAuxiliar, and the CEP look-up. Helpers type text one character at a time so that masks
 * and search listeners react as they would to a keyboard. They select tabs and read each tab
 * fragment's view, and they hand a picker's result back to the form through the activity shadow.
 * Most tests log in and sync first so that the server's clients and cities exist locally; the last
 * four build screens directly or call CheckValidate and Mask alone.
 */
package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.br.cybevel.mentor.auxiliares.CidadesAuxiliar;
import com.br.cybevel.mentor.auxiliares.ClienteAuxiliar;
import com.br.cybevel.mentor.model.Clientes;
import com.br.cybevel.mentor.model.ContatosCliente;
import com.br.cybevel.mentor.model.EnderecosCliente;
import com.br.cybevel.mentor.utils.CheckValidate;
import com.br.cybevel.mentor.utils.Mask;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 6 to 10: new client, edit, list and search, city picker, CEP look-up. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest extends AppTestSupport {

    /** Types text one key at a time, as the keyboard does. */
    static void type(View root, int id, String text) {
        // append fires the text watchers once per character, which is what Mask.insert needs to
        // place separators as digits arrive; maskFormatsWhileTyping shows that effect.
        EditText field = root.findViewById(id);
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Taps tab i of the client screen and returns that tab's view. */
    static View tab(ClientesTab screen, int i) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(i).select();
        idle();
        // Returns the selected tab's fragment view; any index other than 0 or 1 maps to the
        // contacts tab.
        return (i == 0 ? screen.clienteTab : i == 1 ? screen.enderecosTab : screen.contatosTab).getView();
    }

    static ClientesTab open(Intent intent) {
        // idle runs the main looper so posted work finishes before the caller touches the screen.
        ClientesTab screen = Robolectric.buildActivity(ClientesTab.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Taps the city field, searches the picker, taps the given row and hands the result back. */
    static CidadesAuxiliar pickCity(ClientesTab screen, String search, int row) {
        tab(screen, 1).findViewById(R.id.txtCidade).performClick();
        // Robolectric records the started activity without launching it, so the test builds the
        // picker itself from the recorded intent.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        CidadesAuxiliar picker = Robolectric.buildActivity(CidadesAuxiliar.class, asked).setup().get();
        idle();
        type(picker.findViewById(android.R.id.content), R.id.txtPesquisa, search);
        idle();
        ListView list = picker.findViewById(R.id.lstClientes);
        // row counts within the filtered list. In newClient, search camp with row 0 gives the city
        // later stored as CAMPINAS with key 2.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Tapping a row must finish the picker; its result code and intent are then delivered to
        // the form as onActivityResult would receive them.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        return picker;
    }

    static void save(ClientesTab screen) {
        // Save is a menu item, so it is clicked through the activity shadow rather than through a
        // view.
        shadowOf(screen).clickMenuItem(R.id.action_salvar);
        idle();
    }

    /** Fills the three tabs of a new client and saves it; returns the stored client. */
    static Clientes newClient(Home home) {
        // Drawer entry 1 opens ClientesTab for a new client.
        openMenu(home, 1);
        ClientesTab screen = open(nextStarted());
        View cad = tab(screen, 0);
        type(cad, R.id.txtRazaoSocial, "PADARIA NOVA");
        // Digits only; the masks insert the punctuation checked below.
        type(cad, R.id.txtCPF, "52998224725");
        type(cad, R.id.txtCNPJ, "11444777000161");
        type(cad, R.id.txtTelefone, "11987654321");
        View end = tab(screen, 1);
        type(end, R.id.txtCEP, "01310100");
        type(end, R.id.txtLogradouro, "RUA DAS FLORES");
        type(end, R.id.txtNumero, "12");
        type(end, R.id.txtBairro, "CENTRO");
        pickCity(screen, "camp", 0);
        View con = tab(screen, 2);
        type(con, R.id.txtContato, "MARIA");
        type(con, R.id.txtTelefoneContato, "1932324455");
        con.findViewById(R.id.txtDtNascimento).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is the third month; the field then shows day
        // and month without padding.
        birth.updateDate(1985, 2, 14);
        birth.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("14/3/1985", text(con, R.id.txtDtNascimento));
        assertEquals("529.982.247-25", text(cad, R.id.txtCPF));
        assertEquals("11.444.777/0001-61", text(cad, R.id.txtCNPJ));
        assertEquals("(11)98765-4321", text(cad, R.id.txtTelefone));
        assertEquals("01.310-100", text(end, R.id.txtCEP));
        // The contact phone has ten digits but gets the same split as the eleven-digit one: five
        // digits before the hyphen and three after.
        assertEquals("(19)32324-455", text(con, R.id.txtTelefoneContato));
        save(screen);
        // The save completes asynchronously, so the test waits for the success dialog instead of
        // reading it at once.
        waitFor("the save", () -> dialogText().equals("Salvo com sucesso!"));
        button(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog closes the form.
        assertTrue(screen.isFinishing());
        return Clientes.find(Clientes.class, "razao = ?", "PADARIA NOVA").get(0);
    }

    @Test
    public void newClientIsStoredWithAddressAndContact() {
        Home home = login();
        sync(home);
        Clientes c = newClient(home);
        // The stored client keeps the masked CPF, CNPJ and phone text, and N marks it as not yet
        // sent.
        assertEquals("529.982.247-25", c.getCpf());
        assertEquals("11.444.777/0001-61", c.getCnpj());
        assertEquals("(11)98765-4321", c.getTelefone());
        assertEquals("N", c.getAtivo_inativo());
        List<EnderecosCliente> ends = EnderecosCliente.find(EnderecosCliente.class, "fkcliente = ?", "" + c.getPk_cliente());
        assertEquals(1, ends.size());
        assertEquals("RUA DAS FLORES", ends.get(0).getLogradouro());
        assertEquals("CAMPINAS", ends.get(0).getCidade());
        // The picked city is stored both by name and by key.
        assertEquals(2, ends.get(0).getFk_cidade());
        List<ContatosCliente> cons = ContatosCliente.find(ContatosCliente.class, "fkcliente = ?", "" + c.getPk_cliente());
        assertEquals(1, cons.size());
        assertEquals("MARIA", cons.get(0).getNome());
        // The birth date chosen on screen is stored in the yyyy-MM-dd form.
        assertEquals("1985-03-14", cons.get(0).getData_nascimento());
    }

    /**
     * Finds the position whose txtItem2, the fantasia column, equals the text; it returns -1 when
     * the text is absent, and the click that follows then fails.
     */
    static int row(ListView list, String fantasia) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.txtItem2).equals(fantasia)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the client list from the drawer and taps the row of fantasia. */
    static ClientesTab openFromList(Home home, String fantasia) {
        // Drawer entry 2 shows the client list inside Home.
        openMenu(home, 2);
        ListView list = home.findViewById(R.id.lstClientes);
        int i = row(list, fantasia);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return open(nextStarted());
    }

    static void retype(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText("");
        type(root, id, text);
    }

    @Test
    public void localClientIsEditedAndSyncedOneIsRefused() {
        Home home = login();
        sync(home);
        long pk = newClient(home).getPk_cliente();
        ClientesTab screen = openFromList(home, "PADARIA NOVA");
        assertEquals("529.982.247-25", text(tab(screen, 0), R.id.txtCPF));
        assertEquals("CAMPINAS", text(tab(screen, 1), R.id.txtCidade));
        assertEquals("MARIA", text(tab(screen, 2), R.id.txtContato));
        // Reopened from storage, the birth date is shown zero-padded, unlike the text the picker
        // wrote.
        assertEquals("14/03/1985", text(tab(screen, 2), R.id.txtDtNascimento));
        retype(tab(screen, 0), R.id.txtNomeFantasia, "PADARIA DO ZE");
        retype(tab(screen, 1), R.id.txtLogradouro, "RUA DOS LIRIOS");
        retype(tab(screen, 2), R.id.txtContato, "JOANA");
        save(screen);
        waitFor("the save", () -> dialogText().equals("Salvo com sucesso!"));

        String key = String.valueOf(pk);
        // Editing updates in place: still one client, one address and one contact for the key,
        // each with the new text.
        assertEquals(1, Clientes.find(Clientes.class, "pkcliente = ?", key).size());
        List<EnderecosCliente> ends = EnderecosCliente.find(EnderecosCliente.class, "fkcliente = ?", key);
        assertEquals(1, ends.size());
        assertEquals("RUA DOS LIRIOS", ends.get(0).getLogradouro());
        List<ContatosCliente> cons = ContatosCliente.find(ContatosCliente.class, "fkcliente = ?", key);
        assertEquals(1, cons.size());
        assertEquals("JOANA", cons.get(0).getNome());

        screen = openFromList(home, "PADARIA DO ZE");
        ListView list = home.findViewById(R.id.lstClientes);
        // The list row shows the edited street as txtItem4.
        assertEquals("RUA DOS LIRIOS", text(list.getAdapter().getView(row(list, "PADARIA DO ZE"), null, list), R.id.txtItem4));
        // Only the fantasia was changed; the razao social keeps its first value.
        assertEquals("PADARIA NOVA", text(tab(screen, 0), R.id.txtRazaoSocial));
        assertEquals("RUA DOS LIRIOS", text(tab(screen, 1), R.id.txtLogradouro));
        assertEquals("JOANA", text(tab(screen, 2), R.id.txtContato));

        screen = openFromList(home, "LOJA AURORA");
        retype(tab(screen, 0), R.id.txtNomeFantasia, "OUTRA");
        save(screen);
        // A client that came from the server (key 1001) cannot be edited: the save is refused and
        // its stored fantasia is unchanged.
        assertEquals("O Cliente não pode ser editado!", dialogText());
        assertEquals("LOJA AURORA", Clientes.find(Clientes.class, "pkcliente = ?", "1001").get(0).getFantasia());
    }

    @Test
    public void clientListShowsRowsAndSearches() {
        Home home = login();
        sync(home);
        openMenu(home, 2);
        ListView list = home.findViewById(R.id.lstClientes);
        // After one sync the list holds 4 rows.
        assertEquals(4, list.getAdapter().getCount());
        View aurora = list.getAdapter().getView(row(list, "LOJA AURORA"), null, list);
        assertEquals("1001", text(aurora, R.id.txtItem1));
        assertEquals("(11) 3255-1000", text(aurora, R.id.txtItem3));
        assertEquals("AVENIDA PAULISTA", text(aurora, R.id.txtItem4));
        assertEquals("BOUTIQUE CWB", text(list.getAdapter().getView(0, null, list), R.id.txtItem2));

        // Search matches a code text such as 001003 as well as the name fragment bh tried next;
        // each narrows the list to one row.
        type(home.findViewById(R.id.Mainfragment), R.id.txtPesquisa, "001003");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BOUTIQUE CWB", text(list.getAdapter().getView(0, null, list), R.id.txtItem2));
        retype(home.findViewById(R.id.Mainfragment), R.id.txtPesquisa, "bh");
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tapped row's key reaches the form as the text extra pK_cliente.
        assertEquals("1004", nextStarted().getExtras().getString("pK_cliente"));
        ((EditText) home.findViewById(R.id.txtPesquisa)).setText("");
        idle();
        // Clearing the search brings back every row.
        assertEquals(4, list.getAdapter().getCount());
    }

    /** Types text in the search box, deletes its last character as backspace does; returns the rows listed. */
    static int backspace(View root, String text, ListView list) {
        type(root, R.id.txtPesquisa, text);
        Editable typed = ((EditText) root.findViewById(R.id.txtPesquisa)).getText();
        // Removes only the last character, as backspace does, so the listeners must filter again
        // on the shorter text.
        typed.delete(typed.length() - 1, typed.length());
        idle();
        return list.getAdapter().getCount();
    }

    @Test
    public void searchesStillFilterAfterABackspace() {
        Home home = login();
        sync(home);
        openMenu(home, 2);
        // Each of the three search screens must list what the text left after the backspace
        // matches, e.g. bhx and then backspace gives the one row that bh gives.
        assertEquals(1, backspace(home.findViewById(R.id.Mainfragment), "bhx", home.findViewById(R.id.lstClientes)));
        ClienteAuxiliar clients = Robolectric.buildActivity(ClienteAuxiliar.class).setup().get();
        assertEquals(1, backspace(clients.findViewById(android.R.id.content), "bhx", clients.findViewById(R.id.lstClientes)));
        CidadesAuxiliar cities = Robolectric.buildActivity(CidadesAuxiliar.class).setup().get();
        assertEquals(1, backspace(cities.findViewById(android.R.id.content), "campx", cities.findViewById(R.id.lstClientes)));
    }

    @Test
    public void cityPickerSearchesAndReturnsTheCity() {
        Home home = login();
        sync(home);
        openMenu(home, 1);
        ClientesTab screen = open(nextStarted());
        // Search o with row 2 picks the third city among the filtered rows.
        CidadesAuxiliar picker = pickCity(screen, "o", 2);
        ListView list = picker.findViewById(R.id.lstClientes);
        assertEquals(4, list.getAdapter().getCount());
        View end = tab(screen, 1);
        assertEquals("PORTO ALEGRE", text(end, R.id.txtCidade));
        assertEquals("RS", text(end, R.id.txtUF));
        // The picked city's key is held by enderecosTab rather than shown in a field.
        assertEquals(5, screen.enderecosTab.getpK_cidade());
    }

    /** Presses Buscar CEP and waits for its progress dialog to close. */
    static void lookUp(View end, String cep) {
        retype(end, R.id.txtCEP, cep);
        end.findViewById(R.id.btnCep).performClick();
        // The look-up shows a progress dialog first; the test keeps a reference to it and waits
        // until it is dismissed.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the CEP look-up", () -> !progress.isShowing());
        idle();
    }

    @Test
    public void cepLookUpFillsTheAddress() {
        Home home = login();
        sync(home);
        openMenu(home, 1);
        ClientesTab screen = open(nextStarted());
        View end = tab(screen, 1);
        // A known CEP fills the street, complement, district, city and state, and sets the city
        // key.
        lookUp(end, "01310100");
        assertEquals("AVENIDA PAULISTA", text(end, R.id.txtLogradouro));
        assertEquals("DE 612 A 1510 - LADO PAR", text(end, R.id.txtComplemento));
        assertEquals("BELA VISTA", text(end, R.id.txtBairro));
        assertEquals("SÃO PAULO", text(end, R.id.txtCidade));
        assertEquals("SP", text(end, R.id.txtUF));
        assertEquals(1, screen.enderecosTab.getpK_cidade());
        // An unknown CEP leaves everything already on the form unchanged.
        lookUp(end, "99999999");
        assertEquals("AVENIDA PAULISTA", text(end, R.id.txtLogradouro));
        assertEquals("BELA VISTA", text(end, R.id.txtBairro));
        assertEquals("SÃO PAULO", text(end, R.id.txtCidade));
        assertEquals(1, screen.enderecosTab.getpK_cidade());
        // A short CEP ends with an error toast instead.
        lookUp(end, "0131");
        assertEquals("Erro ao buscar o CEP!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Header of every validation dialog; missing items follow, grouped by tab with four-space
     * indents.
     */
    static final String CHECK = "Verifique os seguintes itens: \n\n";

    @Test
    public void saveListsMissingAndInvalidFieldsAndRefusesDuplicates() {
        Home home = login();
        sync(home);
        openMenu(home, 1);
        ClientesTab screen = open(nextStarted());
        // Saving an empty form lists every required field of all three tabs at once.
        save(screen);
        assertEquals(CHECK + "- Cliente\n    - Razao Social\n    - Digite CPF ou CNPJ!\n    - Telefone\n"
                + "\n- Endereço\n    - Logradouro\n    - Numero\n    - CEP\n    - Bairro\n    - Cidade\n"
                + "\n- Contato\n    - Contato\n", dialogText());
        View cad = tab(screen, 0);
        type(cad, R.id.txtRazaoSocial, "BAR DO PE");
        type(cad, R.id.txtTelefone, "11987654321");
        // Each number has one wrong check digit, so both are reported invalid, while the razao and
        // phone typed above drop off the list.
        type(cad, R.id.txtCPF, "52998224724");
        type(cad, R.id.txtCNPJ, "11444777000162");
        save(screen);
        assertTrue(dialogText().startsWith(CHECK + "- Cliente\n    - Digite um CPF valido!\n    - Digite um CNPJ valido!\n\n- Endereço\n"));
        // A valid CPF that a synced client already has is refused as a duplicate; below, a CNPJ
        // alone is refused the same way.
        retype(cad, R.id.txtCPF, "12345678909");
        retype(cad, R.id.txtCNPJ, "");
        save(screen);
        assertEquals(CHECK + "    - Cliente ja existente!\n", dialogText());
        retype(cad, R.id.txtCPF, "");
        retype(cad, R.id.txtCNPJ, "12345678000195");
        save(screen);
        assertEquals(CHECK + "    - Cliente ja existente!\n", dialogText());
        // Neither refused save added a row, so the four synced clients remain.
        assertEquals(4, Clientes.count(Clientes.class, null, null));
    }

    @Test
    public void saveAfterRotationReadsTheRestoredTabs() {
        ActivityController<ClientesTab> rotated = Robolectric.buildActivity(ClientesTab.class).setup();
        idle();
        type(tab(rotated.get(), 0), R.id.txtRazaoSocial, "BAR DO PE");
        // recreate destroys and rebuilds the activity; the restored tab must still hold the typed
        // razao social, so it is missing from the list below.
        ClientesTab screen = rotated.recreate().get();
        idle();
        save(screen);
        assertTrue(dialogText().startsWith(CHECK + "- Cliente\n    - Digite CPF ou CNPJ!\n    - Telefone\n\n- Endereço\n"));
    }

    @Test
    public void formSaveWithAnUnknownKeyStoresTheClientWithItsIndicador() {
        // The form is opened with a pK_cliente extra that matches no stored client.
        ClientesTab screen = open(new Intent(RuntimeEnvironment.getApplication(), ClientesTab.class).putExtra("pK_cliente", "999"));
        View cad = tab(screen, 0);
        type(cad, R.id.txtRazaoSocial, "MERCADO SOL");
        ((Spinner) cad.findViewById(R.id.spnIndicador)).setSelection(2);
        idle();
        // Calls the client tab's onClick with a null view, so that path must not read the clicked
        // view.
        screen.clienteTab.onClick(null);
        // Spinner position 2 is stored as indicador_ie 9.
        assertEquals(9, Clientes.find(Clientes.class, "razao = ?", "MERCADO SOL").get(0).getIndicador_ie());
    }

    @Test
    public void checkValidateAcceptsOnlyRightCheckDigits() {
        // Formatted and plain digits are both accepted. A wrong check digit, repeated digits, an
        // extra digit, a short text and punctuation alone are refused.
        assertTrue(CheckValidate.validaCPF("529.982.247-25"));
        assertTrue(CheckValidate.validaCPF("52998224725"));
        assertFalse(CheckValidate.validaCPF("529.982.247-24"));
        assertFalse(CheckValidate.validaCPF("111.111.111-11"));
        assertFalse(CheckValidate.validaCPF("529.982.247-251"));
        assertFalse(CheckValidate.validaCPF("5"));
        assertFalse(CheckValidate.validaCPF("..-"));
        // The same rules apply to CNPJ: swapped check digits, missing check digits, an extra digit
        // and empty text are refused.
        assertTrue(CheckValidate.isCnpjValido("11.444.777/0001-61"));
        assertTrue(CheckValidate.isCnpjValido("11444777000161"));
        assertFalse(CheckValidate.isCnpjValido("11.444.777/0001-16"));
        assertFalse(CheckValidate.isCnpjValido("11.444.777/0001"));
        assertFalse(CheckValidate.isCnpjValido("11.444.777/0001-611"));
        assertFalse(CheckValidate.isCnpjValido(""));
    }

    @Test
    public void maskFormatsWhileTyping() {
        EditText cpf = new EditText(RuntimeEnvironment.getApplication());
        // Each # takes one digit, and a separator is added as soon as the digits before it are
        // complete, so three digits already give 123 followed by a dot.
        cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));
        cpf.append("1");
        cpf.append("2");
        cpf.append("3");
        assertEquals("123.", cpf.getText().toString());
        for (char c : "45678901".toCharArray()) {
            cpf.append(String.valueOf(c));
        }
        assertEquals("123.456.789-01", cpf.getText().toString());
        // unmask removes the mask's punctuation and gives back the digits.
        assertEquals("11987654321", Mask.unmask("(11)98765-4321"));
    }
}
