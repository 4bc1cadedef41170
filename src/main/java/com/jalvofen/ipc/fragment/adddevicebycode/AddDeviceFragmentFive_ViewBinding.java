/*
 * Connects AddDeviceFragmentFive's fields to the views in its layout and sends taps on the timeout
 * link to onTimeoutClick; unbind reverses this. Every lookup is required, so the layout must
 * contain all five ids or construction throws. The fragment's fields are usable only between
 * construction and unbind.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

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

public class AddDeviceFragmentFive_ViewBinding implements Unbinder {
  private AddDeviceFragmentFive target;

  /**
   * Held so unbind can remove the click listener from the timeout view.
   */
  private View view2131689883;

  @UiThread
  public AddDeviceFragmentFive_ViewBinding(final AddDeviceFragmentFive target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.connect_timeout, "field 'mConnectTimeout' and method 'onTimeoutClick'");
    // The same view is both the mConnectTimeout field and the click source, so it is found once
    // and then cast.
    target.mConnectTimeout = Utils.castView(view, R.id.connect_timeout, "field 'mConnectTimeout'", TextView.class);
    view2131689883 = view;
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
    AddDeviceFragmentFive target = this.target;
    // Unbinding twice throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectTimeout = null;
    target.mProgress = null;
    target.mFailedImage = null;
    target.mByApFiveTip1 = null;
    target.mByApFiveTip2 = null;

    // The fields are nulled first; then the listener is removed so the view no longer points back
    // at the fragment.
    view2131689883.setOnClickListener(null);
    view2131689883 = null;
  }
}
