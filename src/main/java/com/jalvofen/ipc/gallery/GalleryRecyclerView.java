/*
 * A RecyclerView subclass that adds no behavior; both constructors pass straight to RecyclerView,
 * the second serving inflation from layout XML.
 */
package com.jalvofen.ipc.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The thumbnail strip under the gallery pager.
 */
public class GalleryRecyclerView extends RecyclerView {

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
