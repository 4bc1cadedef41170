/*
 * Tests the online firmware upgrade started from a camera's settings page. openUpgrade opens the
 * loaded settings through SettingsActivityTest and starts the page that its upgrade row opens. One
 * test follows the progress dialog to 100 and the camera's new version, then checks that a second
 * upgrade is refused as already latest; the other takes the camera offline to get the failure
 * toast. The class has no StandIns rule, and tearDown resets the Cameras helper and sets its
 * answer timeout back to 3000 ms, which the second test lowers.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.widget.upgrade.NumberProgressBar;
import com.mk.p2p.Cameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ROMUpgradeActivityTest {

    @After
    public void tearDown() {
        // Cameras holds static state, and the lowered timeout would otherwise leak into later
        // tests.
        Cameras.reset();
        Cameras.answerTimeoutMs = 3000;
    }

    /** The upgrade page as the camera's settings page opens it. */
    static Activity openUpgrade(String sn) throws Exception {
        SettingsActivity settings = SettingsActivityTest.openLoaded(sn);
        settings.findViewById(R.id.upgrade_online).performClick();
        return ProgramStart.start(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void theUpgradeRunsToSuccessAndTheCameraRunsTheNewVersion() throws Exception {
        Cameras.Camera camera = Cameras.add("FW1", true, false);
        camera.setLatestFirmware("1.1.0");
        Activity page = openUpgrade("FW1");
        // The new camera reports 1.0.0 as current, and the latest version is the 1.1.0 set above.
        assertEquals("1.0.0", ((TextView) page.findViewById(R.id.tv_current_ver)).getText().toString());
        assertEquals("1.1.0", ((TextView) page.findViewById(R.id.tv_latest_ver)).getText().toString());

        page.findViewById(R.id.btn_upgrade).performClick();
        // The click shows the progress dialog at once, so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Integer> progress = new ArrayList<>();
        ((NumberProgressBar) dialog.findViewById(R.id.number_progress)).setOnProgressBarListener((p, max) -> progress.add(p));
        // The page finishes itself when the upgrade ends.
        ProgramStart.waitFor("the upgrade", page::isFinishing);

        assertEquals(SettingsActivityTest.text(R.string.rom_upgrade_success), SettingsActivityTest.toast());
        assertFalse(dialog.isShowing());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("1.1.0", camera.getFirmware());
        // now there is nothing newer
        openUpgrade("FW1").findViewById(R.id.btn_upgrade).performClick();
        assertEquals(SettingsActivityTest.text(R.string.already_latest_rom), SettingsActivityTest.toast());
    }

    @Test
    public void aCameraThatDropsOutGivesTheFailureToast() throws Exception {
        Cameras.Camera camera = Cameras.add("FW2", true, false);
        camera.setLatestFirmware("1.1.0");
        // A 200 ms answer timeout makes the offline camera fail quickly.
        Cameras.answerTimeoutMs = 200;
        Activity page = openUpgrade("FW2");

        // Taken offline only after the page has loaded both versions, so the failure comes from
        // the upgrade itself.
        camera.setOnline(false);
        page.findViewById(R.id.btn_upgrade).performClick();
        ProgramStart.waitFor("the upgrade to fail", page::isFinishing);

        assertEquals(SettingsActivityTest.text(R.string.rom_upgrade_failed), SettingsActivityTest.toast());
        assertEquals("1.0.0", camera.getFirmware());
    }
}
