/*
 * Gives every item the same offset on all four sides. Two neighbouring cards therefore end up
 * twice the padding apart, while the list's outer edges get the padding once.
 */
package com.jalvofen.ipc.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal padding around each device card of the two-column list.
 */
public class DeviceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * In pixels, since item offsets are pixel values.
     */
    private final int mPadding;

    public DeviceItemDecoration(int padding) {
        mPadding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mPadding, mPadding, mPadding, mPadding);
    }
}
