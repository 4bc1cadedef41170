/*
 * What the two live views (VideoPlayActivity, FishEyeVideoPlayActivity) share: the camera's P2P media
 * connection (loading until connected, refresh icon when offline or timed out, the refresh round trip
 * through the device list), sound and clarity, local recording, screenshots, device settings and the
 * device events that close them. Subclasses attach their picture output and call startMedia/stopMedia.
 */
package com.jalvofen.ipc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galvarix.galvarix_api.bean.DevicesBean;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.event.CloseSetMessageEvent;
import com.jalvofen.ipc.event.DeviceShowSnapMessageEvent;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.jalvofen.ipc.event.QueryDeviceOnlineMessageEvent;
import com.jalvofen.ipc.event.RPCStateMessageEvent;
import com.jalvofen.ipc.event.SendDeviceBeanMessageEvent;
import com.jalvofen.ipc.rpc.RPCManagerService;
import com.jalvofen.ipc.util.SDCardUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.mk.p2p.P2pApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseLiveActivity extends ToolbarActivity {
    /**
     * This is the intent extra that carries the camera, and also the bundle key handed on to
     * SettingsActivity.
     */
    private static final String DEVICESBEAN = "devicesbean";
    /**
     * This is the preference file from which the signed-in user's "USRID" is read to name the
     * folders for recordings and screenshots.
     */
    private static final String USERINFO = "USERINFO_SFDDER";
    /**
     * This preference file keeps one sound flag per camera, keyed by its sn.
     */
    private static final String MIC_INFO = "device_mic_info";
    /**
     * Passed unchanged to openMediaConn as its timeout.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    protected DevicesBean mDevicesBean;
    /**
     * Copied from mDevicesBean and replaced whenever a refreshed bean comes back from the device
     * list.
     */
    protected String mSessionId;
    protected boolean mSoundOn;
    protected boolean mClarityHd = true;
    protected boolean mRecording;
    protected boolean mDestroyed;
    /**
     * Set by startMedia and cleared by stopMedia. It decides whether a refreshed bean or an RPC
     * reconnect starts a media connection.
     */
    private boolean mOutputReady;
    /**
     * True from openMediaConn until its result is handled, so only one connection attempt is
     * pending at a time.
     */
    private boolean mConnecting;
    /**
     * Set only by queryDevice, so that answers the device list sends for other screens are
     * ignored.
     */
    private boolean mQueryingDevice;

    private ProgressBar mLoading;
    private ImageView mReflash;
    private LinearLayout mRecLayout;
    private Chronometer mRecTime;
    private ImageView mRecDot;

    /**
     * Called from initViewPresenter with the subclass's bound views.
     */
    protected void initLive(ProgressBar loading, ImageView reflash, LinearLayout recordLayout,
                            Chronometer recordTime, ImageView recordDot) {
        mLoading = loading;
        mReflash = reflash;
        mRecLayout = recordLayout;
        mRecTime = recordTime;
        mRecDot = recordDot;

        // The starting intent must carry a DevicesBean under DEVICESBEAN, or the next line throws
        // NullPointerException.
        mDevicesBean = (DevicesBean) getIntent().getSerializableExtra(DEVICESBEAN);
        mSessionId = mDevicesBean.getSessionid();
        // If no flag has been saved for this sn, sound starts on.
        mSoundOn = SharedPreferenceUtil.getBoolean(MIC_INFO, mDevicesBean.getSn(), true);

        setCanBack(true);
        setTitle(mDevicesBean.getName());
        setToolbarRightText(getString(R.string.setting));
        setToolbarRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        mReflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryDevice();
            }
        });
        // Registered at the end of initLive and unregistered in onDestroy, so initLive must run
        // once per activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        // Set first so that runnables already queued for the UI thread see it and leave the views
        // alone.
        mDestroyed = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public boolean isRPCConnected() {
        return P2pApi.getRpcConnStat() == P2pApi.CONN_STAT_CONNECTED;
    }

    public boolean isMediaConnected() {
        return P2pApi.getMediaConnStat(mSessionId) == P2pApi.CONN_STAT_CONNECTED;
    }

    /**
     * SDK calls off the main thread, one after the other in the order made.
     */
    protected static void runInBackground(Runnable runnable) {
        // SERIAL_EXECUTOR runs one task at a time in the order submitted, so a clarity or sound
        // call made after a connect is never sent before it.
        AsyncTask.SERIAL_EXECUTOR.execute(runnable);
    }

    /**
     * The picture output is attached: bind the session's stream to the decoder and connect.
     */
    protected void startMedia() {
        mOutputReady = true;
        // The stream is attached to the decoder before the connect, so the first frames have
        // somewhere to go.
        P2pApi.mediaStreamAttach2Decoder(mSessionId);
        tryToConnectMedia();
    }

    /**
     * The picture output goes away: stop recording and pause the stream.
     */
    protected void stopMedia() {
        mOutputReady = false;
        // Does nothing when no recording is running.
        stopRecord();
        P2pApi.mediaStreamPause(mSessionId);
    }

    private boolean isOnline() {
        // Only the string "1" counts as online; null or any other value counts as offline.
        return "1".equals(mDevicesBean.getOnlineStatus());
    }

    private void showOffline() {
        mLoading.setVisibility(View.GONE);
        mReflash.setVisibility(View.VISIBLE);
    }

    private void tryToConnectMedia() {
        // While a connect is pending, further calls from RPC events or a refreshed bean are
        // dropped; the pending result updates the views.
        if (mConnecting) {
            return;
        }
        // The refresh icon is hidden first, and only the offline branch shows it again.
        mReflash.setVisibility(View.GONE);
        if (!isOnline()) {
            showOffline();
            ToastUtil.showToast(R.string.device_offline_try_later);
        } else if (isMediaConnected()) {
            mLoading.setVisibility(View.GONE);
            P2pApi.backToLive(mSessionId);
            P2pApi.mediaStreamResume(mSessionId);
            applyClarity();
        } else {
            mConnecting = true;
            mLoading.setVisibility(View.VISIBLE);
            // Captured here so that a refresh which replaces mSessionId does not change the
            // session this attempt opens.
            final String sessionId = mSessionId;
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The SDK calls back on its own thread, and onMediaConnResult moves the result
                    // to the UI thread.
                    P2pApi.openMediaConn(sessionId, CONNECT_TIMEOUT, new P2pApi.IMeidaConnStatus() {
                        @Override
                        public void onConnected() {
                            onMediaConnResult(true);
                        }

                        @Override
                        public void onTimeout() {
                            onMediaConnResult(false);
                        }
                    });
                }
            });
        }
    }

    private void onMediaConnResult(final boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the destroyed check so the flag can never stay set.
                mConnecting = false;
                if (mDestroyed) {
                    return;
                }
                mLoading.setVisibility(View.GONE);
                if (connected) {
                    // Clarity is kept only in this activity, so it is sent again after each
                    // successful connect.
                    applyClarity();
                } else {
                    mReflash.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Asks the device list for the camera's current state; its answer comes as SendDeviceBeanMessageEvent.
     */
    private void queryDevice() {
        mReflash.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        // Set before posting, because EventBus may deliver the answer to a MAIN subscriber during
        // post itself when called from the main thread.
        mQueryingDevice = true;
        QueryDeviceOnlineMessageEvent event = new QueryDeviceOnlineMessageEvent();
        event.setEventType(QueryDeviceOnlineMessageEvent.EVENT_TYPE.QUERY_DEVICE_BEAN);
        event.setQuerySN(mDevicesBean.getSn());
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendDeviceBeanMessageEvent(SendDeviceBeanMessageEvent event) {
        // Only a success answer ends the query; anything else is ignored.
        if (!mQueryingDevice || event.getEventType() != SendDeviceBeanMessageEvent.EVENT_TYPE.SEND_DEVICE_BEAN_SUCCESS) {
            return;
        }
        mQueryingDevice = false;
        DevicesBean bean = event.getDevicesBean();
        if (bean == null) {
            // no longer in the account's device list: unbound
            closeSettings();
            finish();
            return;
        }
        mDevicesBean = bean;
        mSessionId = bean.getSessionid();
        setTitle(bean.getName());
        mLoading.setVisibility(View.GONE);
        // With the output attached, startMedia attaches the new session id and connects. Without
        // it, only the offline state is shown, and an online camera waits for startMedia.
        if (mOutputReady) {
            startMedia();
        } else if (!isOnline()) {
            showOffline();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateMessageEvent(DeviceStateMessageEvent event) {
        // Events for other cameras are skipped, and the sn match ignores case.
        if (!mDevicesBean.getSn().equalsIgnoreCase(event.getSn())) {
            return;
        }
        switch (event.getEventType()) {
            case DEVICE_OFFLINE_ACTION:
                ToastUtil.showToast(R.string.device_offline_try_later);
                // Settings is closed first so that it does not stay open for a camera that has
                // gone.
                closeSettings();
                finish();
                break;
            case DEVICE_UNBIND_ACTION:
                closeSettings();
                finish();
                break;
            case DEVICE_NAME_MODIFIED:
                mDevicesBean.setName(event.getNewName());
                setTitle(event.getNewName());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRPCStateMessageEvent(RPCStateMessageEvent event) {
        // Media is reconnected only when RPC comes back while the output is attached and the media
        // connection is down.
        if (event.getEventType() == RPCStateMessageEvent.EVENT_TYPE.TYPE_RPC_STATE
                && event.getRPCState() == RPCManagerService.MSG_RPC_STATE_CONNECTED
                && mOutputReady && !isMediaConnected()) {
            tryToConnectMedia();
        }
    }

    private void openSettings() {
        // Settings opens only for an online camera.
        if (!isOnline()) {
            ToastUtil.showToast(R.string.device_offline_try_later);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(DEVICESBEAN, mDevicesBean);
        startActivity(SettingsActivity.class, bundle);
    }

    private void closeSettings() {
        CloseSetMessageEvent event = new CloseSetMessageEvent();
        event.setEventType(CloseSetMessageEvent.EVENT_TYPE.SETTING_CLOSE);
        EventBus.getDefault().post(event);
    }

    /**
     * The camera's audio towards the phone; the same per-camera flag as the settings' volume switch.
     */
    protected void switchSound() {
        mSoundOn = !mSoundOn;
        // Saved under the sn before it is sent, so the next live view and the settings switch
        // start from the same value.
        SharedPreferenceUtil.putBoolean(MIC_INFO, mDevicesBean.getSn(), mSoundOn);
        final String sessionId = mSessionId;
        final boolean on = mSoundOn;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                P2pApi.setRemoteMicEnabled(sessionId, on);
            }
        });
    }

    protected void switchClarity() {
        mClarityHd = !mClarityHd;
        applyClarity();
    }

    private void applyClarity() {
        final String sessionId = mSessionId;
        // HD maps to LIVE_VID_MODE_0 and standard to LIVE_VID_MODE_1.
        final int mode = mClarityHd ? P2pApi.LIVE_VID_MODE_0 : P2pApi.LIVE_VID_MODE_1;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                P2pApi.setLiveVideoMode(sessionId, mode);
            }
        });
    }

    protected static int soundIcon(boolean on) {
        return on ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode;
    }

    protected static int clarityIcon(boolean hd) {
        return hd ? android.R.drawable.star_big_on : android.R.drawable.star_big_off;
    }

    private String getUserFolder() {
        // Returns "" when no user id is stored.
        return SharedPreferenceUtil.getString(USERINFO, "USRID", "");
    }

    private static String timeName() {
        // Locale.US keeps the digits ASCII whatever the phone's language. Two shots taken in the
        // same second get the same name.
        return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.US).format(new Date());
    }

    /**
     * Local recording: the SDK writes recs/<yyyy-MM-dd>/<yyyy-MM-dd_HH_mm_ss>.mp4 under the root.
     */
    protected void startRecord() {
        // A second start while recording is ignored, so the timer and blink are not restarted.
        if (mRecording) {
            return;
        }
        mRecording = true;
        P2pApi.setLocalRecord(mSessionId, true, SDCardUtil.getRecodeSaveRootPath(getUserFolder()));
        mRecLayout.setVisibility(View.VISIBLE);
        // The base is set to now, so the chronometer counts from 00:00.
        mRecTime.setBase(SystemClock.elapsedRealtime());
        mRecTime.start();
        // The dot fades from fully visible to invisible over 500 ms and back again, until
        // stopRecord clears the animation.
        Animation blink = new AlphaAnimation(1f, 0f);
        blink.setDuration(500);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        mRecDot.startAnimation(blink);
        onRecordChanged(true);
    }

    protected void stopRecord() {
        if (!mRecording) {
            return;
        }
        mRecording = false;
        // Stopping passes the same root path that starting used.
        P2pApi.setLocalRecord(mSessionId, false, SDCardUtil.getRecodeSaveRootPath(getUserFolder()));
        mRecTime.stop();
        mRecDot.clearAnimation();
        mRecLayout.setVisibility(View.GONE);
        onRecordChanged(false);
    }

    /**
     * Lets subclasses update their record control after each start or stop.
     */
    protected abstract void onRecordChanged(boolean recording);

    /**
     * The SDK saves the current picture as a JPEG in the screenshot folder; a copy becomes the
     * camera's cover in the device list.
     */
    protected void takeScreenshot() {
        // A snapshot needs a connected media session; otherwise only a toast is shown.
        if (!isMediaConnected()) {
            ToastUtil.showToast(R.string.device_offline_network_error);
            return;
        }
        final String name = timeName();
        // The file is the screenshot root, then the time name, then ".jpg".
        final String path = SDCardUtil.getScreenshotSaveRootPath(getUserFolder()) + name + ".jpg";
        final String sn = mDevicesBean.getSn();
        final String sessionId = mSessionId;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                P2pApi.requestSnapshot(sessionId, path, new P2pApi.ISnapShot() {
                    @Override
                    public void onSnapshot(final int code, String did) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success needs code 0 and the file to exist. For sn "A1" the
                                // cover name is "A1_" + name + ".jpg".
                                onScreenshot(code == 0 && new File(path).isFile(), path, sn, sn + "_" + name + ".jpg");
                            }
                        });
                    }
                });
            }
        });
    }

    private void onScreenshot(boolean saved, String path, String sn, String coverName) {
        if (!saved) {
            ToastUtil.showToast(R.string.screenshot_failed);
            return;
        }
        ToastUtil.showToast(R.string.save_success);
        String coverPath = SDCardUtil.getDeviceCoverSavePath() + coverName;
        // The device list is told about the new cover only when the copy has succeeded.
        if (copyFile(path, coverPath)) {
            DeviceShowSnapMessageEvent event = new DeviceShowSnapMessageEvent();
            event.setEventType(DeviceShowSnapMessageEvent.EVENT_TYPE.SHOW_SNAP_SUCCESS);
            event.setSn(sn);
            event.setCoverPath(coverPath);
            EventBus.getDefault().post(event);
        }
    }

    private static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Errors while closing in the finally block are swallowed, so true is still returned
            // after a full copy.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
