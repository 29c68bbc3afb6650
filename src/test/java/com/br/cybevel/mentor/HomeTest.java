/*
 * Drives the Home activity under Robolectric, from login through the first import to every drawer
 * entry and the exit question. The first test checks the greeting, the logo and the import prompt,
 * then runs the sync and opens each drawer position in turn. For each position it checks either
 * the fragment now in the main container or the activity that was started. screen() only reads
 * whatever fragment sits in R.id.Mainfragment, so each check relies on the menu action before it
 * having been idled. The other tests cover Home with no stored company, the order list's toolbar
 * action, and the exit question from the drawer and from the Back key.
 */
package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.br.cybevel.mentor.fragment.AtualizarFragment;
import com.br.cybevel.mentor.fragment.ClienteListarFragment;
import com.br.cybevel.mentor.fragment.HomeFragment;
import com.br.cybevel.mentor.fragment.PedidoFiltroFragment;
import com.br.cybevel.mentor.fragment.PedidoListarFragment;
import com.br.cybevel.mentor.fragment.PrecosListarFragment;
import com.br.cybevel.mentor.fragment.TitulosListarFragment;
import com.br.cybevel.mentor.model.Empresa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3, 19 and 20: Home with its drawer and order list, the order list's menu item, Sair. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /**
     * Returns the fragment that currently fills the main container, or null if there is none.
     * Callers compare its class to tell which screen a menu entry opened.
     */
    static Object screen(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.Mainfragment);
    }

    @Test
    public void homeGreetsOffersTheImportListsLocalOrdersAndOpensEveryEntry() {
        Home home = login();
        String greeting = ((TextView) home.findViewById(R.id.appUser)).getText().toString();
        // The salutation depends on the hour, so the pattern accepts all three and the test passes
        // at any time of day.
        assertTrue(greeting, greeting.matches("(Bom dia|Boa tarde|Boa noite) CARLOS ALBERTO VENDEDOR\\."));
        assertNotNull(((ImageView) home.findViewById(R.id.imagemLogo)).getDrawable());
        // A fresh login has no imported data, so Home asks for an import first. The positive
        // button leads to the update screen.
        assertEquals("Para continuar, você deve importar os dados!", dialogText());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(home) instanceof AtualizarFragment);
        assertEquals("Sistema atualizado com sucesso!", sync(home));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen(home) instanceof HomeFragment);

        // The local order is stored after the sync, so reopening entry 0 must rebuild the list to
        // show it. Its row shows the order code, the client name and the price table.
        AtualizarTest.localOrder(1700000000400L, 1001, 101);
        openMenu(home, 0);
        assertTrue(screen(home) instanceof HomeFragment);
        ListView orders = home.findViewById(R.id.lstPedidos);
        assertEquals(1, orders.getAdapter().getCount());
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("1700000000400", text(row, R.id.txtItem0));
        assertEquals("MODAS AURORA LTDA", text(row, R.id.txtItem1));
        assertEquals("TABELA VAREJO SP", text(row, R.id.txtItem2));

        ListView drawer = home.findViewById(R.id.drawerlist);
        // The adapter has nine entries but the loop covers eight, because entry 8 is the exit
        // question, which is checked separately below.
        assertEquals(9, drawer.getAdapter().getCount());
        Class<?>[] screens = {HomeFragment.class, ClientesTab.class, ClienteListarFragment.class,
                TitulosListarFragment.class, PedidosTab.class, PedidoListarFragment.class, PrecosListarFragment.class,
                AtualizarFragment.class};
        for (int pos = 0; pos < screens.length; pos++) {
            openMenu(home, pos);
            if (pos == 3) { // its list arrives from the server: wait for it before leaving the screen
                waitFor("the receivables", () -> !ShadowDialog.getLatestDialog().isShowing());
            }
            // Entries 1 and 4 start ClientesTab and PedidosTab as activities instead of swapping
            // the fragment, so they are checked through the next started intent.
            if (pos == 1 || pos == 4) {
                assertEquals(screens[pos].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(screens[pos], screen(home).getClass());
            }
        }
        openMenu(home, 8);
        assertEquals("Deseja realmente sair do sistema?", dialogText());
        button(DialogInterface.BUTTON_NEGATIVE);

        // A second Home built after the sync shows no import prompt (empty dialog text) and opens
        // straight on HomeFragment.
        Home later = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals("", dialogText());
        assertTrue(screen(later) instanceof HomeFragment);
    }

    @Test
    public void homeOpensWithoutAStoredCompany() {
        typeLogin("carlos", "abc123");
        Intent next = nextStarted();
        // The company row is deleted after login but before Home is built. Home must still open on
        // HomeFragment, with no logo drawable.
        Empresa.deleteAll(Empresa.class);
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertNull(((ImageView) home.findViewById(R.id.imagemLogo)).getDrawable());
        assertTrue(screen(home) instanceof HomeFragment);
    }

    @Test
    public void orderListMenuItemOpensTheFilterScreen() {
        Home home = login();
        // Declines the import prompt so the drawer can be used without syncing.
        button(DialogInterface.BUTTON_NEGATIVE);
        openMenu(home, 5);
        assertTrue(screen(home) instanceof PedidoListarFragment);
        androidx.appcompat.widget.Toolbar bar = home.findViewById(R.id.toolbar);
        // Fires the toolbar's action_menu item directly. On the order list this swaps in the
        // filter fragment once the looper is idled.
        bar.getMenu().performIdentifierAction(R.id.action_menu, 0);
        idle();
        assertTrue(screen(home) instanceof PedidoFiltroFragment);
    }

    @Test
    public void sairAsksAndCancelarKeepsTheApp() {
        Home home = login();
        button(DialogInterface.BUTTON_NEGATIVE);
        openMenu(home, 8);
        assertEquals("Deseja realmente sair do sistema?", dialogText());
        // Cancelar closes the question with no dialog left and the activity not finishing.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", dialogText());
        assertFalse(home.isFinishing());
        // Back is delivered straight to onKeyDown and must raise the same exit question instead of
        // closing.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Deseja realmente sair do sistema?", dialogText());
    }
}
