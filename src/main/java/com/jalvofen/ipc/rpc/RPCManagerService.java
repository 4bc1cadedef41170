/*
 * Runs as a started and bound Android service that keeps a user session alive through a
 * Timer-driven 3A heartbeat, an RPC login through P2pApi on a background task, and a connectivity
 * receiver. onStartCommand starts all three. A failed heartbeat or regained network calls
 * reLogin3A, which fetches a login code, logs in, saves the returned token and server settings to
 * shared preferences, then restarts the heartbeat and RPC login, which read those saved values.
 * RPC progress lives in mRPCState, set by loginRPC, disconnectRPC and the P2pApi callback, and is
 * reported as MSG_* codes to an optional UI Handler that bound clients set through
 * RPCServiceBinder.
 */
package com.jalvofen.ipc.rpc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.mk.p2p.P2pApi;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.HeartResult;
import com.galvarix.galvarix_api.bean.LoginCode;
import com.galvarix.galvarix_api.bean.LoginResult;
import com.galvarix.galvarix_api.util.AppUtils;
import com.galvarix.galvarix_api.util.NetworkUtils;
import com.socks.library.KLog;
import com.jalvofen.ipc.IPCApplication;
import com.jalvofen.ipc.util.AsyncTaskWrapper;
import com.jalvofen.ipc.util.NetworkUtil;
import com.jalvofen.ipc.util.NotificationUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;

public class RPCManagerService extends Service {

    /**
     * These codes are delivered as Message.what through sendMessage2UI.
     */
    public static final int MSG_ID_START = 0;
    public static final int MSG_RPC_STATE_CONNECTED = 1;
    public static final int MSG_RPC_STATE_TIMEOUT = 2;
    public static final int MSG_RPC_STATE_DISCONNECTED = 3;
    public static final int MSG_SERVICE_LOGIN3A_SUCCESS = 4;
    public static final int MSG_SERVICE_NETWORK_UNAVAILABLE = 5;

    /**
     * CONNECTING is set by loginRPC, CONNECTED, TIMEOUT and DISCONNECTED by the RPC callback, and
     * IDLE by disconnectRPC.
     */
    public enum RPC_CONNECT_STATE {
        IDLE, CONNECTING, CONNECTED, TIMEOUT, DISCONNECTED
    }

    private RPC_CONNECT_STATE mRPCState = RPC_CONNECT_STATE.IDLE;
    /**
     * volatile makes a handler set through setUIHandler visible to the timer, worker and callback
     * threads that send messages; while it is null, messages are dropped.
     */
    private volatile Handler mUIHandler;

    /**
     * Stops overlapping relogins: set in reLogin3A before getLoginCode and cleared by both error
     * callbacks and at the end of doLogin's onNext.
     */
    private boolean mIsDoLogining;
    private AsyncTaskWrapper<Void, Void, Integer> mLoginRPCTask;
    private AsyncTaskWrapper.OnLoadListener<Void, Void, Integer> mLoginRPCListener;

    private Timer mHeartTimer;
    private NotificationUtil mNotificationUtil;
    private UserHeartTimerTask mHeartTimerTask;
    /**
     * Each instance captures the token current when the heartbeat was scheduled, so results can be
     * matched against the stored token.
     */
    private class UserHeartTimerTask extends TimerTask {
        private String mUserToken;

        UserHeartTimerTask(String token) {
            mUserToken = token;
        }

        @Override
        public void run() {
            // 3A服务器心跳
            MKApi.userHeart(mUserToken, "0", new Subscriber<HeartResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    KLog.e("userHeart onError->" + e.getMessage());
                }

                @Override
                public void onNext(HeartResult result) {
                    KLog.i("3AUserHeart result=" + result.getStatus());
                    String userToken = SharedPreferenceUtil.getString(
                            "USERINFO_SFDDER", "usertoken", "");
                    // A newer login has saved a different token since this task was created, so
                    // this result belongs to an old session and must not trigger a relogin.
                    if (!TextUtils.equals(mUserToken, userToken)) {
                        KLog.e("!TextUtils.equals(mUserToken, userToken)...");
                        return;
                    }
                    // Any status other than 1 counts as failure.
                    if (result.getStatus() != 1) {
                        KLog.e("3AUserHeart failed, reLogin3A...");
                        reLogin3A();
                    }
                }
            });
        }
    }

    private Context mContext;
    private NetworkStateReceiver mNetworkStateReceiver;
    private RPCServiceBinder mRPCServiceBinder = new RPCServiceBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mNotificationUtil = new NotificationUtil(getApplicationContext());

        // 初始化RPC登陆监听
        initLoginRPCListener();

        KLog.i("RPCManagerService onCreate...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        KLog.i("RPCManagerService onBind...");
        return mRPCServiceBinder;
    }

    /**
     * 开启后台服务
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KLog.i("RPCManagerService onStart...");

        // The system passes a null intent when it restarts a sticky service with no pending start;
        // in that case no heartbeat, login or receiver is started.
        if (intent != null) {
            KLog.i("intent != null");

            // 开启3A联网心跳
            start3AUserHeart();

            // 开始RPC任务
            startLoginRPCTask();

            // 注册网络监听
            registerNetworkStateReceiver();
        }

        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KLog.i("RPCManagerService onUnbind...");
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        KLog.e("RPCManagerService onDestroy...");

        // 停止3A服务心跳
        cancel3AUserHeart();

        // 取消网络监听
        unregisterNetworkStateReceiver();

        // 开线程，异步断开RPC
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnectRPC();
            }
        }).start();

        super.onDestroy();
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    private void start3AUserHeart() {
        // Cancelling first keeps repeated calls from leaving two timers running.
        cancel3AUserHeart();

        // 定时:= epg_heart_time * 1000
        int heartSeconds = SharedPreferenceUtil.getInt("USERINFO_SFDDER",
                "epg_heart_time", 60);
        String userToken = SharedPreferenceUtil
                .getString("USERINFO_SFDDER", "usertoken", "");
        mHeartTimer = new Timer();
        mHeartTimerTask = new UserHeartTimerTask(userToken);
        // Delay and period are both epg_heart_time seconds in ms; with the default 60, the first
        // heartbeat fires after 60000 ms, then every 60000 ms.
        mHeartTimer.schedule(mHeartTimerTask, heartSeconds * 1000,
                heartSeconds * 1000);
    }

    private void cancel3AUserHeart() {
        // Timer.cancel drops any scheduled runs; both references are cleared so the next
        // start3AUserHeart creates fresh objects, and a call with nothing scheduled does nothing.
        if (mHeartTimer != null) {
            mHeartTimer.cancel();
            mHeartTimer = null;
        }
        if (mHeartTimerTask != null) {
            mHeartTimerTask.cancel();
            mHeartTimerTask = null;
        }
    }

    private void sendMessage2UI(int state) {
        if (mUIHandler != null) {
            // Message.obtain takes a message from the shared pool instead of allocating one.
            Message msg = Message.obtain();
            msg.what = state;
            mUIHandler.sendMessage(msg);
        }
    }

    private void unregisterNetworkStateReceiver() {
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @SuppressWarnings("deprecation")
    private void registerNetworkStateReceiver() {
        // Unregistering the previous receiver first keeps repeated onStartCommand calls from
        // stacking receivers.
        unregisterNetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateReceiver = new NetworkStateReceiver();
        registerReceiver(mNetworkStateReceiver, filter);
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        /**
         * Starts true, so a first broadcast reporting a connection is ignored; only a
         * disconnected-to-connected change triggers reLogin3A. Each broadcast reporting no
         * connection re-runs the offline branch, resending MSG_SERVICE_NETWORK_UNAVAILABLE.
         */
        private boolean mLastConnectState = true;

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isConnected = NetworkUtil.checkNetworkConnection(mContext);
                KLog.d("CONNECTIVITY_ACTION isConnected=" + isConnected);
                KLog.d("CONNECTIVITY_ACTION mLastConnectState=" + mLastConnectState);
                if (mLastConnectState && isConnected) {
                    // 无变化链接状态，不处理
                } else {
                    if (isConnected) { // 断网到有网
                        mLastConnectState = true;

                        // 重新登陆3A
                        KLog.i("reLogin3A");
                        reLogin3A();
                    } else { // 有网到断网
                        mLastConnectState = false;

                        // 终止3A服务心跳
                        cancel3AUserHeart();

                        // UI显示断网状态
                        sendMessage2UI(MSG_SERVICE_NETWORK_UNAVAILABLE);
                    }
                }
            }
        }
    }

    public class RPCServiceBinder extends Binder {
        public RPCManagerService getService() {
            return RPCManagerService.this;
        }
    }

    public RPC_CONNECT_STATE getRPCState() {
        return mRPCState;
    }

    public void checkRPCStatus() {
        boolean hasNetwork = NetworkUtil.checkNetworkConnection(mContext);
        KLog.i("checkRPCStatus mRPCState=" + mRPCState);
        KLog.i("checkRPCStatus netConnected=" + hasNetwork);
        // A login that is under way or already connected is left alone; IDLE, TIMEOUT and
        // DISCONNECTED restart the login task.
        if (mRPCState == RPC_CONNECT_STATE.CONNECTED ||
                mRPCState == RPC_CONNECT_STATE.CONNECTING) {
            // 无需处理
        } else { // 其他状态
            startLoginRPCTask();
        }
    }


    /**
     * Each call creates a new task; the listener comes from onCreate, so this must run after
     * onCreate.
     */
    private void startLoginRPCTask() {
        KLog.i("startLoginRPCTask...");
        // 开始登陆RPC
        mLoginRPCTask = new AsyncTaskWrapper<>();
        mLoginRPCTask.setTaskTag("LoginRPC");
        mLoginRPCTask.setOnTaskListener(mLoginRPCListener);
        mLoginRPCTask.executeOnExecutor(AsyncTaskWrapper.THREAD_POOL_CACHED);
    }


    private void disconnectRPC() {
        KLog.i("disconnectRPC mRPCState=" + mRPCState);
        // In IDLE no P2pApi call is made; otherwise the current state is only logged, the session
        // is disconnected and the state is reset to IDLE.
        if (mRPCState != RPC_CONNECT_STATE.IDLE) {
            int state = P2pApi.getRpcConnStat();
            KLog.i("P2pApi.getRpcConnStat() state=" + state);
            int returnCode = P2pApi.rpcDisconnect();
            KLog.i("P2pApi.rpcDisconnect() returnCode=" + returnCode);
            mRPCState = RPC_CONNECT_STATE.IDLE;
        }
    }

    private void initLoginRPCListener() {
        mLoginRPCListener = new AsyncTaskWrapper.OnLoadListener<Void, Void, Integer>() {
            @Override
            public void onResult(Object tag, Integer returnCode) {
                KLog.i("loginRPC returnCode=" + returnCode);
            }

            @Override
            public Integer onWorkerThread(Object tag, Void... params) {
                // Disconnecting first means each login starts from IDLE; the rpcLogin return code
                // reaches onResult, which only logs it.
                disconnectRPC();
                return loginRPC();
            }
        };
    }

    private int loginRPC() {
        // CONNECTING is set before the blocking login so reLogin3A and checkRPCStatus skip while
        // it runs; address, port, heartbeat and session come from the keys doReLogin3A saves, with
        // defaults "", 0, 60 and "" passed unchanged.
        mRPCState = RPC_CONNECT_STATE.CONNECTING;
        String rpcAddr = SharedPreferenceUtil.getString("USERINFO_SFDDER",
                "qserverip", "");
        int rpcPort = SharedPreferenceUtil.getInt("USERINFO_SFDDER",
                "qserverport", 0);
        int heartTime = SharedPreferenceUtil.getInt("USERINFO_SFDDER",
                "epg_heart_time", 60);
        String sessionid = SharedPreferenceUtil.getString("USERINFO_SFDDER",
                "sessionid", "");
        KLog.i("loginRpc rpcAddr->" + rpcAddr);
        KLog.i("loginRpc rpcPort->" + rpcPort);
        KLog.i("loginRpc sessionid set->" + !TextUtils.isEmpty(sessionid));
        return P2pApi.rpcLogin(rpcAddr, rpcPort, true, sessionid, heartTime,
                new P2pApi.IRpcConnStatus() {
                    @Override
                    public void onNewState(int newState) {
                        if (newState == P2pApi.CONN_STAT_CONNECTED) {
                            KLog.i("loginRPC rpcNewState == P2pApi.CONN_STAT_CONNECTED");
                            // Only a connect that arrives while CONNECTING reports CONNECTED and
                            // registers the alarm callback, so repeated connect notices do
                            // nothing, and a connect after TIMEOUT or DISCONNECTED is ignored
                            // until the next login.
                            if (mRPCState == RPC_CONNECT_STATE.CONNECTING) {
                                KLog.i("sendMessage2UI(MSG_RPC_STATE_CONNECTED)");
                                mRPCState = RPC_CONNECT_STATE.CONNECTED;
                                sendMessage2UI(MSG_RPC_STATE_CONNECTED);
                                initMoveDetect(); // RPC链接成功之后，才有
                            }
                        } else if (newState == P2pApi.CONN_STAT_TIMEOUT) {
                            KLog.e("loginRPC rpcNewState == P2pApi.CONN_STAT_TIMEOUT");
                            mRPCState = RPC_CONNECT_STATE.TIMEOUT;
                            sendMessage2UI(MSG_RPC_STATE_TIMEOUT);
                        } else if (newState == P2pApi.CONN_STAT_DISCONNECTED) {
                            KLog.e("loginRPC rpcNewState == P2pApi.CONN_STAT_DISCONNECTED");
                            mRPCState = RPC_CONNECT_STATE.DISCONNECTED;
                            sendMessage2UI(MSG_RPC_STATE_DISCONNECTED);
                        }
                    }
                });
    }

    // 3A心跳失败或网络恢复时，调用此方法重新登录3A
    public synchronized void reLogin3A() {
        // synchronized lets only one caller at a time, such as the heartbeat timer or the
        // receiver, pass this guard and set the flag; it also returns early while RPC is
        // CONNECTING or when no user name or password is stored.
        KLog.i("reLogin3A mRPCState=" + mRPCState);
        KLog.i("reLogin3A mIsDoLogining=" + mIsDoLogining);
        if (mIsDoLogining || mRPCState == RPC_CONNECT_STATE.CONNECTING) {
            return;
        }
        final String userName = SharedPreferenceUtil.getString(
                "USERINFO_SFDDER", "USERNAME", "");
        final String passWord = SharedPreferenceUtil.getString(
                "USERINFO_SFDDER", "PASSWORD", "");
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
            return;
        }
        // The flag is set before cancelling the heartbeat; each failure path below restarts the
        // heartbeat so the old session keeps being checked.
        mIsDoLogining = true;
        // 取消3A心跳
        cancel3AUserHeart();
        // 获取登录验证码
        MKApi.getLoginCode(userName, new Subscriber<LoginCode>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // 失败，释放标志位
                mIsDoLogining = false;
                KLog.e("reLogin3A getLoginCode onError->" + e.getMessage());
                start3AUserHeart();
            }

            @Override
            public void onNext(LoginCode loginCode) {
                KLog.i("reLogin3A getLoginCode=" + loginCode.getLoginCode());
                doReLogin3A(userName, passWord, loginCode.getLoginCode());
            }
        });
    }

    private void doReLogin3A(String userName, String passWord, int code) {
        // 获取IP
        String ip = NetworkUtils.getIp();
        String macOrSerial = NetworkUtils.getMacOrSerial();
        // Package and version names come from the application instance, not the service context.
        String packageName = AppUtils.getPackName(IPCApplication.getInstance());
        String versionName = AppUtils.getVersionName(IPCApplication.getInstance());
        MKApi.doLogin(userName, passWord, ip, macOrSerial, String.valueOf(code),
                packageName, versionName, new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 失败，释放标志位
                        mIsDoLogining = false;
                        KLog.e("doReLogin3A onError->" + e.getMessage());
                        start3AUserHeart();
                    }

                    @Override
                    public void onNext(LoginResult loginResult) {
                        KLog.i("doLogin returnCode->" + loginResult.getReturnCode());
                        KLog.i("doLogin description->" + loginResult.getDescription());
                        // Return codes "0" and "2004" both count as success; any other code
                        // restarts the heartbeat with the old token and saves nothing.
                        if (!"0".equals(loginResult.getReturnCode()) && !"2004".equals(loginResult.getReturnCode())) {
                            KLog.e("doReLogin3A error...");
                            start3AUserHeart();
                        } else {
                            KLog.i("doReLogin3A success...");
                            P2pApi.setLoginInfo(loginResult.getCoturnip() + ":" + loginResult.getCoturnport(),
                                    loginResult.getCoturnUsername(), loginResult.getCoturnPassword());

                            // Log URLs are set when at least one of the three values is non-empty;
                            // the balance URL is MKApi.BALANCE_URL plus a fixed path ending in the
                            // user id.
                            if (!TextUtils.isEmpty(loginResult.getLogServerUrl())
                                    || !TextUtils.isEmpty(loginResult.getEventServerUrl()) || !TextUtils.isEmpty(loginResult.getUserid())) {
                                P2pApi.setLogUrl(
                                                loginResult.getLogServerUrl(),
                                                loginResult.getEventServerUrl(),
                                                loginResult.getUserid(),
                                                MKApi.BALANCE_URL + "aaa/balance/getRealAaaUrlByUserId?userid="+loginResult.getUserid());
                            }

                            // 保存结果
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "USERNAME", userName);
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "PASSWORD", passWord);
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "USRID", loginResult.getUserid());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "qserverip", loginResult.getQserverip());
                            SharedPreferenceUtil.putInt("USERINFO_SFDDER",
                                    "qserverport", loginResult.getQserverport());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "usertoken", loginResult.getUsertoken());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "sessionid", loginResult.getSessionid());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER",
                                    "upgrade", loginResult.getUpgradedomain());
                            // The heartbeat time arrives as text and is parsed to an int;
                            // start3AUserHeart uses it as the period in seconds.
                            SharedPreferenceUtil.putInt("USERINFO_SFDDER",
                                    "epg_heart_time", Integer.parseInt(loginResult.getEPGHeartTime()));
                            KLog.i("doReLogin3A sessionId set=" + !TextUtils.isEmpty(loginResult.getSessionid()));
                            KLog.i("doReLogin3A userToken set=" + !TextUtils.isEmpty(loginResult.getUsertoken()));

                            // 重启3A心跳
                            KLog.i("doReLogin3A start3AUserHeart...");
                            // Restarting only after saving matters: start3AUserHeart reads the new
                            // usertoken and epg_heart_time, and loginRPC reads the new qserverip,
                            // qserverport and sessionid.
                            start3AUserHeart();

                            // 启动RPC登陆
                            KLog.i("doReLogin3A startLoginRPCTask...");
                            startLoginRPCTask();

                            sendMessage2UI(MSG_SERVICE_LOGIN3A_SUCCESS);
                        }
                        // Cleared on both the success and error-code branches so a later reLogin3A
                        // can run.
                        mIsDoLogining = false;
                    }
                }
        );
    }


    private void initMoveDetect() {
        KLog.i("initMoveDetect...");
        // 注册告警回调，收到视频告警时发通知
        P2pApi.setAlarmCb(new P2pApi.IAlarm() {
            @Override
            public void onAlarmNotice(String videoURL) {
                KLog.i("onAlarmNotice videoURL=" + videoURL);
                mNotificationUtil.postNotification(videoURL);
            }
        });
    }
}
