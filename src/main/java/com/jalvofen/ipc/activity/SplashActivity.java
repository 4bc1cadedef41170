/*
 * Shows a splash screen with a three-second scale animation and, when a saved username and
 * password exist, auto-login is enabled and the network is up, runs a login in parallel. The login
 * first settles the server address, taken from preferences or from a balance lookup over OkHttp.
 * It then fetches a login code and submits the login through MKApi, storing session values on
 * success. The animation-end listener and the login failure and result callbacks all report into
 * gotoHomeOrLogin. That method waits until the animation has ended and any started login has
 * settled, then opens the main screen or the login screen once.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import butterknife.BindView;

import com.mk.p2p.P2pApi;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.RetrofitManager;
import com.galvarix.galvarix_api.bean.LoginCode;
import com.galvarix.galvarix_api.bean.LoginResult;
import com.galvarix.galvarix_api.util.AppUtils;
import com.galvarix.galvarix_api.util.NetworkUtils;
import com.socks.library.KLog;
import com.jalvofen.ipc.IPCApplication;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseActivity;
import com.jalvofen.ipc.util.NetworkUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.Subscriber;

public class SplashActivity extends BaseActivity
{
    /**
     * Outcome of the auto-login, which stays IDLE until a login callback sets FAILED or SUCCESS;
     * gotoHomeOrLogin holds off while it is IDLE during an auto-login.
     */
    private enum LOGIN_STATE
    {IDLE,FAILED,SUCCESS}

    @BindView(R.id.scale_text) TextView mScaleText;

    private LOGIN_STATE mLoginState = LOGIN_STATE.IDLE;
    /**
     * Set true only when the splash animation ends; until then gotoHomeOrLogin returns at once, so
     * the splash stays up for at least the animation's length.
     */
    private boolean bDelayOK = false;
    /**
     * True only when initData started a login; while false the login state is ignored and
     * navigation always goes to the login screen.
     */
    private boolean mAutoLogin;

    /**
     * Needed because the animation end and several login callbacks all call gotoHomeOrLogin, and
     * only the first call that passes the checks may navigate.
     */
    private boolean mHasDoGoto = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_guide;
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before the base class's onCreate runs, so any code it triggers already sees
        // this value.
        IPCApplication.APP_STATE = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState)
    {
        StatusBarUtil.removeStatusBarView(this);
    }
    @Override
    protected void initData() {
        // The animation is started before the login decision, so the minimum display time runs
        // whether or not a login is attempted.
        scaleAnimation();
        //检查网络连接
        boolean bConnected = NetworkUtil.checkNetworkConnection(this);

        // Credentials and the auto-login flag come from the USERINFO_SFDDER preferences; a missing
        // flag defaults to true.
        String username = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USERNAME", "");
        String pw = SharedPreferenceUtil.getString("USERINFO_SFDDER", "PASSWORD", "");
        boolean bAutoLogin = SharedPreferenceUtil.getBoolean("USERINFO_SFDDER", "NeedAutoLogin", true);

        // All four conditions are required; if any fails, mAutoLogin stays false and the animation
        // end alone leads to the login screen.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pw) && bAutoLogin && bConnected)
        {
            mAutoLogin = true;
            doLogin(username,pw);
        }
    }

    private void scaleAnimation() {
        // Grows the text from 100% to 115% around its centre over 3000 ms, and fillAfter keeps the
        // enlarged size once it ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(3000); //设置动画持续时间
        scaleAnimation.setFillAfter(true); //动画执行完后的状态
        mScaleText.setAnimation(scaleAnimation);
        scaleAnimation.startNow();
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the flag before the call lets gotoHomeOrLogin proceed if the login has
                // already settled; otherwise the later login callback does the navigation.
                bDelayOK = true;
                gotoHomeOrLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * An empty saved RealAaaUrl triggers the balance lookup, which continues into getLoginCode by
     * itself; otherwise the saved address is reused directly.
     */
    private void doLogin(String username,String pw) {
        String baseUrl = SharedPreferenceUtil.getString("USERINFO_SFDDER", "RealAaaUrl", "");
        KLog.i("savedAaaUrl->" + baseUrl);
        if (baseUrl.equals("")) {
            //获取aaa地址
            getBalanceUrl(username,pw);
        } else {
            //使用保存的真实登录地址
            setSpecialUrl(baseUrl);
            RetrofitManager.BASE_URL = baseUrl;
            //获取login code
            getLoginCode(username,pw);
        }
    }

    private void setSpecialUrl(String realUrl) {
        // Drops the last five characters of the address to form the prefix for the device
        // endpoints, so a 30-character address gives a 25-character prefix.
        MKApi.SPECIAL_BASE_URL = realUrl.substring(0, realUrl.length() - 5);
        MKApi.GET_BIND_DEVICE_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_BIND_DEVICE_URL_END;
        MKApi.GET_SHARE_DEVICE_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_SHARE_DEVICE_URL_END;
        MKApi.CHECK_BINDING_TOKEN_URL = MKApi.SPECIAL_BASE_URL + MKApi.CHECK_BINDING_TOKEN_URL_END;
        MKApi.GET_DEVICE_EVENTS_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_DEVICE_EVENTS_URL_END;
        MKApi.GET_RTSP_ADDRESS_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_RTSP_ADDRESS_URL_END;
    }
    private void getBalanceUrl(String username,String pw) {
        OkHttpClient httpClient;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                KLog.i("getBalanceUrl=" + message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // A separate client used only for this lookup, with 5-second connect and read timeouts and
        // body-level logging.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5,TimeUnit.SECONDS)
                .build();

        // The user id sent is the username with _mkipc appended, so a username abc queries
        // userid=abc_mkipc.
        Request request = new Request.Builder()
                .url(MKApi.BALANCE_URL + "aaa/balance/getRealAaaUrlByUserId?userid=" + username
                        + "_mkipc").build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e("getBalanceUrl onFailure->" + e.getMessage());
                // OkHttp calls back off the UI thread, so the state change and the navigation are
                // posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoginState = LOGIN_STATE.FAILED;
                        gotoHomeOrLogin();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String realUrl = response.body().string();
                KLog.i("getBalanceUrl onResponse->" + realUrl);
                // A non-2xx status is routed through onFailure so it ends the same way as a
                // network error, as FAILED.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // An empty body falls back to BALANCE_URL, and a trailing slash is ensured, so a
                // 20-character body without one becomes 21 characters ending in a slash.
                if (TextUtils.isEmpty(realUrl)) {
                    //用默认
                    realUrl = MKApi.BALANCE_URL;
                }

                if (!realUrl.endsWith("/")) {
                    realUrl = realUrl + "/";
                }
                KLog.i("BASE_URL->" + realUrl);
                setSpecialUrl(realUrl);

                //保存一下真实登录地址,下次登录直接使用真实地址登录
                RetrofitManager.BASE_URL = realUrl;
                getLoginCode(username,pw);
                // Saved so later launches take the stored-address branch of doLogin and skip this
                // lookup.
                SharedPreferenceUtil.putString("USERINFO_SFDDER", "RealAaaUrl", realUrl);
            }
        });
    }
    private void getLoginCode(String username,String pw) {
        // The code received here feeds the three-argument doLogin; an error ends the auto-login as
        // FAILED.
        MKApi.getLoginCode(username, new Subscriber<LoginCode>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                KLog.e("getLoginCode onError msg=" + e.getMessage());
                mLoginState = LOGIN_STATE.FAILED;
                gotoHomeOrLogin();
            }

            @Override
            public void onNext(LoginCode loginCode) {
                KLog.i("loginCode->" + loginCode.getLoginCode());
                doLogin(username, pw, loginCode.getLoginCode());
            }
        });
    }
    /**
     * Last step of the chain: sends the credentials with the device IP, MAC or serial, the login
     * code as a string, and the app's package and version names.
     */
    private void doLogin(final String username,String pw,int loginCode) {
        String ip = NetworkUtils.getIp();
        String mac = NetworkUtils.getMacOrSerial();
        MKApi.doLogin(username, pw, ip, mac, loginCode + "", AppUtils.getPackName(this), AppUtils.getVersionName(this),
                new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        KLog.i("doLogin onCompleted...");
                    }

                    @Override
                    public void onError(Throwable e) {
                        KLog.e("doLogin onError->" + e.getMessage());
                        mLoginState = LOGIN_STATE.FAILED;
                        gotoHomeOrLogin();
                    }

                    @Override
                    public void onNext(LoginResult loginResult) {
                        KLog.i("doLogin returnCode->" + loginResult.getReturnCode());
                        KLog.i("doLogin description->" + loginResult.getDescription());
                        // Return codes 0 and 2004 both count as success; any other code marks the
                        // login FAILED and leads to the login screen.
                        if ("0".equals(loginResult.getReturnCode())
                                || "2004".equals(loginResult.getReturnCode())) {
                            // The relay address is passed as ip and port joined with a colon.
                            P2pApi.setLoginInfo(loginResult.getCoturnip() + ":" + loginResult.getCoturnport(),
                                    loginResult.getCoturnUsername(),loginResult.getCoturnPassword());
                            // The log settings are forwarded when at least one of the three values
                            // is non-empty.
                            if(!TextUtils.isEmpty(loginResult.getLogServerUrl())
                                    || !TextUtils.isEmpty(loginResult.getEventServerUrl())
                                    || !TextUtils.isEmpty(loginResult.getUserid())) {
                                P2pApi.setLogUrl(loginResult.getLogServerUrl(),loginResult.getEventServerUrl(),
                                        loginResult.getUserid(),
                                        MKApi.BALANCE_URL + "aaa/balance/getRealAaaUrlByUserId?userid="
                                                + loginResult.getUserid());
                            }
                            // Session values are written to the USERINFO_SFDDER preferences before
                            // the state becomes SUCCESS and navigation starts.
                            SharedPreferenceUtil.putString("USERINFO_SFDDER", "USRID", loginResult.getUserid());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER", "qserverip", loginResult.getQserverip());
                            SharedPreferenceUtil.putInt("USERINFO_SFDDER", "qserverport", loginResult.getQserverport());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER", "usertoken", loginResult.getUsertoken());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER", "sessionid", loginResult.getSessionid());
                            SharedPreferenceUtil.putString("USERINFO_SFDDER", "upgrade", loginResult.getUpgradedomain());
                            SharedPreferenceUtil.putInt("USERINFO_SFDDER", "epg_heart_time", Integer.parseInt(loginResult.getEPGHeartTime()));
                            // Only whether the session id and token are present is logged, as ***
                            // or an empty string.
                            KLog.i("sessionId=" + (TextUtils.isEmpty(loginResult.getSessionid()) ? "" : "***"));
                            KLog.i("userToken=" + (TextUtils.isEmpty(loginResult.getUsertoken()) ? "" : "***"));
                            mLoginState = LOGIN_STATE.SUCCESS;
                            gotoHomeOrLogin();
                        } else {
                            mLoginState = LOGIN_STATE.FAILED;
                            gotoHomeOrLogin();
                        }
                    }
                });
    }

    /**
     * Example: with auto-login, a success at 1 s returns early here, and the animation end at 3 s
     * then opens the main screen; if the animation ends first, the call waits for the login
     * callback. Without auto-login the animation end opens the login screen.
     */
    private void gotoHomeOrLogin() {
        if (!bDelayOK) {
            return;
        }
        if (mAutoLogin && mLoginState==LOGIN_STATE.IDLE) {
            return;
        }
        if (mHasDoGoto) {
            return;
        }
        mHasDoGoto = true;

        // Only a successful auto-login opens the main screen; a failure or no auto-login opens
        // LoginActivity, and finish() takes the splash off the back stack in both cases.
        if (mAutoLogin && mLoginState==LOGIN_STATE.SUCCESS) {
            //自动登录，直接进入主界面
            Intent intent = new Intent(SplashActivity.this, MobileMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            //跳转到登录界面
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key presses are consumed so the splash cannot be left before navigation happens.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
            //禁用back
            return true;
        return super.onKeyDown(keyCode,event);
    }

}
