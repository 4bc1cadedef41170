/*
 * Asks the user to join the device's open access point, whose SSID arrives in the arguments under
 * DEVICE_NAME. Next looks for that SSID in the latest scan results, adds an open network
 * configuration for it (or re-adds the saved one), and shows a waiting dialog. A broadcast
 * receiver, active from onResume to onPause, updates the status label and closes the dialog. When
 * the reported SSID equals the trimmed mSSID, the activity switches to step 3, passing the SSID on
 * under the same key that AddDeviceByApFour reads.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.util.WifiSupport;
import com.jalvofen.ipc.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceByApThree extends BaseFragment {

    /**
     * Bundle key shared with AddDeviceByApFour, which uses it to hide this access point from its
     * list and to pass it forward.
     */
    public static final String DEVICE_NAME = "deviceName";

    @BindView(R.id.tip1)
    TextView mTips;
    @BindView(R.id.connectState)
    TextView connectState;
    @BindView(R.id.btn_next)
    Button mBtnNextStep;
    private List<ScanResult> mList = new ArrayList<>();//wifi列表数据源
    private WifiManager mManager = null;
    private WifiBroadcastReceiver wifiReceiver;
    private String mSSID;//热点名
    private IAddDeviceAp mActivity;
    private CustomDialog mDialogWaiting;

    public static AddDeviceByApThree newInstance() {
        return new AddDeviceByApThree();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_byap_three;
    }

    @Override
    protected void initViewPresenter() {
        mActivity = (IAddDeviceAp)getActivity();
        // The arguments must exist here, or this line throws before the tip text is set.
        mSSID = getArguments().getString(DEVICE_NAME);
        mTips.setText(String.format(getString(R.string.goto_connect_ap), mSSID));
        // The WifiManager is taken from the application context rather than the activity.
        mManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        setReceiver();
    }

    private void setReceiver() {
        wifiReceiver = new WifiBroadcastReceiver(new WifiBroadcastReceiver.WifiReceiverCallBack() {
            @Override
            public void wifiOpened() {
                KLog.d("wifiOpened");
            }

            @Override
            public void wifiDisconnect(String ssid) {
                KLog.d("wifiDisconnect");
                dismissWaitingDialog();
                // Any disconnect closes the dialog and shows the unconnected icon above the label.
                Drawable myImage = getResources().getDrawable( R.mipmap.unconnected );
                connectState.setText(R.string.unconnect);
                connectState.setCompoundDrawablesWithIntrinsicBounds(  null, myImage, null, null );
            }

            @Override
            public void wifiConnected(String ssid) {
                dismissWaitingDialog();
                // Only mSSID is trimmed; the reported ssid must otherwise match exactly. A
                // connection to any other network shows the unconnected state.
                if(mSSID!=null && ssid!=null && mSSID.trim().equals(ssid)){
                    Drawable myImage = getResources().getDrawable( R.mipmap.connected );
                    connectState.setText(R.string.wifi_connect);
                    connectState.setCompoundDrawablesWithIntrinsicBounds(  null, myImage, null, null );
                    Bundle bundle = new Bundle();
                    bundle.putString(DEVICE_NAME,mSSID);
                    mActivity.switchFragment(3,bundle);
                } else {
                    Drawable myImage = getResources().getDrawable( R.mipmap.unconnected );
                    connectState.setText(R.string.unconnect);
                    connectState.setCompoundDrawablesWithIntrinsicBounds(  null, myImage, null, null );
                }
            }

            @Override
            public void wifiConnecting() {
                KLog.d("wifiConnecting");
            }

            @Override
            public void wifiChanged(String ssid) {
                KLog.d("WifiBroadcastReceiver=================wifiChanged====  :" + ssid);
                // A matching change only closes the dialog; moving to the next step happens only
                // in wifiConnected.
                if (mSSID != null && ssid != null && mSSID.trim().equals(ssid)) {
                    dismissWaitingDialog();
                }
            }
        });
        wifiReceiver.registerReceiver(getActivity());
    }

    @Override
    public void onPause(){
        super.onPause();
        // There is no null check because onResume always creates the receiver first.
        wifiReceiver.unregisterReceiver(getActivity());
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked() {
        // startScan only requests a scan, so getScanResults returns the last available results. An
        // access point that has just appeared may be missing until a later press.
        mManager.startScan();
        boolean bFoundSSID = false;
        mList = mManager.getScanResults();
        for (ScanResult scanResult : mList) {
            // Compared without trimming, unlike the check in wifiConnected.
            if (scanResult.SSID.equals(mSSID)) {
                bFoundSSID = true;
                break;
            }
        }
        if(!bFoundSSID){
            ToastUtil.showToast(getString(R.string.not_have) + mSSID+getString(R.string.ap));
        } else {
            // A saved configuration is removed and the same object is added again. Otherwise a new
            // open configuration with a null password is created.
            WifiConfiguration tempConfig = WifiSupport.isExsits(mSSID,getContext());
            if(tempConfig == null){
                WifiConfiguration wifiConfiguration = WifiSupport.createWifiConfig(mSSID, null,
                        WifiSupport.WifiCipherType.WIFICIPHER_NOPASS);
                WifiSupport.addNetWork(wifiConfiguration,getContext());
            }else {
                WifiSupport.removeNetwork(tempConfig,getContext());
                WifiSupport.addNetWork(tempConfig,getContext());
            }
            // The dialog is shown only when the access point was found, and receiver events close
            // it.
            showWaitingDialog(getString(R.string.wifi_connecting));
        }
    }

    /**
     * Closes any earlier dialog first, so only one exists at a time. It is not cancelable, so only
     * dismissWaitingDialog, called from the receiver callbacks, closes it.
     */
    public Dialog showWaitingDialog(String strTip){
        dismissWaitingDialog();
        View dialogView = View.inflate(getActivity(), R.layout.dialog_waitting, null);
        if(!TextUtils.isEmpty(strTip)){
            ((TextView)dialogView.findViewById(R.id.tvTip)).setText(strTip);

        }else{
            dialogView.findViewById(R.id.tvTip).setVisibility(View.GONE);
        }
        mDialogWaiting = new CustomDialog(getActivity(), dialogView, R.style.MyDialog);
        mDialogWaiting.show();
        mDialogWaiting.setCancelable(false);
        return mDialogWaiting;
    }

    public void dismissWaitingDialog() {
        if(mDialogWaiting != null) {
            mDialogWaiting.dismiss();
            mDialogWaiting = null;
        }
    }
}
