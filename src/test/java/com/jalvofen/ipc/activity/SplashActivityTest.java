/*
 * Covers where the splash screen leads at launch. With no saved account it ends on the login
 * screen. With a username and password saved under "USERINFO_SFDDER" it signs in by itself and
 * opens the main screen, unless the server refuses the saved password or the balance server
 * answers with an error page.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void withNoSavedAccountTheSplashEndsOnTheLoginScreen() throws Exception {
        Activity screen = ProgramStart.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(ProgramStart.describe(screen).contains("[Password]"));
    }

    @Test
    public void aSavedAccountSignsInByItselfUnlessTheServerRefusesIt() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "USERNAME", "13800000001");
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", "secret123");
        assertEquals(MobileMainActivity.class, ProgramStart.launch().getClass());

        // Adding the account again with another password makes the saved one wrong, so the same
        // launch falls back to login.
        Servers.addAccount("13800000001", "changed123");
        assertEquals(LoginActivity.class, ProgramStart.launch().getClass());

        // a balance server that answers with an error page: the login screen, and no address kept from it
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "RealAaaUrl", "");
        HttpServer balance = LoginActivityTest.failingBalanceServer();
        try {
            assertEquals(LoginActivity.class, ProgramStart.launch().getClass());
            assertEquals("", SharedPreferenceUtil.getString("USERINFO_SFDDER", "RealAaaUrl", ""));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound to its
            // port.
            balance.stop(0);
        }
    }
}
