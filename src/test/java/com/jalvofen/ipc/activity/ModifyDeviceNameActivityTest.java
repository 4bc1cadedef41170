/*
 * Tests renaming a camera. One test goes from the first device card on the main screen to that
 * camera's settings, opens the rename screen for a result, and checks that the new name shows on
 * the settings row, on the card, and again after a pull-down reloads the list. The other test
 * checks the two inputs that are refused without sending a request. mainScreen and
 * settingsOfTheFirstCard are static, so other tests in the package can reuse the same starting
 * point.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.fragment.DeviceListFragmentTest;
import com.mk.p2p.Cameras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyDeviceNameActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void aNewNameIsStoredAtTheServerAndShownOnTheSettingsRowAndTheCard() throws Exception {
        Activity main = mainScreen();
        Activity settings = settingsOfTheFirstCard(main);
        settings.findViewById(R.id.camera_name).performClick();
        // The settings screen starts the rename screen for a result; keeping the IntentForResult
        // lets the result be handed back below with the same request intent.
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        Activity rename = ProgramStart.start(opened.intent);

        ((EditText) rename.findViewById(R.id.device_name_edit)).setText("Porch");
        rename.findViewById(R.id.save).performClick();
        // The rename screen finishes itself once the save is done, so finishing marks its
        // completion.
        ProgramStart.waitFor("the new name saved", rename::isFinishing);
        assertEquals(rename.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        // Robolectric does not pass the result back between these separately started activities,
        // so it is delivered here from the rename screen's own result code and intent.
        shadowOf(settings).receiveResult(opened.intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertTrue(ProgramStart.describe(settings).contains("Porch"));
        // The main screen shows the name without a refresh; the pull-down then checks that it
        // stays after the list is fetched again.
        assertTrue(ProgramStart.describe(main).contains("Porch"));
        DeviceListFragmentTest.pullDown(main);
        assertTrue(ProgramStart.describe(main).contains("Porch"));
    }

    @Test
    public void anEmptyOrUnchangedNameGivesItsToastAndSendsNothing() throws Exception {
        // Started straight from an intent that carries the current name and the serial, so the
        // checks need no device list.
        Activity rename = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), ModifyDeviceNameActivity.class)
                .putExtra("devicename", "Door").putExtra("devicesn", "SN01"));
        EditText name = rename.findViewById(R.id.device_name_edit);

        // Spaces alone count as empty, and " Door " is refused as matching "Door", so the name is
        // compared after trimming.
        name.setText("  ");
        rename.findViewById(R.id.save).performClick();
        assertEquals(rename.getString(R.string.device_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // Pauses so the next click on save is taken.
        ProgramStart.waitFor("clicks on again", () -> true);
        name.setText(" Door ");
        rename.findViewById(R.id.save).performClick();
        assertEquals(rename.getString(R.string.input_different_device_name), ShadowToast.getTextOfLatestToast());
        // Any request would show a waiting dialog, so no dialog means nothing was sent.
        assertNull("no request waited for", ShadowDialog.getLatestDialog());
        assertFalse(rename.isFinishing());
    }

    /** The main screen of an account with the camera "Door" (SN01), online. */
    static Activity mainScreen() throws Exception {
        // The camera is bound before sign-in, so the device list loaded after sign-in already
        // contains it.
        Servers.bindDevice("13800000001", "SN01", "Door");
        Cameras.add("SN01", true, false);
        Activity main = ProgramStart.signedIn("13800000001");
        RecyclerView list = main.findViewById(R.id.devices_recyview);
        // Returns only once the adapter has a row, so callers can use position 0.
        ProgramStart.waitFor("the list", () -> list.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The settings of the first card's camera, opened with the device the card hands to the live view. */
    static Activity settingsOfTheFirstCard(Activity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.devices_recyview);
        // Clicking the image starts the live view; its extras carry the device, and the settings
        // screen is started with them directly.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_device_list_item_device_image_recycler).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        return ProgramStart.start(new Intent(main, SettingsActivity.class).putExtras(live.getExtras()));
    }
}
