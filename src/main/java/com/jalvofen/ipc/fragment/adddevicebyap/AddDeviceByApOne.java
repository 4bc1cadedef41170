/*
 * First step of adding a device through its access point: Next moves the activity to step 1 only
 * when the phone's Wi-Fi is both enabled and connected. Otherwise a toast names whichever check
 * failed first.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.util.WifiUtil;

public class AddDeviceByApOne extends BaseFragment {

    @BindView(R.id.btn_next)
    Button mBtnNextStep;
    private IAddDeviceAp mActivity;

    public static AddDeviceByApOne newInstance() {
        return new AddDeviceByApOne();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_byap_one;
    }

    @Override
    protected void initViewPresenter() {
        // The host activity must implement IAddDeviceAp.
        mActivity = (IAddDeviceAp)getActivity();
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
        if (!WifiUtil.isWifiEnable(mActivity.getContext())) {
            ToastUtil.showToast(R.string.wifi_not_open);
        } else if (!WifiUtil.isWifiConnected(mActivity.getContext())) {
            ToastUtil.showToast(R.string.wifi_not_connected);
        } else {
            mActivity.switchFragment(1, null);
        }
    }

}
