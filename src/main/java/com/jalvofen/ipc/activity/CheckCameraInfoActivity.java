/*
 * Shows the details of one device, read from the serializable "deviceinfo" extra of the intent
 * that started the screen. The details are the Wi-Fi name, signal strength, firmware version,
 * serial number, IP address and MAC address. Every value is written once, in initData, into the
 * bound text views.
 */
package com.jalvofen.ipc.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.galvarix.galvarix_api.bean.DevicesBean;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.util.Base64;
import com.jalvofen.ipc.widget.StatusBarUtil;

/**
 * @描述: 查看摄像机信息
 */

public class CheckCameraInfoActivity extends ToolbarActivity {
    @BindView(R.id.connected_wifi)
    TextView mConnectedWifi;
    @BindView(R.id.wifi_signal_intensity)
    TextView mWifiIntensity;
    @BindView(R.id.system_version)
    TextView mSystemVersion;
    @BindView(R.id.camera_number)
    TextView mCameraNumber;
    @BindView(R.id.ipaddress)
    TextView mIpaddress;
    @BindView(R.id.macaddress)
    TextView mMacaddress;

    private Bundle mBundle = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_check_camera_info;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setTitle(R.string.camera_info);
        setCanBack(true);
    }

    @Override
    protected void initData() {
        mBundle = getIntent().getExtras();
        // The launching intent must carry a DevicesBean under the "deviceinfo" key.
        DevicesBean deviceBean = (DevicesBean) mBundle.getSerializable("deviceinfo");
        // The Wi-Fi name arrives Base64-encoded. It is decoded to bytes and then turned into text
        // with the platform default charset.
        mConnectedWifi.setText(new String(Base64.decode(deviceBean.getWifiName())));
        // The strength gets a percent sign appended, so 75 is shown as "75%".
        mWifiIntensity.setText(deviceBean.getWifiStrength() + "%");
        mSystemVersion.setText(deviceBean.getLocalFmVer());
        mCameraNumber.setText(deviceBean.getSn());
        mIpaddress.setText(deviceBean.getIpAddr());
        mMacaddress.setText(deviceBean.getMac());
    }
}
