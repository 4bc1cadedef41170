/*
 * Asks a server whether a newer app package exists and decides how to deliver it. checkUpgrade
 * reads the check path from shared preferences and hands the returned list to
 * handleCheckUpgradeResult. That method compares the first entry's version code with the installed
 * one and saves a newer entry. Depending on the network and the update mode, it then downloads at
 * once, shows the upgrade dialog or does nothing. The inner listener drives the same dialog
 * through the download and installs the file only when it arrived and passed its MD5 check.
 */
package com.jalvofen.ipc.fragment;

import android.content.Context;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.socks.library.KLog;
import com.ralterix.api.UpgradeApi;
import com.ralterix.api.UpgradePackageInfo;
import com.ralterix.api.XmlCallback;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.NetworkUtil;
import com.jalvofen.ipc.util.SDCardUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.upgrade.UpgradeDialog;

import java.io.File;
import java.util.List;

public class UpgradePresenter {

    private Context mContext;

    /**
     * Set in handleCheckUpgradeResult for each newer version found, before any download starts.
     * The download callbacks rely on it being set.
     */
    private UpgradeDialog mUpgradeDialog;

    public UpgradePresenter(Context context) {
        mContext = context;
    }

    public void checkUpgrade() {
        String checkPath = SharedPreferenceUtil.getString("USERINFO_SFDDER", "upgrade", "");
        UpgradeApi.checkUpgrade(checkPath, null, new XmlCallback<UpgradePackageInfo>() {
            @Override
            public void onError(Response<List<UpgradePackageInfo>> response) {
                super.onError(response);
                KLog.d("UpgradePresenter checkUpgrade onError");
            }

            @Override
            public void onSuccess(Response<List<UpgradePackageInfo>> response) {
                KLog.d("UpgradePresenter checkUpgrade onSuccess");
                // An empty or null body is handled in handleCheckUpgradeResult, which logs and
                // returns.
                handleCheckUpgradeResult(response.body());
            }
        });
    }

    private void saveSharedPre(UpgradePackageInfo info) {
        KLog.d("xxx saveSharedPre upgradePackageInfo=" + info);
        SharedPreferenceUtil.putBean("name_upgrade", "key_upgrade_bean", info);
    }

    private void handleCheckUpgradeResult(List<UpgradePackageInfo> list) {
        if (list == null || list.size() == 0) {
            KLog.d("UpgradePresenter handleCheckUpgradeResult list null");
            return;
        }
        //最新版本信息
        UpgradePackageInfo upgradePackageInfo = list.get(0);
        //当前版本号
        int currentVersionCode = AppUtil.getVersionCode(mContext);
        int serverVersionCode = upgradePackageInfo.getVersionCode();
        // Only a strictly higher server code continues. For example, installed 12 and server 12
        // logs "already latest" and returns, while server 13 goes on to save and offer the
        // package.
        if (serverVersionCode <= currentVersionCode) {
            KLog.d("UpgradePresenter handleCheckUpgradeResult already latest");
            return;
        }

        // The newer entry is stored under "name_upgrade"/"key_upgrade_bean" before any dialog or
        // download, whichever branch follows.
        saveSharedPre(upgradePackageInfo);

        HomeOnDownloadApkListener listener = new HomeOnDownloadApkListener();
        String saveRootPath = SDCardUtil.getDownloadSaveRootPath();
        mUpgradeDialog = new UpgradeDialog(mContext, saveRootPath, upgradePackageInfo, listener);
        if (NetworkUtil.isWifiConnected(mContext)) {
            // On Wi‑Fi, mode 1 starts the download without showing the dialog first, mode 2 does
            // nothing, and any other mode shows the dialog in status 0. On mobile data the dialog
            // shows with an extra tip. With neither connection, nothing is shown.
            if (upgradePackageInfo.getUpdateMode() == 1) {
                //直接下载
                UpgradeApi.downloadApk(SDCardUtil.getDownloadSaveRootPath(),
                        upgradePackageInfo,
                        null,
                        listener);
            } else if (upgradePackageInfo.getUpdateMode() == 2) {
                /**
                 * 暂不更新，首页啥也不操作
                 */
            } else {
                mUpgradeDialog.setStatus(0);
                mUpgradeDialog.show();
            }
        } else {
            //非wifi环境，提示用户并选择下载
            if (NetworkUtil.isMobileConnected(mContext)) {
                mUpgradeDialog.setStatus(0);
                mUpgradeDialog.setTips(mContext.getString(R.string.upgrade_dialog_tips));
                mUpgradeDialog.show();
            }
        }
    }

    private class HomeOnDownloadApkListener implements UpgradeApi.OnDownloadApkListener {

        @Override
        public void onStart() {
            // The dialog switches to status 1 and is shown here even in the Wi‑Fi mode 1 path,
            // where it was not shown before.
            mUpgradeDialog.setStatus(1);
            mUpgradeDialog.show();
        }

        @Override
        public void onDownloadFinish(boolean successful, boolean md5Check, File file) {
            if (mUpgradeDialog != null) {
                mUpgradeDialog.dismiss();
            }
            // A failed download only shows a toast. A successful download that fails the MD5 check
            // is dropped without a message. The file goes to the installer only when both flags
            // are true.
            if (!successful) {
                Toast.makeText(mContext, "download apk failed", Toast.LENGTH_SHORT).show();
            }
            if (successful && md5Check) {
                AppUtil.installPackage(mContext, file);
            }
        }

        @Override
        public void onDownloadProgress(float progress) {
            // progress is a fraction, so 0.375 * 100 = 37.5 is cast down to 37.
            mUpgradeDialog.setProgress((int) (progress * 100));
        }
    }

}
