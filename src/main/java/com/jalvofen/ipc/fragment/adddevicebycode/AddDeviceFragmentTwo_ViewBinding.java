/*
 * Connects an AddDeviceFragmentTwo to its inflated layout. The constructor finds the next button
 * and the tip label in the source view, assigns them to the fragment and forwards debounced button
 * taps to onViewClicked. unbind, allowed only once, clears both fields and the listener.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class AddDeviceFragmentTwo_ViewBinding implements Unbinder {
    private AddDeviceFragmentTwo target;

    /**
     * Kept so that unbind can detach the click listener even after the fragment's button field has
     * been nulled.
     */
    private View view2131689886;

    @UiThread
    public AddDeviceFragmentTwo_ViewBinding(final AddDeviceFragmentTwo target, View source) {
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
        target.mTips2 = Utils.findRequiredViewAsType(source, R.id.tip2, "field 'mTips2'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceFragmentTwo target = this.target;
        // The target doubles as the bound flag: once it is nulled, any further unbind call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnNextStep = null;
        target.mTips2 = null;

        view2131689886.setOnClickListener(null);
        view2131689886 = null;

    }
}
