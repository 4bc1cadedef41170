/*
 * Connects an AddDeviceFragmentFour to its inflated layout: the constructor finds the next button
 * and the QR image in the source view, stores them in the fragment's fields and routes button taps
 * to onNextClicked. unbind must follow the constructor and may run only once. It empties those
 * fields and detaches the click listener, so the fragment no longer holds the views.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class AddDeviceFragmentFour_ViewBinding implements Unbinder {
    private AddDeviceFragmentFour target;

    /**
     * Keeps the next button here so that unbind can still remove its click listener after the
     * fragment's own field has been cleared.
     */
    private View view2131689886;

    @UiThread
    public AddDeviceFragmentFour_ViewBinding(final AddDeviceFragmentFour target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNextStep' and method 'onNextClicked'");
        target.mBtnNextStep = Utils.castView(view, R.id.btn_next, "field 'mBtnNextStep'", Button.class);
        view2131689886 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClicked();
            }
        });
        target.mQRImage = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQRImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceFragmentFour target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnNextStep = null;
        target.mQRImage = null;

        view2131689886.setOnClickListener(null);
        view2131689886 = null;

    }
}
