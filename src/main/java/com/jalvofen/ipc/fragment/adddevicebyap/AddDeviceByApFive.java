/*
 * Waits for a device to report that it is ready for binding and then binds it to the user account,
 * within one minute shown on a round progress bar. One executor loops on P2pApi.getSerialId.
 * Meanwhile mHandler posts mCheckBindTask every five seconds to ask MKApi.checkBindingToken.
 * Whichever path succeeds first clears mNeedCheckBind, stops the handler and calls doBindApDevice,
 * whose answer finishes the activity. The timer's end, repeated loss of Wi‑Fi or onDestroyView
 * stop both paths through cancelScanResult.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.mk.p2p.P2pApi;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.event.BindDeviceMessageEvent;
import com.jalvofen.ipc.util.NetworkUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.RoundProgress;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

public class AddDeviceByApFive extends BaseFragment {
    /**
     * Interval between checkBindingToken polls posted on mHandler.
     */
    private static final long CHECK_PERIOD = 5 * 1000;
    /**
     * Whole wait. With one tick per second, the bar runs from 1 up to 60.
     */
    private static final long WAIT_TIME = 60 * 1000;
    /**
     * Codes reported through P2pApi.informBindingstatus after the server answers the bind request.
     */
    private static final int BIND_OK = 0;
    private static final int BIND_FAIL = -1;

    private IAddDeviceAp mActivity;
    /**
     * Shared stop flag read and written by the scan thread, server callbacks, the handler and the
     * timer. Once it is false, no path starts another query.
     */
    private volatile boolean mNeedCheckBind = true;
    private Runnable mCheckBindTask;
    private ExecutorService mCheckBindExecutor;
    private ExecutorService mWaitResultExecutor;
    private String mSequenceid;
    private String mResponse;
    private String mDeviceName;
    private Handler mHandler = new Handler();
    /**
     * Guarded by the lock on doBindApDevice, so only the first caller sends a bind request.
     */
    private boolean mHasDoBind = false;

    @BindView(R.id.connect_timeout)
    TextView mConnectTimeout;

    @BindView(R.id.round_progress)
    RoundProgress mProgress;

    @BindView(R.id.failed_image)
    ImageView mFailedImage;

    private CountDownTimer mCountDownTimer;

    /**
     * Never changed in the shown code, so setResult always sends 0 together with the
     * "add_device_ap" extra.
     */
    private int resultCode = 0;

    @BindView(R.id.tip1)
    TextView mByApFiveTip1;

    @BindView(R.id.tip2)
    TextView mByApFiveTip2;

    public static AddDeviceByApFive newInstance() {
        return new AddDeviceByApFive();
    }

    private WifiBroadcastReceiver mWifiStateReceiver = null;
    /**
     * Counts connectivity broadcasts that arrive without Wi‑Fi; see WifiBroadcastReceiver.
     */
    private int mNoWifiCount = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_byap_five;
    }

    @OnClick(R.id.connect_timeout)
    public void onTimeoutClick() {
        ((Activity) mActivity).finish();
    }

    @Override
    protected void initViewPresenter() {
        // The host must be an Activity that implements IAddDeviceAp, since it is cast to both.
        // Back navigation stays blocked until the timer ends.
        mActivity = (IAddDeviceAp) getActivity();
        mActivity.setAddDeviceCanBack(false);
        registerListener();
        mConnectTimeout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Builds the timer and the poll task before the executors exist. The task reaches
        // mCheckBindExecutor only later, when the handler fires.
        setNewTimer();
        mWaitResultExecutor = Executors.newSingleThreadExecutor();
        mCheckBindExecutor = Executors.newSingleThreadExecutor();
        // The arguments must carry "deviceName" and "mSequenceid". A missing bundle throws here.
        Bundle bundle = getArguments();
        mDeviceName = bundle.getString(AddDeviceByApThree.DEVICE_NAME);
        mSequenceid = bundle.getString("mSequenceid");
        waitIPCScanResult();
        // The scan loop and the poll schedule start just before the countdown, so all three waits
        // begin together.
        mCountDownTimer.start();
    }

    @Override
    protected void initData() {

    }

    private void cancelScanResult() {
        mCheckBindExecutor.shutdownNow();
        mWaitResultExecutor.shutdownNow();
        // Clearing mNeedCheckBind stops the scan loop from iterating again and keeps the poll
        // callbacks from queueing work on the shut-down executor.
        mNeedCheckBind = false;
    }

    private void setNewTimer() {
        mCountDownTimer = new CountDownTimer(WAIT_TIME, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, with 59000 ms left, (60000 - 59000) / 1000 = 1, so the bar shows 2.
                // The first tick, near 60000 ms left, shows 1.
                long costTime = (WAIT_TIME - millisUntilFinished) / 1000;
                KLog.i("costTime->" + costTime);
                mProgress.setProgerss((int) costTime + 1);
            }

            @Override
            public void onFinish() {
                // On timeout, stop both searches, allow back navigation again and switch to the
                // failure image with the timeout link, which finishes the activity.
                cancelScanResult();
                mActivity.setAddDeviceCanBack(true);
                mProgress.setProgerss(60);
                mByApFiveTip1.setText(R.string.disconnect_check_password);
                mByApFiveTip2.setVisibility(View.GONE);
                mConnectTimeout.setVisibility(View.VISIBLE);
                showFailed();
            }
        };
        mCheckBindTask = new Runnable() {
            @Override
            public void run() {
                // The token is read again on every poll.
                String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
                MKApi.checkBindingToken(usertoken, mSequenceid, new Subscriber<BaseData<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // While the search continues, a failed request is queued again at once on
                        // the poll executor, on top of the handler's five-second posts.
                        if (mNeedCheckBind) {
                            mCheckBindExecutor.execute(mCheckBindTask);
                        }
                        KLog.e("=========checkBindingToken onError msg=" + e.getMessage());
                    }

                    @Override
                    public void onNext(BaseData<String> data) {
                        if (mNeedCheckBind) {
                            int result = data.getResult();
                            KLog.i("=========checkBindingToken result=" + result);
                            // Only result 1 counts as bound. The record id from the response is
                            // passed to doBindApDevice as the device serial.
                            if (result == 1) {
                                mNeedCheckBind = false;
                                mHandler.removeCallbacksAndMessages(null);
                                doBindApDevice(data.getRecordId());
                            }
                        }
                    }
                });
            }
        };
    }

    private void waitIPCScanResult() {
        mWaitResultExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs until any path clears mNeedCheckBind. A null response repeats the call at
                // once.
                while (mNeedCheckBind) {
                    // mResponse consists of "#"-separated fields such as SID... and BID...
                    mResponse = P2pApi.getSerialId(mSequenceid, 80 * 26);
                    KLog.i("=========response..... sequenceid=" + mSequenceid + ",response="
                            + mResponse);
                    if (mResponse == null) {
                        continue;
                    }
                    // Set before parsing, so the poll path stops as soon as any response arrives,
                    // whether it reports success or failure.
                    mNeedCheckBind = false;
                    mHandler.removeCallbacksAndMessages(null);
                    // Each field keeps everything after its fourth character, so the three-letter
                    // tag and the next character are dropped. If a tag appears twice, the later
                    // field wins.
                    String[] fields = mResponse.split("#");
                    String sn = null;
                    String bid = null;
                    for (String field : fields) {
                        if (field.startsWith("SID")) {
                            sn = field.substring(4);
                        } else if (field.startsWith("BID")) {
                            bid = field.substring(4);
                        }
                    }
                    // Only a BID of "0" leads to binding. Any other value, or no BID field at all,
                    // shows the error and finishes the activity on the UI thread.
                    if ("0".equals(bid)) {
                        doBindApDevice(sn);
                    } else {
                        // 绑定失败处理
                        ((Activity) mActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(R.string.bind_device_error, Toast.LENGTH_LONG);
                                ((Activity) mActivity).finish();
                            }
                        });
                    }
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KLog.i("=========postDelayed mNeedCheckBind=" + mNeedCheckBind);
                if (mNeedCheckBind) {
                    mCheckBindExecutor.execute(mCheckBindTask);
                    mHandler.postDelayed(this, CHECK_PERIOD);
                }
            }
        }, CHECK_PERIOD);
    }

    /**
     * The synchronized check on mHasDoBind means a single bind request is sent even if the scan
     * thread and a poll callback both get here.
     */
    private synchronized void doBindApDevice(String deviceSN) {
        if (!mHasDoBind) {
            mHasDoBind = true;
        } else {
            return;
        }
        // Credentials and the token come from the same preference file that the poll reads.
        String pwd = SharedPreferenceUtil.getString("USERINFO_SFDDER", "PASSWORD", "");
        String userid = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USRID", "");
        String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
        MKApi.bindApDevice(userid, pwd, deviceSN, mDeviceName, usertoken, mSequenceid,
                new Subscriber<BaseData<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.e("=========bindApDevice onError msg=" + e.getMessage());
                        // Every outcome reports a status through P2pApi and finishes the activity.
                        // Only result 1 reports BIND_OK, posts the device-list event and sets the
                        // result intent.
                        P2pApi.informBindingstatus(BIND_FAIL);
                        ToastUtil.showToast(R.string.bind_device_error, Toast.LENGTH_LONG);
                        ((Activity) mActivity).finish();
                    }

                    @Override
                    public void onNext(BaseData<String> data) {
                        KLog.i("=========doBindApDevice onNext...");
                        int result = data.getResult();
                        if (result == 1) {
                            P2pApi.informBindingstatus(BIND_OK);
                            sendMessageGetDeviceList();
                            ToastUtil.showToast(R.string.bind_success, Toast.LENGTH_LONG);
                            Intent intent = new Intent();
                            intent.putExtra("add_device_ap", 1);
                            ((Activity) mActivity).setResult(resultCode, intent);
                        } else {
                            P2pApi.informBindingstatus(BIND_FAIL);
                            ToastUtil.showToast(R.string.bind_device_error, Toast.LENGTH_LONG);
                        }
                        ((Activity) mActivity).finish();
                    }
                });
    }

    private void registerListener() {
        mWifiStateReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ((Activity) mActivity).registerReceiver(mWifiStateReceiver, filter);
    }

    private void sendMessageGetDeviceList() {
        BindDeviceMessageEvent bindDeviceMessageEvent = new BindDeviceMessageEvent();
        bindDeviceMessageEvent.setEventType(BindDeviceMessageEvent.EVENT_TYPE.BIND_DEVICE_SUCCESS);
        EventBus.getDefault().post(bindDeviceMessageEvent);
    }

    @Override
    public void onDestroyView() {
        KLog.i("onDestroyView...");
        // Stops everything started in initViewPresenter: both searches, the timer, pending polls
        // and finally the receiver, so nothing outlives the view.
        cancelScanResult();
        mCountDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        ((Activity) mActivity).unregisterReceiver(mWifiStateReceiver);
        super.onDestroyView();
    }

    /**
     * show the failed image
     */
    private void showFailed() {
        mFailedImage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
    }

    private class WifiBroadcastReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                if (!NetworkUtil.isWifiConnected(getActivity())) {
                    // A broadcast without Wi‑Fi is counted. The first two only raise mNoWifiCount, and
                    // the third cancels the search, finishes the activity and resets the count.
                    // Broadcasts with Wi‑Fi leave the count as it is.
                    if (mNoWifiCount < 2) {
                        mNoWifiCount++;
                    } else if (mNoWifiCount == 2) {
                        cancelScanResult();
                        ToastUtil.showToast(R.string.wifi_disconnected);
                        ((Activity) mActivity).finish();
                        mNoWifiCount = 0;
                    }
                }
            }
        }
    }
}
