/*
 * Exercises the fish-eye live view against the fake camera SN, using VideoPlayActivityTest's
 * helpers for clicks, touches, looper runs and toasts. open adds the camera, signs in and starts
 * the activity from the card's intent, and waits until media is connected and the loading spinner
 * is gone. tearDown closes every activity and resets Cameras after each test. PanoCamView's
 * private state is read through reflection.
 */
package com.jalvofen.ipc.activity;

import static com.jalvofen.ipc.activity.VideoPlayActivityTest.SN;
import static com.jalvofen.ipc.activity.VideoPlayActivityTest.click;
import static com.jalvofen.ipc.activity.VideoPlayActivityTest.icon;
import static com.jalvofen.ipc.activity.VideoPlayActivityTest.run;
import static com.jalvofen.ipc.activity.VideoPlayActivityTest.text;
import static com.jalvofen.ipc.activity.VideoPlayActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.pano.panocam.PanoCamView;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.mk.p2p.Cameras;
import com.mk.p2p.P2pApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FishEyeVideoPlayActivityTest {

    @After
    public void tearDown() throws Exception {
        // Closing the activities before resetting Cameras keeps the next test from starting with
        // connections or fake cameras left over.
        VideoPlayActivityTest.closeAll();
        Cameras.reset();
    }

    static FishEyeVideoPlayActivity open() throws Exception {
        Cameras.add(SN, true, true);
        VideoPlayActivityTest.signIn();
        FishEyeVideoPlayActivity live = VideoPlayActivityTest.started(
                VideoPlayActivityTest.cardIntent(FishEyeVideoPlayActivity.class, true, true));
        ProgramStart.waitFor("the media connection",
                () -> live.isMediaConnected() && live.mFishEyeLoadingProgress.getVisibility() == View.GONE);
        return live;
    }

    @Test
    public void panoramaModesCycleAndTouchTurnTheViewWhileTheRefusedLicenceKeepsFramesOut() throws Exception {
        FishEyeVideoPlayActivity live = open();
        // With the licence refused, the message is formatted with code -1.
        ProgramStart.waitFor("the licence answer", () -> live.mLicenseResult.getVisibility() == View.VISIBLE);
        assertEquals(live.getString(R.string.license_refused, -1), live.mLicenseResult.getText().toString());
        // The panorama view is the first child of the fish-eye layout.
        PanoCamView pano = (PanoCamView) live.mFishEyeLinearLayout.getChildAt(0);

        // Collects viewMode before each tap until the mode comes back to the first one, so the set
        // holds one full cycle. If it never came back, the loop would not end.
        Set<Integer> modes = new HashSet<>();
        int first = ReflectionHelpers.getField(pano, "viewMode");
        do {
            modes.add(ReflectionHelpers.getField(pano, "viewMode"));
            click(live.mPanoramaViewSwitch);
        } while ((int) ReflectionHelpers.getField(pano, "viewMode") != first);
        assertEquals(6, modes.size());

        // The test keeps a reference to the array, so reading view[13] after the drag sees the
        // changed values, as long as the view updates this array in place.
        float[] view = ReflectionHelpers.getField(pano, "viewParams");
        float yaw = view[13];
        // A drag of 100 px to the left with no vertical move.
        touch(pano, MotionEvent.ACTION_DOWN, 200, 200);
        touch(pano, MotionEvent.ACTION_MOVE, 100, 200);
        touch(pano, MotionEvent.ACTION_UP, 100, 200);
        assertTrue(view[13] != yaw);

        // Real time passes while the camera streams, and then queued work is run. Because the
        // licence is refused, no frame data may be kept.
        Thread.sleep(600); // the camera streams meanwhile
        run(10);
        assertNull(ReflectionHelpers.getField(pano, "frameData"));
    }

    @Test
    public void panoramaViewFitsTheWideModesInALandscapeViewAndTakesNoFrameOverItsTexture() {
        Context context = RuntimeEnvironment.getApplication();
        // The view is built directly, without an activity, so its layout numbers can be checked
        // alone.
        PanoCamView pano = new PanoCamView(context, context.getAssets());
        // The wide modes fill the 1080 px height and are 1800 px wide, with 60 px left free on
        // each side: 60 + 1800 + 60 = 1920, so the picture is centred.
        pano.setView(0, 0, 1920, 1080); // a 16:9 phone on its side
        int[] heights = ReflectionHelpers.getField(pano, "srcHeights");
        int[] widths = ReflectionHelpers.getField(pano, "srcWidths");
        int[] lefts = ReflectionHelpers.getField(pano, "srcOffsetX");
        for (int mode : new int[]{PanoCamView.VIEW_MODE_WIDE_SINGLE, PanoCamView.VIEW_MODE_WIDE_DOUBLE}) {
            assertEquals(1080, heights[mode]);
            assertEquals(1800, widths[mode]);
            assertEquals(60, lefts[mode]);
        }

        // A YUV 4:2:0 frame takes width × height × 3 / 2 bytes. A 2048 square frame is refused
        // with -1, while a 1536 square one (3538944 bytes) is drawn and returns 0.
        assertEquals(-1, pano.drawYUVFrame(new byte[2048 * 2048 * 3 / 2], 2048, 2048));
        assertEquals(0, pano.drawYUVFrame(new byte[1536 * 1536 * 3 / 2], 1536, 1536));
    }

    @Test
    public void overlaySoundRecordAndTalkFollowTheStreamWhichIsLiveAgainAfterAnSdCardPlayback() throws Exception {
        FishEyeVideoPlayActivity first = open();
        long now = System.currentTimeMillis() / 1000;
        // The recording is 400 s long and starts a day ago.
        Cameras.get(SN).addRecording(now - 86400, now - 86000);
        click(first.findViewById(R.id.tv_toolbar_right_text));
        Activity settings = VideoPlayActivityTest.started(shadowOf(first).getNextStartedActivity());
        Activity playback = TfRecordPlaybackActivityTest.openRecordings(settings);
        ListView sections = playback.findViewById(R.id.tf_record_list);
        ProgramStart.waitFor("the camera's recordings", () -> sections.getCount() > 0);
        // Tapping the first section starts playback, which is seen once the playback time text is
        // filled in.
        sections.performItemClick(null, 0, 0);
        TextView playing = playback.findViewById(R.id.fisheye_tfrecord_data_time);
        ProgramStart.waitFor("the recording playing", () -> playing.getText().length() > 0);
        // back on the device list, the camera's card opens the live view on the same connection
        VideoPlayActivityTest.closeAll();
        FishEyeVideoPlayActivity live = VideoPlayActivityTest.started(
                VideoPlayActivityTest.cardIntent(FishEyeVideoPlayActivity.class, true, true));
        // Reopening the card after playback must find the media already connected, with no wait.
        assertTrue(live.isMediaConnected());
        Thread.sleep(1100); // a second of the stream: its bit rate and time stamp
        run(5000);
        // The bit rate must be a positive whole number with no leading zero, followed by kbps.
        assertTrue(live.mFishEyeBps.getText().toString().matches("[1-9][0-9]*kbps"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss", Locale.US);
        Calendar shown = Calendar.getInstance();
        // The date text is parsed in the default time zone and must lie within 10 s of now. The
        // weekday shown must match the US English name for that date.
        shown.setTime(format.parse(live.mFishEyeDataTime.getText().toString()));
        assertTrue(Math.abs(shown.getTimeInMillis() - System.currentTimeMillis()) < 10000);
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(shown.getTime()), live.mFishEyeWeek.getText().toString());

        int soundOn = icon(live.mFishEyeVolume);
        click(live.mFishEyeVolume);
        // Turning the sound off shows up on the camera as a remote mic value of 0, and the icon
        // changes.
        ProgramStart.waitFor("the camera's sound off", () -> P2pApi.isRemoteMicEnabled() == 0);
        assertTrue(soundOn != icon(live.mFishEyeVolume));

        click(live.mFishEyeRecord);
        assertTrue(P2pApi.isLocalRecordEnabled());
        assertEquals(View.VISIBLE, live.mFishEyeRecordingLayout.getVisibility());
        assertEquals(R.drawable.icon_recording, icon(live.mFishEyeRecord));
        click(live.mFishEyeRecord);
        assertFalse(P2pApi.isLocalRecordEnabled());
        assertEquals(R.drawable.icon_record, icon(live.mFishEyeRecord));

        // The talk-back touches below are handled only after the chronometer's window counts as
        // shown.
        VideoPlayActivityTest.windowShown(live.mChronometer);
        touch(live.mFishEyeTalkBack, MotionEvent.ACTION_DOWN, 10, 10);
        // A press of about 300 ms is too short: talk-back is refused with a toast.
        run(300);
        touch(live.mFishEyeTalkBack, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(text(R.string.keystroke_time_too_short), VideoPlayActivityTest.toast());
        touch(live.mFishEyeTalkBack, MotionEvent.ACTION_DOWN, 10, 10);
        // A press held for 1100 ms turns the local mic on, and releasing it turns the mic off.
        run(1100);
        assertTrue(P2pApi.isLocalMicEnabled());
        touch(live.mFishEyeTalkBack, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(P2pApi.isLocalMicEnabled());
        assertEquals(0, P2pApi.isRemoteMicEnabled()); // the sound stays off as the user set it
    }
}
