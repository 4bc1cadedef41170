/*
 * Connects FolderFragment's RecyclerView field to its view by id, and clears the field on unbind.
 * A binding can be cleared only once.
 */
package com.jalvofen.ipc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class FolderFragment_ViewBinding implements Unbinder {
    private FolderFragment target;

    @UiThread
    public FolderFragment_ViewBinding(FolderFragment target, View source) {
        this.target = target;

        // Finds the view by id, checks its type, and stores it in the fragment. A missing or
        // wrongly typed view raises an error naming the field.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view__multimedia_image_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FolderFragment target = this.target;
        // A second unbind throws, because target was set to null by the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
