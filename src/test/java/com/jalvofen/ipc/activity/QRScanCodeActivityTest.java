/*
 * Tests sharing the account's cameras with a set-top box whose code the phone scans from More.
 * scanTheSetTopBoxCode binds two devices, sets the code the scanner reads, opens the scanner and
 * waits for both devices to be listed; share checks one row and presses share. Outcomes are read
 * from the server helper's sharedWith lists, the last toast and the waiting dialog. The class runs
 * in native graphics mode.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.ShadowShownSurfaceView;
import com.jalvofen.ipc.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanCodeActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void sharingWithASetTopBoxRecordsTheCheckedDevicesForItsAccount() throws Exception {
        // The scanner shows the box id after its label, taken from the code built by
        // Servers.stbQrCode.
        Activity scanner = scanTheSetTopBoxCode(Servers.stbQrCode("tv01_stb"));
        assertTrue(ProgramStart.describe(scanner).contains(scanner.getString(R.string.shared_with_device) + "tv01_stb"));

        // Row 1 holds SN02, as the assertions below confirm, and SN01 must stay unshared.
        share(scanner, 1);
        ProgramStart.waitFor("the answer", scanner::isFinishing);
        assertEquals(scanner.getString(R.string.sharing_device_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("tv01_stb"), Servers.sharedWith("SN02"));
        assertEquals(Collections.emptyList(), Servers.sharedWith("SN01"));
    }

    @Test
    public void aShareThatCannotReachTheServerGivesItsToastAndClosesTheWaitingDialog() throws Exception {
        Activity scanner = scanTheSetTopBoxCode(Servers.stbQrCode("tv01_stb"));
        // Stopping the server after the list is shown makes only the share request fail.
        Servers.stop();

        share(scanner, 0);
        // No finishing is awaited here; the first toast is taken as the answer.
        ProgramStart.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(scanner.getString(R.string.system_extremely), ShadowToast.getTextOfLatestToast());
        // The waiting dialog must be dismissed on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCodeWithoutAShareTokenIsListedAndRefusedByTheServer() throws Exception {
        // The plain id, without a token, is still listed, but the server refuses the share with
        // the decryption-failure toast and records nothing.
        Activity scanner = scanTheSetTopBoxCode("tv01_stb");
        assertTrue(ProgramStart.describe(scanner).contains(scanner.getString(R.string.shared_with_device) + "tv01_stb"));

        share(scanner, 1);
        ProgramStart.waitFor("the answer", scanner::isFinishing);
        assertEquals(scanner.getString(R.string.token_decryption_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), Servers.sharedWith("SN02"));
    }

    /** The account's own devices listed for the set-top box whose code (this text) the phone scanned from More. */
    private static Activity scanTheSetTopBoxCode(String code) throws Exception {
        Servers.bindDevice("13800000001", "SN01", "Door");
        Servers.bindDevice("13800000001", "SN02", "Garage");
        StandIns.showQrCode(code);
        Activity main = ProgramStart.signedIn("13800000001");
        shadowOf(main).clickMenuItem(R.id.app_menu_more);
        Activity more = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        more.findViewById(R.id.qrscan).performClick();
        Activity scanner = ProgramStart.start(shadowOf(more).getNextStartedActivity());
        // Marks the surfaces under the window's decor view as shown, so the scanner can use its
        // preview.
        ShadowShownSurfaceView.show(scanner.getWindow().getDecorView());
        RecyclerView devices = scanner.findViewById(R.id.share_device_list);
        ProgramStart.waitFor("the own devices", () -> devices.getChildCount() == 2);
        // Clears toasts from opening so the tests' toast checks see only the share's answer.
        ShadowToast.reset();
        return scanner;
    }

    /** Checks the device in this row and shares. */
    private static void share(Activity scanner, int row) {
        RecyclerView devices = scanner.findViewById(R.id.share_device_list);
        devices.getChildAt(row).findViewById(R.id.share_device_checkbox).performClick();
        scanner.findViewById(R.id.sharedtostb).performClick();
    }
}
