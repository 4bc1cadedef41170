/*
 * Binds ShareIPCActivity's list, share count and arrow views, and routes clicks on the share view
 * to onViewClicked through a debouncing listener. The clicked view is kept in a field so unbind
 * can remove its listener before clearing the fields and the toolbar bindings.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class ShareIPCActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private ShareIPCActivity target;

  private View view2131689824;

  @UiThread
  public ShareIPCActivity_ViewBinding(ShareIPCActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShareIPCActivity_ViewBinding(final ShareIPCActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mShareCount = Utils.findRequiredViewAsType(source, R.id.share_count, "field 'mShareCount'", TextView.class);
    target.mIvArrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'mIvArrow'", ImageView.class);
    // The share view must exist in the layout; its lookup error names onViewClicked, the method it
    // serves.
    view = Utils.findRequiredView(source, R.id.share, "method 'onViewClicked'");
    view2131689824 = view;
    // The debouncing listener ignores further clicks that come in quickly after a click, so
    // onViewClicked is not run twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShareIPCActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mShareCount = null;
    target.mIvArrow = null;

    // Removes the listener so the view no longer holds the activity.
    view2131689824.setOnClickListener(null);
    view2131689824 = null;

    super.unbind();
  }
}
