/*
 * Talks to the app-upgrade server: checkUpgrade fetches the upgrade description (GET on the URL the
 * login answer gave, parsed by the callback, see PullXmlService) and downloadApk fetches the package
 * it names into a folder, checking its MD5. Answers, progress and results come on the main thread.
 * One check and one download are tracked at a time, so the screens can cancel them.
 */
package com.ralterix.api;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeApi {

    public interface OnDownloadApkListener {
        void onStart();

        /** successful: the whole file arrived; md5Check: its MD5 equals the description's. */
        void onDownloadFinish(boolean successful, boolean md5Check, File file);

        /** progress: fraction 0..1 of the file received. */
        void onDownloadProgress(float progress);
    }

    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Call sCheckCall;
    private static Call sDownloadCall;

    public static synchronized <T> void checkUpgrade(String url, Object tag, final AbsCallback<T> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            postError(callback, null, null, new IllegalArgumentException("bad upgrade url: " + url));
            return;
        }
        sCheckCall = sClient.newCall(new Request.Builder().url(httpUrl).tag(tag).build());
        sCheckCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) postError(callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    postError(callback, call, response, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    final T body = callback.convertResponse(response);
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(com.lzy.okgo.model.Response.success(false, body, call, response));
                        }
                    });
                } catch (Throwable t) {
                    postError(callback, call, response, t);
                }
            }
        });
    }

    public static synchronized void cancelCheckUpgradeRequest() {
        if (sCheckCall != null) sCheckCall.cancel();
    }

    /** Saves the package as saveDir/upgrade_<versionCode>.apk, creating saveDir if needed. */
    public static synchronized void downloadApk(String saveDir, final UpgradePackageInfo info, Object tag,
                                                final OnDownloadApkListener listener) {
        File dir = new File(saveDir);
        dir.mkdirs();
        final File file = new File(dir, "upgrade_" + info.getVersionCode() + ".apk");
        listener.onStart();
        HttpUrl httpUrl = info.getUrl() == null ? null : HttpUrl.parse(info.getUrl());
        if (httpUrl == null) {
            postFinish(listener, false, false, file);
            return;
        }
        sDownloadCall = sClient.newCall(new Request.Builder().url(httpUrl).tag(tag).build());
        sDownloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) postFinish(listener, false, false, file);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    in = body.byteStream();
                    out = new FileOutputStream(file);
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    long total = body.contentLength();
                    long received = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        md5.update(buffer, 0, n);
                        received += n;
                        int percent = total > 0 ? (int) (received * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(listener, received / (float) total);
                        }
                    }
                    out.close();
                    StringBuilder hex = new StringBuilder();
                    for (byte b : md5.digest()) {
                        hex.append(String.format("%02x", b));
                    }
                    postFinish(listener, true, hex.toString().equalsIgnoreCase(info.getMd5()), file);
                } catch (Exception e) {
                    if (!call.isCanceled()) postFinish(listener, false, false, file);
                } finally {
                    close(in);
                    close(out);
                    response.close();
                }
            }
        });
    }

    public static synchronized void cancelDownloadApkRequest() {
        if (sDownloadCall != null) sDownloadCall.cancel();
    }

    private static <T> void postError(final AbsCallback<T> callback, final Call call, final Response response,
                                      final Throwable error) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(com.lzy.okgo.model.Response.<T>error(false, call, response, error));
            }
        });
    }

    private static void postProgress(final OnDownloadApkListener listener, final float progress) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadProgress(progress);
            }
        });
    }

    private static void postFinish(final OnDownloadApkListener listener, final boolean successful,
                                   final boolean md5Check, final File file) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFinish(successful, md5Check, file);
            }
        });
    }

    private static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing left to do with a stream that fails to close
        }
    }
}
