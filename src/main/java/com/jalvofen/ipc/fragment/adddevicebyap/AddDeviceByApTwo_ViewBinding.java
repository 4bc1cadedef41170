/*
 * Connects the access-point flow's second step to its layout, storing the next button in
 * mBtnNextStep and routing its clicks to onViewClicked. The same button is kept in view2131689886
 * so unbind can detach the listener after clearing the fragment's field.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class AddDeviceByApTwo_ViewBinding implements Unbinder {
  private AddDeviceByApTwo target;

  private View view2131689886;

  @UiThread
  public AddDeviceByApTwo_ViewBinding(final AddDeviceByApTwo target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNextStep' and method 'onViewClicked'");
    target.mBtnNextStep = Utils.castView(view, R.id.btn_next, "field 'mBtnNextStep'", Button.class);
    view2131689886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceByApTwo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnNextStep = null;

    // Removing the listener drops the button's reference to this binding and, through it, to the
    // fragment.
    view2131689886.setOnClickListener(null);
    view2131689886 = null;
  }
}
