/*
 * Runs a camera QR scanner whose handling of a decoded text depends on the scan type passed in the
 * launching Intent's extras. In "bind_device" mode the full text goes back to the caller through
 * setResult and the activity closes. In "share_device" mode the text is split at its first comma
 * into a target account and a share token. The user's bound devices are then loaded into a
 * selectable list, and the selected keys are sent to the share API as one comma-joined string. The
 * camera follows the preview surface: surfaceCreated opens the driver and builds the decode
 * handler, and onPause stops the handler and closes the driver, with hasSurface recording whether
 * a surface currently exists.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.zxing.ViewfinderView;
import com.app.zxing.camera.CameraManager;
import com.app.zxing.decoding.CaptureActivityHandler;
import com.app.zxing.decoding.InactivityTimer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.BindDevice;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.adapter.SharedListAdapter;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.bean.DeviceItemBean;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.SpecialLineDivider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscriber;

public class QRScanCodeActivity extends ToolbarActivity implements SurfaceHolder.Callback {

    /**
     * Extra key for the scan mode; handleDecode acts only on the values "share_device" and
     * "bind_device".
     */
    public static final String SCAN_TYPE = "scan_type";
    /**
     * Result code given to setResult when a scan finishes in bind_device mode.
     */
    public final static int QRSCAN_RESULT_CODE = 175;

    /**
     * 保存至startActivityForResult返回包Intent的参数名
     */
    public static String QRSCAN_RESULT_DATA = "scan_result";

    @BindView(R.id.preview_view)
    SurfaceView mPreviewView;

    @BindView(R.id.viewfinder_view)
    ViewfinderView mViewFinderView;

    @BindView(R.id.scan_text)
    TextView mScanText;

    @BindView(R.id.share_device_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.qrcode_layout)
    FrameLayout qrcodeLayout;

    @BindView(R.id.scan_result)
    LinearLayout mScanResult;

    private Vector<BarcodeFormat> decodeFormats;
    private SurfaceHolder mSurfaceHolder;

    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * True between surfaceCreated and surfaceDestroyed; initData and surfaceCreated check it so
     * the camera is opened once per surface.
     */
    private boolean hasSurface;
    /**
     * Built lazily in initCamera and cleared in onPause, so getHandler can return null before the
     * camera opens or after the activity pauses.
     */
    private CaptureActivityHandler handler;

    /**
     * Rebuilt from scratch on each bound-device reply, then handed to the adapter as its data.
     */
    private List<DeviceItemBean> mDevices = new CopyOnWriteArrayList<>();
    private SharedListAdapter mAdapter;
    private int returnCount = 0;
    private int failedCount = 0;
    /**
     * Copy of the adapter's selection map taken at click time; keys are device identifiers and a
     * true value means the row is selected.
     */
    private Map<String, Boolean> mapSelect;
    private Bundle mBundle = null;
    private String mScanType = null;
    /**
     * Raw decoded text of the last scan.
     */
    private String mScanShareResult = null;
    private List<String> mShareDevicesSnList = new ArrayList<>();
    private View mNoDeviceView;
    private View mNoDeviceViewEn;
    /**
     * Part of the scanned text before the first comma, used as the share target.
     */
    private String shareAccount;
    /**
     * Part of the scanned text after the first comma; when there is no comma, indexOf gives -1, so
     * substring starts at 0 and this holds the whole text.
     */
    private String mShareDeviceForStbToken  = null;
    /** 震动时长 */
    private static final long VIBRATE_DURATION = 200L;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qr_scan_code;
    }

    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        setTitle(getString(R.string.scan_login));
        setCanBack(true);
        // The launching Intent must carry extras that include SCAN_TYPE, because both values are
        // read here without a null check.
        mBundle = getIntent().getExtras();
        mScanType = mBundle.getString(SCAN_TYPE);
        // 初始化 CameraManager
        CameraManager.init(this.getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        initRecyclerView();
        // Both empty-state views are inflated against the list's parent for layout params but not
        // attached; setNoDeviceView later picks one by language.
        mNoDeviceView = getLayoutInflater().inflate(R.layout.view_device_share, (ViewGroup) mRecyclerView.getParent(), false);
        mNoDeviceViewEn = getLayoutInflater().inflate(R.layout.view_device_empty_share_en, (ViewGroup) mRecyclerView.getParent(), false);
    }


    private void initRecyclerView() {
        mAdapter = new SharedListAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(QRScanCodeActivity.this));
        SpecialLineDivider itemDecoration = new SpecialLineDivider(Color.LTGRAY, 2, 0, 0);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mSurfaceHolder = mPreviewView.getHolder();
        // If the surface already exists the camera opens immediately; otherwise this activity
        // registers for surface callbacks and surfaceCreated opens it.
        if (hasSurface) {
            initCamera(mSurfaceHolder);
        } else {
            mSurfaceHolder.addCallback(this);
            // Push-buffer surfaces are what camera preview requires on older Android versions,
            // where this setting is not ignored.
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped before the driver closes, and the field is nulled so the
        // next initCamera builds a fresh handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Receives a decoded QR result and branches on mScanType; for any other type nothing happens
     * beyond recording the text and resetting the inactivity timer.
     */
    public void handleDecode(final Result result, Bitmap barcode) {

        inactivityTimer.onActivity();
        mScanShareResult = result.getText();

        if (mScanType.equals("share_device")) {
            // For "user01,tk9" the label shows "user01" and the token becomes "tk9"; for "user01"
            // both the label and the token are "user01".
            final int comma = mScanShareResult.indexOf(",");
            final String resultString = comma < 0 ? mScanShareResult : mScanShareResult.substring(0, comma);
            qrcodeLayout.setVisibility(View.GONE);
            mScanResult.setVisibility(View.VISIBLE);
            mScanText.setText(getString(R.string.shared_with_device) + resultString);
            // The device request is asynchronous, so shareAccount and the token are always set
            // before any reply can arrive or the share button can be used.
            getBindDevices();
            shareAccount = resultString;
            mShareDeviceForStbToken = mScanShareResult.substring(mScanShareResult.indexOf(",")+1,mScanShareResult.length());

        } else if (mScanType.equals("bind_device")) {
            // Bind mode returns the unsplit text under QRSCAN_RESULT_DATA.
            Intent intent = new Intent();
            intent.putExtra(QRSCAN_RESULT_DATA, mScanShareResult);
            setResult(QRSCAN_RESULT_CODE, intent);
            finish();
        }
    }

    @OnClick(R.id.sharedtostb)
    public void setShareAccount() {
        // Resets the counters and the identifier list so that a second tap does not add onto a
        // previous attempt.
        returnCount = 0;
        failedCount = 0;

        mShareDevicesSnList.clear();
        mapSelect = new HashMap<>();
        mapSelect.putAll(mAdapter.getMap());

        for (String key : mapSelect.keySet()) {
            // Only entries whose value is true are sent; with no selection the method returns
            // without a request or a message.
            if (mapSelect.get(key)) {
                mShareDevicesSnList.add(key);
            }
        }

        if(mShareDevicesSnList == null || mShareDevicesSnList.size() == 0){
            return;
        }
        // Selected keys "A1" and "B2" are sent as the single string "A1,B2".
        shareIPCDeviceForStb(listToString(mShareDevicesSnList));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation after a destroy, so repeated callbacks do
        // not open the driver twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated reopen the camera.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return mViewFinderView;
    }

    /**
     * May return null before the camera has opened or after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        mViewFinderView.drawViewfinder();

    }

    /**
     * If openDriver throws an IOException or RuntimeException, the method returns before creating
     * a handler, so no decoding starts and no message is shown.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    /**
     * 将列表转换成以逗号为分隔符的字符串
     */

    private String listToString(List<String> list) {
        // Joins the entries without a trailing comma: ["A1","B2","C3"] gives "A1,B2,C3", a single
        // entry gives itself, and a null or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    sb.append(list.get(i) + ",");
                } else {
                    sb.append(list.get(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sends the share request using the stored user token, or "" if none is saved, together with
     * the scanned account and token. A transport error only dismisses the dialog and shows a
     * generic message, leaving the activity open so the user can tap again. Any server reply maps
     * its result code to a message.
     */
    private void shareIPCDeviceForStb(String deviceList) {
        showWaitingDialog();
        String userToken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
        MKApi.shareIPCDeviceForStb(userToken, shareAccount, deviceList,mShareDeviceForStbToken,new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissWaitingDialog();
                ToastUtil.showToast(R.string.system_extremely);
            }

            @Override
            public void onNext(BaseData<String> data) {
                dismissWaitingDialog();
                if (data.getResult() == 1) {  // 1 -->分享设备成功
                    ToastUtil.showToast(R.string.sharing_device_success);
                }else if(data.getResult() == 0) {
                    ToastUtil.showToast(R.string.sharing_device_failure);
                }else if(data.getResult() == 6) { // 6 -->UserToken为空或者已过期
                    ToastUtil.showToast(R.string.usertoken_existence_or_expired);
                }else if(data.getResult() == 7) { // 7 -->该设备不存在
                    ToastUtil.showToast(R.string.sharing_device_does_not_exist);
                }else if(data.getResult() == 8) { // 8 -->不能分享给自己
                    ToastUtil.showToast(R.string.can_share_it_with_yourself);
                }else if(data.getResult() == 9) { // 9 -->该设备不是主账户，不能分享
                    ToastUtil.showToast(R.string.not_host_account_no_sharing);
                }else if(data.getResult() == 11) { // 11 -->token解密失败
                    ToastUtil.showToast(R.string.token_decryption_failure);
                }else if(data.getResult() == 12) { // 12 -->分享失效，请重新扫码
                    ToastUtil.showToast(R.string.sharing_is_invalid);
                }else {
                    ToastUtil.showToast(R.string.system_extremely);
                }
                // The activity closes after every server reply, successful or not, so any further
                // share needs a new scan.
                finish();
            }
        });
    }

    private void shareIPCDevice(String sn) {
        String userToken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
        MKApi.shareIPCDevice(shareAccount, sn, userToken, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                KLog.e(e.getMessage());
                returnCount++;
                failedCount++;
                ToastUtil.showToast("分享失败");
            }

            @Override
            public void onNext(BaseData<String> data) {
                returnCount++;
                if (data.getResult() == 1) {
                    mapSelect.remove(shareAccount);
                } else {
                    failedCount++;
                }
                if (returnCount == mapSelect.size()) {
                    if (failedCount == mapSelect.size()) {
                        ToastUtil.showToast(R.string.no_need_to_share);
                    } else {
                        ToastUtil.showToast(R.string.share_success);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Loads the user's bound devices using the stored user id and token. A status of "0" fills the
     * list with the eligible devices. The empty-state view is set on both success and error, so
     * the adapter has one whenever the list is empty.
     */
    private void getBindDevices() {
        String userid = SharedPreferenceUtil.getString("USERINFO_SFDDER", "USRID", "");
        String usertoken = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
        KLog.d("share user :" + userid);
        MKApi.getBindDevices(userid, usertoken, new Subscriber<BindDevice>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                setNoDeviceView();
            }

            @Override
            public void onNext(BindDevice device) {
                KLog.i("getBindDevices onNext getStatus:" + device.getStatus());
                // The list is cleared before refilling so that repeated replies do not duplicate
                // rows.
                mDevices.clear();
                if ("0".equalsIgnoreCase(device.getStatus())) {

                    createDeviceItemBean(device.getDevices());

                    KLog.d("share user device size :" + mDevices.size());
                    mAdapter.setNewData(mDevices);
                }
                setNoDeviceView();
            }
        });
    }

    private void setNoDeviceView(){
        // A Chinese locale gets the Chinese empty view; any other language gets the English one.
        if(AppUtil.checkLanguage() == AppUtil.CHINA){
            mAdapter.setEmptyView(mNoDeviceView);
        }else {
            mAdapter.setEmptyView(mNoDeviceViewEn);
        }
    }

    /**
     * Keeps only devices whose bind type is 1; input with bind types 1, 2, 1 yields two rows, in
     * their original order.
     */
    private void createDeviceItemBean(List<DevicesBean> devicesList) {
        for (DevicesBean devicesBean : devicesList) {
            DeviceItemBean itemBean = new DeviceItemBean();
            if (devicesBean.getBindType() == 1) {
                itemBean.setDevicesBean(devicesBean);
                mDevices.add(itemBean);
            }
        }
    }

}
