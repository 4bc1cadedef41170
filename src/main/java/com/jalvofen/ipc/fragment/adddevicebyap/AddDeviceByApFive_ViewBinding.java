/*
 * Connects AddDeviceByApFive to its views. The constructor finds each required view in the root,
 * stores it in the fragment's fields and routes clicks on the timeout link to onTimeoutClick.
 * unbind clears those fields, detaches that listener and may only run once.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.widget.RoundProgress;

public class AddDeviceByApFive_ViewBinding implements Unbinder {
  private AddDeviceByApFive target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View view2131689883;

  @UiThread
  public AddDeviceByApFive_ViewBinding(final AddDeviceByApFive target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.connect_timeout, "field 'mConnectTimeout' and method 'onTimeoutClick'");
    target.mConnectTimeout = Utils.castView(view, R.id.connect_timeout, "field 'mConnectTimeout'", TextView.class);
    view2131689883 = view;
    // Clicks reach onTimeoutClick through DebouncingOnClickListener, which lets a quick double tap
    // trigger it only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeoutClick();
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.round_progress, "field 'mProgress'", RoundProgress.class);
    target.mFailedImage = Utils.findRequiredViewAsType(source, R.id.failed_image, "field 'mFailedImage'", ImageView.class);
    target.mByApFiveTip1 = Utils.findRequiredViewAsType(source, R.id.tip1, "field 'mByApFiveTip1'", TextView.class);
    target.mByApFiveTip2 = Utils.findRequiredViewAsType(source, R.id.tip2, "field 'mByApFiveTip2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceByApFive target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectTimeout = null;
    target.mProgress = null;
    target.mFailedImage = null;
    target.mByApFiveTip1 = null;
    target.mByApFiveTip2 = null;

    // Detaching the listener drops the anonymous listener's hold on the fragment through the final
    // target parameter.
    view2131689883.setOnClickListener(null);
    view2131689883 = null;
  }
}
