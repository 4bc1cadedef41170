/*
 * Base of every screen. onCreate applies the language saved in the "language" preferences, sets the
 * layout from getLayoutResId, binds the views, colours the status bar, then calls initViewPresenter
 * and initData in that order, so both can use the bound views. onDestroy closes the waiting dialog
 * and unbinds. Also offers the waiting dialog, fragment switching and activity start helpers.
 */
package com.jalvofen.ipc.base;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.CustomDialog;
import com.jalvofen.ipc.widget.StatusBarUtil;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;
    private Dialog mWaitingDialog;
    /**
     * The container given to addFragment; switchContent adds fragments to it.
     */
    private int mFragmentContainerId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty value means no choice was made, so the system language stays.
        String language = SharedPreferenceUtil.getString("language", "language", "");
        if (!TextUtils.isEmpty(language)) {
            switchLanguage(language);
        }
        setContentView(getLayoutResId());
        mUnbinder = ButterKnife.bind(this);
        setStatusBarColor();
        initViewPresenter(savedInstanceState);
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViewPresenter(Bundle savedInstanceState);

    protected abstract void initData();

    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    @Override
    protected void onDestroy() {
        dismissWaitingDialog();
        mUnbinder.unbind();
        super.onDestroy();
    }

    public Dialog showWaitingDialog() {
        return showWaitingDialog(null);
    }

    /**
     * Shows a modal progress dialog with the tip below it, or without text when the tip is empty;
     * a dialog already shown is replaced.
     */
    public Dialog showWaitingDialog(String tip) {
        dismissWaitingDialog();
        View view = View.inflate(this, R.layout.dialog_waitting, null);
        if (!TextUtils.isEmpty(tip)) {
            ((TextView) view.findViewById(R.id.tvTip)).setText(tip);
        } else {
            view.findViewById(R.id.tvTip).setVisibility(View.GONE);
        }
        mWaitingDialog = new CustomDialog(this, view, R.style.MyDialog);
        mWaitingDialog.show();
        mWaitingDialog.setCancelable(false);
        return mWaitingDialog;
    }

    public void dismissWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    protected void addFragment(int containerViewId, Fragment fragment) {
        mFragmentContainerId = containerViewId;
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }

    /**
     * Hides from and shows to, adding to on first use, so both keep their state.
     */
    protected void switchContent(Fragment from, Fragment to) {
        if (from == to) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(from);
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(mFragmentContainerId, to);
        }
        transaction.commit();
    }

    /**
     * Sets the app's language, "zh" or "en", on this screen's and the application's resources;
     * screens created later apply the saved choice themselves.
     */
    protected void switchLanguage(String language) {
        Locale locale = "zh".equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH;
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The bundle becomes the intent's extras.
     */
    protected void startActivity(Class<?> cls, Bundle extras) {
        startActivity(newIntent(cls, extras));
    }

    protected void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(cls, requestCode, null);
    }

    protected void startActivityForResult(Class<?> cls, int requestCode, Bundle extras) {
        startActivityForResult(newIntent(cls, extras), requestCode);
    }

    private Intent newIntent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
