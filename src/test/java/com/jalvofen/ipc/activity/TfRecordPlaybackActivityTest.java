/*
 * Checks the recordings screen reached from a camera's settings. It asks the camera for its
 * recorded sections, lists them one row per day with the newest first, and plays the newest
 * section, a chosen row, or from where the timeline is dragged. Cameras.add and addRecording set
 * up a camera and its recordings in epoch seconds. openFromSettings opens the settings screen,
 * waits for the camera's answer, clicks the recordings row and passes the new screen's views to
 * ShadowShownSurfaceView. A third test uses a Callipers timeline alone to check that, lifted
 * outside its section, it goes back to the section.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvarix.galvarix_api.bean.DevicesBean;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.ShadowShownSurfaceView;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.widget.Callipers;
import com.mk.p2p.Cameras;
import com.mk.p2p.P2pApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowShownSurfaceView.class)
public class TfRecordPlaybackActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void listsTheSectionsPerDayPlaysTheNewestAndSeeksWhereChosenOrDragged() throws Exception {
        Cameras.Camera camera = Cameras.add("CAM1", true, false);
        // This section runs past two midnights, so the list splits it into one row per day: 22:00
        // to 23:59:59 on the 8th, the whole of the 9th, and 00:00 to 01:00 on the 10th.
        camera.addRecording(at("2024-01-08 22:00:00"), at("2024-01-10 01:00:00"));
        camera.addRecording(at("2024-01-10 08:00:00"), at("2024-01-10 08:30:00"));
        Activity screen = openFromSettings("CAM1");
        ListView list = screen.findViewById(R.id.tf_record_list);
        TextView time = screen.findViewById(R.id.time);

        // Only the leading digits of the seconds are checked, since playback may already have
        // moved a few seconds on.
        ProgramStart.waitFor("the newest section playing", () -> time.getText().toString().startsWith("08:00:0"));
        assertEquals("2024.01.10 08:00:00 — 2024.01.10 08:30:00|2024.01.10 00:00:00 — 2024.01.10 01:00:00|"
                + "2024.01.09 00:00:00 — 2024.01.09 23:59:59|2024.01.08 22:00:00 — 2024.01.08 23:59:59",
                rows(list));

        // Row 2 is the whole of the 9th, so playback starts at its 00:00:00.
        list.performItemClick(null, 2, 2);
        ProgramStart.waitFor("the chosen day playing", () -> time.getText().toString().startsWith("00:00:0"));

        View timeline = screen.findViewById(R.id.record_callipers);
        // width / 24 is int division before the float scale: at 960 px that is 40 px an hour, or
        // 10 px a quarter-hour.
        float hour = timeline.getWidth() / 24 / 4f * 4; // the timeline's scale: a quarter-hour per width/96 pixels
        // The finger moves six hours' worth of pixels to the left, which brings the timeline from
        // 00:00 to 06:00.
        drag(timeline, 6 * hour);
        ProgramStart.waitFor("playback from where the timeline was dragged",
                () -> time.getText().toString().startsWith("06:00:"));
    }

    @Test
    public void noSdCardNoSectionsOrOnlyBadTimesShowNoRows() throws Exception {
        // With the SD card reported missing, the screen stops at the no-card toast.
        Cameras.add("CAM1", true, false).setSdcardInserted(false);
        openFromSettings("CAM1");
        assertEquals(SettingsActivityTest.text(R.string.device_has_no_tf_card), ShadowToast.getTextOfLatestToast());

        // A camera with no recordings makes the listing fail, shown by the get_file_failed toast.
        Cameras.add("CAM2", true, false);
        openFromSettings("CAM2");
        ProgramStart.waitFor("the toast",
                () -> SettingsActivityTest.text(R.string.get_file_failed).equals(ShadowToast.getTextOfLatestToast()));

        // a camera whose clock was unset recorded in 1970; its stream is still open from the live view
        Cameras.add("CAM3", true, false).addRecording(86400, 86460);
        boolean[] connected = {false};
        P2pApi.openMediaConn("CAM3", 10000, new P2pApi.IMeidaConnStatus() {
            public void onConnected() {
                connected[0] = true;
            }

            public void onTimeout() {
            }
        });
        ProgramStart.waitFor("the live stream", () -> connected[0]);
        Activity screen = openFromSettings("CAM3");
        View timeline = screen.findViewById(R.id.record_callipers);
        // The timeline's onTimeChangeListener field, read by reflection, becoming non-null is
        // taken as the sign that the answer was handled; only then does an empty list mean
        // something.
        ProgramStart.waitFor("the answer", () -> ReflectionHelpers.getField(timeline, "onTimeChangeListener") != null);
        // The only section lies in 1970, so no row is listed and rows returns an empty string.
        assertEquals("", rows(screen.findViewById(R.id.tf_record_list)));
    }

    @Test
    public void aTimelineWithNoPlayPositionListenerJumpsBackToItsSectionWhenLiftedOutsideIt() {
        Callipers timeline = new Callipers(RuntimeEnvironment.getApplication());
        timeline.layout(0, 0, 960, 80); // a quarter-hour per 10 pixels
        Callipers.PointInfo section = new Callipers.PointInfo();
        section.setStart(3600);
        section.setEnd(7200);
        // 3600 to 7200 seconds is 01:00 to 02:00 of the day.
        timeline.animaCurrentTime(section);

        drag(timeline, 0); // lifted at 12:00
        // A second of main-looper time lets the timeline finish moving back.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The centre, 480, minus 01:00's 40 px (4 quarter-hours at 10 px) gives 440.
        assertEquals(480 - 40, timeline.getCurrentX(), 0.5); // 01:00 under the indicator
    }

    private static long at(String time) throws Exception {
        // Parsed in the JVM's default time zone and turned into epoch seconds, the unit
        // addRecording takes.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() / 1000;
    }

    /** Opens the camera's settings and, once they have the camera's answer, its recordings. */
    private static Activity openFromSettings(String sn) throws Exception {
        DevicesBean device = new DevicesBean();
        device.setSn(sn);
        device.setSessionid(sn);
        device.setName(sn);
        // Online status "1" and fisheye "N": a listed, reachable camera with the full set of rows.
        device.setOnlineStatus("1");
        device.setIsFisheyeLens("N");
        Activity settings = ProgramStart.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("devicesbean", device));
        Activity screen = openRecordings(settings);
        ShadowShownSurfaceView.show(screen.getWindow().getDecorView());
        return screen;
    }

    /** The recordings row of the camera's settings, once they have the camera's answer. */
    static Activity openRecordings(Activity settings) throws Exception {
        // The wait ends when the settings page's mIsAllowEnter field, read by reflection, turns
        // true.
        ProgramStart.waitFor("the camera's settings", () -> ReflectionHelpers.getField(settings, "mIsAllowEnter"));
        settings.findViewById(R.id.recording_and_playback).performClick();
        return ProgramStart.start(shadowOf(settings).getNextStartedActivity());
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built afresh with a null convertView, so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.date_text)).getText());
        }
        return rows.toString();
    }

    private static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Down at the centre, then a move and a lift dx to the left, 100 ms apart; a negative dx
        // drags right, and 0 lifts the finger where it went down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - dx, y, 0));
    }
}
