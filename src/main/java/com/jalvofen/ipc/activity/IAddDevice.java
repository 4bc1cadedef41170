/*
 * Declares what an add-device host exposes: context, step fragments, step switching and back
 * control.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface IAddDevice {
    Context getContext();

    Fragment getFragment(int step);

    void switchFragment(int step);

    void hideStepView();

    void setCurrentStep(int step);

    void setAddDeviceCanBack(boolean canBack);
}
