/*
 * Checks sharing a camera with another account through the accounts and bindings held by Servers.
 * The camera's settings screen opens the share screen, which loads the share list and shows its
 * size in the share_count label. The test signs in as the owner and is refused an empty account
 * name, then shares with a second account. It removes that share from a freshly opened screen and
 * reopens once more, so each change is read back from the server. The StandIns rule runs around
 * the test.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.mk.p2p.Cameras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareIPCActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The share page as the camera's settings page opens it, once its list has come. */
    static Activity openShares(String sn) throws Exception {
        // open does not wait for the camera's answer here; the share row is clicked as soon as the
        // page exists.
        SettingsActivity settings = SettingsActivityTest.open(sn, false);
        settings.findViewById(R.id.share_video).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        Activity page = ProgramStart.start(intent);
        // The count label is empty until the list has loaded, so its first text marks the answer.
        ProgramStart.waitFor("the share list", () -> count(page).length() > 0);
        return page;
    }

    static String count(Activity page) {
        return ((TextView) page.findViewById(R.id.share_count)).getText().toString();
    }

    @Test
    public void sharingWithAnAccountAndRemovingItAgain() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Servers.addAccount("13900000002", "other123");
        Servers.bindDevice("13800000001", "SH1", "Door");
        Cameras.add("SH1", true, false);
        ProgramStart.signIn("13800000001", "secret123");
        Activity page = openShares("SH1");
        assertEquals("0", count(page));

        page.findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // Confirming with the input empty only toasts share_account_name_empty; the same dialog is
        // then filled in and confirmed again.
        assertEquals(SettingsActivityTest.text(R.string.share_account_name_empty), SettingsActivityTest.toast());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("13900000002");
        dialog.findViewById(R.id.tv_sure).performClick();
        ProgramStart.waitFor("the share", () -> "1".equals(count(page)));
        assertEquals(SettingsActivityTest.text(R.string.share_success), SettingsActivityTest.toast());

        page.finish();
        Activity again = openShares("SH1");
        assertEquals("1", count(again));
        // describe gives a text form of the screen, so the shared account must appear in the
        // reopened list.
        assertTrue(ProgramStart.describe(again).contains("13900000002"));
        RecyclerView list = (RecyclerView) again.findViewById(R.id.recycler_view);
        // The first row's delete button asks for confirmation, which sure() answers.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_share_account).performClick();
        SettingsActivityTest.sure();
        ProgramStart.waitFor("the removal", () -> "0".equals(count(again)));
        assertEquals(SettingsActivityTest.text(R.string.delete_share_account_success), SettingsActivityTest.toast());
        assertFalse(ProgramStart.describe(again).contains("13900000002"));
        again.finish();
        assertEquals("0", count(openShares("SH1")));
    }
}
