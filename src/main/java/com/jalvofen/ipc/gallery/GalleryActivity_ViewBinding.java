/*
 * Connects GalleryActivity to its layout. The constructor finds each required view in the source
 * hierarchy, casts it to the field's type and assigns it. The three buttons get debounced click
 * listeners that forward to doBack, doShare and doDelete. The button views are also kept here so
 * unbind can detach those listeners. unbind clears the activity's view fields and listeners and
 * may run only once; a second call throws IllegalStateException because target is already null.
 */
package com.jalvofen.ipc.gallery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.widget.ViewPagerCatchException;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    private View view2131689682;
    private View view2131689684;
    private View view2131689683;

    @UiThread
    public GalleryActivity_ViewBinding(GalleryActivity target) {
        // Without an explicit root view, lookups start from the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method so a missing or mistyped view can be
        // reported clearly.
        view = Utils.findRequiredView(source, R.id.gallery_back_btn, "field 'mBackBtn' and method 'doBack'");
        target.mBackBtn = Utils.castView(view, R.id.gallery_back_btn, "field 'mBackBtn'", ImageButton.class);
        view2131689682 = view;
        // The debouncing listener filters out rapid repeated taps before forwarding to the
        // activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_share_btn, "field 'mShareBtn' and method 'doShare'");
        target.mShareBtn = Utils.castView(view, R.id.gallery_share_btn, "field 'mShareBtn'", ImageButton.class);
        view2131689684 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doShare();
            }
        });
        view = Utils.findRequiredView(source, R.id.gallery_delete_btn, "field 'mDeleteBtn' and method 'doDelete'");
        target.mDeleteBtn = Utils.castView(view, R.id.gallery_delete_btn, "field 'mDeleteBtn'", ImageButton.class);
        view2131689683 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doDelete();
            }
        });
        target.mPager = Utils.findRequiredViewAsType(source, R.id.gallery_content, "field 'mPager'", ViewPagerCatchException.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_horizontal_list, "field 'mRecyclerView'", GalleryRecyclerView.class);
        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", RelativeLayout.class);
        target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reading target into a local first lets the guard catch a repeated unbind before anything
        // is cleared.
        GalleryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackBtn = null;
        target.mShareBtn = null;
        target.mDeleteBtn = null;
        target.mPager = null;
        target.mRecyclerView = null;
        target.mTopLayout = null;
        target.mBottomLayout = null;

        // Removing the listeners stops these views from keeping the activity reachable through the
        // anonymous classes, which capture target.
        view2131689682.setOnClickListener(null);
        view2131689682 = null;
        view2131689684.setOnClickListener(null);
        view2131689684 = null;
        view2131689683.setOnClickListener(null);
        view2131689683 = null;
    }
}
