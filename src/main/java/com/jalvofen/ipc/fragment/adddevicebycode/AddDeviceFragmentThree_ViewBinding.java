/*
 * Connects an AddDeviceFragmentThree to its inflated layout. The constructor finds the next
 * button, the Wi-Fi name label, and the password and device-name fields in the source view,
 * assigns them to the fragment and routes button taps to onViewClicked. unbind reverses this once,
 * nulling the fragment's fields and removing the button listener; a second call throws
 * IllegalStateException.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class AddDeviceFragmentThree_ViewBinding implements Unbinder {
    private AddDeviceFragmentThree target;

    /**
     * Holds the next button separately so that unbind can still reach it after the fragment's
     * mBtnNextStep is nulled.
     */
    private View view2131689886;

    @UiThread
    public AddDeviceFragmentThree_ViewBinding(final AddDeviceFragmentThree target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception naming the field and method if the layout lacks
        // btn_next. A layout change therefore fails at bind time rather than as a null later.
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNextStep' and method 'onViewClicked'");
        target.mBtnNextStep = Utils.castView(view, R.id.btn_next, "field 'mBtnNextStep'", Button.class);
        view2131689886 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.mWiFiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'mWiFiName'", TextView.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.wifi_password_edit, "field 'mPassword'", EditText.class);
        target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name_edit, "field 'mDeviceName'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceFragmentThree target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnNextStep = null;
        target.mWiFiName = null;
        target.mPassword = null;
        target.mDeviceName = null;

        view2131689886.setOnClickListener(null);
        view2131689886 = null;

    }
}
