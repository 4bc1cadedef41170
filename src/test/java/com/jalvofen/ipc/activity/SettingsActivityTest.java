/*
 * Exercises the camera settings screen against the Cameras registry, which answers for each serial
 * registered with Cameras.add and keeps what the screen sends, so a value checked after reopening
 * proves it reached the camera. Static helpers open the screen with the DevicesBean extra the live
 * view passes and wait for the camera's answer by watching the time-zone label fill in. Others
 * read or drive rows by id: the right-hand text, a switch's state, the switch's inner button, the
 * two sliders, and the latest dialog and toast. Other test classes in the package reuse these
 * helpers.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvarix.galvarix_api.bean.DevicesBean;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.widget.ItemEnterLayout;
import com.jalvofen.ipc.widget.SettingAndAboutItem;
import com.jalvofen.ipc.widget.SettingSwitchCompat;
import com.jalvofen.ipc.widget.bubble.BubbleSeekBar;
import com.mk.p2p.Cameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        // Cameras is static and outlives each test, so every registered camera is dropped and the
        // answer timeout that one test lowers to 200 ms is put back to 3000.
        Cameras.reset();
        Cameras.answerTimeoutMs = 3000;
    }

    /** Opens the page as the live view does: the camera's DevicesBean under "devicesbean". */
    static SettingsActivity open(String sn, boolean fisheye) throws Exception {
        // The serial doubles as the session id, and the fisheye flag travels as the string "Y" or
        // "N", which decides whether the lamp and rotate rows are shown.
        DevicesBean bean = new DevicesBean();
        bean.setSn(sn);
        bean.setSessionid(sn);
        bean.setName("Door");
        bean.setIsFisheyeLens(fisheye ? "Y" : "N");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        intent.putExtra("devicesbean", bean);
        return (SettingsActivity) ProgramStart.start(intent);
    }

    /** Opens the page and waits for the camera's answer (its time zone label). */
    static SettingsActivity openLoaded(String sn) throws Exception {
        SettingsActivity page = open(sn, false);
        // Rows read before this returns may still show the page as it was before the camera
        // answered.
        ProgramStart.waitFor("the camera's settings", () -> !right(page, R.id.timezone).isEmpty());
        return page;
    }

    static String right(Activity page, int row) {
        // Casts the row to SettingAndAboutItem, so it only suits rows of that widget; the text is
        // the value shown on the row's right.
        return ((SettingAndAboutItem) page.findViewById(row)).getRightText().getText().toString();
    }

    static boolean on(Activity page, int row) {
        return ((SettingSwitchCompat) page.findViewById(row)).isChecked();
    }

    static void toggle(Activity page, int row) {
        // The click goes to the switch view inside the row, iv_view_setting_switch_compat, not to
        // the row itself.
        page.findViewById(row).findViewById(R.id.iv_view_setting_switch_compat).performClick();
    }

    static BubbleSeekBar slider(Activity page, int row) {
        View layout = page.findViewById(row);
        // The sensitivity row, R.id.progressbar, holds R.id.seekbar; any other row id is taken to
        // be the volume row and searched for R.id.volume_seekbar.
        return (BubbleSeekBar) layout.findViewById(row == R.id.progressbar ? R.id.seekbar : R.id.volume_seekbar);
    }

    /** A finger put on the slider at the fraction of its width and lifted there. */
    static void slide(BubbleSeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is measured from the bar's left edge, so 0 lands on the first step and 1 on the last;
        // y stays at 10 px, and the finger goes up 50 ms later without moving.
        float x = bar.getWidth() * fraction;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    static void sure() {
        // Clicks the confirm button of whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void openingShowsTheCamerasState() throws Exception {
        Cameras.add("SN1", true, false);

        SettingsActivity page = openLoaded("SN1");

        assertEquals("Door", right(page, R.id.camera_name));
        // A newly registered camera reports the infrared, pilot lamp, vmd and sound switches on
        // and rotation off.
        assertTrue(on(page, R.id.infrared) && on(page, R.id.pilot_lamp) && on(page, R.id.vmd) && on(page, R.id.volume_switch));
        assertFalse(on(page, R.id.rotate));
        assertEquals(2, slider(page, R.id.progressbar).getProgress()); // sensitivity 50
        assertEquals(50, slider(page, R.id.volume_progressbar).getProgress());
        assertEquals("English", right(page, R.id.language_select));
    }

    @Test
    public void aFishEyeCameraThatDoesNotAnswerHasNoLampRowAndTheInfoRowsWait() throws Exception {
        Cameras.add("FE1", false, true);
        // 200 ms lets the camera's silence end in the failure toast soon enough for waitFor.
        Cameras.answerTimeoutMs = 200;

        SettingsActivity page = open("FE1", true);
        // Clicked before any answer has arrived, the time-zone row only shows the wait toast.
        page.findViewById(R.id.timezone).performClick();

        assertEquals(text(R.string.wait_to_get_device_info), toast());
        // With the bean's fisheye flag "Y", the pilot lamp and rotate rows are hidden while
        // infrared stays shown.
        assertEquals(View.GONE, page.findViewById(R.id.pilot_lamp).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rotate).getVisibility());
        assertTrue(page.findViewById(R.id.infrared).isShown());
        ProgramStart.waitFor("the failure toast", () -> text(R.string.get_device_info_fail).equals(toast()));
        // Even after the failure the page still has no camera answer, so the upgrade row is
        // refused the same way and starts no screen.
        page.findViewById(R.id.upgrade_online).performClick();
        assertEquals(text(R.string.wait_to_get_device_info), toast());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void changesReachTheCameraAndSurviveReopening() throws Exception {
        Cameras.add("SN2", true, false);
        SettingsActivity page = openLoaded("SN2");

        toggle(page, R.id.infrared);
        toggle(page, R.id.pilot_lamp);
        toggle(page, R.id.rotate);
        toggle(page, R.id.vmd);
        // Volume goes to the right end, 100, before sound is switched off, so the reopened page
        // must remember the level even while sound is off.
        slide(slider(page, R.id.volume_progressbar), 1f);
        toggle(page, R.id.volume_switch);
        page.finish();
        page = openLoaded("SN2");

        assertFalse(on(page, R.id.infrared) || on(page, R.id.pilot_lamp) || on(page, R.id.vmd) || on(page, R.id.volume_switch));
        assertTrue(on(page, R.id.rotate));
        // With vmd turned off, the reopened page hides the sensitivity slider.
        assertFalse(page.findViewById(R.id.progressbar).isShown());
        toggle(page, R.id.volume_switch);
        // Turning sound back on shows the level saved before it was switched off: 100.
        assertEquals(100, slider(page, R.id.volume_progressbar).getProgress());
    }

    @Test
    public void aSwitchSetAgainToTheStateItShowsStillSendsTheNextToggle() throws Exception {
        Cameras.add("SN6", true, false);
        SettingsActivity page = openLoaded("SN6");
        // the camera's state once more, as when its answer arrives again: the lamp is on already
        ((SettingSwitchCompat) page.findViewById(R.id.infrared)).setChecked(true, true);

        // The toggle must still send the change to the camera, although the switch was just set
        // again to the value it already showed.
        toggle(page, R.id.infrared);
        page.finish();
        page = openLoaded("SN6");
        assertFalse(on(page, R.id.infrared));
    }

    @Test
    public void eachOfTheFourSensitivityStepsIsKeptByTheCamera() throws Exception {
        Cameras.add("SN3", true, false);
        // Counting down from 4 means each slide moves to a step other than the one the camera
        // holds: a new camera starts at step 2, as openingShowsTheCamerasState shows, and each
        // later step is one below the last.
        for (int step = 4; step >= 1; step--) {
            SettingsActivity page = openLoaded("SN3");
            // (step - 1) / 3 puts the finger at 1, 2/3, 1/3 and 0 of the bar's width for steps 4,
            // 3, 2 and 1.
            slide(slider(page, R.id.progressbar), (step - 1) / 3f);
            page.finish();

            // The progress is read from a freshly opened page, so it comes from the camera's
            // answer and not from the slider just moved.
            assertEquals(step, slider(openLoaded("SN3"), R.id.progressbar).getProgress());
        }
    }

    @Test
    public void cameraVoiceLanguageIsSetOnTheCamera() throws Exception {
        Cameras.add("SN4", true, false);
        SettingsActivity page = openLoaded("SN4");

        page.findViewById(R.id.language_select).performClick();
        // The row starts the voice-language screen for a result; Robolectric runs neither the
        // start nor the result delivery, so the test starts the screen and later hands its result
        // code and intent back with receiveResult.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity voice = ProgramStart.start(request);
        voice.findViewById(R.id.simplified_chinese_layout).performClick();
        voice.findViewById(R.id.tv_toolbar_right_text).performClick();
        shadowOf(page).receiveResult(request, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());

        assertTrue(voice.isFinishing());
        assertEquals(text(R.string.save_success), toast());
        assertEquals("Chinese", right(page, R.id.language_select));
        assertEquals("Chinese", right(openLoaded("SN4"), R.id.language_select));
    }

    @Test
    public void rebootAfterConfirmingTellsTheCameraAndClosesThePage() throws Exception {
        Cameras.Camera camera = Cameras.add("SN5", true, false);
        SettingsActivity page = openLoaded("SN5");

        // Reboot asks first; the dialog's title must be the sure_to_reboot text before the confirm
        // button is pressed.
        page.findViewById(R.id.reboot).performClick();
        assertEquals(text(R.string.sure_to_reboot),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        sure();

        assertTrue(page.isFinishing());
        // The page finishes before the camera acts, so the camera going offline is awaited and not
        // asserted at once.
        ProgramStart.waitFor("the camera to restart", () -> !camera.isOnline());
    }

    @Test
    public void anEnterRowShowsItsAttributesAndOpensItsPage() throws Exception {
        Cameras.add("SN6", true, false);
        SettingsActivity page = openLoaded("SN6");
        ItemEnterLayout row = (ItemEnterLayout) page.findViewById(R.id.camera_info);

        assertEquals(text(R.string.camera_info), row.getTvLeft().getText().toString());
        // ItemEnterLayout draws its left text in 0xFF333333 and its right text in 0xFF999999.
        assertEquals(0xFF333333, row.getTvLeft().getCurrentTextColor());
        assertEquals(0xFF999999, row.getTvRight().getCurrentTextColor());
        // The left padding is 20 dp turned into pixels and rounded: at density 1.5 that is 30 px.
        assertEquals(Math.round(20 * page.getResources().getDisplayMetrics().density), row.getTvLeft().getPaddingLeft());
        // Index 2 of getCompoundDrawables is the right-hand drawable, so the right text must carry
        // an image on its right.
        assertTrue(row.getTvRight().getCompoundDrawables()[2] != null);
        row.performClick();
        assertEquals(CheckCameraInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
