/*
 * Connects a MultiMediaFragment to its views. The constructor finds the picture tab, the video tab
 * and the pager in the given root view and stores them in the fragment's fields. unbind sets those
 * fields back to null and can only run once per binding.
 */
package com.jalvofen.ipc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class MultiMediaFragment_ViewBinding implements Unbinder {
  private MultiMediaFragment target;

  @UiThread
  public MultiMediaFragment_ViewBinding(MultiMediaFragment target, View source) {
    this.target = target;

    target.mPictureTab = Utils.findRequiredViewAsType(source, R.id.tv_picture_tab, "field 'mPictureTab'", TextView.class);
    target.mVideoTab = Utils.findRequiredViewAsType(source, R.id.tv_video_tab, "field 'mVideoTab'", TextView.class);
    target.mViewPagerContent = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPagerContent'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiMediaFragment target = this.target;
    // A second unbind finds target already null and throws, so the fields are never cleared twice
    // through one binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPictureTab = null;
    target.mVideoTab = null;
    target.mViewPagerContent = null;
  }
}
