/*
 * The settings screen, which shows the account name and the current language label and links to
 * scanning, about, messages, language selection and logout. The language label comes from a stored
 * "language" preference, or from the user's region when nothing is stored. Logout closes the main
 * screen through IPCApplication's registry key and opens LoginActivity. Leaving through onback or
 * the back key first checks a stored "isNeedRestart" flag and, when it is set, relaunches
 * MobileMainActivity in a fresh task.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.IPCApplication;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.NotificationUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.SettingAndAboutItem;
import com.jalvofen.ipc.widget.StatusBarUtil;

public class MoreInfoActivity extends ToolbarActivity {
	@BindView(R.id.about)
	SettingAndAboutItem mAboutEnterLayout;

	@BindView(R.id.account)
	SettingAndAboutItem mAccountEnterLayout;

	@BindView(R.id.language)
	SettingAndAboutItem mLanguageEnterLayout;

	/**
	 * The display label for the language, passed to SelectLanguageActivity; it stays null when the
	 * stored code is neither "zh" nor "en".
	 */
	private String mLanguage = null;

	public static final String APP_LANGUAGE = "app_language";

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_more_info;
	}

	@Override
	protected void initViewPresenter(Bundle savedInstanceState) {
		initView();
		setMoreTitle();
	}

	@Override
	protected void setStatusBarColor() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.status_color), 0);
	}

	private void setMoreTitle() {
		setTitleColor(Color.BLACK);
		setTitle(getString(R.string.more));
		setTitleSize(19);
	}

	private void initView() {
		mToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.icon_return_gray));
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String userName = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USERNAME", "");
		mAccountEnterLayout.getRightText().setText(userName);

		int region = AppUtil.getUserRegion();
		String language;
		language = SharedPreferenceUtil.getString("language", "language", "");

		// An empty stored value means no language has been chosen, so the region decides: China
		// shows simplified Chinese, and every other region shows English.
		if (language.equals("")) {
			if (region == AppUtil.CHINA) {
				mLanguage = getResources().getString(R.string.simplified_chinese);
			} else {
				mLanguage = getResources().getString(R.string.english);
			}

		} else {
			if (language.equals("zh")) {
				mLanguage = getResources().getString(R.string.simplified_chinese);
			} else if (language.equals("en")) {
				mLanguage = getResources().getString(R.string.english);
			}
		}
		mLanguageEnterLayout.getRightText().setText(mLanguage);
	}

	@Override
	protected void initData() {
	}

	@OnClick(R.id.qrscan)
	public void gotoQrScan() {
		Bundle bundle = new Bundle();
		bundle.putString("scan_type", "share_device");
		startActivity(QRScanCodeActivity.class, bundle);
	}

	@OnClick(R.id.about)
	public void gotoAbout() {
		startActivity(AboutActivity.class);
	}

	@OnClick(R.id.language)
	public void selectLanguage() {
		Bundle bundle = new Bundle();
		// The display label is passed, not the stored code.
		bundle.putString(MoreInfoActivity.APP_LANGUAGE, mLanguage);
		startActivity(SelectLanguageActivity.class, bundle);
	}

	@OnClick(R.id.logout)
	public void accountLogout() {

		NotificationUtil  notificationUtil = new NotificationUtil(getApplicationContext());
		notificationUtil.clearAll();

		// Uses the same key MobileMainActivity registers under, so the main screen closes before
		// LoginActivity starts.
		IPCApplication.getInstance().destoryActivity("MobileMainActivity");
		startActivity(LoginActivity.class);
		finish();

	}

	@OnClick(R.id.message)
	public void gotoMessage() {
		startActivity(PushMessageActivity.class);
	}

	@Override
	public void onback() {
		setMainRestartResult();
		super.onback();
	}

	private void setMainRestartResult() {
		boolean isNeedRestart;
		isNeedRestart = SharedPreferenceUtil.getBoolean("language", "isNeedRestart", false);
		if (isNeedRestart) {
			// The flag is cleared before the relaunch, so the restart happens once per time the
			// flag is set.
			SharedPreferenceUtil.putBoolean("language", "isNeedRestart", false);
			Intent intent = new Intent(this, MobileMainActivity.class);
			// CLEAR_TASK together with NEW_TASK removes the existing task, so MobileMainActivity
			// is created anew rather than brought forward.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = true;
		// Back is handled here so the restart check always runs before the screen closes; other
		// keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			setMainRestartResult();
			finish();
		} else {
			eventConsumed = super.onKeyDown(keyCode, event);
		}
		return eventConsumed;
	}
}
