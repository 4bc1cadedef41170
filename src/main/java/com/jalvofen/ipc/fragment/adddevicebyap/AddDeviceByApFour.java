/*
 * Lets the user pick a home Wi-Fi network from a scan list, sends its SSID, password, a sequence
 * id and timezone data to the device over a TCP socket, and then joins that Wi-Fi on the phone.
 * initData checks location permission and Wi-Fi state before building the list. A broadcast
 * receiver, registered in onResume and unregistered in onPause, rebuilds and reorders realWifiList
 * as scan and connection events arrive. The first Next press runs sendData on a background thread,
 * and connectWifi runs on the UI thread after a successful send. When the phone reports a
 * connection to the chosen SSID, the activity is asked to switch to step 4 with the device name
 * and sequence id.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.qri.QRRequest;
import com.lzy.okgo.utils.HttpUtils;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.util.Base64;
import com.jalvofen.ipc.util.CollectionUtils;
import com.jalvofen.ipc.util.TimezoneUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.util.WifiSupport;
import com.jalvofen.ipc.widget.CustomDialog;
import com.jalvofen.ipc.widget.common.SureCancelDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class AddDeviceByApFour extends BaseFragment {

    @BindView(R.id.wifi_name)
    TextView wifiName;
    @BindView(R.id.wifi_password)
    EditText wifiPassword;
    @BindView(R.id.recy_list_wifi)
    RecyclerView recyWifiList;

    /**
     * Values read from the form at the last Next press; connectWifi and the wifiConnected callback
     * both read them.
     */
    private String mSsid,mPassword;
    /**
     * The same list object is handed to the adapter, so it is always changed in place and followed
     * by notifyDataSetChanged. Item state -1 means plain, 1 connected, 0 connecting.
     */
    private List<WifiBean> realWifiList = new ArrayList<>();
    private WifiListAdapter adapter;
    private boolean mHasPermission;
    /**
     * Security string of the last tapped list item; connectWifi derives the cipher type from it.
     */
    private String capabilities;
    /**
     * Set to 1 on a connected event and 2 on a connecting event; wifiChanged reuses the last
     * value, so it starts at 0 until either event fires.
     */
    private int connectType = 0;
    /**
     * Endpoint that sendData opens its socket to; it is public, static and not final.
     */
    public static SocketAddress DEVICE_AP_ADDRESS = new InetSocketAddress("10.42.0.1", 10086);
    /**
     * onRequestPermissionsResult ignores this code and simply rechecks the permissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String[] NEEDED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private IAddDeviceAp mActivity;
    /**
     * Stays true until connectWifi first runs, which only happens after a successful send. A
     * failed send therefore makes the next Next press send again.
     */
    private boolean firstClick = true;
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Taken from the QRRequest on the first send and forwarded to step 4.
     */
    private String mSequenceid;
    private CustomDialog mDialogWaiting;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_byap_four;
    }

    public static Fragment newInstance() {
        return new AddDeviceByApFour();
    }

    @Override
    protected void initViewPresenter() {
        KLog.i("initViewPresenter...");
        // The host activity must implement IAddDeviceAp or this cast throws ClassCastException.
        mActivity = (IAddDeviceAp)getActivity();
    }

    @Override
    protected void initData() {
        // Three cases. Permission missing with Wi-Fi on requests it, and the list is built later
        // in onRequestPermissionsResult. Permission granted with Wi-Fi on builds the list now.
        // Wi-Fi off only shows a toast, and no adapter is created, which is why later code checks
        // adapter for null.
        mHasPermission = checkPermission();
        if (!mHasPermission && WifiSupport.isOpenWifi(getActivity())) {
            requestPermission();
        }else if(mHasPermission && WifiSupport.isOpenWifi(getActivity())){
            initRecycler();
        }else {
            Toast.makeText(getActivity(),R.string.wifi_is_closed,Toast.LENGTH_SHORT).show();
        }

        // From API 23 on, if the GPS provider is off, the user is offered a shortcut to the
        // location settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                showDialog();
            }
        }

    }
    /**
     * Sure dismisses the dialog and opens the system location settings; Cancel or an outside tap
     * only dismisses it.
     */
    private void showDialog() {
        final SureCancelDialog dialog = new SureCancelDialog(getActivity());
        dialog.setInfo(getString(R.string.gps_service_not_open));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMyOnClickListener(new SureCancelDialog.IpcDialogOnClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
            @Override
            public void onSure() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created on every resume and is paired with the unregister in onPause.
        setReceiver();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wifiPassword.getWindowToken(), 0);
    }

    private void setReceiver(){
        wifiReceiver = new WifiBroadcastReceiver(new WifiBroadcastReceiver.WifiReceiverCallBack() {
            @Override
            public void wifiOpened() {
                sortScanResult();
            }

            @Override
            public void wifiDisconnect(String ssid) {
                // Any disconnect clears every item back to state -1.
                dismissWaitingDialog();
                for (int n=0;n<realWifiList.size();n++){
                    realWifiList.get(n).setState(-1);
                }
                if (adapter != null) adapter.notifyDataSetChanged();
            }

            @Override
            public void wifiConnected(String ssid) {
                dismissWaitingDialog();
                // Recording 1 here lets a later wifiChanged keep the connected marker on the top
                // item.
                connectType = 1;
                wifiListSet(ssid,connectType);

                // Navigation happens only when the connected SSID matches the chosen one, ignoring
                // case. Before Next is pressed mSsid is empty, so connections only reorder the
                // list.
                if (TextUtils.isEmpty(mSsid) ) return;
                if (!mSsid.equalsIgnoreCase(ssid)) return;
                Toast.makeText(getActivity(), R.string.wifi_is_connected, Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                // The arguments must carry DEVICE_NAME as passed on from step three.
                bundle.putString(AddDeviceByApThree.DEVICE_NAME,getArguments().getString(AddDeviceByApThree.DEVICE_NAME));
                bundle.putString("mSequenceid",mSequenceid);
                mActivity.switchFragment(4,bundle);
            }

            @Override
            public void wifiConnecting() {
                WifiInfo wifiInfo = WifiSupport.getConnectedWifiInfo(getActivity());
                connectType = 2;
                wifiListSet(wifiInfo.getSSID(),connectType);
            }

            @Override
            public void wifiChanged(String ssid) {
                // Rebuilding resets every item to -1, so the marker is applied again afterwards
                // using the last connectType.
                sortScanResult();
                if (ssid != null) {
                    wifiListSet(ssid, connectType);
                }
            }
        });
        wifiReceiver.registerReceiver(getActivity());

    }

    @Override
    public void onPause(){
        super.onPause();
        if (wifiReceiver != null) wifiReceiver.unregisterReceiver(getActivity());
    }
    private void initRecycler(){
        adapter = new WifiListAdapter(getActivity(),realWifiList);
        recyWifiList.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyWifiList.setAdapter(adapter);
        // Rechecked because this method is reached both from initData and from the permission
        // callback.
        if(WifiSupport.isOpenWifi(getActivity()) && mHasPermission){
            sortScanResult();
        }else {
            Toast.makeText(getActivity(),R.string.wifi_permissiong,Toast.LENGTH_SHORT).show();
        }
        adapter.setOnItemClickListener(new WifiListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position,WifiBean wifiBean) {
                // Taps on items in state 0 are ignored. Retapping the name already shown keeps the
                // typed password, because the fields are only reset when the name changes.
                if(wifiBean.getState() == -1 || wifiBean.getState() == 1){
                    capabilities = realWifiList.get(position).getCapabilities();
                    if(!wifiName.getText().toString().trim().equals(wifiBean.getWifiName())) {
                        wifiName.setText(wifiBean.getWifiName());
                        wifiPassword.setText("");
                        // Open networks get a disabled password field, so an empty password is
                        // sent for them.
                        if(WifiSupport.getWifiCipher(capabilities) == (WifiSupport.WifiCipherType.WIFICIPHER_NOPASS)){
                            wifiPassword.setEnabled(false);
                            wifiPassword.setHint(R.string.no_password);
                        } else {
                            wifiPassword.setEnabled(true);
                            wifiPassword.setHint(R.string.input_wifi_password);
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets all items to -1, sorts, and finds the first item whose name equals ssid exactly. That
     * item is replaced by a copy with state 1 when type is 1, or 0 for any other type, and the
     * copy is moved to the front. Example: sorted [A, B, C] with ssid "B" and type 1 gives [B(1),
     * A, C]. With no match the list is only reset and sorted, and the adapter is not notified.
     */
    public void wifiListSet(String ssid, int type){
        int position = -1;
        // The copy carries over only the level, name and capabilities.
        WifiBean currentBean = new WifiBean();
        if(!CollectionUtils.isNullOrEmpty(realWifiList)){
            for(int i=0;i<realWifiList.size();i++){
                realWifiList.get(i).setState(-1);
            }
            Collections.sort(realWifiList);
            for(int i=0;i<realWifiList.size();i++){
                WifiBean wifiBean = realWifiList.get(i);
                if(position == -1 && wifiBean.getWifiName().equals(ssid)){
                    position = i;
                    currentBean.setLevel(wifiBean.getLevel());
                    currentBean.setWifiName(wifiBean.getWifiName());
                    currentBean.setCapabilities(wifiBean.getCapabilities());
                    if(type == 1){
                        currentBean.setState(1);
                    }else {
                        currentBean.setState(0);
                    }
                }
            }
            if(position != -1){
                realWifiList.remove(position);
                realWifiList.add(0,currentBean);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    public void sortScanResult() {
        // Rebuilds realWifiList from the scan results returned by WifiSupport.noSameName.
        List<ScanResult> list = WifiSupport.noSameName(WifiSupport.getWifiScanResult(getActivity()));
        realWifiList.clear();
        if(!CollectionUtils.isNullOrEmpty(list)){
            for(int i=0;i<list.size();i++){
                // The device's own access point, named in the arguments, is left out of the list.
                if(!list.get(i).SSID.equals(getArguments().getString(AddDeviceByApThree.DEVICE_NAME))){
                    WifiBean wifiBean = new WifiBean();
                    wifiBean.setWifiName(list.get(i).SSID);
                    wifiBean.setState(-1);
                    wifiBean.setCapabilities(list.get(i).capabilities);
                    wifiBean.setLevel(WifiSupport.getLevel(list.get(i).level));
                    realWifiList.add(wifiBean);
                    // Sorting and notifying after each insertion ends in the same order as one
                    // sort at the end.
                    Collections.sort(realWifiList);
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @OnClick({R.id.btn_next})
    public void onNextClicked() {

        // With no network chosen nothing happens, and no dialog is shown.
        if (TextUtils.isEmpty(wifiName.getText().toString().trim())) return;
        showWaitingDialog(getString(R.string.wifi_connecting));
        mSsid = wifiName.getText().toString().trim();
        mPassword = wifiPassword.getText().toString().trim();

        // On the first press the password field is locked, a QRRequest supplies the sequence id,
        // and everything is sent to the device. Later presses skip the device and only rejoin
        // Wi-Fi with the current field values.
        if (firstClick) {
            int timezone = TimezoneUtil.getTimezoneMinute();
            // The default zone ID, e.g. "Europe/Berlin", is sent as the area field.
            String locale = TimeZone.getDefault().getID();
            enableInput(false);
            QRRequest qrRequest = new QRRequest(mSsid, mPassword);
            mSequenceid = qrRequest.getSequenceid();
            KLog.d("alex mSsid = " + mSsid + ", mPassword = " + "" + ", mSequenceid = " + mSequenceid);
            sendData(mSsid, mPassword, mSequenceid, timezone, locale);
        } else {
            connectWifi();
        }

    }

    // Sends the credentials to the device's access point as length-prefixed fields
    public void sendData(final String ssid, final String pwd, final String sequenceid, final int timezone, final String area){
        // Socket work runs off the main thread; UI updates are posted back with
        // HttpUtils.runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // SSID, password and sequence id are Base64-encoded from the platform default
                // charset bytes; timezone and area are sent unencoded.
                String encodedSsid =  Base64.encode(ssid.getBytes());
                String encodedPwd =  Base64.encode(pwd.getBytes());
                String encodedSequenceid =  Base64.encode(sequenceid.getBytes());
                StringBuilder sb = new StringBuilder();
                // Each field is preceded by its character length from getTargetLength. If the
                // encoded SSID is 8 characters, the field starts with "08". A timezone of -480
                // becomes "04-480", and lengths of 100 or more give three digits.
                sb.append(getTargetLength(encodedSsid.length())).append(encodedSsid);
                sb.append(getTargetLength(encodedPwd.length())).append(encodedPwd);
                sb.append(getTargetLength(encodedSequenceid.length())).append(encodedSequenceid);
                sb.append(getTargetLength((timezone + "").length())).append(timezone);
                sb.append(getTargetLength(area.length())).append(area);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // The frame is written as ASCII text: "16", the body length padded to three
                    // digits, "0", the body, then "ff". A 57-character body gives a "057" length
                    // field, and bodies over 999 characters give a longer one.
                    baos.write("16".getBytes());
                    baos.write(getTargetLength2(sb.toString().length()).getBytes());
                    baos.write("0".getBytes());
                    baos.write(sb.toString().getBytes());
                    baos.write("ff".getBytes());
                } catch (IOException e){
                    KLog.e(e.getMessage());
                }
                Socket socket = new Socket();
                try {
                    socket.connect(DEVICE_AP_ADDRESS);
                    socket.setKeepAlive(true);
                    socket.setSoTimeout(3000);
                    OutputStream os = socket.getOutputStream();
                    os.write(baos.toByteArray());
                    os.flush();
                    // shutdownOutput ends the stream for the device before the socket is closed.
                    socket.shutdownOutput();
                    os.close();
                    socket.close();
                    baos.close();
                    // Joining the chosen Wi-Fi starts only after the whole frame was written
                    // without an IOException.
                    connectWifi();
                } catch (IOException e){
                    KLog.e(e.getMessage());
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                    // On failure the UI is restored on the main thread, but this is skipped when
                    // the fragment's view is already gone.
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) return;
                            dismissWaitingDialog();
                            enableInput(true);
                            ToastUtil.showToast(R.string.net_error);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Clears firstClick on the calling thread, which may be the sendData thread. On the UI thread
     * it removes any saved configuration for mSsid and adds a fresh one built from the current
     * password and the cipher from capabilities. The waiting dialog stays open until a receiver
     * event closes it.
     */
    private void connectWifi(){
        firstClick = false;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WifiConfiguration tempConfig = WifiSupport.isExsits(mSsid,getContext());
                if(tempConfig == null){
                    WifiConfiguration wifiConfiguration = WifiSupport.createWifiConfig(mSsid, mPassword,
                            WifiSupport.getWifiCipher(capabilities));
                    WifiSupport.addNetWork(wifiConfiguration,getContext());
                }else {
                    WifiSupport.removeNetwork(tempConfig,getContext());
                    WifiSupport.addNetWork(WifiSupport.createWifiConfig(mSsid, mPassword,
                            WifiSupport.getWifiCipher(capabilities)),getContext());
                }
            }
        });
    }

    /**
     * Only the password field is toggled; the chosen network name is not an editable field.
     */
    private void enableInput(boolean bEnable) {
        wifiPassword.setEnabled(bEnable);
    }

    // Pads a length to two digits, e.g. 5 -> "05"
    private static String getTargetLength(int length) {
        if (length < 10) return "0" + length;
        else return "" + length;
    }

    // Pads a length to three digits, e.g. 40 -> "040"
    private static String getTargetLength2(int length) {
        if (length < 10) return "00" + length;
        else if (length < 100) return "0" + length;
        else return "" + length;
    }

    /**
     * Closes any earlier dialog first, so only one exists at a time. It is not cancelable, so only
     * dismissWaitingDialog closes it, called from receiver events or the send-failure path.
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

    /**
     * Nulling the field makes repeated calls harmless.
     */
    public void dismissWaitingDialog() {
        if(mDialogWaiting != null) {
            mDialogWaiting.dismiss();
            mDialogWaiting = null;
        }
    }

    /**
     * Returns true only when every permission in NEEDED_PERMISSIONS is granted.
     */
    private boolean checkPermission() {
        for (String permission : NEEDED_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        requestPermissions(NEEDED_PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The list is built only if the user granted the permissions; otherwise nothing happens.
        mHasPermission = checkPermission();
        if (mHasPermission) {
            initRecycler();
        }
    }

}
