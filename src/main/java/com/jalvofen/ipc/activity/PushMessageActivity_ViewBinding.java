/*
 * Binds PushMessageActivity's message list and its pull-to-refresh layout to their views in the
 * decor view, on top of the toolbar bindings, and clears both fields again on unbind.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class PushMessageActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private PushMessageActivity target;

  @UiThread
  public PushMessageActivity_ViewBinding(PushMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushMessageActivity_ViewBinding(PushMessageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.push_message_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  public void unbind() {
    PushMessageActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled before the toolbar bindings are cleared, in reverse order of binding.
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;

    super.unbind();
  }
}
