/*
 * Checks the More screen reached from the main screen's menu. Its rows show the signed-in account
 * and the language and open their own screens, and signing out ends both screens and the RPC
 * session. opened clicks a row, lets the main looper run what the click posted, and returns the
 * intent that was started.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.mk.p2p.P2pApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The screen that the row opens. */
    static Intent opened(Activity page, int row) {
        page.findViewById(row).performClick();
        // Idling runs work that the click posts to the main looper, so the started intent is there
        // to read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // the row just clicked.
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showsTheSignedInAccountAndItsRowsOpenTheirScreens() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Activity main = ProgramStart.start(ProgramStart.signIn("13800000001", "secret123"));
        shadowOf(main).clickMenuItem(R.id.app_menu_more);
        Activity more = ProgramStart.start(shadowOf(main).getNextStartedActivity());

        assertEquals("13800000001", SettingsActivityTest.right(more, R.id.account));
        assertEquals("English", SettingsActivityTest.right(more, R.id.language));
        assertEquals(AboutActivity.class.getName(), opened(more, R.id.about).getComponent().getClassName());
        // The language row passes the shown language on as its app_language extra.
        assertEquals("English", opened(more, R.id.language).getStringExtra("app_language"));
        assertEquals(PushMessageActivity.class.getName(), opened(more, R.id.message).getComponent().getClassName());
        assertEquals("share_device", opened(more, R.id.qrscan).getStringExtra("scan_type"));
    }

    @Test
    public void signingOutClosesTheMainScreenAndItsSession() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Activity main = ProgramStart.start(ProgramStart.signIn("13800000001", "secret123"));
        // Waiting for the session first means the later DISCONNECTED check shows that the sign-out
        // closed it.
        ProgramStart.waitFor("the RPC session", () -> P2pApi.getRpcConnStat() == P2pApi.CONN_STAT_CONNECTED);
        shadowOf(main).clickMenuItem(R.id.app_menu_more);
        Activity more = ProgramStart.start(shadowOf(main).getNextStartedActivity());

        more.findViewById(R.id.logout).performClick();
        // The click finishes both the main screen and More straight away, with no wait.
        assertTrue(main.isFinishing() && more.isFinishing());
        // The next screen started is the sign-in screen.
        assertEquals(LoginActivity.class, ProgramStart.start(shadowOf(more).getNextStartedActivity()).getClass());
        ProgramStart.waitFor("the session's end", () -> P2pApi.getRpcConnStat() == P2pApi.CONN_STAT_DISCONNECTED);
    }
}
