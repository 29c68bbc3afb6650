/*
 * Covers the login screen in four cases: a first login that reaches the server and stores the user
 * and the company, and a refused login that stores no user. It also covers later logins decided
 * offline from the stored user while StandInServer is stopped, and a password with accents and an
 * ampersand. Each offline test restarts the server in a finally block, so the tests after it find
 * the server running even when an assertion fails.
 */
package com.br.cybevel.mentor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.br.cybevel.mentor.model.Empresa;
import com.br.cybevel.mentor.model.Usuario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/** Jobs 1 and 2: the first login against the server, then the offline login with the stored user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void firstLoginStoresUserAndCompanyAndOpensHome() {
        typeLogin("carlos", "abc123");
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        Usuario user = Usuario.listAll(Usuario.class).get(0);
        // The login is typed in lowercase but stored in uppercase.
        assertEquals("CARLOS", user.getLogin());
        assertEquals("demo01", Empresa.listAll(Empresa.class).get(0).getCfg());
    }

    @Test
    public void refusedLoginShowsWhatToCheck() {
        typeLogin("carlos", "errada");
        // The refusal arrives asynchronously, so the test waits for the dialog text instead of
        // reading it at once.
        waitFor("the refusal", () -> dialogText().startsWith("Verifique os sequintes itens"));
        assertEquals(0, Usuario.listAll(Usuario.class).size());
    }

    @Test
    public void laterLoginChecksThePasswordOffline() {
        login();
        // With the server down, each attempt below has to be decided from the user stored by the
        // first login.
        StandInServer.stop();
        try {
            typeLogin("carlos", "abc123");
            assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
            typeLogin("carlos", "YOUR_MASTER_PASSWORD");
            // No activity is started for this password, so it does not open Home offline.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            typeLogin("carlos", "abc124");
            assertEquals("Login ou senha inválidos!!", dialogText());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void passwordWithAccentsAndAmpersandLogsInOnlineAndOffline() {
        // Accents and an ampersand check that the password reaches the server intact and still
        // matches the stored user offline.
        typeLogin("ana", "ação&1");
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        StandInServer.stop();
        try {
            typeLogin("ana", "ação&1");
            assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            StandInServer.start();
        }
    }
}
