/*
 * Binds the access-point flow's Wi-Fi step: the network-name label, password box and network list
 * go into the fragment's fields, and the next button is found only to route its clicks to
 * onNextClicked. The button is kept in view2131689886 rather than on the fragment, so unbind can
 * both clear the three fields and detach the listener.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class AddDeviceByApFour_ViewBinding implements Unbinder {
  private AddDeviceByApFour target;

  private View view2131689886;

  @UiThread
  public AddDeviceByApFour_ViewBinding(final AddDeviceByApFour target, View source) {
    this.target = target;

    View view;
    target.wifiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'wifiName'", TextView.class);
    target.wifiPassword = Utils.findRequiredViewAsType(source, R.id.wifi_password, "field 'wifiPassword'", EditText.class);
    target.recyWifiList = Utils.findRequiredViewAsType(source, R.id.recy_list_wifi, "field 'recyWifiList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClicked'");
    view2131689886 = view;
    // The debouncing listener ignores further clicks until its re-enable, posted to the main
    // thread, has run, so a fast double tap reaches onNextClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddDeviceByApFour target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiName = null;
    target.wifiPassword = null;
    target.recyWifiList = null;

    view2131689886.setOnClickListener(null);
    view2131689886 = null;
  }
}
