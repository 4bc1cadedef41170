/*
 * Binds ModifyDeviceNameActivity's name field and its save button. The constructor finds the
 * EditText by ID and assigns it into the activity, and attaches a click listener that calls
 * saveDeviceName. unbind clears both the field and the listener.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class ModifyDeviceNameActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private ModifyDeviceNameActivity target;

  private View saveView;

  @UiThread
  public ModifyDeviceNameActivity_ViewBinding(ModifyDeviceNameActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyDeviceNameActivity_ViewBinding(final ModifyDeviceNameActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name_edit, "field 'mDeviceName'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.save, "method 'saveDeviceName'");
    saveView = view;
    // The debouncing listener drops clicks that follow an accepted click too closely, which keeps
    // a double tap from sending two rename requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveDeviceName();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyDeviceNameActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceName = null;

    saveView.setOnClickListener(null);
    saveView = null;

    super.unbind();
  }
}
