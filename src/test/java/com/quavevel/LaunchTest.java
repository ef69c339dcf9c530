/*
 * Checks the first screen the launcher opens and the Support screen reached from it, using
 * AppTest's launch and click helpers.
 */
package com.quavevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherShowsTheLoginForm() {
        MainActivity main = launch();

        assertEquals("Recharge Work", text(main, R.id.textUserName));
        // Logged out, the form and its buttons are visible, while the Home and log-out buttons are
        // gone.
        assertVisibility(View.VISIBLE, main, R.id.id, R.id.password, R.id.submit, R.id.cancel, R.id.btnRegister, R.id.btnSupport);
        assertVisibility(View.GONE, main, R.id.btnHome, R.id.btnLogOut);
        assertTrue(MainActivity.url.startsWith("http://"));
    }

    @Test
    public void supportShowsTheContactDetailsAndItsHomeGoesToTheLogin() {
        Activity support = click(launch(), R.id.btnSupport);

        assertTrue(support instanceof Support);
        assertTrue(text(support, R.id.tvResultSecond).contains("Email."));
        // Support hides its own button, and its Home button leads back to the login screen.
        assertEquals(View.GONE, support.findViewById(R.id.btnSupport).getVisibility());
        assertTrue(click(support, R.id.btnHome) instanceof MainActivity);
    }
}
