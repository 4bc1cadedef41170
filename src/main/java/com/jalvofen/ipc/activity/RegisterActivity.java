/*
 * Runs the account sign-up screen: the user enters a phone number or email, requests a
 * verification code, sets a password and registers. Whether the account is a phone or an email is
 * decided once by isChinese in initData and held in mRegionType, which then picks hints,
 * validation, the API calls and the clause page. Sending a code first asks the server whether the
 * account exists, starts the resend countdown, then requests the code. Registering calls the
 * mobile or email endpoint, uses the returned URL to set the password, and on success stores the
 * credentials and closes. Each server callback dismisses the waiting dialog, except a success that
 * chains another request.
 */
package com.jalvofen.ipc.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.RegisterResult;
import com.galvarix.galvarix_api.util.AppUtils;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.CheckAccountUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.CustomDialog;
import com.jalvofen.ipc.widget.StatusBarUtil;
import com.jalvofen.ipc.widget.TimeCount;

import rx.Subscriber;

public class RegisterActivity extends ToolbarActivity {

    @BindView(R.id.register_account_edit)
    EditText mAccount;

    @BindView(R.id.register_vercode_edit)
    EditText mVericodeEdit;

    @BindView(R.id.register_password_edit)
    EditText mPasswordEdit;

    @BindView(R.id.register_confirm_password_edit)
    EditText mPwdConfirmEdit;

    @BindView(R.id.register_send_vericode)
    Button mSendVericode;

    @BindView(R.id.register_account_header)
    ImageView mNumberInputImage;

    @BindView(R.id.service_clause_checkbox)
    CheckBox serviceClause;

    /**
     * Set once in initData from isChinese and read by every later step.
     */
    private boolean mRegionType; // true:phone, false:email

    /**
     * Countdown bound to the send-code button. It is created in initViewPresenter, and onDestroy
     * cancels it and sets it to null, which is why the callbacks check it for null.
     */
    private TimeCount mTimeCount = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setTitle(R.string.user_login);
        setCanBack(true);

        // Passes a 60000 ms span and a 1000 ms step, that is sixty one-second steps, bound to the
        // send-code button.
        mTimeCount = new TimeCount(mSendVericode, 60000L, 1000L);

        // Set the password text can not see
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPwdConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    @Override
    protected void initData() {
        // Must run after the views are bound, since it sets the account hint and icon. When
        // isChinese returns false, the email form is used.
        mRegionType = isChinese();
        if (mRegionType) {
            // china
            mAccount.setHint(R.string.phone_num);
            mNumberInputImage.setImageResource(R.drawable.login_icon_phonenumber);
        } else {
            // other not china
            mAccount.setHint(R.string.email_address);
            mNumberInputImage.setImageResource(R.drawable.login_icon_email);
        }
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    /**
     * send verify code
     */
    @OnClick(R.id.register_send_vericode)
    public void sendVericode() {
        // Trimmed, so an input of only spaces counts as empty and takes the first branch.
        final String account = mAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (mRegionType) {
                // phone
                ToastUtil.showToast(R.string.please_input_num);
            } else {
                // email
                ToastUtil.showToast(R.string.please_input_email);
            }
        } else if (mRegionType && !CheckAccountUtil.isMobileNO(account)) {
            // phone and form error
            ToastUtil.showToast(R.string.phone_error_retry);
        } else if (!mRegionType && !CheckAccountUtil.isEmailNO(account)) {
            // email and format error
            ToastUtil.showToast(R.string.account_format_error);
        } else {
            // after format judged, then send to server to judge whether act is registered
            showWaitingDialog();
            // The checks above run locally. The server is contacted only once the account passes
            // its format check, and the waiting dialog shown just before stays up until a callback
            // closes it.
            String accountType = "0"; //phone 0 email 1
            if (!mRegionType) {
                accountType = "1";
            }

            // The reply's result code: 1 means the account is taken, 0 free, 4 a format error, and
            // anything else a generic failure. Only 0 leaves the dialog open for the follow-up
            // request.
            MKApi.checkUserExists(account, accountType, new Subscriber<BaseData<String>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    dismissWaitingDialog();
                    ToastUtil.showToast(R.string.net_error);
                }

                @Override
                public void onNext(BaseData<String> data) {
                    if (data.getResult() == 1) {
                        dismissWaitingDialog();
                        // account is registered
                        ToastUtil.showToast(R.string.account_registered);
                    } else if (data.getResult() == 0) {
                        // account is not registered
                        // if is mobile, then send phone vericode
                        // else send email vericode
                        if (mTimeCount != null) {
                            // The countdown starts as soon as the account is found to be free,
                            // before the code request answers, so it runs even if that request
                            // then fails.
                            mTimeCount.start();
                        }
                        // The waiting dialog is still showing here; both doGetPhoneVerCode and
                        // doGetEmailVerCode close it in each of their callbacks.
                        if (mRegionType) {
                            // phone vericode
                            doGetPhoneVerCode(account);
                        } else {
                            // email vericode
                            doGetEmailVerCode(account);
                        }

                    } else if (data.getResult() == 4) {
                        dismissWaitingDialog();
                        // email format error
                        ToastUtil.showToast(R.string.account_format_error);
                    } else {
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.system_extremely);
                    }
                }
            });
        }
    }

    /**
     * phone vericode
     * @param phone
     */
    private void doGetPhoneVerCode(final String phone) {
        // Closes the dialog that sendVericode left open, in both onNext and onError. Codes other
        // than 1 and 3 fall through to the generic failure toast.
        MKApi.getPhoneVerCode(phone, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                // Only the message is logged; the user sees the generic network toast.
                KLog.i("doGetPhoneVerCode->" + e.getMessage());
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(BaseData<String> data) {
                dismissWaitingDialog();
                if (data.getResult() == 1) {
                    // sending phone verify code successful
                    ToastUtil.showToast(R.string.send_verify_code_success);
                } else if (data.getResult() == 3) {
                    // frequent sending vericode
                    ToastUtil.showToast(R.string.frequent_sending_vercode);

                } else {
                    ToastUtil.showToast(R.string.system_extremely);
                }
            }
        });
    }

    /**
     * email verify code
     * @param email
     */
    private void doGetEmailVerCode(final String email) {
        // Same shape as the phone request, but the email endpoint uses its own numbers: 4 means
        // the address was rejected and 5 that a code was already sent. Result numbers are not
        // shared between the two endpoints.
        MKApi.getEmailVerCode(email, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                KLog.i("doGetEmailVerCode->" + e.getMessage());
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(BaseData<String> data) {
                dismissWaitingDialog();
                if (data.getResult() == 1) {
                    // send success
                    ToastUtil.showToast(R.string.send_verify_code_success);
                } else if (data.getResult() == 4) {
                    ToastUtil.showToast(R.string.email_error_retry);
                } else if (data.getResult() == 5) {
                    // email has sent, please write vercode fastly
                    ToastUtil.showToast(R.string.vercode_has_send);
                } else {
                    ToastUtil.showToast(R.string.system_extremely);
                }
            }
        });
    }

    /**
     * user protocol
     */
    @OnClick(R.id.clause)
    public void showClause() {

        // Inflated on each tap, so each call builds a new dialog and WebView.
        View view = View.inflate(RegisterActivity.this, R.layout.clause_dialog_view, null);
        final CustomDialog customDialog = new CustomDialog(RegisterActivity.this, view, R.style.MyDialog);

        WebView webView = view.findViewById(R.id.clause_webview);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);

        // These settings fit the bundled page to the screen width and allow pinch zoom while
        // hiding the on-screen zoom buttons.
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setUseWideViewPort(true);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true);
        wSet.setDisplayZoomControls(false);
        // The clause language follows mRegionType, not the device locale.
        if(mRegionType){
            // china
            webView.loadUrl("file:///android_asset/author_ch.html");
        }else{
            webView.loadUrl("file:///android_asset/author_en.html");
        }

        Button button = view.findViewById(R.id.agree_clause);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // Ticking the box here satisfies the clause check in doRegister; declining only
                // closes the dialog.
                serviceClause.setChecked(true);
            }
        });
        Button cancel = view.findViewById(R.id.disagree_clause);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * do register
     */
    @OnClick(R.id.register)
    public void doRegister() {
        // Checks run in a fixed order and stop at the first failure: empty account, empty code,
        // empty password, empty confirmation, the AppUtil.checkPassword rule, mismatch, then the
        // unticked clause. For example, two valid but different passwords show the mismatch toast
        // only after both pass checkPassword.
        String account = mAccount.getText().toString().trim();
        String verCode = mVericodeEdit.getText().toString().trim();
        String pwd = mPasswordEdit.getText().toString().trim();
        String confirm_pwd = mPwdConfirmEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (mRegionType) {
                // phone
                ToastUtil.showToast(R.string.please_input_num);
            } else {
                // email
                ToastUtil.showToast(R.string.please_input_email);
            }
        } else if (TextUtils.isEmpty(verCode)) {
            ToastUtil.showToast(R.string.please_input_verify_code);
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(R.string.pwd_cannot_none);
        } else if (TextUtils.isEmpty(confirm_pwd)) {
            ToastUtil.showToast(R.string.input_confirm_pwd);
        } else if (!AppUtil.checkPassword(pwd) || !AppUtil.checkPassword(confirm_pwd)) {
            ToastUtil.showToast(R.string.please_input_account_password);
        } else if (!pwd.equals(confirm_pwd)) {
            ToastUtil.showToast(R.string.pwd_not_equals_confirm_pwd);
        } else if(!serviceClause.isChecked()){
            // Joins two string resources into one toast message.
            ToastUtil.showToast(getString(R.string.read_and_agree) + getString(R.string.service_clause));
        } else {
            // Sends the code straight to the register endpoint, which reports an expired or wrong
            // code in its result.
            gotoRegister(account, verCode);
        }
    }

    /**
     * Judge verify code is valid
     * @param mobile
     * @param verCode
     */
    private void checkVerCode(final String mobile, final String verCode) {
        // On result 1 it continues into gotoRegister without dismissing, so the dialog stays up
        // through registration. Result 3 means expired, and any other code is reported as sending
        // too often.
        showWaitingDialog();
        MKApi.checkVerCode(mobile, verCode, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(BaseData<String> data) {

                if (data.getResult() == 1) {
                    // valid vericode
                    gotoRegister(mobile, verCode);
                } else if (data.getResult() == 3) {
                    // vericode expired
                    dismissWaitingDialog();
                    ToastUtil.showToast(R.string.vercode_expired);
                } else {
                    dismissWaitingDialog();
                    ToastUtil.showToast(R.string.frequent_sending_verification_code);
                }
            }
        });
    }

    /**
     * go to mobile or email register
     * @param account
     * @param verCode
     */
    private void gotoRegister(final String account, final String verCode) {

        // Shown here and closed by the callbacks, except on success, where setUserPwd closes it
        // after the password request.
        showWaitingDialog();

        // Phone and email use separate endpoints with different error numbers: expired and wrong
        // code are 10 and 11 for phone, but 5 and 6 for email. Both calls pass the app's package
        // name.
        if (mRegionType) {
            // mobile register
            MKApi.mobileRegister(account, verCode, AppUtils.getPackName(this), new Subscriber<BaseData<RegisterResult>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    dismissWaitingDialog();
                    ToastUtil.showToast(R.string.net_error);
                }

                @Override
                public void onNext(BaseData<RegisterResult> data) {
                    // On success, the returned object supplies the URL passed to setUserPwd, which
                    // sends the typed password.
                    if (data.getResult() == 1) {
                        // register successful, then go to user set password
                        setUserPwd(account, data.getResultObj().getSetPasswordForMKCURL());

                    } else if (data.getResult() == 10) {
                        // vericode expired
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.vercode_expired);
                    } else if (data.getResult() == 11) {
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.vercode_error);
                    } else {
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.system_extremely);
                    }
                }
            });

        } else {
            // Same flow as the phone branch; only the endpoint and the expired and wrong-code
            // numbers differ.
            MKApi.emailRegister(account, verCode, AppUtils.getPackName(this), new Subscriber<BaseData<RegisterResult>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    dismissWaitingDialog();
                    ToastUtil.showToast(R.string.net_error);
                }

                @Override
                public void onNext(BaseData<RegisterResult> data) {
                    if (data.getResult() == 1) {
                        // register successful, then go to user set password
                        setUserPwd(account, data.getResultObj().getSetPasswordForMKCURL());

                    } else if (data.getResult() == 5) {
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.vercode_expired);
                    } else if (data.getResult() == 6) {
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.vercode_error);
                    } else {
                        dismissWaitingDialog();
                        ToastUtil.showToast(R.string.system_extremely);
                    }
                }
            });
        }
    }

    /**
     * user set password
     * @param account
     * @param mkcUrl
     */
    private void setUserPwd(final String account, String mkcUrl) {

        // Re-read from the field rather than passed in; doRegister has already checked it and
        // confirmed it matches.
        final String password = mPasswordEdit.getText().toString().trim();

        // mkcUrl comes from the register reply. This is the last request in the chain, and each of
        // its callbacks closes the waiting dialog.
        MKApi.setUserPwd(mkcUrl, password, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                ToastUtil.showToast(R.string.net_error);
            }

            @Override
            public void onNext(BaseData<String> data) {
                dismissWaitingDialog();
                if (data.getResult() == 1) {
                    // save phone number and password;
                    ToastUtil.showToast(R.string.register_success);
                    // Stores the account and the trimmed password under USERNAME and PASSWORD in
                    // the USERINFO_SFDDER preferences before closing the screen.
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "USERNAME", account);
                    SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", password);
                    finish();
                } else {
                    ToastUtil.showToast(R.string.system_extremely);
                }
            }
        });
    }

    /**
     * A saved language choice wins over the region: "zh" gives true and "en" gives false. With no
     * saved choice, the result follows AppUtil.getUserRegion. Any other saved value, or an empty
     * one with a region that is neither CHINA nor NO_CHINA, keeps the default false. Example:
     * language "" with region CHINA returns true, and language "en" with region CHINA returns
     * false.
     */
    private boolean isChinese() {
        boolean isChina = false;
        int region = AppUtil.getUserRegion();
        String language = SharedPreferenceUtil.getString("language", "language", "");
        if (language.equals("zh") || (TextUtils.isEmpty(language) && region == AppUtil.CHINA)) {
            isChina = true;
        } else if (language.equals("en") || (TextUtils.isEmpty(language) && region == AppUtil.NO_CHINA)) {
            isChina = false;
        }

        return isChina;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown once the activity is gone. Setting it to null makes the
        // null check in sendVericode's callback skip start if a reply arrives late.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }

}
