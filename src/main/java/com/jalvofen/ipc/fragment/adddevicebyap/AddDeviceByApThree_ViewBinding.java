/*
 * Wires an AddDeviceByApThree screen's views to its fields and sends taps on the next button to
 * onViewClicked. unbind undoes that wiring. The constructor runs on the UI thread after the layout
 * exists, since every lookup is required and fails on a missing id.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class AddDeviceByApThree_ViewBinding implements Unbinder {
  private AddDeviceByApThree target;

  /**
   * Holds the clicked view so unbind can detach its listener after the target's fields are
   * cleared.
   */
  private View view2131689886;

  @UiThread
  public AddDeviceByApThree_ViewBinding(final AddDeviceByApThree target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNextStep' and method 'onViewClicked'");
    target.mBtnNextStep = Utils.castView(view, R.id.btn_next, "field 'mBtnNextStep'", Button.class);
    view2131689886 = view;
    // DebouncingOnClickListener drops quick repeat taps, so one tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mTips = Utils.findRequiredViewAsType(source, R.id.tip1, "field 'mTips'", TextView.class);
    target.connectState=Utils.findRequiredViewAsType(source,R.id.connectState,"field 'connectState'",TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceByApThree target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnNextStep = null;
    target.mTips = null;
    target.connectState = null;

    view2131689886.setOnClickListener(null);
    view2131689886 = null;
  }
}
