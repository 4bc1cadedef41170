// Stand-in for OkGo 3.x (com.lzy.okgo.request.GetRequest): a GET run by okhttp.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public class GetRequest<T> {

    private final String mUrl;
    private Object mTag;

    public GetRequest(String url) {
        mUrl = url;
    }

    /** For OkGo.cancelTag. */
    public GetRequest<T> tag(Object tag) {
        mTag = tag;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Runs the request in the background. convertResponse runs there too; onStart (at once), then onSuccess
     * or onError run on the main thread. A cancelled request calls nothing more.
     */
    public void execute(final AbsCallback<T> callback) {
        callback.onStart(this);
        Request request;
        try {
            request = new Request.Builder().url(mUrl).tag(mTag).get().build();
        } catch (IllegalArgumentException e) {
            deliver(callback, Response.<T>error(e, null));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    deliver(callback, Response.<T>error(e, null));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    // Here any status outside 200–299 goes to onError. OkGo's own request sends
                    // only 404 and codes of 500 and above to onError, and passes other codes, such
                    // as 403, on to convertResponse.
                    if (!rawResponse.isSuccessful()) {
                        rawResponse.close();
                        throw new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message());
                    }
                    response = Response.success(callback.convertResponse(rawResponse), rawResponse);
                } catch (Throwable e) {
                    response = Response.error(e, rawResponse);
                }
                if (!call.isCanceled()) {
                    deliver(callback, response);
                }
            }
        });
    }

    private static <T> void deliver(final AbsCallback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
