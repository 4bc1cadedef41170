/*
 * Live view of a normal camera. The P2P stream is decoded onto the SurfaceView of the zoom layout;
 * under it a pager holds the talk-back and record pages, in portrait and in landscape. Landscape is
 * entered by the full-screen buttons or by turning the phone (OrientationDetector).
 */
package com.jalvofen.ipc.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.event.MediaRecordControlMessageEvent;
import com.jalvofen.ipc.event.MediaStreamPauseMessageEvent;
import com.jalvofen.ipc.event.RecordMessageEvent;
import com.jalvofen.ipc.fragment.MediaRecordFragment;
import com.jalvofen.ipc.fragment.MediaTalkBackFragment;
import com.jalvofen.ipc.widget.ExtensiblePageIndicator;
import com.jalvofen.ipc.widget.OrientationDetector;
import com.jalvofen.ipc.widget.zoom.ZoomSurfaceViewLayout;
import com.mk.p2p.P2pApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The zoom layout calls back through IVideoPlayView to show or hide the landscape controls, and
 * the surface callbacks tie the stream's life to the SurfaceView's.
 */
public class VideoPlayActivity extends BaseLiveActivity implements IVideoPlayView, SurfaceHolder.Callback {

    public enum PLAY_TYPE {
        P2P,
        RTMP,
        RTMP_PREPARE
    }

    /**
     * Only P2P streams are played here.
     */
    public PLAY_TYPE mPlayType = PLAY_TYPE.P2P;

    RelativeLayout mFlVideoContainer;
    ImageView mControlScreenShot;
    ImageView mControlPtz;
    ZoomSurfaceViewLayout mZoomLayout;
    ImageView mClarity;
    RelativeLayout mFunctionLayout;
    RelativeLayout mFunctionLayout_Land;
    ImageView mDeviceInfoReflash;
    ImageView mVpVolume;
    ExtensiblePageIndicator extensiblePageIndicator;
    ViewPager mViewPager;
    LinearLayout mRecordLayout;
    Chronometer mChronometer;
    ImageView mRecordingDot;
    LinearLayout mMediaHoldLinear;
    ImageView mVpVolume_Land;
    ImageView mClarity_Land;
    ImageView mControlScreenShot_Land;
    ImageView mControlPtz_Land;
    RelativeLayout mMediaHoldRelative;
    ViewPager mViewPager_Land;
    ExtensiblePageIndicator mExtensiblePageIndicator_Land;
    ProgressBar mLoadingProgress;
    ImageView mRealTimeDotLand;
    TextView mLicenseResult;

    /**
     * Created in initViewPresenter and enabled only between onResume and onPause.
     */
    private OrientationDetector mOrientationDetector;
    /**
     * The layout currently shown; switchScreen is the only place that sets it.
     */
    private boolean mIsLand;
    // set by the full-screen buttons: the sensor is ignored until the phone is held that way
    private boolean mOrientationLocked;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_play;
    }

    /**
     * Each pager gets its own talk-back and record fragments, built with the landscape flag false
     * or true and the same session id.
     */
    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        initLive(mLoadingProgress, mDeviceInfoReflash, mRecordLayout, mChronometer, mRecordingDot);

        mViewPager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(),
                MediaTalkBackFragment.newInstance(false, mSessionId), MediaRecordFragment.newInstance(false, mSessionId)));
        extensiblePageIndicator.initViewPager(mViewPager);
        mViewPager_Land.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(),
                MediaTalkBackFragment.newInstance(true, mSessionId), MediaRecordFragment.newInstance(true, mSessionId)));
        mExtensiblePageIndicator_Land.initViewPager(mViewPager_Land);

        // Media starts in surfaceCreated, so the stream only runs while there is a surface to
        // decode onto.
        mZoomLayout.getSurfaceView().getHolder().addCallback(this);
        mZoomLayout.setIVideoPlayView(this);

        mOrientationDetector = new OrientationDetector(this);
        mOrientationDetector.setOrientationListener(new OrientationDetector.OrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // 0 is taken as portrait and any other value as landscape.
                boolean land = orientation != 0;
                if (mOrientationLocked) {
                    // After a button press the sensor is ignored while it disagrees; for example,
                    // tapping full-screen with the phone upright keeps the lock until the phone is
                    // turned, and after that turning it back switches to portrait again.
                    mOrientationLocked = land != mIsLand;
                } else if (land != mIsLand) {
                    switchScreen(land);
                }
            }
        });

        updateIcons();
        // Sets the portrait layout and fixes the orientation, since the system no longer rotates
        // the screen after this call.
        switchScreen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Phones without a usable sensor only change layout through the buttons.
        if (mOrientationDetector.canDetectOrientation()) {
            mOrientationDetector.enable();
        }
    }

    @Override
    protected void onPause() {
        mOrientationDetector.disable();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait, with the same lock as the portrait button.
        if (mIsLand) {
            enterPortScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is set before the stream starts so decoded frames have somewhere to go.
        P2pApi.setDecodeSurface(holder.getSurface());
        startMedia();
    }

    /**
     * Size changes need nothing here; the decoder keeps drawing to the same surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before stopping, and MEDIA_STREAM_STOP is then posted on the event bus for its
        // subscribers.
        P2pApi.setDecodeSurface(null);
        stopMedia();
        MediaStreamPauseMessageEvent event = new MediaStreamPauseMessageEvent();
        event.setEventType(MediaStreamPauseMessageEvent.EVENT_TYPE.MEDIA_STREAM_STOP);
        EventBus.getDefault().post(event);
    }

    /**
     * Posted by the record pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordMessageEvent(RecordMessageEvent event) {
        // Any event type other than RECORD_START stops recording.
        if (event.getEventType() == RecordMessageEvent.EVENT_TYPE.RECORD_START) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    /**
     * Keeps the record icon of both record pages (portrait and landscape) in step.
     */
    @Override
    protected void onRecordChanged(boolean recording) {
        // One event for each page set, since either pager can be showing.
        for (boolean land : new boolean[]{false, true}) {
            MediaRecordControlMessageEvent event = new MediaRecordControlMessageEvent();
            event.setEventType(recording ? MediaRecordControlMessageEvent.EVENT_TYPE.RECORD_START_ING
                    : MediaRecordControlMessageEvent.EVENT_TYPE.RECORD_STOP_ING);
            event.setLand(land);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Both the portrait and the landscape buttons are updated, so switching layouts shows the
     * current state.
     */
    private void updateIcons() {
        mVpVolume.setImageResource(soundIcon(mSoundOn));
        mVpVolume_Land.setImageResource(soundIcon(mSoundOn));
        mClarity.setImageResource(clarityIcon(mClarityHd));
        mClarity_Land.setImageResource(clarityIcon(mClarityHd));
    }

    void onScreenShotClick() {
        takeScreenshot();
    }

    void onScreenShotLandClick() {
        takeScreenshot();
    }

    void setClarity() {
        switchClarity();
        updateIcons();
    }

    /**
     * Both landscape variants go through the portrait handlers, so each toggle happens in one
     * place.
     */
    void setClarityLand() {
        setClarity();
    }

    void setVolumeEnable() {
        switchSound();
        updateIcons();
    }

    void setVolumeLandEnable() {
        setVolumeEnable();
    }

    /**
     * Locks out the sensor until the phone is actually turned to match.
     */
    void enterLandScreen() {
        mOrientationLocked = true;
        switchScreen(true);
    }

    void enterPortScreen() {
        mOrientationLocked = true;
        switchScreen(false);
    }

    private void switchScreen(boolean land) {
        mIsLand = land;
        mZoomLayout.setForLand(land);
        // A fixed orientation means the system does not rotate the screen; rotation comes only
        // from the detector listener and the buttons.
        setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (land) {
            hideToolbar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            showLandControlView();
        } else {
            ShowToolbar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideLandControlView();
        }
        // The portrait controls and pager are hidden in landscape, and the live dot is shown only
        // there.
        mFunctionLayout.setVisibility(land ? View.GONE : View.VISIBLE);
        mMediaHoldLinear.setVisibility(land ? View.GONE : View.VISIBLE);
        mRealTimeDotLand.setVisibility(land ? View.VISIBLE : View.GONE);

        // 16:9 picture across the narrow side in portrait, whole screen in landscape
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFlVideoContainer.getLayoutParams();
        // The container height is a 16:9 picture across the short side; for example, a 1080 x 1920
        // screen gives 1080 * 9 / 16 = 607 pixels, since integer division drops the .5.
        params.height = land ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 16;
        mFlVideoContainer.setLayoutParams(params);
    }

    @Override
    public void showLandControlView() {
        // The zoom layout may call this in portrait; it then has no effect.
        if (mIsLand) {
            mFunctionLayout_Land.setVisibility(View.VISIBLE);
            mMediaHoldRelative.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLandControlView() {
        mFunctionLayout_Land.setVisibility(View.GONE);
        // invisible, not gone: its pager keeps its pages, which follow the recording state
        mMediaHoldRelative.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isHideLandControlView() {
        // Follows only the landscape function bar, which switchScreen and hideLandControlView hide
        // together with the pager.
        return mFunctionLayout_Land.getVisibility() != View.VISIBLE;
    }

    /**
     * Serves a fixed array of fragments; by construction position 0 is the talk-back page and
     * position 1 the record page.
     */
    private static class MediaPagerAdapter extends FragmentPagerAdapter {
        private final Fragment[] mFragments;

        MediaPagerAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }
    }
}
