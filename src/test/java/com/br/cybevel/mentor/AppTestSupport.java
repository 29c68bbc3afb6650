package com.br.cybevel.mentor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * What the job tests share: the server stand-in, waiting for the app's worker threads, the first
 * login and the first sync, run through the app's own screens.
 */
public abstract class AppTestSupport {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Runs the main looper until cond holds, so that the app's threads and handlers finish. */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Main typeLogin(String login, String senha) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.nome)).setText(login);
        ((EditText) main.findViewById(R.id.senha)).setText(senha);
        main.findViewById(R.id.btnlogar).performClick();
        return main;
    }

    /** The next activity the app started, once it has started one. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor("an activity to start",
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in as the stand-in's rep CARLOS and opens the Home that the login starts. */
    protected static Home login() {
        typeLogin("carlos", "abc123");
        return Robolectric.buildActivity(Home.class, nextStarted()).setup().get();
    }

    /** Opens the drawer entry at pos, as a tap on it does. */
    protected static void openMenu(Home home, int pos) {
        ListView drawer = home.findViewById(R.id.drawerlist);
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        idle();
    }

    /** Runs Atualizar from Home's drawer and waits for its closing dialog; returns its message. */
    protected static String sync(Home home) {
        openMenu(home, 7);
        home.findViewById(R.id.btnAtualizar).performClick();
        waitFor("the sync to end", () -> dialogText().contains("atualiza"));
        return dialogText();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses the latest dialog's button (DialogInterface.BUTTON_...), on either kind of AlertDialog. */
    protected static void button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)).performClick();
        idle();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
