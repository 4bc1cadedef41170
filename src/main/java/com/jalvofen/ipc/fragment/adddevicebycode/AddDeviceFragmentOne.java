/*
 * Forms the first step of adding a device by code. The next button moves on only when Wi-Fi is
 * switched on and connected; it then asks the host activity to show fragment index 1 and to mark
 * step 1. initViewPresenter casts the host activity to IAddDevice, so that method has to run
 * before any click.
 */
package com.jalvofen.ipc.fragment.adddevicebycode;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.IAddDevice;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.util.WifiUtil;

public class AddDeviceFragmentOne extends BaseFragment {

    private IAddDevice mActivity;
    @BindView(R.id.btn_next)
    Button mBtnNextStep;

    public static AddDeviceFragmentOne newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", content);
        AddDeviceFragmentOne fragment = new AddDeviceFragmentOne();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_one;
    }

    @Override
    protected void initViewPresenter() {
        mActivity = (IAddDevice) getActivity();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        // The checks run in this order so that a switched-off radio reports "not open" rather than
        // "not connected". Either failure shows a toast and stays on this step.
        if (!WifiUtil.isWifiEnable(mActivity.getContext())) {
            ToastUtil.showToast(R.string.wifi_not_open);
            return;
        }
        if (!WifiUtil.isWifiConnected(mActivity.getContext())) {
            ToastUtil.showToast(R.string.wifi_not_connected);
            return;
        }
        mActivity.switchFragment(1);
        mActivity.setCurrentStep(1);
    }
}
