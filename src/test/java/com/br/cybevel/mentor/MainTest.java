/*
 * Checks that the package's launch intent resolves to Main, and that Main opens with empty name
 * and password fields and a visible login button.
 */
package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherShowsTheLoginForm() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is resolved through the package manager, so the assertion depends on which
        // activity the app declares as its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        EditText nome = main.findViewById(R.id.nome);
        EditText senha = main.findViewById(R.id.senha);
        Button logar = main.findViewById(R.id.btnlogar);
        assertEquals("", nome.getText().toString());
        assertEquals("", senha.getText().toString());
        // isShown also needs every ancestor to be visible, while getVisibility checks only the
        // view's own flag.
        assertTrue(logar.isShown() && nome.isShown() && senha.getVisibility() == View.VISIBLE);
    }
}
