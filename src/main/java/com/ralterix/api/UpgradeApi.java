/*
 * Talks to the app-upgrade server: checkUpgrade fetches the upgrade description (GET on the URL the
 * login answer gave, parsed by the callback, see PullXmlService) and downloadApk fetches the package
 * it names into a folder, checking its MD5. Answers, progress and results come on the main thread.
 * One check and one download are tracked at a time, so the screens can cancel them.
 */
package com.ralterix.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class UpgradeApi {

    public interface OnDownloadApkListener {
        void onStart();

        /** successful: the whole file arrived; md5Check: its MD5 equals the description's. */
        void onDownloadFinish(boolean successful, boolean md5Check, File file);

        /** progress: fraction 0..1 of the file received. */
        void onDownloadProgress(float progress);
    }

    private static final String CHECK_TAG = "upgrade_check";
    private static final String DOWNLOAD_TAG = "upgrade_download";

    public static <T> void checkUpgrade(String url, Object tag, AbsCallback<T> callback) {
        OkGo.<T>get(url).tag(tag == null ? CHECK_TAG : tag).execute(callback);
    }

    public static void cancelCheckUpgradeRequest() {
        OkGo.getInstance().cancelTag(CHECK_TAG);
    }

    /** Saves the package as saveDir/upgrade_<versionCode>.apk, creating saveDir if needed. */
    public static void downloadApk(String saveDir, final UpgradePackageInfo info, Object tag,
                                   final OnDownloadApkListener listener) {
        listener.onStart();
        final File file = new File(saveDir, "upgrade_" + info.getVersionCode() + ".apk");
        OkGo.<File>get(info.getUrl()).tag(tag == null ? DOWNLOAD_TAG : tag)
                .execute(new FileCallback(saveDir, file.getName()) {
                    @Override
                    public void onSuccess(Response<File> response) {
                        listener.onDownloadFinish(true, md5Hex(file).equalsIgnoreCase(info.getMd5()), file);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        listener.onDownloadFinish(false, false, file);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        listener.onDownloadProgress(progress.fraction);
                    }
                });
    }

    public static void cancelDownloadApkRequest() {
        OkGo.getInstance().cancelTag(DOWNLOAD_TAG);
    }

    private static String md5Hex(File file) {
        StringBuilder hex = new StringBuilder();
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            return "";
        }
        return hex.toString();
    }
}
