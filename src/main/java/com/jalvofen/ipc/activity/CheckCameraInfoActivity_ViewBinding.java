/*
 * Finds the six text views of the camera-info screen in the root view and assigns them to the
 * activity's fields. unbind nulls those fields again, and the parent binding handles the rest in
 * both steps.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class CheckCameraInfoActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private CheckCameraInfoActivity target;

  @UiThread
  public CheckCameraInfoActivity_ViewBinding(CheckCameraInfoActivity target) {
    // With no root given, the window's decor view is used, so the ids are searched across the
    // whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckCameraInfoActivity_ViewBinding(CheckCameraInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view is not a TextView, and the message names
    // the field. A layout change therefore fails at bind time rather than later in initData.
    target.mConnectedWifi = Utils.findRequiredViewAsType(source, R.id.connected_wifi, "field 'mConnectedWifi'", TextView.class);
    target.mWifiIntensity = Utils.findRequiredViewAsType(source, R.id.wifi_signal_intensity, "field 'mWifiIntensity'", TextView.class);
    target.mSystemVersion = Utils.findRequiredViewAsType(source, R.id.system_version, "field 'mSystemVersion'", TextView.class);
    target.mCameraNumber = Utils.findRequiredViewAsType(source, R.id.camera_number, "field 'mCameraNumber'", TextView.class);
    target.mIpaddress = Utils.findRequiredViewAsType(source, R.id.ipaddress, "field 'mIpaddress'", TextView.class);
    target.mMacaddress = Utils.findRequiredViewAsType(source, R.id.macaddress, "field 'mMacaddress'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckCameraInfoActivity target = this.target;
    // A binding can be cleared only once; the local copy stays usable after this.target is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are cleared, any code that touches the text views after unbind would hit
    // null references.
    target.mConnectedWifi = null;
    target.mWifiIntensity = null;
    target.mSystemVersion = null;
    target.mCameraNumber = null;
    target.mIpaddress = null;
    target.mMacaddress = null;

    super.unbind();
  }
}
