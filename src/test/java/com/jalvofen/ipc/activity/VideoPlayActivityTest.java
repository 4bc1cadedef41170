/*
 * Drives the live view of one camera, serial CAM0001, from the device card through the media
 * connection to its controls. The static helpers build the card's intent, store the signed-in
 * state, hand the screen a surface for its SurfaceView and drive time and touches. run advances
 * the main looper's clock, touch builds multi-finger events, and mediaTab lists what the
 * Multimedia tab would. Tests cover clarity, sound, screenshots and recordings on disk,
 * push-to-talk, offline refusals, landscape, zoom gestures, and settings closing with the live
 * view. tearDown closes every screen and releases each Surface handed out.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvarix.galvarix_api.bean.DevicesBean;
import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.jalvofen.ipc.fragment.mulmedia.bean.MultimediaInfo;
import com.jalvofen.ipc.fragment.mulmedia.bean.MultimediaTitleInfo;
import com.jalvofen.ipc.fragment.mulmedia.control.MultiMediaScanManager;
import com.jalvofen.ipc.util.SDCardUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.mk.p2p.Cameras;
import com.mk.p2p.P2pApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Rule
    public final StandIns standIns = new StandIns();
    /**
     * Every test's camera and intents use this serial.
     */
    static final String SN = "CAM0001";
    /**
     * The user id that signIn stores and that names the user's screenshot and recording folders.
     */
    static final String USER = "u1001";
    /**
     * Surfaces given to the screens by surface(), kept so closeAll can release them after the
     * screens are gone.
     */
    private static final List<Surface> surfaces = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        closeAll();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Intent intent) throws Exception {
        // Unchecked cast to the type the caller assigns, so a screen of the wrong class fails with
        // ClassCastException at that assignment.
        return (T) ProgramStart.start(intent);
    }

    /** Closes the screens, then releases the surfaces the test gave them. */
    static void closeAll() throws Exception {
        ProgramStart.closeAll();
        for (Surface s : surfaces) {
            s.release();
        }
        // Cleared after release so the static list starts empty for the next test.
        surfaces.clear();
    }

    /** The intent DeviceListFragment builds for a tap on the camera's card. */
    static Intent cardIntent(Class<? extends Activity> screen, boolean online, boolean fisheye) {
        DevicesBean bean = new DevicesBean();
        bean.setSn(SN);
        bean.setSessionid(SN);
        bean.setName("Hall");
        bean.setOnlineStatus(online ? "1" : "0");
        bean.setIsFisheyeLens(fisheye ? "Y" : "N");
        // Online status travels as "1" or "0" and fisheye as "Y" or "N".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("devicesbean", bean);
    }

    /** What signing in leaves behind: the user id and the SDK's RPC session. */
    static void signIn() {
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "USRID", USER);
        // The callback ignores the login state; only the RPC session left behind matters.
        P2pApi.rpcLogin("127.0.0.1", 7000, false, SN, 30, state -> { });
    }

    static VideoPlayActivity open(boolean online) throws Exception {
        // The camera is registered before the screen starts, so it exists when the screen
        // connects.
        Cameras.add(SN, online, false);
        signIn();
        VideoPlayActivity live = started(cardIntent(VideoPlayActivity.class, online, false));
        // Robolectric creates no surface for a SurfaceView, so one is handed in before any test
        // looks at the picture.
        surface(live, true);
        return live;
    }

    /** What the display does for the picture's SurfaceView: a surface comes or goes. */
    static void surface(VideoPlayActivity live, boolean created) {
        SurfaceView view = live.mZoomLayout.getSurfaceView();
        // Each call makes a new Surface over a SurfaceTexture, also when destroying, and records
        // it for release in closeAll.
        final Surface surface = new Surface(new SurfaceTexture(0));
        surfaces.add(surface);
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        // Every callback registered on the view's holder gets the event, in registration order.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    static void connected(BaseLiveActivity live, View loading) throws Exception {
        // The loading view must be visible first, so the wait below proves a change and not a view
        // that never showed.
        assertEquals(View.VISIBLE, loading.getVisibility());
        ProgramStart.waitFor("the media connection", () -> loading.getVisibility() == View.GONE);
        assertTrue(live.isMediaConnected());
    }

    /**
     * What the window manager tells a view of a window it shows (Robolectric shows no window to the user). A
     * Chronometer ticks only then.
     */
    static void windowShown(View view) {
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
    }

    static void run(long ms) {
        // Moves the main looper's clock on by ms and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(View view) {
        // performClick returns true only when a click listener ran, so a view with none fails
        // here; 10 ms of looper time then runs what the click posted.
        assertTrue(view.performClick());
        run(10);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int icon(ImageView view) {
        // The resource id the drawable was created from, so icons can be compared by equality.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The files of the user's folder that the Multimedia tab lists ("image" or "video"). */
    static List<String> mediaTab(String type) throws Exception {
        List<String> files = new ArrayList<>();
        boolean[] done = {false};
        // The scan reports through a listener; success and error both set done, so waitFor ends
        // either way, and an error leaves the list empty.
        MultiMediaScanManager.getMultimediaFolderInfo(type, SDCardUtil.getPhototSaveRootPath(),
                new MultiMediaScanManager.MultimediaFolderListener() {
                    @Override
                    public void onObtainStart() {
                    }

                    @Override
                    public void onObtainSuccess(List<MultiItemEntity> folders) {
                        for (MultiItemEntity folder : folders) {
                            for (MultimediaInfo file : ((MultimediaTitleInfo) folder).getSubItems()) {
                                // Each file is listed as the folder's title, a slash and the file
                                // name.
                                files.add(((MultimediaTitleInfo) folder).getName() + "/" + file.getName());
                            }
                        }
                        done[0] = true;
                    }

                    @Override
                    public void onObtainError() {
                        done[0] = true;
                    }
                });
        ProgramStart.waitFor("the Multimedia tab's files", () -> done[0]);
        return files;
    }

    /** A touch by fingers at the given x,y pairs; the pointer that goes down or up is the last one. */
    static void touch(View view, int action, float... xy) {
        // Values come as x,y per pointer; an odd trailing value is dropped by the int division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // For a pointer going down or up, its index goes into the action bits: with two pairs,
            // ACTION_POINTER_DOWN becomes index 1, the second finger.
            action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; precision is 1 on both axes, and meta state,
        // buttons, device, edge flags, source and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms of looper time between down and up.
        run(50);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void aCardOpensTheLiveViewWhichRefreshesAnOfflineCameraAndWhoseScreenshotBecomesTheCardsCover() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        Servers.bindDevice("13800000001", SN, "Hall");
        Cameras.Camera camera = Cameras.add(SN, false, false);
        // signIn returns the intent that signing in starts, here the main screen.
        Activity main = started(ProgramStart.signIn("13800000001", "secret123"));
        // The card's image view exists only once the device list has loaded from the server.
        ProgramStart.waitFor("the camera's card", () -> main.findViewById(R.id.iv_device_list_item_device_image_recycler) != null);

        click(main.findViewById(R.id.iv_device_list_item_device_image_recycler));
        VideoPlayActivity live = started(shadowOf(main).getNextStartedActivity());
        surface(live, true);
        assertEquals("Hall", ((TextView) live.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The camera is offline at first, so the screen toasts and offers refresh.
        assertEquals(text(R.string.device_offline_try_later), toast());
        assertEquals(View.VISIBLE, live.mDeviceInfoReflash.getVisibility());

        // With the camera now online, refresh tries again and the media connection comes up.
        camera.setOnline(true);
        live.mDeviceInfoReflash.performClick();
        connected(live, live.mLoadingProgress);
        assertEquals(View.GONE, live.mDeviceInfoReflash.getVisibility());

        // a screenshot becomes the card's cover
        click(live.mControlScreenShot);
        // The cover is stored under the serial's key as a path in the cover folder whose file name
        // starts with the serial and "_".
        ProgramStart.waitFor("the card's cover", () -> SharedPreferenceUtil.getString("USERINFO_SFDDER", SN, "")
                .startsWith(SDCardUtil.getDeviceCoverSavePath() + SN + "_"));
    }

    @Test
    public void clarityAndSoundChangeTheCameraAndTheIconsFollow() throws Exception {
        VideoPlayActivity live = open(true);
        connected(live, live.mLoadingProgress);
        Cameras.Camera camera = Cameras.get(SN);
        // The screen starts in LIVE_VID_MODE_0, high definition; a click moves to LIVE_VID_MODE_1,
        // and the icons of both orientations follow.
        assertEquals(P2pApi.LIVE_VID_MODE_0, camera.getVideoMode());
        int hd = icon(live.mClarity);

        click(live.mClarity);
        ProgramStart.waitFor("standard definition", () -> camera.getVideoMode() == P2pApi.LIVE_VID_MODE_1);
        assertEquals(icon(live.mClarity), icon(live.mClarity_Land));
        assertTrue(hd != icon(live.mClarity));
        click(live.mClarity_Land);
        ProgramStart.waitFor("high definition", () -> camera.getVideoMode() == P2pApi.LIVE_VID_MODE_0);
        assertEquals(hd, icon(live.mClarity));

        int soundOn = icon(live.mVpVolume);
        click(live.mVpVolume);
        // isRemoteMicEnabled reads 0 for the camera's sound off and 1 for on.
        ProgramStart.waitFor("the camera's sound off", () -> P2pApi.isRemoteMicEnabled() == 0);
        assertTrue(soundOn != icon(live.mVpVolume_Land));
        click(live.mVpVolume_Land);
        ProgramStart.waitFor("the camera's sound on", () -> P2pApi.isRemoteMicEnabled() == 1);
        assertEquals(soundOn, icon(live.mVpVolume));
    }

    @Test
    public void screenshotIsSavedInTheUsersFolderThatTheMultimediaTabLists() throws Exception {
        VideoPlayActivity live = open(true);
        connected(live, live.mLoadingProgress);

        click(live.mControlScreenShot);
        ProgramStart.waitFor("the screenshot", () -> text(R.string.save_success).equals(toast()));
        // Screenshots go under the folder named by USER, and one click yields exactly one file.
        File[] shots = new File(SDCardUtil.getScreenshotSaveRootPath(USER)).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
        assertEquals(Collections.singletonList(USER + "/" + shots[0].getName()), mediaTab("image"));
    }

    @Test
    public void recordingRunsUntilStoppedOrUntilTheStreamPauses() throws Exception {
        VideoPlayActivity live = open(true);
        connected(live, live.mLoadingProgress);
        ImageView record = live.mViewPager.findViewById(R.id.iv_record_icon);
        ImageView recordLand = live.mViewPager_Land.findViewById(R.id.iv_record_icon);

        click(record);
        assertTrue(P2pApi.isLocalRecordEnabled());
        assertEquals(View.VISIBLE, live.mRecordLayout.getVisibility());
        // Both pagers follow the recording state, so the landscape icon changes though the
        // portrait one was clicked.
        assertEquals(R.drawable.icon_recording, icon(recordLand));
        // A real-time second lets the stream's frames reach the file; run would only move the
        // looper's clock.
        Thread.sleep(1000); // a second of the camera's stream
        click(record);
        assertFalse(P2pApi.isLocalRecordEnabled());
        assertEquals(View.GONE, live.mRecordLayout.getVisibility());
        assertEquals(R.drawable.icon_record, icon(record));

        click(recordLand);
        assertTrue(P2pApi.isLocalRecordEnabled());
        // Destroying the surface pauses the stream, which must stop the recording.
        surface(live, false);
        run(10);
        assertFalse(P2pApi.isLocalRecordEnabled());
        assertEquals(R.drawable.icon_record, icon(recordLand));

        // recs/<date>/<date>_<hh>_<mm>_<ss>.mp4, as the Multimedia tab finds and titles them
        File[] days = new File(SDCardUtil.getRecodeSaveRootPath(USER), "recs").listFiles();
        assertEquals(1, days.length);
        File[] files = days[0].listFiles();
        // Both recordings fall on the same day, so one date folder holds two files; a name of the
        // form <date>_<hh>_<mm>_<ss>.mp4 splits into 4 parts as long as the date holds no
        // underscore.
        assertEquals(2, files.length);
        assertEquals(2, mediaTab("video").size());
        for (File f : files) {
            assertTrue(f.getName().startsWith(days[0].getName() + "_") && f.getName().endsWith(".mp4"));
            assertEquals(4, f.getName().split("_").length);
        }
    }

    @Test
    public void holdingTheTalkButtonForASecondTalksToTheCamera() throws Exception {
        VideoPlayActivity live = open(true);
        connected(live, live.mLoadingProgress);
        ImageView talk = live.mViewPager.findViewById(R.id.iv_talk_back_icon);

        // The talk wave's chronometer ticks only for a shown window.
        windowShown(live.mViewPager.findViewById(R.id.LineWaveVoiceChronometer));
        // frames at the display's pace as the clock moves (else the talk wave's endless animation moves the clock)
        ShadowChoreographer.setPaused(true);
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        run(500);
        touch(talk, MotionEvent.ACTION_UP, 10, 10);
        // Held 500 ms, the press is too short: a toast and no microphone.
        assertEquals(text(R.string.keystroke_time_too_short), toast());
        assertFalse(P2pApi.isLocalMicEnabled());

        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        // Held 1100 ms, the press counts: the phone's microphone is on and the camera's sound is
        // muted while talking.
        run(1100);
        assertTrue(P2pApi.isLocalMicEnabled());
        assertEquals(0, P2pApi.isRemoteMicEnabled());
        Cameras.Camera camera = Cameras.get(SN);
        // Audio from the phone's microphone must reach the camera.
        ProgramStart.waitFor("the camera hearing the phone", () -> camera.getTalkAudioBytes() > 0);
        touch(talk, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(P2pApi.isLocalMicEnabled());
        // Release turns the microphone off and the camera's sound back on.
        assertEquals(1, P2pApi.isRemoteMicEnabled());
    }

    @Test
    public void anOfflineCameraShowsRefreshAndRefusesRecordTalkAndScreenshot() throws Exception {
        VideoPlayActivity live = open(false);
        assertEquals(text(R.string.device_offline_try_later), toast());
        assertEquals(View.VISIBLE, live.mDeviceInfoReflash.getVisibility());
        assertEquals(View.GONE, live.mLoadingProgress.getVisibility());
        assertFalse(live.isMediaConnected());

        // Toasts are reset before each action so each assertion sees that action's own toast.
        ShadowToast.reset();
        click(live.mViewPager.findViewById(R.id.iv_record_icon));
        assertEquals(text(R.string.device_offline_network_error), toast());
        assertFalse(P2pApi.isLocalRecordEnabled());

        ShadowToast.reset();
        View talk = live.mViewPager.findViewById(R.id.iv_talk_back_icon);
        touch(talk, MotionEvent.ACTION_DOWN, 10, 10);
        // Held 1100 ms, past the length that counts online, so the toast is the offline refusal
        // and not the too-short one.
        run(1100);
        touch(talk, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(text(R.string.device_offline_network_error), toast());
        assertFalse(P2pApi.isLocalMicEnabled());

        ShadowToast.reset();
        click(live.mControlScreenShot);
        assertEquals(text(R.string.device_offline_network_error), toast());
    }

    @Test
    public void turningThePhoneOrTheButtonsSwitchLandscapeWhereATapTogglesTheControls() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the screen opens, so the screen's listener is among those the
        // events below reach.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        VideoPlayActivity live = open(true);
        assertEquals(View.VISIBLE, live.mFunctionLayout.getVisibility());

        // the phone held on its side for longer than 300 ms
        for (int i = 0; i < 2; i++) {
            // x = -9.8 puts gravity along the phone's x axis, the phone on its side; Thread.sleep
            // makes the 350 ms gaps real time, not looper time.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{-9.8f, i, 0}).setTimestamp(i).build());
            Thread.sleep(350);
        }
        run(10);
        // Landscape hides the portrait controls and the toolbar and shows the landscape controls
        // and mMediaHoldRelative.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        assertEquals(View.GONE, live.mFunctionLayout.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, live.mFunctionLayout_Land.getVisibility());
        assertEquals(View.VISIBLE, live.mMediaHoldRelative.getVisibility());

        // Each single tap toggles the landscape controls; 350 ms of looper time passes before
        // looking.
        tap(live.mZoomLayout, 50, 50);
        run(350);
        assertEquals(View.GONE, live.mFunctionLayout_Land.getVisibility());
        tap(live.mZoomLayout, 50, 50);
        run(350);
        assertEquals(View.VISIBLE, live.mFunctionLayout_Land.getVisibility());

        // mControlPtz_Land turns back to portrait, and mControlPtz in portrait turns to landscape
        // again.
        click(live.mControlPtz_Land);
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        assertEquals(View.VISIBLE, live.mFunctionLayout.getVisibility());
        assertEquals(View.GONE, live.mFunctionLayout_Land.getVisibility());
        click(live.mControlPtz);
        assertEquals(View.VISIBLE, live.mFunctionLayout_Land.getVisibility());
    }

    @Test
    public void pinchDragAndDoubleTapZoomThePicture() throws Exception {
        VideoPlayActivity live = open(true);
        run(100);
        SurfaceView picture = live.mZoomLayout.getSurfaceView();
        int width = live.mZoomLayout.getWidth();
        // Before zooming, the picture is as wide as the zoom layout.
        assertEquals(width, picture.getWidth());
        float y = live.mZoomLayout.getHeight() / 2f;

        touch(live.mZoomLayout, MotionEvent.ACTION_DOWN, 110, y);
        // Two fingers 100 px apart spread to 200 px, doubling their distance and the picture: at a
        // 1080 px layout it becomes 2160 px wide with left at -540, centred on the layout.
        touch(live.mZoomLayout, MotionEvent.ACTION_POINTER_DOWN, 110, y, 210, y);
        touch(live.mZoomLayout, MotionEvent.ACTION_MOVE, 60, y, 260, y);
        touch(live.mZoomLayout, MotionEvent.ACTION_POINTER_UP, 60, y, 260, y);
        touch(live.mZoomLayout, MotionEvent.ACTION_UP, 60, y);
        // 600 ms lets the zoom settle before measuring.
        run(600);
        assertEquals(2 * width, picture.getWidth());
        assertEquals(-width / 2, picture.getLeft());

        touch(live.mZoomLayout, MotionEvent.ACTION_DOWN, 100, y);
        // A 30 px move, then one far to the right; the picture stops with its left edge at the
        // layout's left.
        touch(live.mZoomLayout, MotionEvent.ACTION_MOVE, 130, y);
        touch(live.mZoomLayout, MotionEvent.ACTION_MOVE, 1000, y);
        touch(live.mZoomLayout, MotionEvent.ACTION_UP, 1000, y);
        assertEquals(0, picture.getLeft()); // dragged as far as the picture reaches

        // Two taps 100 ms apart make a double tap: from 2× it returns to the layout's width, and
        // the next double tap zooms to 1.5×, 1620 px at a 1080 px layout.
        tap(live.mZoomLayout, 100, y);
        run(100);
        tap(live.mZoomLayout, 100, y);
        run(600);
        assertEquals(width, picture.getWidth());
        tap(live.mZoomLayout, 100, y);
        run(100);
        tap(live.mZoomLayout, 100, y);
        run(600);
        assertEquals(width * 3 / 2, picture.getWidth());
    }

    @Test
    public void settingsOpenForTheCameraAndCloseWithTheLiveViewWhenItGoesOffline() throws Exception {
        VideoPlayActivity live = open(true);
        connected(live, live.mLoadingProgress);

        click(live.findViewById(R.id.tv_toolbar_right_text));
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // The settings intent carries the camera's bean under "devicesbean" with the same serial.
        assertEquals(SN, ((DevicesBean) next.getSerializableExtra("devicesbean")).getSn());
        Activity settings = started(next);

        // as the device list reports a camera that stopped answering
        DeviceStateMessageEvent offline = new DeviceStateMessageEvent();
        offline.setEventType(DeviceStateMessageEvent.EVENT_TYPE.DEVICE_OFFLINE_ACTION);
        offline.setSn(SN);
        // An offline event for this serial, posted on EventBus's default bus, must close both the
        // settings and the live view.
        EventBus.getDefault().post(offline);
        assertTrue(settings.isFinishing());
        assertTrue(live.isFinishing());
        assertEquals(text(R.string.device_offline_try_later), toast());
    }
}
