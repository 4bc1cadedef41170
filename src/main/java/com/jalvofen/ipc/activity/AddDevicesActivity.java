/*
 * Lets the user add a camera either by QR code or by smart link, opening the matching screen for a
 * result. It closes itself once that screen reports success. The request code chosen at launch
 * decides which extra key is read when the result comes back.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;

public class AddDevicesActivity extends ToolbarActivity {
    public static final String ADD_DEVICE_BY_AP = "add_device_ap";
    public static final String ADD_DEVICE_BY_CODE = "add_device_code";

    /**
     * The two request codes only tell the replies apart in onActivityResult, so they must stay
     * distinct.
     */
    public static final int BIND_CANON_DEVICE = 0;
    public static final int BIND_FISHEYE_DEVICE = 1;
    /**
     * This is the value a child screen puts under its extra key to report a bound device. Any
     * other value keeps this screen open, and that includes the 0 that getInt returns when the key
     * is absent.
     */
    public static final int BIND_SUCCESS = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_devices;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setCanBack(true);
        setTitle(R.string.add_device);
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.connect_by_qrcode)
    public void connectByQRCode() {
        // Request code 0 makes onActivityResult read the reply under ADD_DEVICE_BY_CODE.
        startActivityForResult(AddDeviceByQRCodeActivity.class, BIND_CANON_DEVICE);
    }

    @OnClick(R.id.connect_by_smartlink)
    public void connectBySmartLink() {
        // Request code 1 makes onActivityResult read the reply under ADD_DEVICE_BY_AP.
        startActivityForResult(AddDeviceByAPActivity.class, BIND_FISHEYE_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as a back press in the child, leaves this screen open. A reply
        // counts only when it is stored under the key that matches how the child was started.
        switch (requestCode) {
            case BIND_CANON_DEVICE:
                if (data != null) {
                    int result = data.getExtras().getInt(ADD_DEVICE_BY_CODE);
                    if (result == BIND_SUCCESS) {
                        AddDevicesActivity.this.finish();
                    }
                }
                break;
            case BIND_FISHEYE_DEVICE:
                if (data != null) {
                    int result = data.getExtras().getInt(ADD_DEVICE_BY_AP);
                    if (result == BIND_SUCCESS) {
                        AddDevicesActivity.this.finish();
                    }
                }
                break;
        }
    }
}
