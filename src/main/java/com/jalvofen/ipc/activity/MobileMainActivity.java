/*
 * Hosts the app's two-tab main screen, with a device list and a media list, and owns the lifetime
 * of RPCManagerService. The service is started when the views are set up and stopped in onDestroy.
 * The activity is registered with IPCApplication under the key "MobileMainActivity", so other
 * screens can close it by that key. Tab changes go through goDeviceList and goMediaList, which
 * swap fragments, toggle the "more" menu item and restyle the bottom bar. The back key either
 * returns to tab 0 or needs a second press within two seconds to exit.
 */
package com.jalvofen.ipc.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.socks.library.KLog;
import com.jalvofen.ipc.IPCApplication;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.fragment.DeviceListFragment;
import com.jalvofen.ipc.fragment.MultiMediaFragment;
import com.jalvofen.ipc.rpc.RPCManagerService;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.ToastUtil;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MobileMainActivity extends ToolbarActivity implements EasyPermissions.PermissionCallbacks {
	/**
	 * Request code that EasyPermissions reports back in onPermissionsGranted and
	 * onPermissionsDenied.
	 */
	private final static int REQUEST_PERMISSIONS_CODE = 1000;

	@BindView(R.id.iv_device_list_image)
	ImageView mDeviceListImage;
	@BindView(R.id.tv_device_list_text)
	TextView mDeviceListText;
	@BindView(R.id.iv_media_list_image)
	ImageView mMediaListImage;
	@BindView(R.id.tv_media_list_text)
	TextView mMediaListText;
	@BindView(R.id.bottom_device)
	ImageView deviceBottom;
	@BindView(R.id.bottom_multi_media)
	ImageView multiMediaBottom;

	private MenuItem mMenuMore;
	/**
	 * The value 0 means the device list tab and 1 means the media tab; it is the "from" fragment
	 * index in switchContent, and onKeyDown branches on it.
	 */
	private int mCurrentTabIndex = 0;
	/**
	 * Indexed by mCurrentTabIndex; initFragment fills only slots 0 and 1.
	 */
	private Fragment[] mFragments = new Fragment[3];
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mExitTime;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs on every creation; the system prompt appears only when at least one permission in
		// the list is still missing.
		requestPermissions();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main;
	}

	/**
	 * Leaves outState untouched and does not call super, so nothing is written to the bundle for
	 * this activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_more_list, menu);
		// Kept so the tab handlers can show the item on the device tab and hide it on the media
		// tab; it stays null until the menu has been created.
		mMenuMore = menu.findItem(R.id.app_menu_more);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean eventConsumed = true;
		switch (menuItem.getItemId()) {
			case R.id.app_menu_more:
				startActivity(MoreInfoActivity.class);
				break;
			default:
				eventConsumed = super.onOptionsItemSelected(menuItem);
				break;
		}
		return eventConsumed;
	}

	@Override
	protected void initViewPresenter(Bundle savedInstanceState) {
		// Order: the service is started, then both fragments are built and the first is attached,
		// then the activity is registered so MoreInfoActivity's logout can close it by the same
		// key.
		startRPCManagerService();
		initFragment();
		IPCApplication.getInstance().addActivity("MobileMainActivity",this);
	}

	private void initFragment() {
		mFragments[0] = DeviceListFragment.newInstance();
		mFragments[1] = MultiMediaFragment.newInstance();
		this.setTitle(R.string.device_list);
		// Only the device list fragment is attached at start, and the title set just before
		// matches tab 0, which is mCurrentTabIndex's initial value.
		addFragment(R.id.fl_main_drawer_content, mFragments[0]);
	}

	private void startRPCManagerService() {
		KLog.i("startRPCManagerService");
		// Only logs when the service is already running; startService is called either way, so a
		// running service gets another start request instead of a second instance.
		if (AppUtil.isServiceRunning(this, RPCManagerService.class.getName())) {
			KLog.e("RPCManagerService isRunning...");
		}

		Intent intent = new Intent(this, RPCManagerService.class);
		startService(intent);
	}

	private void stopRPCManagerService() {
		Intent intent = new Intent(this, RPCManagerService.class);
		stopService(intent);
	}

	public void requestPermissions() {
		// Each permission is checked by hasPermissions, and the rationale string is shown only
		// when the dialog is needed.
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
		if (!EasyPermissions.hasPermissions(MobileMainActivity.this, perms)) {
			EasyPermissions.requestPermissions(MobileMainActivity.this, getString(R.string.request_permission_tip),
							REQUEST_PERMISSIONS_CODE, perms);
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		KLog.i("onPermissionsGranted requestCode=" + requestCode);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		KLog.e("onPermissionsDenied requestCode=" + requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code used when opening the system app settings screen
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			KLog.i("Returned from system settings to MainActivity");
		}
	}

	@Override
	protected void initData() {
		// Change refresh display text
		ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.refresh_header_pulldown);
		// These assignments write static fields, so the text applies to every ClassicsHeader in
		// the process, not just this screen's.
		ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refresh_header_refreshing);
		ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.refresh_header_release);
		ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_header_finish);
		ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_header_failed);
		// Only the Chinese language setting uses a localized string resource; every other language
		// gets a fixed pattern literal.
		if (AppUtil.checkLanguage() == AppUtil.CHINA) {
			ClassicsHeader.REFRESH_HEADER_LASTTIME = getString(R.string.refresh_header_lasttime);
		} else {
			ClassicsHeader.REFRESH_HEADER_LASTTIME = "M-d HH:mm";
		}
	}

	@OnClick(R.id.ll_device_list)
	public void goDeviceList() {
		mMenuMore.setVisible(true);
		this.setTitle(R.string.device_list);
		// switchContent must receive the fragment of the old tab, so the index is updated only
		// after the swap.
		switchContent(mFragments[mCurrentTabIndex], mFragments[0]);
		mCurrentTabIndex = 0;

		mDeviceListImage.setImageResource(R.drawable.mainmenuicon_list_light);
		mDeviceListText.setTextColor(getResources().getColor(R.color.mainmenuicon_list_text_light));
		mMediaListImage.setImageResource(R.drawable.mainmenuicon_media_normal);
		mMediaListText.setTextColor(getResources().getColor(R.color.mainmenuicon_list_text_normal));

		deviceBottom.setVisibility(View.VISIBLE);
		multiMediaBottom.setVisibility(View.INVISIBLE);
	}

	@OnClick(R.id.ll_media_list)
	public void goMediaList() {
		// The "more" menu item is hidden while the media tab is showing.
		mMenuMore.setVisible(false);
		this.setTitle(R.string.my_media);
		switchContent(mFragments[mCurrentTabIndex], mFragments[1]);
		mCurrentTabIndex = 1;

		mDeviceListImage.setImageResource(R.drawable.mainmenuicon_list_normal);
		mDeviceListText.setTextColor(getResources().getColor(R.color.mainmenuicon_list_text_normal));
		mMediaListImage.setImageResource(R.drawable.mainmenuicon_media_light);
		mMediaListText.setTextColor(getResources().getColor(R.color.mainmenuicon_list_text_light));

		deviceBottom.setVisibility(View.INVISIBLE);
		multiMediaBottom.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.ll_add_device)
	public void goAddDevice() {
		startActivity(AddDevicesActivity.class);
	}

	@Override
	protected void onDestroy() {
		KLog.i("MobileMainActivity onDestroy");
		// Stopping the service here ties its lifetime to this activity, and the registry entry is
		// removed under the same key used in initViewPresenter.
		stopRPCManagerService();
		IPCApplication.getInstance().removeActivity("MobileMainActivity");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = true;
		// On the media tab, the back key returns to the device list and is consumed; other keys
		// take their usual path.
		if (mCurrentTabIndex == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			goDeviceList();
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// Example: the first back press, at time T, leaves T minus 0 above 2000, so the
				// toast shows and mExitTime becomes T. A second press at T+1500 gives 1500, which
				// is not above 2000, so the toast is cancelled and the activity finishes. A press
				// at T+2500 instead shows the toast again.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					ToastUtil.showToast(R.string.press_the_exit_program_again);
					mExitTime = System.currentTimeMillis();
				} else {
					ToastUtil.cancelToast();
					finish();
				}
			} else {
				eventConsumed = super.onKeyDown(keyCode, event);
			}
		}
		return eventConsumed;
	}
}
