/*
 * Second step of adding a device over its access point: the next button opens the QR scanner, and
 * a valid scan result becomes a device name handed to the host activity. The host activity must
 * implement IAddDeviceAp, because initViewPresenter casts it and setScanResult calls it without a
 * check.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.QRScanCodeActivity;
import com.jalvofen.ipc.base.BaseFragment;

public class AddDeviceByApTwo extends BaseFragment {
  public static final int QRSCAN_REQUEST_CODE = 0xAE;
  private IAddDeviceAp mActivity;
  @BindView(R.id.btn_next)Button mBtnNextStep;
  public static AddDeviceByApTwo newInstance() {
    return new AddDeviceByApTwo();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_add_device_byap_two;
  }

  @Override
  protected void initViewPresenter() {
    mActivity = (IAddDeviceAp) getActivity();
  }

  @Override
  protected void initData() {

  }

  @OnClick(R.id.btn_next)
  public void onViewClicked() {
    Bundle bundle = new Bundle();
    bundle.putString("scan_type", "bind_device");
    startActivityForResult(QRScanCodeActivity.class, QRSCAN_REQUEST_CODE, bundle);
  }

  public void setScanResult(String deviceSn) {
    Bundle bundle = new Bundle();
    bundle.putString(AddDeviceByApThree.DEVICE_NAME, deviceSn);
    // Index 2 and the deviceName key are what the host's switchFragment receives for the next
    // step.
    mActivity.switchFragment(2, bundle);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case QRSCAN_REQUEST_CODE:
        // Only result code 175 counts as a scan; any other code, or a null intent, leaves this
        // step on screen.
        if (resultCode == 175) {
          if (data != null) {
            // A scan of AB12 gives jalvofen_snAB12; a missing extra concatenates as jalvofen_snnull.
            String deviceSn = "jalvofen_sn" + data.getStringExtra(QRScanCodeActivity.QRSCAN_RESULT_DATA);
            setScanResult(deviceSn);
          }
        }
        break;
    }
  }
}
