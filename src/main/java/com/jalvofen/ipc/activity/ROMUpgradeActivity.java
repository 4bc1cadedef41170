/*
 * Reads a device's firmware status from a JSON string in the launching Intent and shows the
 * current and latest versions. When an upgrade is needed, a button starts it. The upgrade runs
 * P2pApi.startFwUpdate on a pooled worker thread through AsyncTaskWrapper, using the session id
 * from the Intent. Progress callbacks are moved to the UI thread to drive a progress dialog, and a
 * timeout runnable on mHandler acts as a fallback. The first terminal callback or the timeout
 * dismisses the dialog, posts a device-state event with the device serial, and closes the
 * activity.
 */
package com.jalvofen.ipc.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mk.p2p.P2pApi;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.jalvofen.ipc.util.AsyncTaskWrapper;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;
import com.jalvofen.ipc.widget.upgrade.UpgradeDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ROMUpgradeActivity extends ToolbarActivity {

    @BindView(R.id.tv_current_ver)
    TextView mTvCurrentVer;

    @BindView(R.id.tv_latest_ver)
    TextView mTvLatestVer;

    @BindView(R.id.tv_update_log)
    TextView mTvUpdateLog;

    @BindView(R.id.btn_upgrade)
    Button mBtnUpgrade;

    /**
     * Extra key for the device session id passed to startFwUpdate.
     */
    private static final String DEVICESESSIONID = "sessionid";
    /**
     * Extra key for the JSON text with keys sn, need_upgrade, latest_fm_ver and local_fm_ver.
     */
    private static final String UPDATEINFO = "updateinfo";

    private UpgradeDialog mDownloadingDialog;
    private Handler mHandler;
    /**
     * Stays false when parsing fails, so the button then only shows the "already latest" message.
     */
    private boolean mNeedUpgrade;
    private String mSN;
    private String mLatestVersion;
    private String mLocalVersion;
    private AsyncTaskWrapper<Void, Void, Integer> mROMUpgradeTask;
    private static final String mROMUpgradeTag = "ROMUpgrade";
    private AsyncTaskWrapper.OnLoadListener<Void, Void, Integer> mAsyncTaskListener;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rom_upgrade;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(true);
        setTitle(R.string.device_upgrade);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }


    @Override
    protected void initData() {
        mHandler = new Handler();
        initAsyncTaskListener();
        // Missing extras give "", which the JSONObject constructor rejects with a JSONException; a
        // missing key does the same. Both are caught, leaving the fields at their defaults.
        String updateInfo = getUpdateInfo();
            try {
                JSONObject updateJsonObj = new JSONObject(updateInfo);
                // Newlines are removed from each string value before it is shown or sent in
                // events.
                mSN = updateJsonObj.getString("sn").replace("\n", "");
                mNeedUpgrade = updateJsonObj.getBoolean("need_upgrade");
                mLatestVersion = updateJsonObj.getString("latest_fm_ver").replace("\n", "");
                mLocalVersion = updateJsonObj.getString("local_fm_ver").replace("\n", "");
                mTvCurrentVer.setText(mLocalVersion);
                mTvLatestVer.setText(mLatestVersion);


            } catch (JSONException ex) {
                ex.printStackTrace();
            }

    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout so that it cannot fire and call finish after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private String getSessionId() {
        Bundle bundle = this.getIntent().getExtras();
        // Returns "" when the Intent has no extras and null when the key is absent.
        return bundle != null ? bundle.getString(DEVICESESSIONID) : "";
    }

    private String getUpdateInfo() {
        Bundle bundle = this.getIntent().getExtras();
        return bundle != null ? bundle.getString(UPDATEINFO) : "";
    }

    @OnClick(R.id.btn_upgrade)
    public void onUpgradeClicked() {
        KLog.i("mLocalVersion->" + mLocalVersion);
        KLog.i("mLatestVersion->" + mLatestVersion);

        if (!mNeedUpgrade) {
            ToastUtil.showToast(R.string.already_latest_rom);

        } else {
            startROMUpgradeTask();
        }

    }

    private void showUpgradeProgressDialog() {
        mDownloadingDialog = new UpgradeDialog(this);
        mDownloadingDialog.setDownloadingTip(R.string.download_rom_title);
        mDownloadingDialog.setStatus(1);
        mDownloadingDialog.show();
    }

    private void dismissUpgradeProgressDialog() {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
            mDownloadingDialog = null;
        }
    }

    /**
     * The dialog is shown before the worker starts so progress callbacks have a target; the
     * timeout is then scheduled to end the screen if no terminal callback arrives.
     */
    private void startROMUpgradeTask() {
        showUpgradeProgressDialog();
        mROMUpgradeTask = new AsyncTaskWrapper<>();
        mROMUpgradeTask.setTaskTag(mROMUpgradeTag);
        mROMUpgradeTask.setOnTaskListener(mAsyncTaskListener);
        mROMUpgradeTask.executeOnExecutor(AsyncTaskWrapper.THREAD_POOL_CACHED);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //升级超时处理，否则dialog可一直存在。
                KLog.e("startROMUpgradeTask timeout...");
                ToastUtil.showToast(R.string.rom_upgrade_failed);
                dismissUpgradeProgressDialog();
                sendDeviceStateMessage(DeviceStateMessageEvent.EVENT_TYPE.DEVICE_UPGRADE_ACTION);
                finish();
            }
        }, 30 * 8 * 1000);

    }

    /**
     * Runs on the worker thread through onWorkerThread and returns the immediate code from
     * startFwUpdate. The final outcome arrives later through onUpgradeFileNum, whose work is moved
     * onto the UI thread.
     */
    private int startUpgrade() {
        return P2pApi.startFwUpdate(getSessionId(), new P2pApi.IUpgrade() {
            @Override
            public void onUpgradeFileNum(final int fileNum) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KLog.i("onUpgradeFileNum=" + fileNum);//200 成功, -1 失败
                        // Progress is the count over 7 as a percentage: 3 gives 42 and 7 gives
                        // 100. The terminal values 200 and -1 give 2857 and -14, which fall
                        // outside 0 to 100, so the bar is left unchanged.
                        int uiProgress = (int) (fileNum/(float)7 * 100);
                        KLog.i("onUIProgress=" + uiProgress);
                        if(uiProgress >=0 && uiProgress <= 100 && mDownloadingDialog != null){
                            mDownloadingDialog.setProgress(uiProgress);
                        }
                        if(fileNum == 200 || fileNum == -1){
                            // Cancelling the timeout first stops it from later showing a second
                            // failure message and calling finish again.
                            mHandler.removeCallbacksAndMessages(null);
                            if(fileNum == 200){ //升级成功
                                ToastUtil.showToast(R.string.rom_upgrade_success);
                            }else{ //升级失败
                                ToastUtil.showToast(R.string.rom_upgrade_failed);
                            }
                            dismissUpgradeProgressDialog();
                            sendDeviceStateMessage(DeviceStateMessageEvent.EVENT_TYPE.DEVICE_UPGRADE_ACTION);
                            finish();
                        }
                    }
                });

            }
        });

    }

    // 发送设备状态事件
    private void sendDeviceStateMessage(DeviceStateMessageEvent.EVENT_TYPE action) {
        // The same action is posted for success, failure and timeout; only the serial identifies
        // the device to EventBus subscribers.
        DeviceStateMessageEvent messageEvent = new DeviceStateMessageEvent();
        messageEvent.setEventType(action);
        messageEvent.setSn(mSN);
        EventBus.getDefault().post(messageEvent);
        KLog.i("sendDeviceStateMessage sn->" + mSN);
    }

    /**
     * 请求回调
     */
    private void initAsyncTaskListener() {
        // onWorkerThread runs the upgrade only for the upgrade tag and returns -1 for any other
        // tag; onResult only logs the code, because the outcome is handled in the upgrade
        // callbacks.
        mAsyncTaskListener = new AsyncTaskWrapper.OnLoadListener<Void, Void, Integer>() {

            @Override
            public void onResult(Object tag, Integer result) {

                KLog.i(tag + " return code->" + result);

            }

            @Override
            public Integer onWorkerThread(Object tag, Void... params) {
                int result = -1;
                if (tag.equals(mROMUpgradeTag)) {
                    result = startUpgrade();
                    KLog.i("startUpgrade result" + result);

                }
                return result;
            }
        };
    }
}
