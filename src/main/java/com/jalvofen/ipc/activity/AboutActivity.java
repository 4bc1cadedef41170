/*
 * Shows the app name and installed version and lets the user check for, download and install a
 * newer build. On start, initView reads a cached UpgradePackageInfo from shared preferences and,
 * if its version code is above the installed one, showNewVersionInfo builds an UpgradeDialog and
 * reveals the upgrade button and notes. Tapping tv_upgrade asks the server through UpgradeApi;
 * handleCheckUpgradeResult then picks a reaction from the network type and the package's update
 * mode. One AboutOnDownloadApkListener serves every download: it drives the dialog, keeps
 * isDownloading current and installs the APK only after a successful, checksum-verified download.
 */
package com.jalvofen.ipc.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.model.Response;
import com.socks.library.KLog;
import com.ralterix.api.UpgradeApi;
import com.ralterix.api.UpgradePackageInfo;
import com.ralterix.api.XmlCallback;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.NetworkUtil;
import com.jalvofen.ipc.util.SDCardUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.StatusBarUtil;
import com.jalvofen.ipc.widget.upgrade.UpgradeDialog;

import java.io.File;
import java.util.List;

public class AboutActivity extends ToolbarActivity {

    @BindView(R.id.tv_app_name)
    TextView mTvAppName;
    @BindView(R.id.tv_app_version)
    TextView mTvAppVersion;
    @BindView(R.id.rlyt_check_area)
    RelativeLayout mRlytCheckArea;
    @BindView(R.id.tv_upgrade)
    TextView mTvUpgrade;
    @BindView(R.id.tv_latest)
    TextView mTvLatest;
    @BindView(R.id.btn_upgrade)
    Button mBtnUpgrade;
    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.tv_description)
    TextView mTvDescription;

    /**
     * mNeedUpdate : 标志是否可升级;
     */
    private boolean mNeedUpdate = true;

    //更新方式定义
    private static final int UPDATE_MODE_DEFAULT = 0;
    private static final int UPDATE_MODE_FORCE = 1;
    private static final int UPDATE_MODE_BACKGROUND = 2;

    /**
     * Package on display: loaded from the cache in initView, replaced by the first server entry in
     * handleCheckUpgradeResult; downloadApk does nothing while it is null.
     */
    private UpgradePackageInfo mUpgradePackageInfo;
    private AboutOnDownloadApkListener aboutOnDownloadApkListener;
    /**
     * Created only in showNewVersionInfo, so it stays null until a newer version has been found.
     */
    private UpgradeDialog mUpgradeDialog;
    /**
     * Set true in onStart and false in onDownloadFinish; while it is true, checkUpgrade returns
     * without sending a request.
     */
    private boolean isDownloading = false;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(false);

        initView();
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.status_color), 0);
    }

    private void initView() {
        // 设置toolbar
        mToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.icon_return_gray));
        // The navigation icon just finishes the activity, with no further handling.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitleColor(Color.BLACK);
        setTitle(getString(R.string.about));
        setTitleSize(19);

        showVersionName();

        // Cached result of an earlier check; e.g. cached versionCode 12 against installed 11 shows
        // the upgrade info, while 11 against 11 leaves it hidden.
        mUpgradePackageInfo = (UpgradePackageInfo) SharedPreferenceUtil.getBean("name_upgrade", "key_upgrade_bean");
        KLog.d("initView mUpgradePackageInfo=" + mUpgradePackageInfo);
        if (mUpgradePackageInfo != null && (mUpgradePackageInfo.getVersionCode() > AppUtil.getVersionCode(this))) {
            showNewVersionInfo();
        }
    }

    @Override
    protected void initData() {
        //升级apk包下载监听器
        aboutOnDownloadApkListener = new AboutOnDownloadApkListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showVersionName() {
        String appVersion = AppUtil.getVersionName(this);
        // A Chinese locale gets the localized app_name in front of the brand name; any other
        // locale shows the brand name alone.
        if (isZh()) {
            mTvAppName.setText(getResources().getString(R.string.app_name) + " JalvoFen");
        } else {
            mTvAppName.setText("JalvoFen");
        }
        mTvAppVersion.setText(appVersion);
    }

    private boolean isZh() {
        int languageType = AppUtil.checkLanguage();
        return languageType == AppUtil.CHINA ? true : false;
    }

    private void showNewVersionInfo() {

        // A new dialog is built on every call, so a later server result replaces the one built
        // from cached data; both share the same download listener.
        mUpgradeDialog = new UpgradeDialog(AboutActivity.this, SDCardUtil.getDownloadSaveRootPath(),
                mUpgradePackageInfo, aboutOnDownloadApkListener);
        mBtnUpgrade.setVisibility(View.VISIBLE);
        // The version line is filled from the latest_developments format string, using the
        // shortened form of the version name.
        String shortVersion = UpgradeDialog.shortVersionName(mUpgradePackageInfo.getVersionName());
        String info = String.format(getResources().getString(R.string.latest_developments), shortVersion);
        mTvVersion.setVisibility(View.VISIBLE);
        mTvVersion.setText(info);
        mTvDescription.setVisibility(View.VISIBLE);
        mTvDescription.setText(mUpgradePackageInfo.getDescription());
    }


    @OnClick({R.id.tv_upgrade, R.id.btn_upgrade})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_upgrade:
                checkUpgrade();
                break;
            case R.id.btn_upgrade:
                downloadApk();
                break;
        }
    }

    private void checkUpgrade() {
        if (isDownloading) {
            return;
        }

        // The check path is read from preferences; any earlier check request is cancelled before
        // the new one starts.
        String checkPath = SharedPreferenceUtil.getString("USERINFO_SFDDER", "upgrade", "");

        UpgradeApi.cancelCheckUpgradeRequest();
        UpgradeApi.checkUpgrade(checkPath, null, new XmlCallback<UpgradePackageInfo>() {
            @Override
            public void onError(Response<List<UpgradePackageInfo>> response) {
                super.onError(response);
                ToastUtil.showToast(R.string.net_error);
                KLog.d("checkUpgrade onError " + response);
            }

            @Override
            public void onSuccess(Response<List<UpgradePackageInfo>> response) {
                KLog.d("checkUpgrade onSuccess response" + response);
                handleCheckUpgradeResult(response.body());
            }

        });
    }

    private void downloadApk() {
        if (mUpgradePackageInfo != null) {
            // Sets the same dialog status value that onStart sets, before the download begins.
            mUpgradeDialog.setStatus(1);
            UpgradeApi.downloadApk(SDCardUtil.getDownloadSaveRootPath(), mUpgradePackageInfo, null, aboutOnDownloadApkListener);
        }
    }

    private void handleCheckUpgradeResult(List<UpgradePackageInfo> list) {
        // ButterKnife's unbind nulls bound views, so a null here means the bindings are cleared
        // and a late response is ignored.
        if (mTvLatest != null) {
            if (list != null && list.size() != 0) {
                // Only the first entry of the response is used; any others are dropped.
                mUpgradePackageInfo = list.get(0);
                // An equal or lower version code counts as up to date, e.g. server 11 against
                // installed 11.
                if (mUpgradePackageInfo.getVersionCode() <= AppUtil.getVersionCode(this)) {
                    mTvLatest.setVisibility(View.VISIBLE);
                    KLog.d("About handleCheckUpgradeResult already latest");
                } else {
                    showNewVersionInfo();
                    // On Wi-Fi, force mode starts a download at once, background mode shows only
                    // the inline info, and any other mode opens the dialog; on mobile data the
                    // dialog opens with an extra tip; with neither connection only the inline info
                    // appears.
                    if (NetworkUtil.isWifiConnected(this)) {
                        if (mUpgradePackageInfo.getUpdateMode() == UPDATE_MODE_FORCE) {
                            // Any download already running is cancelled first, so only one APK
                            // download is in progress at a time.
                            UpgradeApi.cancelDownloadApkRequest();
                            UpgradeApi.downloadApk(SDCardUtil.getDownloadSaveRootPath(), mUpgradePackageInfo, null, aboutOnDownloadApkListener);
                        } else if (mUpgradePackageInfo.getUpdateMode() != UPDATE_MODE_BACKGROUND) {
                            mUpgradeDialog.setStatus(0);
                            mUpgradeDialog.show();
                        }
                    } else if (NetworkUtil.isMobileConnected(this)) {
                        mUpgradeDialog.setStatus(0);
                        mUpgradeDialog.setTips(getString(R.string.upgrade_dialog_tips));
                        mUpgradeDialog.show();
                    }
                }
            } else {
                mTvLatest.setVisibility(View.VISIBLE);
                KLog.d("About handleCheckUpgradeResult list null");
            }
        }
    }


    private class AboutOnDownloadApkListener implements UpgradeApi.OnDownloadApkListener {

        @Override
        public void onStart() {
            isDownloading = true;
            // The dialog appears only once the download really starts, whichever path started it.
            mUpgradeDialog.setStatus(1);
            mUpgradeDialog.show();
        }

        @Override
        public void onDownloadFinish(boolean success, boolean md5check, File apkFile) {
            KLog.d("xxx success=" + success + ",md5check=" + md5check);
            isDownloading = false;
            if (mUpgradeDialog != null) {
                // The null check covers the case where the dialog was never built.
                mUpgradeDialog.dismiss();
            }
            if (!success) {
                Toast.makeText(AboutActivity.this, "download apk failed", Toast.LENGTH_SHORT).show();
            }
            // A download that succeeds but fails md5check is neither installed nor reported with a
            // toast.
            if (success && md5check) {
                AppUtil.installPackage(AboutActivity.this, apkFile);
            }
        }

        @Override
        public void onDownloadProgress(float progress) {
            // Converts the progress fraction to a whole percent; e.g. 0.425 becomes 42 because the
            // int cast truncates.
            mUpgradeDialog.setProgress((int) (progress * 100));
        }

    }


}
