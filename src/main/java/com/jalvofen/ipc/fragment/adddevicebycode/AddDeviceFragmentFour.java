/*
 * Fourth step of adding a device by code: turns the SSID and password from its arguments into a
 * 500x500 QR bitmap. The next button then passes the device name and the QRRequest's sequence id
 * to step five. generateQRCode must run before onNextClicked, because the click reads mQRRequest.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.qri.QRRequest;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IAddDevice;
import com.jalvofen.ipc.base.BaseFragment;

/**
 * 获取到SSID和pass之后，在此处生成二维码，用来与IPC通信。
 */

public class AddDeviceFragmentFour extends BaseFragment{
  /**
   * Width and height, in pixels, of the QR bitmap.
   */
  private static final int SIDE = 500;
  @BindView(R.id.btn_next)Button mBtnNextStep;
  @BindView(R.id.qrcode)ImageView mQRImage;
  private IAddDevice mActivity;
  private String mSSID;
  private String mPassword;
  private String mDeviceName;
  private QRRequest mQRRequest;

  public static AddDeviceFragmentFour newInstance(String content) {
    Bundle bundle = new Bundle();
    bundle.putString("ARGS", content);
    AddDeviceFragmentFour addDeviceFragmentFour = new AddDeviceFragmentFour();
    addDeviceFragmentFour.setArguments(bundle);
    return addDeviceFragmentFour;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_add_device_four;
  }

  @Override
  protected void initViewPresenter() {
    KLog.i("initViewPresenter...");
    mActivity = (IAddDevice) getActivity();
    // Reads ssid, password and deviceName, not the ARGS key that newInstance stores; whoever opens
    // this step must supply them.
    Bundle bundle=getArguments();
    mSSID = bundle.getString("ssid");
    mPassword = bundle.getString("password");
    mDeviceName = bundle.getString("deviceName");
    KLog.i("ssid->" + mSSID);
    KLog.i("deviceName->"+mDeviceName);
    KLog.i("generateQRCode...");
    generateQRCode();
  }

  @Override
  protected void initData() {

  }

  @OnClick(R.id.btn_next)
  public void onNextClicked() {
    Bundle bundle=new Bundle();
    bundle.putString("deviceName", mDeviceName);
    // This sequence id links the QR request to the serial-id poll and server check in
    // AddDeviceFragmentFive.
    bundle.putString("sequenceID", mQRRequest.getSequenceid());
    // The arguments are put on fragment index 4 before switching to it, because step five reads
    // them in initViewPresenter.
    AddDeviceFragmentFive nextFragment= (AddDeviceFragmentFive) mActivity.getFragment(4);
    nextFragment.setArguments(bundle);
    mActivity.switchFragment(4);
  }

  private void generateQRCode(){
    mQRRequest = new QRRequest(mSSID, mPassword);
    //生成二维码图片
    Bitmap bitmap = mQRRequest.createQRImage(SIDE, SIDE,null,null);
    // If no bitmap is made, the image view keeps its old content and the next button still works.
    if(bitmap != null){
      mQRImage.setImageBitmap(bitmap);
    }
  }
}
