/*
 * Collects the details for the third step: it shows the current Wi-Fi network name, reads the
 * password and a device name, and hands all three to the fragment at index 3 before switching to
 * it. initViewPresenter caches the host activity and the SSID and attaches a length warning to the
 * name field. onViewClicked later reads that SSID, so the setup must run first.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IAddDevice;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.util.WifiUtil;

public class AddDeviceFragmentThree extends BaseFragment {

    private IAddDevice mActivity;
    @BindView(R.id.btn_next)
    Button mBtnNextStep;
    @BindView(R.id.wifi_name)
    TextView mWiFiName;
    @BindView(R.id.wifi_password_edit)
    EditText mPassword;
    @BindView(R.id.device_name_edit)
    EditText mDeviceName;

    public static AddDeviceFragmentThree newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", content);
        AddDeviceFragmentThree fragment = new AddDeviceFragmentThree();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_three;
    }

    /**
     * The SSID with its quote marks stripped. It is set once in initViewPresenter and reused as
     * the "ssid" argument.
     */
    private String mSSID;

    @Override
    protected void initViewPresenter() {
        mActivity = (IAddDevice) getActivity();

        WifiInfo wifiInfo = WifiUtil.getWifiInfo(mActivity.getContext());
        // getSSID can return the name wrapped in double quotes, so "\"HomeNet\"" becomes HomeNet.
        // Removing every quote character also drops any quote that is part of the name itself.
        mSSID = wifiInfo.getSSID().replace("\"", "");
        mWiFiName.setText(mSSID);

        mDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires only when a change leaves exactly 10 characters, so it appears
                // on reaching ten, not on each later keystroke. This watcher does not cap the
                // length itself.
                if (s.length() == 10) {
                    ToastUtil.showToast(R.string.device_name_length_max);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        // Line breaks are stripped from both fields. A name that is empty or only whitespace
        // blocks the step, while an empty password passes through.
        String pwd = mPassword.getText().toString().replace("\n", "");
        String name = mDeviceName.getText().toString().replace("\n", "");
        if ("".equals(name.trim())) {
            ToastUtil.showToast(R.string.please_input_device_name);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("ssid", mSSID);
            bundle.putString("password", pwd);
            bundle.putString("deviceName", name);
            // getFragment(3) must return a BaseFragment or the cast fails. setArguments replaces
            // the bundle the fragment was created with, including its "ARGS" entry.
            BaseFragment fragment = (BaseFragment) mActivity.getFragment(3);
            fragment.setArguments(bundle);
            mActivity.switchFragment(3);
            mActivity.setCurrentStep(3);
        }
    }
}
