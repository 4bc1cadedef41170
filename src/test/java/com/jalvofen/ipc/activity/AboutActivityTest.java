package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.fragment.UpgradePresenterTest;
import com.jalvofen.ipc.util.SDCardUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps "check for updates" and waits for the answer. */
    static Dialog check(Activity about, int shownId) throws Exception {
        // Runs posted work first, so the click is not handled before the screen has finished
        // starting.
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.tv_upgrade).performClick();
        // Polls until the given view shows instead of waiting a fixed time. The returned dialog is
        // simply the last one seen, so it is meaningful only when the answer opens one.
        ProgramStart.waitFor("the upgrade server's answer", () -> about.findViewById(shownId).isShown());
        return ShadowDialog.getLatestDialog();
    }

    static Activity signedInAbout() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        // The screen that signing in would open is ignored; only the resulting session is needed
        // before AboutActivity starts.
        ProgramStart.signIn("13800000001", "secret123");
        UpgradePresenterTest.network(ConnectivityManager.TYPE_WIFI);
        return ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
    }

    @Test
    public void checkingForUpdatesShowsTheNewVersionAndUpgradingInstallsIt() throws Exception {
        Activity about = signedInAbout();
        assertEquals("JalvoFen", text(about, R.id.tv_app_name));
        // The installed version the check compares against.
        assertEquals("V1.1.10668_20180316", text(about, R.id.tv_app_version));
        // With nothing published, the "latest version" label is the view that appears.
        check(about, R.id.tv_latest);

        // Version code 18 is what names the downloaded file upgrade_18.apk later in this test.
        Servers.publishUpgrade(18, "V1.1.10700_20180401", 0, "Faster video");
        Dialog offer = check(about, R.id.tv_version);
        // The date suffix after the underscore is not shown: "V1.1.10700_20180401" is displayed as
        // "V1.1.10700".
        assertEquals("New version: V1.1.10700", text(about, R.id.tv_version));
        assertEquals("Faster video", text(about, R.id.tv_description));
        assertEquals("Faster video", ((TextView) offer.findViewById(R.id.tv_description)).getText().toString());
        offer.findViewById(R.id.btn_sure).performClick();

        Intent[] installer = new Intent[1];
        // A one-element array holds the intent because a lambda can only capture effectively final
        // locals. getNextStartedActivity also removes the intent it returns.
        ProgramStart.waitFor("the installer", () -> (installer[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // A non-empty file shows the download completed before the installer was started.
        assertTrue(new File(SDCardUtil.getDownloadSaveRootPath(), "upgrade_18.apk").length() > 0);
        assertFalse(offer.isShowing());
    }

    @Test
    public void aPackageThatDoesNotMatchItsMd5IsNotInstalled() throws Exception {
        Activity about = signedInAbout();
        // Without a date part, the displayed version name matches the one in the first test.
        Servers.publishUpgrade(18, "V1.1.10700", 0, "Faster video"); // a version name with no date part
        Dialog offer = check(about, R.id.tv_version);
        assertEquals("New version: V1.1.10700", text(about, R.id.tv_version));
        // the package is replaced after its description was read
        Servers.publishUpgrade(18, "V1.1.10701_20180402", 0, "Faster video");

        offer.findViewById(R.id.btn_sure).performClick();
        // The closed dialog marks the end of the download here, since no installer intent will
        // come.
        ProgramStart.waitFor("the download", () -> !offer.isShowing());

        assertTrue(new File(SDCardUtil.getDownloadSaveRootPath(), "upgrade_18.apk").length() > 0);
        // The file arrived, but the MD5 mismatch means no installer was started and no toast was
        // shown.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
