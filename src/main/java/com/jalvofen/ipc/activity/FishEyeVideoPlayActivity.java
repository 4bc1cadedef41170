/*
 * Live view of a fish-eye camera, drawn by the panorama renderer (PanoCamView) in its modes. The
 * renderer is licensed: the SDK's soft decoder hands it the decoded frames only when LicenseInterface
 * says this phone holds a licence. Without one the refusal shows in license_result; the stream's other
 * functions (sound, clarity, talk-back, record, screenshot, bit rate and time) work either way.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrino.pano.panocam.LicenseInterface;
import com.fenrino.pano.panocam.PanoCamView;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.util.ToastUtil;
import com.mk.p2p.Constants;
import com.mk.p2p.P2pApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Frames reach PanoCamView only through mRawFrame, the soft decoder's callback, while sound,
 * clarity, recording, screenshots and the stream itself come from the BaseLiveActivity helpers it
 * calls (switchSound, switchClarity, startRecord, takeScreenshot, startMedia and others).
 */
public class FishEyeVideoPlayActivity extends BaseLiveActivity {
    // no licence key ships with the app
    private static final String LICENSE_KEY = "";
    // PanoCamView keeps square 1536x1536 I420 frames
    private static final int MAX_FRAME = 1536 * 1536 * 3 / 2;
    /**
     * Milliseconds between two bit-rate reads in mBpsTask.
     */
    private static final int BPS_PERIOD = 5000;
    /**
     * The switch button steps through these six modes in this order; mPanoMode is the index into
     * it.
     */
    private static final int[] PANO_MODES = {PanoCamView.VIEW_MODE_CIRCLE, PanoCamView.VIEW_MODE_CYLINDER,
            PanoCamView.VIEW_MODE_WIDE_SINGLE, PanoCamView.VIEW_MODE_WIDE_DOUBLE,
            PanoCamView.VIEW_MODE_FOUR_DIRECT, PanoCamView.VIEW_MODE_BLEND};
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, which runs 0 to 6 from Sunday to Saturday, so the
     * entries must stay in that order.
     */
    private static final int[] WEEK_DAYS = {R.string.fisheye_week_sun, R.string.fisheye_week_mon,
            R.string.fisheye_week_tu, R.string.fisheye_week_thir, R.string.fisheye_week_four,
            R.string.fisheye_week_fifith, R.string.fisheye_week_six};

    RelativeLayout mFishEyeRelativeLayout;
    LinearLayout mFishEyeLinearLayout;
    ImageView mFishEyeVolume;
    ImageView mFishEyeClarity;
    ImageView mFishEyeTalkBack;
    ImageView mFishEyeRecord;
    ImageView mFishEyeScreenShot;
    TextView mLicenseResult;
    ImageView mPanoramaViewSwitch;
    ProgressBar mFishEyeLoadingProgress;
    Chronometer mChronometer;
    LinearLayout mFishEyeRecordingLayout;
    ImageView mRecordingDot;
    Chronometer mRecordingChronometer;
    TextView mFishEyeBps;
    TextView mFishEyeDataTime;
    TextView mFishEyeWeek;
    ImageView mFishEyeReflash;

    /**
     * Written on the UI thread once the view exists and read on the SDK's decoder thread in
     * onRawFrame, hence volatile; it stays null until the posted runnable in initViewPresenter has
     * run.
     */
    private volatile PanoCamView mPanoCamView;
    /**
     * Set only on the UI thread by onLicenseChecked; onResume and onPause use it to set up and
     * release the soft decoder in pairs.
     */
    private boolean mLicensed;
    /**
     * Starts at 0, so the first mode shown is PANO_MODES[0].
     */
    private int mPanoMode;
    /**
     * Direct buffer handed to the SDK, allocated once on the first decoder start and kept for
     * later resumes.
     */
    private ByteBuffer mFrameBuffer;
    /**
     * Heap copy of each frame, which drawYUVFrame takes as a byte array.
     */
    private byte[] mFrame;
    /**
     * True from a press on the talk-back button while connected until release; mTalking becomes
     * true only after the one-second hold.
     */
    private boolean mTalkPressed;
    private boolean mTalking;
    private final Handler mHandler = new Handler();
    /**
     * SimpleDateFormat is not thread-safe; it is only used in showStreamTime, which always runs on
     * the UI thread.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss", Locale.US);

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fish_eye_video_play;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        initLive(mFishEyeLoadingProgress, mFishEyeReflash, mFishEyeRecordingLayout, mRecordingChronometer, mRecordingDot);
        updateIcons();
        initTalkBack();
        // sized to the container once it is laid out
        mFishEyeLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                // Width and height are read here because the container has no size before its
                // first layout pass.
                PanoCamView view = new PanoCamView(FishEyeVideoPlayActivity.this, getAssets());
                view.setView(0, 0, mFishEyeLinearLayout.getWidth(), mFishEyeLinearLayout.getHeight());
                view.setMode(PANO_MODES[mPanoMode], 1f, 1f, 1f);
                mFishEyeLinearLayout.addView(view);
                // Published only after it has a size, a mode and a parent, so onRawFrame never
                // draws into a half-set view.
                mPanoCamView = view;
            }
        });
        // The licence check runs in parallel with the view creation; whichever finishes last,
        // frames are only drawn once both are done.
        checkLicense();
    }

    @Override
    protected void onResume() {
        super.onResume();
        P2pApi.setupAudioDevice();
        // Still null on the first resume when the posted runnable has not run yet; the new view
        // then starts in the resumed state.
        if (mPanoCamView != null) {
            mPanoCamView.onResume();
        }
        // If the check completes after this resume, onLicenseChecked starts the decoder instead.
        if (mLicensed) {
            startSoftDecoder();
        }
        P2pApi.setGlobalMediaEventCb(mMediaEvent);
        // Runs the task at once; it then reschedules itself every BPS_PERIOD until onPause removes
        // it.
        mHandler.post(mBpsTask);
        startMedia();
    }

    @Override
    protected void onPause() {
        // Removed first so no bit-rate read runs against a stopped stream.
        mHandler.removeCallbacks(mBpsTask);
        // Hands the microphone back before the stream is stopped.
        stopTalk();
        if (mPanoCamView != null) {
            mPanoCamView.onPause();
        }
        // Releases the decoder only when onResume or onLicenseChecked set one up.
        if (mLicensed) {
            P2pApi.releaseGlobalSoftDecoder();
        }
        stopMedia();
        P2pApi.releaseAudioDevice();
        super.onPause();
    }

    private void checkLicense() {
        final Context context = getApplicationContext();
        // apart from the SDK calls, which need not wait for the licence server
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // On the pool thread, so the UI does not wait on the licence server; getLicense is
                // asked only when no licence is held yet, and the state is read again after it.
                boolean licensed = LicenseInterface.isLicensed(context, LICENSE_KEY);
                // Stays 0 when a licence was already held, since getLicense is then never called.
                int code = 0;
                if (!licensed) {
                    code = LicenseInterface.getLicense(context, LICENSE_KEY);
                    licensed = LicenseInterface.isLicensed(context, LICENSE_KEY);
                }
                final boolean result = licensed;
                final int resultCode = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLicenseChecked(result, resultCode);
                    }
                });
            }
        });
    }

    private void onLicenseChecked(boolean licensed, int code) {
        // A result that arrives after the screen is destroyed is dropped, as the views may already
        // be unbound.
        if (mDestroyed) {
            return;
        }
        if (!licensed) {
            // Shows the code returned by getLicense through the license_refused format; the
            // decoder is not started, so nothing is drawn.
            mLicenseResult.setText(getString(R.string.license_refused, code));
            mLicenseResult.setVisibility(View.VISIBLE);
            return;
        }
        mLicenseResult.setVisibility(View.GONE);
        mLicensed = true;
        startSoftDecoder();
    }

    private void startSoftDecoder() {
        if (mFrameBuffer == null) {
            mFrameBuffer = ByteBuffer.allocateDirect(MAX_FRAME);
            mFrame = new byte[MAX_FRAME];
        }
        // Registers mRawFrame and the shared buffer with the SDK; each decoded frame then arrives
        // in onRawFrame.
        P2pApi.setupGlobalSoftDecoder(mRawFrame, mFrameBuffer, 0, 0, Runtime.getRuntime().availableProcessors(), 0);
    }

    /**
     * Decoded I420 frames, on the SDK's thread; fish-eye frames are square.
     */
    private final P2pApi.IRawFrame mRawFrame = new P2pApi.IRawFrame() {
        @Override
        public void onRawFrame(ByteBuffer frame, int length, int timestamp, int frameType) {
            PanoCamView view = mPanoCamView;
            // Empty frames and frames larger than mFrame are skipped, as is any frame before the
            // view exists.
            if (view == null || length <= 0 || length > MAX_FRAME) {
                return;
            }
            ((Buffer) frame).position(0);
            frame.get(mFrame, 0, length);
            // An I420 square of side s has s*s*3/2 bytes, so s = sqrt(length*2/3); for example,
            // 1,572,864 bytes gives 1,048,576, whose root is 1024.
            int side = (int) Math.sqrt(length * 2 / 3.0);
            view.drawYUVFrame(mFrame, side, side);
        }
    };

    private final P2pApi.IMediaEvent mMediaEvent = new P2pApi.IMediaEvent() {
        @Override
        public void onMediaEvent(String id, int type, final String msg) {
            // Only video timestamp events for this screen's session are shown; other sessions and
            // event types are ignored.
            if (type != Constants.MEDIA_EVENT_TYPE_VID_TS || !mSessionId.equals(id)) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStreamTime(msg);
                }
            });
        }
    };

    /**
     * msg: "<epoch seconds>,..." of the frame being shown.
     */
    private void showStreamTime(String msg) {
        // Null once the views are unbound, since the event can arrive late.
        if (mFishEyeDataTime == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The text before the first comma must be an integer in seconds; it is multiplied by 1000
        // to get the milliseconds Calendar takes, and a message without a comma makes substring
        // throw.
        calendar.setTimeInMillis(Long.parseLong(msg.substring(0, msg.indexOf(","))) * 1000);
        mFishEyeDataTime.setText(mTimeFormat.format(calendar.getTime()));
        mFishEyeWeek.setText(WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private final Runnable mBpsTask = new Runnable() {
        @Override
        public void run() {
            int bps = P2pApi.getStreamBps(mSessionId);
            // A rate of 0 or less leaves the last shown value in place.
            if (bps > 0) {
                // Shown in thousands with integer division; for example, 256,000 becomes 256.
                mFishEyeBps.setText(String.format(getString(R.string.bps_size), bps / 1000));
            }
            mHandler.postDelayed(this, BPS_PERIOD);
        }
    };

    /**
     * Press and hold to talk: the phone's microphone goes to the camera once held for a second,
     * and the camera's audio is muted meanwhile (as on the talk-back page of the normal live view).
     */
    private void initTalkBack() {
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // The chronometer ticks about once a second, so talking starts on the first tick
                // at least 1000 ms after the press; a release before that leaves mTalking false.
                if (mTalkPressed && !mTalking && SystemClock.elapsedRealtime() - chronometer.getBase() >= 1000) {
                    mTalking = true;
                    // Starts sending from the phone's microphone and mutes the camera's audio, so
                    // the camera's sound is not played while talking.
                    P2pApi.setTalkingMode(P2pApi.TALK_MODE_RECORD_START);
                    P2pApi.setLocalMicEnabled(true);
                    P2pApi.setRemoteMicEnabled(mSessionId, false);
                }
            }
        });
        mFishEyeTalkBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without both connections the press is refused and mTalkPressed stays
                        // false, so the release shows no too-short message.
                        if (isRPCConnected() && isMediaConnected()) {
                            mTalkPressed = true;
                            mFishEyeTalkBack.setImageResource(R.drawable.icon_intercom_press);
                            mChronometer.setBase(SystemClock.elapsedRealtime());
                            mChronometer.setVisibility(View.VISIBLE);
                            mChronometer.start();
                        } else {
                            ToastUtil.showToast(R.string.device_offline_network_error);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Pressed but released before the one-second hold: nothing was sent.
                        if (mTalkPressed && !mTalking) {
                            ToastUtil.showToast(R.string.keystroke_time_too_short);
                        }
                        stopTalk();
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps ACTION_UP and ACTION_CANCEL coming to this listener
                // after ACTION_DOWN.
                return true;
            }
        });
    }

    private void stopTalk() {
        if (mTalking) {
            P2pApi.setTalkingMode(P2pApi.TALK_MODE_RECORD_END);
            P2pApi.setLocalMicEnabled(false);
            // The camera's audio returns to the user's sound setting rather than always being on.
            P2pApi.setRemoteMicEnabled(mSessionId, mSoundOn);
        }
        // The flags and the button are reset even when talking never started, so this is also safe
        // to call from onPause.
        mTalking = false;
        mTalkPressed = false;
        mChronometer.stop();
        mChronometer.setVisibility(View.GONE);
        mFishEyeTalkBack.setImageResource(R.drawable.icon_intercom);
    }

    @Override
    protected void onRecordChanged(boolean recording) {
        mFishEyeRecord.setImageResource(recording ? R.drawable.icon_recording : R.drawable.icon_record);
    }

    private void updateIcons() {
        mFishEyeVolume.setImageResource(soundIcon(mSoundOn));
        mFishEyeClarity.setImageResource(clarityIcon(mClarityHd));
    }

    /**
     * The icons are refreshed after each toggle so they show the new mSoundOn and mClarityHd.
     */
    void setVolumeEnable() {
        switchSound();
        updateIcons();
    }

    void setClarity() {
        switchClarity();
        updateIcons();
    }

    void recordVideo() {
        // Recording needs both connections; otherwise it toggles between starting and stopping.
        if (!isRPCConnected() || !isMediaConnected()) {
            ToastUtil.showToast(R.string.device_offline_network_error);
        } else if (mRecording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    void onScreenShotClick() {
        takeScreenshot();
    }

    void setPanoramaViewLand() {
        if (mPanoCamView != null) {
            // Wraps after the last mode; for example, index 5 becomes (5 + 1) % 6 = 0, back to the
            // circle view.
            mPanoMode = (mPanoMode + 1) % PANO_MODES.length;
            mPanoCamView.setMode(PANO_MODES[mPanoMode], 1f, 1f, 1f);
        }
    }
}
