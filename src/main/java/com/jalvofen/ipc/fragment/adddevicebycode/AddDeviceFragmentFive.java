/*
 * Final step of adding a device: waits up to one minute for the device to report in, then binds it
 * to the user's account. Two paths race. A single-thread loop polls P2pApi.getSerialId, while a
 * Handler queues a server token check every five seconds. The first to succeed clears
 * mNeedCheckBind and calls doBindApDevice, which binds only once. The countdown timer, a Wi-Fi
 * loss broadcast or onDestroyView stops both paths. The arguments deviceName and sequenceID must
 * be set before initViewPresenter runs.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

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
import com.jalvofen.ipc.activity.IAddDevice;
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

/**
 * 连接建立，等待手机与设备的通信
 */

public class AddDeviceFragmentFive extends BaseFragment {
    /**
     * 60000 ms total with 1000 ms ticks, so the progress climbs from 1 to about 60, and onFinish
     * sets 60 outright.
     */
    private static final long WAIT_TIME = 60000;
    /**
     * Gap between the server binding checks that the Handler queues in waitIPCScanResult.
     */
    private static final long CHECK_PERIOD = 5000;
    /**
     * Codes sent to P2pApi.informBindingstatus once the bind request has succeeded or failed.
     */
    private static final int BIND_OK = 0;
    private static final int BIND_FAIL = -1;
    @BindView(R.id.connect_timeout)
    TextView mConnectTimeout;
    @BindView(R.id.round_progress)
    RoundProgress mProgress;
    @BindView(R.id.failed_image)
    ImageView mFailedImage;
    @BindView(R.id.tip1)
    TextView mByApFiveTip1;
    @BindView(R.id.tip2)
    TextView mByApFiveTip2;

    private IAddDevice mActivity;

    private String mSequenceid;
    /**
     * Shared by the poll thread, the check callbacks and the main thread; setting it false ends
     * the poll loop and stops the Handler rescheduling.
     */
    private volatile boolean mNeedCheckBind = true;
    private ExecutorService mWaitResultExecutor;
    private ExecutorService mCheckBindExecutor;
    private Handler mHandler = new Handler();

    private String mResponse;
    private WifiStateReceiver mWifiStateReceiver = null;
    /**
     * Used with setResult after a successful bind; nothing in this class changes it from 0.
     */
    private int resultCode = 0;
    private String mDeviceName;

    private CountDownTimer mCountDownTimer = new CountDownTimer(WAIT_TIME, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is the remaining time, so elapsed seconds are (60000 -
            // millisUntilFinished) / 1000; for example 57400 gives 2, shown as progress 3.
            long costTime = (WAIT_TIME - millisUntilFinished) / 1000;
            KLog.i("costTime->" + costTime);
            mProgress.setProgerss((int) costTime + 1);
        }

        @Override
        public void onFinish() {
            // 设置等待时间已经超过
            cancelScanResult();
            // On timeout, back navigation is allowed again and the view switches to the failed
            // state with the timeout link shown.
            mActivity.setAddDeviceCanBack(true);
            mProgress.setProgerss(60);
            mByApFiveTip1.setText(R.string.disconnect_check_password);
            mByApFiveTip2.setVisibility(View.GONE);
            mConnectTimeout.setVisibility(View.VISIBLE);
            showFailed();
        }
    };

    /**
     * initViewPresenter never reads ARGS; it reads deviceName and sequenceID, which
     * AddDeviceFragmentFour.onNextClicked sets as the step-five fragment's arguments.
     */
    public static AddDeviceFragmentFive newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", content);
        AddDeviceFragmentFive addDeviceFragmentFive = new AddDeviceFragmentFive();
        addDeviceFragmentFive.setArguments(bundle);
        return addDeviceFragmentFive;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_five;
    }

    @Override
    protected void initViewPresenter() {
        mActivity = (IAddDevice) getActivity();
        mActivity.hideStepView();
        // Back stays blocked until the countdown's onFinish allows it again.
        mActivity.setAddDeviceCanBack(false);
        //注册网络状态广播
        registerListener();
        // One executor runs the serial-id poll loop; the other runs server checks one at a time.
        mWaitResultExecutor = Executors.newSingleThreadExecutor();
        mCheckBindExecutor = Executors.newSingleThreadExecutor();

        mConnectTimeout.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        Bundle bundle = getArguments();
        // getArguments must not be null here, or this line throws.
        mDeviceName = bundle.getString("deviceName");
        mSequenceid = bundle.getString("sequenceID");
        KLog.i("mSequenceid->" + mSequenceid);
        KLog.i("mDeviceName->" + mDeviceName);
        //等待回调结果
        waitIPCScanResult();
        //开始计时器计时
        mCountDownTimer.start();
    }

    @Override
    protected void initData() {

    }

    /**
     * Finishes the host, which must be an Activity as well as an IAddDevice.
     */
    @OnClick(R.id.connect_timeout)
    public void onTimeoutClick() {
        ((Activity) mActivity).finish();
    }

    private void cancelScanResult() {
        // shutdownNow interrupts running tasks and refuses new ones, and clearing the flag ends
        // the poll loop and the Handler's rescheduling.
        mCheckBindExecutor.shutdownNow();
        mWaitResultExecutor.shutdownNow();
        mNeedCheckBind = false;
    }

    private void waitIPCScanResult() {
        mWaitResultExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing pauses between calls; the loop runs as fast as getSerialId returns until
                // a response arrives or the flag is cleared.
                while (mNeedCheckBind) {
                    mResponse = P2pApi.getSerialId(mSequenceid, 0x820);
                    KLog.i("response..... sequenceid=" + mSequenceid + ",response=" + mResponse);
                    if (mResponse != null) {
                        mNeedCheckBind = false;
                        mHandler.removeCallbacksAndMessages(null);//清除检查绑定的message
                        // Fields are split on # and each value starts after its first four
                        // characters, so SID=AB12#BID=0 gives sn AB12 and bid 0.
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
                        // Only a BID of 0 leads to binding. Any other value, or no BID field,
                        // shows an error and finishes the activity, and the loop still ends
                        // because the flag was cleared above.
                        if ("0".equals(bid)) {
                            doBindApDevice(sn);
                            break;
                        } else {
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
            }
        });
        // Runs on the main thread: every 5 s it queues one server check and reschedules itself
        // while the flag holds. removeCallbacksAndMessages(null) cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KLog.i("postDelayed mNeedCheckBind=" + mNeedCheckBind);
                if (mNeedCheckBind) {
                    mCheckBindExecutor.execute(mCheckBindTask);
                    mHandler.postDelayed(this, CHECK_PERIOD);
                }
            }
        }, CHECK_PERIOD);
    }

    /**
     * Asks the server whether this sequence id is bound for the saved user token. A result of 1
     * starts the bind, using the record id as the device serial.
     */
    private Runnable mCheckBindTask = new Runnable() {
        @Override
        public void run() {
            String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER","usertoken","");
            MKApi.checkBindingToken(usertoken, mSequenceid, new Subscriber<BaseData<String>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    // After an error the check is queued again at once, on top of the Handler's 5
                    // s schedule.
                    if (mNeedCheckBind) {
                        mCheckBindExecutor.execute(mCheckBindTask);
                    }
                    KLog.e("checkBindingToken onError msg=" + throwable.getMessage());
                }

                @Override
                public void onNext(BaseData<String> baseData) {
                    // The flag is checked again because the poll thread may already have found the
                    // device.
                    if (mNeedCheckBind) {
                        int result = baseData.getResult();
                        KLog.i("checkBindingToken result=" + result);
                        if (result == 1) {
                            mNeedCheckBind = false;
                            mHandler.removeCallbacksAndMessages(null);//清除检查绑定的message
                            doBindApDevice(baseData.getRecordId());
                        }
                    }
                }
            });
        }
    };
    private boolean mHasDoBind = false;

    /**
     * synchronized together with mHasDoBind lets only the first caller, either the poll thread or
     * the check callback, send the bind request.
     */
    private synchronized void doBindApDevice(String deviceSN) {
        //有可能回调两次，导致绑定一台设备两次
        if (!mHasDoBind) {
            mHasDoBind = true;
            // Credentials come from shared preferences; a missing entry becomes an empty string.
            String pwd = SharedPreferenceUtil.getString("USERINFO_SFDDER","PASSWORD","");
            String userid = SharedPreferenceUtil.getString("USERINFO_SFDDER","USRID","");
            String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER","usertoken","");
            MKApi.bindApDevice(userid, pwd, deviceSN, mDeviceName, usertoken, mSequenceid
                    , new Subscriber<BaseData<String>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            KLog.e("bindApDevice onError msg=" + throwable.getMessage());
                            // Every outcome is reported to the device through P2pApi before the
                            // activity finishes.
                            P2pApi.informBindingstatus(BIND_FAIL);
                            ToastUtil.showToast(R.string.bind_device_error, Toast.LENGTH_LONG);
                            ((Activity) mActivity).finish();
                        }

                        @Override
                        public void onNext(BaseData<String> baseData) {
                            KLog.i("doBindApDevice onNext...");
                            // Only result 1 counts as bound; it then posts the refresh event and
                            // sets the activity result with add_device_code 1.
                            if (baseData.getResult() == 1) {
                                P2pApi.informBindingstatus(BIND_OK);
                                sendMessageGetDeviceList();//发送获取最新设备列表的事件
                                ToastUtil.showToast(R.string.bind_success, Toast.LENGTH_LONG);
                                Intent intent = new Intent();
                                intent.putExtra("add_device_code", 1);
                                ((Activity) mActivity).setResult(resultCode, intent);
                            } else {
                                P2pApi.informBindingstatus(BIND_FAIL);
                                ToastUtil.showToast(R.string.bind_device_error, Toast.LENGTH_LONG);
                            }

                            ((Activity) mActivity).finish();
                        }
                    });
        }
    }

    /**
     * Any connectivity change that leaves Wi-Fi off aborts pairing; onDestroyView unregisters this
     * receiver.
     */
    private void registerListener() {
        mWifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ((Activity) mActivity).registerReceiver(mWifiStateReceiver, intentFilter);
    }

    private class WifiStateReceiver extends BroadcastReceiver {

        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // 监听网络连接状态
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Changes that keep Wi-Fi connected are ignored.
                if (!NetworkUtil.isWifiConnected(getActivity())) {
                    cancelScanResult();
                    ToastUtil.showToast(R.string.wifi_disconnected);
                    ((Activity) mActivity).finish();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        KLog.i("onDestroyView...");
        // Background work, the timer and all Handler posts stop before super.onDestroyView, so no
        // callback touches the views after teardown.
        cancelScanResult();
        mCountDownTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        ((Activity) mActivity).unregisterReceiver(mWifiStateReceiver);
        super.onDestroyView();
    }

    private void sendMessageGetDeviceList() {
        BindDeviceMessageEvent bindDeviceMessageEvent = new BindDeviceMessageEvent();
        bindDeviceMessageEvent.setEventType(BindDeviceMessageEvent.EVENT_TYPE.BIND_DEVICE_SUCCESS);
        EventBus.getDefault().post(bindDeviceMessageEvent);
    }

    /**
     * INVISIBLE hides the progress ring but keeps its space in the layout, so the failure image
     * takes its place without a layout shift.
     */
    private void showFailed() {
        mFailedImage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.INVISIBLE);
    }
}
