/*
 * Signs a user in and opens the main screen on success. Credentials saved under the
 * USERINFO_SFDDER preferences fill the fields in initData and again in onResume. A login click
 * checks the input, then picks the server base URL: it reuses the saved RealAaaUrl if there is
 * one, or asks the balance endpoint for one and saves it. With that URL set on RetrofitManager and
 * MKApi, getLoginCode fetches a code and hands it to the private doLogin, which either stores the
 * session values and moves on or shows an error toast. A second back press within two seconds
 * closes the screen.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import rx.Subscriber;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.login_account_edit)
    EditText mUserName;
    @BindView(R.id.login_password_edit)
    EditText mPassWord;
    @BindView(R.id.login_password_visible)
    ImageView mPwdVisible;
    @BindView(R.id.auto_login_checkbox)
    CheckBox mCheckBox;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
     * the first press after launch only prompts.
     */
    private long mExitTime;
    /**
     * Whether the password is shown as plain text; visiblePassword flips it and setPwdVis applies
     * it. It starts false, so the password is hidden.
     */
    private boolean mNeedPwdVis = false;
    /**
     * Set in initData and used for the network check before login.
     */
    private Context mContext;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        StatusBarUtil.removeStatusBarView(this);
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 0);
    }

    @Override
    protected void initData() {
        mContext = this;
        // Registered under the key "LoginActivity"; onDestroy removes the same key.
        IPCApplication.getInstance().addActivity("LoginActivity", this);

        // The empty default leaves the fields blank when nothing has been saved yet.
        String userName = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USERNAME", "");
        String passWord = SharedPreferenceUtil.getString("USERINFO_SFDDER", "PASSWORD", "");
        mUserName.setText(userName);
        mPassWord.setText(passWord);

        initCheckBox();
    }

    private void initCheckBox(){
        // Defaults to checked when the flag has never been written.
        boolean checked = SharedPreferenceUtil.getBoolean("USERINFO_SFDDER", "NeedAutoLogin", true);
        mCheckBox.setChecked(checked);
        // The listener is attached after setChecked, so restoring the saved state does not write
        // it back to preferences.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once rather than on login.
                SharedPreferenceUtil.putBoolean("USERINFO_SFDDER", "NeedAutoLogin", isChecked);
            }
        });
    }

    @OnClick(R.id.login_account_delete)
    public void deleteAccount(){
        // Both the fields and the saved values are cleared, so onResume will not put them back.
        mUserName.setText("");
        mPassWord.setText("");
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", "");
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "USERNAME", "");
    }

    @OnClick(R.id.login_password_visible)
    public void visiblePassword(){
        // Each click flips between shown and hidden.
        mNeedPwdVis = !mNeedPwdVis;
        setPwdVis();
    }

    private void setPwdVis(){
        if (mNeedPwdVis){
            mPwdVisible.setImageResource(R.drawable.login_visible);
            mPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPwdVisible.setImageResource(R.drawable.login_unvisible);
            mPassWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Changing the input type is followed by placing the cursor after the last character, when
        // the text supports selection spans.
        CharSequence text = mPassWord.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @OnClick(R.id.textview_register)
    public void register(){
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.login_login)
    public void doLogin(){
        // Trimmed, so input of only spaces counts as empty and is rejected below.
        final String userName = mUserName.getText().toString().trim();
        final String passWord = mPassWord.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)){
            ToastUtil.showToast(R.string.username_or_password_empty);
            return;
        }
        if (!NetworkUtil.checkNetworkConnection(mContext)){
            ToastUtil.showToast(R.string.no_network_connect);
            return;
        }
        // The dialog is dismissed on the failure paths and when the login call completes.
        showWaitingDialog(getString(R.string.logining));
        String realAaaUrl = SharedPreferenceUtil.getString("USERINFO_SFDDER", "RealAaaUrl", "");
        KLog.i("savedAaaUrl->" + realAaaUrl);
        // The URL is only saved after a successful balance response, so an empty value means none
        // has been resolved yet on this device.
        if (realAaaUrl.equals("")){
            getBalanceUrl(userName, passWord);
        } else {
            setSpecialUrl(realAaaUrl);
            // Both branches set the base URL before getLoginCode is called.
            RetrofitManager.BASE_URL = realAaaUrl;
            getLoginCode(userName, passWord);
        }
    }

    private void setSpecialUrl(String baseUrl){
        // Drops the last five characters of the base URL and appends each endpoint suffix to the
        // result; for example "host/aaa/" (nine characters) becomes "host". The URL needs at least
        // five characters.
        MKApi.SPECIAL_BASE_URL = baseUrl.substring(0, baseUrl.length() - 5);
        MKApi.GET_BIND_DEVICE_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_BIND_DEVICE_URL_END;
        MKApi.GET_SHARE_DEVICE_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_SHARE_DEVICE_URL_END;
        MKApi.CHECK_BINDING_TOKEN_URL = MKApi.SPECIAL_BASE_URL + MKApi.CHECK_BINDING_TOKEN_URL_END;
        MKApi.GET_DEVICE_EVENTS_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_DEVICE_EVENTS_URL_END;
        MKApi.GET_RTSP_ADDRESS_URL = MKApi.SPECIAL_BASE_URL + MKApi.GET_RTSP_ADDRESS_URL_END;
    }

    /**
     * Asks the balance endpoint which base URL this user should use, then continues the login with
     * it.
     */
    private void getBalanceUrl(final String userName, final String passWord){
        //使用均衡获取实际真正的post地址
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                KLog.i("getBalanceUrl=" + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new client is built for each call, with 5 second connect and read timeouts and retry
        // on connection failure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(MKApi.BALANCE_URL + "aaa/balance/getRealAaaUrlByUserId?userid=" + userName + "_mkipc")
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue runs the request in the background and calls back on an OkHttp worker thread,
        // which is why the failure path switches to the UI thread for the dialog and toast.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e("getBalanceUrl onFailure->" + e.getMessage());
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                        Toast.makeText(LoginActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is logged for failed responses
                // too; string() consumes the body.
                String url = response.body().string();
                KLog.i("getBalanceUrl onResponse->" + url);
                if (!response.isSuccessful()) {
                    // A non-2xx status goes through onFailure, so the user sees the same dialog
                    // dismissal and network error toast.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // An empty body falls back to BALANCE_URL, and a trailing slash is added when
                // missing, e.g. "host/aaa" becomes "host/aaa/".
                if (TextUtils.isEmpty(url)) url = MKApi.BALANCE_URL;
                if (!url.endsWith("/")) url = url + "/";
                KLog.i("BASE_URL->" + url);
                setSpecialUrl(url);
                RetrofitManager.BASE_URL = url;
                getLoginCode(userName, passWord);
                // Caching the resolved URL lets the next login skip the balance request.
                SharedPreferenceUtil.putString("USERINFO_SFDDER", "RealAaaUrl", url);
            }
        });
    }

    private void getLoginCode(final String userName, final String passWord){
        // A code from onNext leads straight into the three-argument doLogin; onCompleted does
        // nothing here.
        MKApi.getLoginCode(userName, new Subscriber<LoginCode>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                KLog.i("getLoginCode onError msg=" + e.getMessage());
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(LoginCode loginCode) {
                KLog.i("loginCode->" + loginCode.getLoginCode());
                doLogin(userName, passWord, loginCode.getLoginCode());
            }
        });
    }

    private void doLogin(final String userName, final String passWord, final int loginCode){
        // The device IP and MAC address or serial are sent with the login request.
        String ip = NetworkUtils.getIp();
        String mac = NetworkUtils.getMacOrSerial();
        // The numeric login code is sent as a string, e.g. 1234 becomes "1234".
        MKApi.doLogin(userName, passWord, ip, mac, ""+loginCode, AppUtils.getPackName(this), AppUtils.getVersionName(this), new Subscriber<LoginResult>() {
            @Override
            public void onCompleted() {
                // The dialog is dismissed on completion rather than in onNext, so it closes
                // whatever return code came back.
                KLog.i("doLogin onCompleted...");

                dismissWaitingDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                KLog.e("doLogin onError->" + e.getMessage());

                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(LoginResult loginResult) {
                KLog.i("doLogin returnCode->" + loginResult.getReturnCode());
                KLog.i("doLogin description->" + loginResult.getDescription());
                // Return codes "0" and "2004" both count as a successful login.
                if ("0".equals(loginResult.getReturnCode()) || "2004".equals(loginResult.getReturnCode())){
                    P2pApi.setLoginInfo(loginResult.getCoturnip()+":"+loginResult.getCoturnport(), loginResult.getCoturnUsername(), loginResult.getCoturnPassword());
                    // Log settings are passed on when at least one of the three values is
                    // non-empty.
                    if (!TextUtils.isEmpty(loginResult.getLogServerUrl()) || !TextUtils.isEmpty(loginResult.getEventServerUrl()) || !TextUtils.isEmpty(loginResult.getUserid())){
                        P2pApi.setLogUrl(loginResult.getLogServerUrl(), loginResult.getEventServerUrl(), loginResult.getUserid(), MKApi.BALANCE_URL + "aaa/balance/getRealAaaUrlByUserId?userid=" + loginResult.getUserid());
                    }

                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "USERNAME", userName);
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", passWord);
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "USRID", loginResult.getUserid());
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "qserverip", loginResult.getQserverip());
                    SharedPreferenceUtil.putInt("USERINFO_SFDDER", "qserverport", loginResult.getQserverport());
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "usertoken", loginResult.getUsertoken());
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "sessionid", loginResult.getSessionid());
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "upgrade", loginResult.getUpgradedomain());
                    // The heart time arrives as a string and is stored as an int through parseInt.
                    SharedPreferenceUtil.putInt("USERINFO_SFDDER", "epg_heart_time", Integer.parseInt(loginResult.getEPGHeartTime()));

                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MobileMainActivity.class);
                    startActivity(intent);
                    // Finishing this screen keeps back navigation from the main screen from
                    // returning to the login form.
                    finish();
                } else if ("2001".equals(loginResult.getReturnCode())){
                    ToastUtil.showToast(R.string.password_error);
                } else if ("9003".equals(loginResult.getReturnCode())){
                    ToastUtil.showToast(R.string.account_not_exist_or_has_failed);
                } else {
                    ToastUtil.showToast(R.string.system_extremely);
                }
            }
        });
    }

    @OnClick(R.id.login_forget_password)
    public void forgetPassword(){
        // Only the password is cleared; the saved user name is kept.
        mPassWord.setText("");
        SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", "");

        Intent intent = new Intent();
        intent.setClass(this, FindPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // The fields are refreshed from saved values every time the screen comes back to the
        // foreground, not only at start.
        String userName = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USERNAME", "");
        String passWord = SharedPreferenceUtil.getString("USERINFO_SFDDER", "PASSWORD", "");
        mUserName.setText(userName);
        mPassWord.setText(passWord);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IPCApplication.getInstance().removeActivity("LoginActivity");
    }

    /**
     * 监听返回--是否退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with mExitTime at 10000, a press at 11500 is 1500 ms later, so the screen
            // closes; a press at 12500 would prompt again and reset the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showToast(R.string.press_the_exit_program_again);
                mExitTime = System.currentTimeMillis();
            } else {
                //销毁toast
                ToastUtil.cancelToast();
                finish();
            }
            // The back press is consumed in both cases, so the default handling does not also
            // close the screen.
            isHandled = true;
        } else {
            // Every other key, and back key events other than ACTION_DOWN, go to the default
            // handling.
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }
}
