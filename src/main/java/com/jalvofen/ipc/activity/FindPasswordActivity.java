/*
 * Resets a forgotten password, by phone number or by email depending on the saved language or, if
 * none is saved, the user's region. Sending a code first asks the server whether the account
 * exists. Only when it does is a button countdown started and a phone or email code requested.
 * Submitting checks the fields locally and then calls the reset endpoint for the current mode. On
 * success it stores the account and the new password in shared preferences and closes the screen.
 * The waiting dialog stays up across chained requests and is dismissed when the last reply or
 * error arrives.
 */
package com.jalvofen.ipc.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.util.AppUtils;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.CheckAccountUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;
import com.jalvofen.ipc.widget.TimeCount;

import rx.Subscriber;

/**
 * 找回密码
 */
public class FindPasswordActivity extends ToolbarActivity {
    @BindView(R.id.findpwd_account_header)
    ImageView mAccountHeader;
    @BindView(R.id.findpwd_account_edit)
    EditText mAccount;
    @BindView(R.id.findpwd_vercode_edit)
    EditText mVericodeEdit;
    @BindView(R.id.findpwd_send_vericode)
    Button mSendVericode;
    @BindView(R.id.findpwd_password_edit)
    EditText mPasswordEdit;
    @BindView(R.id.findpwd_confirm_password_edit)
    EditText mPasswordConfirmEdit;
    /**
     * True selects phone mode and false selects email mode. It is set once in initData and then
     * read by the send, validation and reset paths.
     */
    private boolean mRegionType;

    /**
     * Created in initViewPresenter with the send button, a 60000 total and a 1000 step. It is
     * started only after the server confirms that the account exists.
     */
    private TimeCount mTimeCount = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpassword;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setTitle(R.string.find_password);
        setCanBack(true);
        mTimeCount = new TimeCount(mSendVericode, 60000, 1000);
        mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void initData() {
        // Decided before any click can happen, because the hint, the icon and the account type
        // sent later all depend on it.
        mRegionType = isChinese();
        if (mRegionType) {
            mAccount.setHint(R.string.phone_num);
            mAccountHeader.setImageResource(R.drawable.login_icon_phonenumber);
        } else {
            mAccount.setHint(R.string.email_address);
            mAccountHeader.setImageResource(R.drawable.login_icon_email);
        }
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    @OnClick(R.id.findpwd_send_vericode)
    public void sendVericode() {
        // The account is trimmed here, but gotoSetNewPassword reads it untrimmed, so the two
        // requests can receive different strings.
        final String account = mAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            if (mRegionType)
                ToastUtil.showToast(R.string.please_input_phone_num);
            else
                ToastUtil.showToast(R.string.please_input_email);
        } else { // 检查是否为有效手机号
            // Only phone numbers are checked locally; an email goes to the server as typed, and
            // the server can answer with result 4.
            if (mRegionType && !CheckAccountUtil.isMobileNO(account)) {
                ToastUtil.showToast(R.string.phone_error_retry);
            } else {
                showWaitingDialog();
                // The server's account type is "0" for phone mode and "1" for email mode.
                String accountType = "0";
                if (mRegionType == false) accountType = "1";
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
                        // Results map as 0 not registered, 1 exists, 4 bad format, and anything
                        // else server error.
                        if (data.getResult() == 0) {
                            dismissWaitingDialog();
                            ToastUtil.showToast(R.string.account_not_register);
                        } else if (data.getResult() == 1) {
                                // On result 1 the dialog is left open for the code request, which
                                // dismisses it. The countdown starts before that request answers,
                                // so it keeps running even if sending then fails.
                                mTimeCount.start();
                                if (mRegionType) {
                                    doGetPhoneVerCode(account);
                                } else {
                                    doGetEmailVerCode(account);
                                }
                        } else if (data.getResult() == 4) {
                            dismissWaitingDialog();
                            ToastUtil.showToast(R.string.account_format_error);
                        } else { // server error
                            dismissWaitingDialog();
                            ToastUtil.showToast(R.string.system_extremely);
                        }
                    }
                });
            }
        }
    }

    /**
     * Requests an SMS code. Only result 1 counts as sent, and every other result shows the generic
     * failure toast.
     */
    private void doGetPhoneVerCode(String phone) {
        MKApi.getPhoneVerCode(phone, new Subscriber<BaseData<String>>() {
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
                    ToastUtil.showToast(R.string.send_verify_code_success);
                } else {
                    ToastUtil.showToast(R.string.send_verify_code_fail);
                }
            }
        });
    }

    /**
     * For email, 4 (address rejected) and 5 (a code was already sent) get their own messages,
     * apart from other failures.
     */
    private void doGetEmailVerCode(String email) {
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
                    ToastUtil.showToast(R.string.send_verify_code_success);
                } else if (data.getResult() ==4){
                    ToastUtil.showToast(R.string.email_error_retry);
                } else if (data.getResult() == 5){
                    ToastUtil.showToast(R.string.vercode_has_send);
                } else {
                    ToastUtil.showToast(R.string.system_extremely);
                }
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure: account, code, password,
     * confirmation, the AppUtil.checkPassword rule on both, then equality. For example, "abc123"
     * and "abc124", if both pass the rule, reach the mismatch toast.
     */
    @OnClick(R.id.modify_password)
    public void gotoSetNewPassword() {
        String verCode = mVericodeEdit.getText().toString();
        String account = mAccount.getText().toString();
        String pwd = mPasswordEdit.getText().toString();
        String conPwd = mPasswordConfirmEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            if (mRegionType) {
                ToastUtil.showToast(R.string.please_input_phone);
            } else {
                ToastUtil.showToast(R.string.please_input_email);
            }
        } else if (TextUtils.isEmpty(verCode)) {
            ToastUtil.showToast(R.string.please_input_verify_code);
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(R.string.please_input_new_password);
        } else if (TextUtils.isEmpty(conPwd)) {
            ToastUtil.showToast(R.string.input_confirm_pwd);
        } else if (!AppUtil.checkPassword(pwd) || !AppUtil.checkPassword(conPwd)) {
            ToastUtil.showToast(R.string.please_input_account_password);
        } else if (!pwd.equals(conPwd)) {
            ToastUtil.showToast(R.string.input_not_consistent);
        } else {
            // The code is not verified on its own here; the reset request itself answers with the
            // wrong-code and expired-code results.
            modifyPassword(account, verCode, pwd, conPwd);
        }
    }

    private void checkVerCode(final String mobile, final String verCode, final String pwd, final String conPwd) {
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
                    modifyPassword(mobile, verCode, pwd, conPwd);
                } else if (data.getResult() == 3) {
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
     * Shows the dialog and then picks the endpoint by mode. Both endpoints receive the password
     * and its confirmation, and the phone endpoint also receives the app's package name.
     */
    private void modifyPassword(final String account, final String vercode, final String password, final String conPassword) {
        showWaitingDialog();
        if (mRegionType) {
            MKApi.resetPassWord(account, AppUtils.getPackName(this), vercode, password, conPassword, new Subscriber<BaseData<String>>() {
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
                        // Success saves the account and the new password under the
                        // "USERINFO_SFDDER" preferences, then closes the screen.
                        ToastUtil.showToast(R.string.setting_success);
                        SharedPreferenceUtil.putString("USERINFO_SFDDER", "USERNAME", account);
                        SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", password);
                        finish();
                    } else if (data.getResult() == 9) {
                        ToastUtil.showToast(R.string.vercode_error);
                    } else if (data.getResult() == 10) {
                        ToastUtil.showToast(R.string.vercode_expired);
                    } else {
                        ToastUtil.showToast(R.string.system_extremely);
                    }
                }
            });
        } else {
            // The email endpoint takes the code first and the account last, unlike the phone call.
            MKApi.resetEmailPassWord(vercode, password, conPassword,account, new Subscriber<BaseData<String>>() {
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
                        ToastUtil.showToast(R.string.setting_success);
                        SharedPreferenceUtil.putString("USERINFO_SFDDER", "USERNAME", account);
                        SharedPreferenceUtil.putString("USERINFO_SFDDER", "PASSWORD", password);
                        finish();
                    } else if (data.getResult() == 10){
                        ToastUtil.showToast(R.string.vercode_error);
                    } else if (data.getResult() == 11) {
                        ToastUtil.showToast(R.string.vercode_expired);
                    } else {
                        ToastUtil.showToast(R.string.system_extremely);
                    }
                }
            });
        }
    }

    private boolean isChinese() {
        int region = AppUtil.getUserRegion();
        // An empty saved language means none was picked. A saved "zh" gives phone mode in any
        // region, and any other saved language gives email mode even when the region is China.
        String language = SharedPreferenceUtil.getString("language", "language", "");
        // Chinese when the chosen language is zh, or none is chosen and the region is China
        return language.equals("zh")
                || (TextUtils.isEmpty(language) && region == AppUtil.CHINA);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the send button after the screen is
        // destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
        }
    }
}
