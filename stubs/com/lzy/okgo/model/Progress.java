// Stand-in for OkGo 3.x (com.lzy.okgo.model.Progress): how far a download is.
package com.lzy.okgo.model;

public class Progress {
    /** -1 when the server did not say. */
    public long totalSize;
    public long currentSize;
    /** currentSize / totalSize, 0 while totalSize is unknown. */
    public float fraction;

    @Override
    public String toString() {
        return "Progress{" + currentSize + "/" + totalSize + ", fraction=" + fraction + "}";
    }
}
