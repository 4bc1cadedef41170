/*
 * An AsyncTask that hands its work to a listener: onWorkerThread runs on the executor's thread,
 * then onResult, or onCancel after a cancel, runs on the main thread. Each gets the task's tag.
 */
package com.jalvofen.ipc.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTaskWrapper<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Runs every task at once on its own thread, so a long task does not hold up the others.
     */
    public static final Executor THREAD_POOL_CACHED = Executors.newCachedThreadPool();

    private Object mTaskTag;
    private OnLoadListener<Params, Progress, Result> mListener;

    public void setTaskTag(Object tag) {
        mTaskTag = tag;
    }

    public void setOnTaskListener(OnLoadListener<Params, Progress, Result> listener) {
        mListener = listener;
    }

    /**
     * Cancels the task and interrupts its thread; the work itself should poll isCancelled.
     */
    public void cancle() {
        cancel(true);
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        return mListener.onWorkerThread(mTaskTag, params);
    }

    @Override
    protected void onPostExecute(Result result) {
        mListener.onResult(mTaskTag, result);
    }

    @Override
    protected void onCancelled() {
        mListener.onCancel(mTaskTag);
    }

    public static abstract class OnLoadListener<Params, Progress, Result> {

        public abstract Result onWorkerThread(Object tag, Params... params);

        public abstract void onResult(Object tag, Result result);

        public void onCancel(Object tag) {
        }
    }
}
