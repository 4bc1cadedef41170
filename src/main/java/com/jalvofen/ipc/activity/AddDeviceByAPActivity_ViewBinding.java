/*
 * Binds the wizard's StepView into the activity's mStepView field, on top of the toolbar views
 * bound by the superclass, and sets the field back to null on unbind. The one-argument constructor
 * uses the window's decor view as the view to search.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;
import com.jalvofen.ipc.widget.StepView;

public class AddDeviceByAPActivity_ViewBinding extends ToolbarActivity_ViewBinding {
    private AddDeviceByAPActivity target;

    @UiThread
    public AddDeviceByAPActivity_ViewBinding(AddDeviceByAPActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddDeviceByAPActivity_ViewBinding(AddDeviceByAPActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mStepView = Utils.findRequiredViewAsType(source, R.id.step_view, "field 'mStepView'", StepView.class);
    }

    @Override
    public void unbind() {
        AddDeviceByAPActivity target = this.target;
        if (target == null) {
            // A second unbind throws, because target is cleared the first time.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mStepView = null;

        super.unbind();
    }
}
