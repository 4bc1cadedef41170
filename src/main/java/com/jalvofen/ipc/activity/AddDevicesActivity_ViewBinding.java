/*
 * Wires the two add-device buttons to their activity's click methods through debouncing listeners.
 * It keeps each button so that unbind can detach its listener again.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class AddDevicesActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private AddDevicesActivity target;

  /**
   * Set in the constructor and read only by unbind, which removes this view's listener.
   */
  private View view2131689658;

  private View view2131689654;

  @UiThread
  public AddDevicesActivity_ViewBinding(AddDevicesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddDevicesActivity_ViewBinding(AddDevicesActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.connect_by_qrcode, "method 'connectByQRCode'");
    view2131689658 = view;
    // The debouncing listener forwards to doClick, so any rapid repeat taps it filters out never
    // reach connectByQRCode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectByQRCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.connect_by_smartlink, "method 'connectBySmartLink'");
    view2131689654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectBySmartLink();
      }
    });
  }

  @Override
  public void unbind() {
    // This binding has no activity fields to null, so it needs no local copy of the target; a
    // second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners capture the activity, so they are removed to keep a later click from calling
    // into the released screen.
    view2131689658.setOnClickListener(null);
    view2131689658 = null;
    view2131689654.setOnClickListener(null);
    view2131689654 = null;

    super.unbind();
  }
}
