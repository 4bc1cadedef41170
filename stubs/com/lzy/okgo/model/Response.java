// Stand-in for OkGo 3.x (com.lzy.okgo.model.Response): the outcome of a request.
package com.lzy.okgo.model;

public final class Response<T> {

    private final T mBody;
    private final Throwable mException;
    private final okhttp3.Response mRawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        mBody = body;
        mException = exception;
        mRawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, null, rawResponse);
    }

    /** rawResponse is null when no answer came. */
    public static <T> Response<T> error(Throwable exception, okhttp3.Response rawResponse) {
        return new Response<>(null, exception, rawResponse);
    }

    public T body() {
        return mBody;
    }

    public Throwable getException() {
        return mException;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int code() {
        return mRawResponse == null ? -1 : mRawResponse.code();
    }

    @Override
    public String toString() {
        return "Response{code=" + code() + (mException == null ? ", body=" + mBody : ", exception=" + mException) + "}";
    }
}
