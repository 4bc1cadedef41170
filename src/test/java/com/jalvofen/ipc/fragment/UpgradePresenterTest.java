/*
 * Drives the app from sign-in to the main screen while a server offers a newer version, then
 * checks how that version is offered. network() sets the active network type that Robolectric
 * reports. startMain() starts a screen and polls shared preferences until the kept upgrade bean
 * has the expected version code. text() reads a label from a dialog. In the second test, one
 * sign-in intent is started three times and each start depends on what the one before it kept, so
 * the steps must stay in this order.
 */
package com.jalvofen.ipc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.activity.AboutActivity;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.ralterix.api.UpgradePackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpgradePresenterTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The phone's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    public static void network(int type) {
        // Only the active network info is replaced; its state is always CONNECTED, so the code
        // under test sees a live connection of the given type.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String text(Dialog dialog, int id) {
        // A ClassCastException follows if the id names a view that is not a TextView, and a
        // NullPointerException if the dialog has no such view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Starts the main screen, whose device list checks for a newer app once, and waits for it to be kept. */
    static Activity startMain(Intent main, int versionCode) throws Exception {
        Activity screen = ProgramStart.start(main);
        ProgramStart.waitFor("the kept version", () -> {
            // The bean is read from the "name_upgrade" preferences under "key_upgrade_bean".
            // Polling goes on while the kept bean still has an older version code, so a bean left
            // by an earlier start does not end the wait early.
            Object kept = SharedPreferenceUtil.getBean("name_upgrade", "key_upgrade_bean");
            return kept != null && ((UpgradePackageInfo) kept).getVersionCode() == versionCode;
        });
        return screen;
    }

    @Test
    public void aNewerVersionIsKeptAndOfferedWhenTheDeviceListFirstShows() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        // Update mode 0 on Wi-Fi is the case that shows the offer dialog as soon as the device
        // list shows.
        Servers.publishUpgrade(18, "V1.1.10700_20180401", 0, "Faster video");
        network(ConnectivityManager.TYPE_WIFI);

        startMain(ProgramStart.signIn("13800000001", "secret123"), 18);

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Only the part of the version name before the underscore is shown: "V1.1.10700_20180401"
        // becomes "V1.1.10700".
        assertEquals("New version V1.1.10700", text(offer, R.id.tv_title));
        assertEquals("Faster video", text(offer, R.id.tv_description));
        // The About screen is started after the check, so its upgrade button proves that the kept
        // bean is read outside the main screen too.
        Activity about = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertTrue(about.findViewById(R.id.btn_upgrade).isShown());
    }

    @Test
    public void theUpdateModeAndTheNetworkTypeDecideHowItIsOffered() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Intent main = ProgramStart.signIn("13800000001", "secret123");

        Servers.publishUpgrade(18, "V1.1.10700", 2, "Quiet"); // a version name with no date part
        network(ConnectivityManager.TYPE_WIFI);
        // Counting the dialogs shown so far makes the later check relative to this baseline
        // instead of to zero.
        int dialogs = ShadowDialog.getShownDialogs().size();
        startMain(main, 18);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // background mode on Wi-Fi: no prompt

        network(ConnectivityManager.TYPE_MOBILE);
        ProgramStart.start(main); // version 18 is kept already: wait for the offer itself
        // Requiring a tv_description view means any other kind of dialog shown meanwhile does not
        // end the wait.
        ProgramStart.waitFor("the offer", () -> ShadowDialog.getShownDialogs().size() > dialogs
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_description) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New version V1.1.10700", text(offer, R.id.tv_title));
        // In mode 2 on a mobile network, the upgrade_dialog_tips string comes before the published
        // description.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upgrade_dialog_tips) + "Quiet",
                text(offer, R.id.tv_description));

        // Mode 1 on Wi-Fi shows no dialog here; instead the test waits for an ACTION_VIEW intent
        // from the screen.
        Servers.publishUpgrade(19, "V1.1.10800_20180501", 1, "Forced");
        network(ConnectivityManager.TYPE_WIFI);
        Activity screen = startMain(main, 19);
        // The one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] installer = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so any earlier intents that are
        // not ACTION_VIEW are used up while polling.
        ProgramStart.waitFor("the installer", () -> (installer[0] = shadowOf(screen).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(installer[0].getAction()));
    }
}
