/*
 * Wires a ToolbarActivity's toolbar views into its fields and clears them again: a constructor
 * looks each view up by id under a root view and stores it on the activity, and unbind nulls the
 * same fields. Unbind works once per binding; a second call throws.
 */
package com.jalvofen.ipc.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class ToolbarActivity_ViewBinding implements Unbinder {
  private ToolbarActivity target;

  @UiThread
  public ToolbarActivity_ViewBinding(ToolbarActivity target) {
    // With no root given, the lookup starts at the window's decor view, so it searches the whole
    // activity content, toolbar included.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ToolbarActivity_ViewBinding(ToolbarActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated type, naming the
    // field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'mTvTitle'", TextView.class);
    target.toolBarLeftText = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_left_text, "field 'toolBarLeftText'", TextView.class);
    target.toolBarRightText = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right_text, "field 'toolBarRightText'", TextView.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'mAppBar'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolbarActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTvTitle = null;
    target.toolBarLeftText = null;
    target.toolBarRightText = null;
    target.mAppBar = null;
  }
}
