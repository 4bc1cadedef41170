/*
 * Binds the step view of the QR-code add-device screen onto its activity when constructed and
 * clears it on unbind, passing both steps to the parent binding as well.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;
import com.jalvofen.ipc.widget.StepView;

public class AddDeviceByQRCodeActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private AddDeviceByQRCodeActivity target;

  @UiThread
  public AddDeviceByQRCodeActivity_ViewBinding(AddDeviceByQRCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddDeviceByQRCodeActivity_ViewBinding(AddDeviceByQRCodeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mStepView = Utils.findRequiredViewAsType(source, R.id.step_view, "field 'mStepView'", StepView.class);
  }

  @Override
  public void unbind() {
    AddDeviceByQRCodeActivity target = this.target;
    // Reading the target into a local first lets the field be cleared before the views are
    // released; a second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepView = null;

    super.unbind();
  }
}
