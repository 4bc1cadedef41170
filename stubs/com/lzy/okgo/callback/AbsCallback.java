// Stand-in for OkGo 3.x (com.lzy.okgo.callback.AbsCallback): what a request reports to.
package com.lzy.okgo.callback;

import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public abstract class AbsCallback<T> {

    /** Turns the HTTP answer into the body; runs in the background. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** On the main thread, before the request is sent. */
    public void onStart(GetRequest<T> request) {
        Log.d("OkGo", "start " + request.getUrl());
    }

    public void onError(Response<T> response) {
        Log.w("OkGo", "request failed", response.getException());
    }

    /** On the main thread while a FileCallback download runs. */
    public void downloadProgress(Progress progress) {
        Log.d("OkGo", "download " + progress);
    }
}
