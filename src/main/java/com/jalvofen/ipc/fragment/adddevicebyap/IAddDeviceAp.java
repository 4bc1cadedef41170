/*
 * Lets the access-point fragments reach their host to switch steps and lock back navigation.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.content.Context;
import android.os.Bundle;

public interface IAddDeviceAp {
    Context getContext();

    void switchFragment(int index, Bundle bundle);

    void setAddDeviceCanBack(boolean b);
}
