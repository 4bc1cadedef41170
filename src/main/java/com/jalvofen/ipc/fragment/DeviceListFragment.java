/*
 * Shows the user's bound cameras in a two-column grid and keeps that list current.
 * Pull-to-refresh, EventBus events, service handler messages and a repeating timer all funnel into
 * getBindDevices, which rebuilds mDevices from the server. getBindDevices then feeds the adapter
 * and MediaConnectManager and re-arms the timer that polls again. The timer task counts
 * consecutive offline polls per serial and posts offline events. Item taps either unbind a device
 * after confirmation or open a player. onDestroyView tears down the subscription, timer, service
 * binding and EventBus registration, in that order.
 */
package com.jalvofen.ipc.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.BindDevice;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.FishEyeVideoPlayActivity;
import com.jalvofen.ipc.activity.VideoPlayActivity;
import com.jalvofen.ipc.adapter.DeviceListAdapter;
import com.jalvofen.ipc.base.BaseFragment;
import com.jalvofen.ipc.bean.DeviceItemBean;
import com.jalvofen.ipc.event.BindDeviceMessageEvent;
import com.jalvofen.ipc.event.DeviceShowSnapMessageEvent;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.jalvofen.ipc.event.QueryDeviceOnlineMessageEvent;
import com.jalvofen.ipc.event.RPCStateMessageEvent;
import com.jalvofen.ipc.event.SendDeviceBeanMessageEvent;
import com.jalvofen.ipc.rpc.MediaConnectManager;
import com.jalvofen.ipc.rpc.RPCManagerService;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.DensityUtil;
import com.jalvofen.ipc.util.NetworkUtil;
import com.jalvofen.ipc.util.SDCardUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.DeviceItemDecoration;
import com.jalvofen.ipc.widget.common.SureCancelDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;

public class DeviceListFragment extends BaseFragment {

    /**
     * Bundle key under which the tapped DevicesBean is passed to the player activities.
     */
    public static final String DEVICESBEAN = "devicesbean";
    /**
     * Status value from the bind-devices response that means a device list is present; any other
     * status shows the empty view.
     */
    public static final String HAVE_DEVICE = "0";
    /**
     * SharedPreferences file name holding the user id, password and token, plus one cover-image
     * path per device serial.
     */
    private static final String USERINFO = "USERINFO_SFDDER";
    private DeviceListAdapter mAdapter;
    /**
     * Subscription of the latest getBindDevices request, kept so onDestroyView can unsubscribe it.
     */
    private Subscription mSubscription;
    private View mNoDeviceView;
    private View mNoDeviceViewEn;
    /**
     * Set after the first onResume so the upgrade check runs at most once per fragment instance.
     */
    private boolean mHasChecked;
    public static DeviceListFragment newInstance() {
        Bundle args = new Bundle();
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.devices_recyview)
    RecyclerView mRecyclerView;

    @BindView(R.id.refresh_layout)
    SmartRefreshLayout mRefreshLayout;

    private Timer mGetOnlineInfoTimer;

    private CheckOnlineInfoTimerTask mCheckOnlineTimerTask;
    private DeviceItemDecoration mItemDecoration;
    /**
     * Consecutive offline poll count per serial, written only by the timer task and reset to 0
     * when a device is seen online.
     */
    private Map<String, Integer> mOfflineInfo = new HashMap<>();
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so loops here may remove items, and the
     * timer thread may read the list while the UI thread clears and refills it.
     */
    private List<DeviceItemBean> mDevices = new CopyOnWriteArrayList<DeviceItemBean>();
    private RPCManagerService mRPCManagerService;
    /**
     * Set in onDestroyView; the timer task checks it before posting another refresh to the UI
     * handler.
     */
    private boolean mDestroyView;
    /**
     * Serial a QueryDeviceOnlineMessageEvent is waiting on; sendDeviceBeanMessage answers it once
     * after the next fetch and then clears it.
     */
    private String mVPQuerySN;
    /**
     * Language code from AppUtil, read once; it picks which empty-list layout setNoDeviceView
     * installs.
     */
    private int mLanguageType;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_devicelist;
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkUpdate guards itself with mHasChecked, so later resumes do nothing here.
        checkUpdate();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewPresenter() {
        KLog.i("initViewPresenter...");
        // Binding is asynchronous; mRPCManagerService stays null until onServiceConnected, and
        // reConnectAll skips re-login while it is null.
        bindRPCManagerService();
        initRecyclerView();
        // initRefreshLayout calls autoRefresh, which starts the first getBindDevices through the
        // refresh listener.
        initRefreshLayout();
        // Registration is required for the @Subscribe methods below; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        mLanguageType= AppUtil.checkLanguage();
        MediaConnectManager.getInstance().init();
    }


    @Override
    public void onDestroyView() {
        KLog.i("onDestroyView...");
        // Flag first, so a timer tick already running does not post a new fetch after teardown
        // starts.
        mDestroyView = true;
        cancelGetBindDevices();
        cancelCheckOnlineTimer();
        // unbindRPCManagerService also drops queued handler messages, including refresh runnables
        // posted by the timer task.
        unbindRPCManagerService();
        MediaConnectManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Grid has two columns; setRecyclerViewSpanSize later decides whether each item takes one or
     * both columns.
     */
    private void initRecyclerView() {
        int itemPadding = (int) DensityUtil.dp2Px(mActivity, 5);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
        mItemDecoration = new DeviceItemDecoration(itemPadding);
        mAdapter = new DeviceListAdapter();
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Both empty-view variants are inflated once, without attaching, so setNoDeviceView can
        // hand either to the adapter.
        mNoDeviceView =mActivity.getLayoutInflater().inflate(R.layout.view_device_empty, (ViewGroup) mRecyclerView.getParent(), false);
        mNoDeviceViewEn=mActivity.getLayoutInflater().inflate(R.layout.view_device_empty_en,(ViewGroup)mRecyclerView.getParent(),false);
    }

    private void bindRPCManagerService() {
        KLog.i("bindRPCManagerService");
        Intent intent = new Intent(mActivity, RPCManagerService.class);
        mActivity.bindService(intent, mRPCServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindRPCManagerService() {
        if (mRPCManagerService != null) {
            // Clears the service's handler so it stops delivering messages to a fragment whose
            // view is gone.
            mRPCManagerService.setUIHandler(null);
        }
        // A null token removes every pending message and runnable on this handler.
        mUIHandler.removeCallbacksAndMessages(null);
        mActivity.unbindService(mRPCServiceConnection);
        KLog.i("unbindRPCManagerService");
    }

    /**
     * Runs the upgrade check only on the first call; the flag is set unconditionally after.
     */
    private void checkUpdate() {
        if (!mHasChecked) {
            UpgradePresenter upgradePresenter = new UpgradePresenter(getContext());
            upgradePresenter.checkUpgrade();
        }
        mHasChecked = true;
    }

    private void initRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Without a network the spinner is stopped and no request is made; otherwise the
                // refresh ends when getBindDevices calls cancelRefreshLayout.
                boolean isConnected = NetworkUtil.checkNetworkConnection(mActivity);
                if (!isConnected) {
                    cancelRefreshLayout();
                    ToastUtil.showToast(R.string.no_network_connect);
                } else {
                    getBindDevices();
                }
            }
        });
        mRefreshLayout.autoRefresh();
    }

    private void cancelRefreshLayout() {
        // Null check covers calls that arrive before the view is bound; finishing only while
        // refreshing avoids touching an idle layout.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh();
        }
    }

    private ServiceConnection mRPCServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            KLog.i("bindRPCManagerService OK");

            // The binder is cast to the service's local binder type, so the service must run in
            // this process.
            mRPCManagerService = ((RPCManagerService.RPCServiceBinder) binder).getService();
            mRPCManagerService.setUIHandler(mUIHandler);


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KLog.e("bindRPCManagerService Error");
            mRPCManagerService = null;
        }
    };

    /**
     * Forces every item to status "0" and posts one offline event per serial, then redraws the
     * grid once.
     */
    private void offlineAllDevice() {
        for (DeviceItemBean itemBean : mDevices) {
            DevicesBean device = itemBean.getDevicesBean();
            device.setOnlineStatus("0");
            sendDeviceOfflineMessage(device.getSn());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void reConnectAll() {
        boolean isConnected = NetworkUtil.checkNetworkConnection(mActivity);
        KLog.i("reConnectAll network isConnected=" + isConnected);
        // Re-login is requested only with a network and a bound service; the
        // MSG_SERVICE_LOGIN3A_SUCCESS case below fetches the list again.
        if (isConnected && mRPCManagerService != null) {
            mRPCManagerService.reLogin3A();
        }
    }

    /**
     * Receives messages from RPCManagerService on the main thread and turns them into EventBus
     * events, list refreshes or offline marking.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RPCManagerService.MSG_RPC_STATE_CONNECTED:
                    KLog.i("MSG_RPC_STATE_CONNECTED");
                    // The three RPC state codes are re-posted unchanged as RPCStateMessageEvent
                    // for other screens.
                    sendRPCStateMessage(msg.what);
                    break;
                case RPCManagerService.MSG_RPC_STATE_TIMEOUT:
                    KLog.i("MSG_RPC_STATE_TIMEOUT");
                    sendRPCStateMessage(msg.what);
                    break;
                case RPCManagerService.MSG_RPC_STATE_DISCONNECTED:
                    KLog.i("MSG_RPC_STATE_DISCONNECTED");
                    sendRPCStateMessage(msg.what);
                    break;
                case RPCManagerService.MSG_SERVICE_LOGIN3A_SUCCESS:
                    KLog.i("MSG_SERVICE_LOGIN3A_SUCCESS");
                    getBindDevices();
                    break;
                case RPCManagerService.MSG_SERVICE_NETWORK_UNAVAILABLE:
                    KLog.i("MSG_SERVICE_NETWORK_UNAVAILABLE");
                    // Stops polling before marking everything offline, so a tick does not fetch
                    // while there is no network.
                    cancelCheckOnlineTimer();
                    offlineAllDevice();
                default:
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindDeviceMessageEvent(BindDeviceMessageEvent event) {
        BindDeviceMessageEvent.EVENT_TYPE eventType = event.getEventType();
        if (eventType == BindDeviceMessageEvent.EVENT_TYPE.BIND_DEVICE_SUCCESS) {
            getBindDevices();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceShowSnapMessageEvent(DeviceShowSnapMessageEvent event) {
        DeviceShowSnapMessageEvent.EVENT_TYPE eventType = event.getEventType();
        if (eventType == DeviceShowSnapMessageEvent.EVENT_TYPE.SHOW_SNAP_SUCCESS) {
            String sn = event.getSn();
            String coverPath = event.getCoverPath();
            updateSingleDeviceCoverPath(sn, coverPath);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryDeviceBeanMessageEvent(QueryDeviceOnlineMessageEvent event) {
        QueryDeviceOnlineMessageEvent.EVENT_TYPE eventType = event.getEventType();
        if (eventType == QueryDeviceOnlineMessageEvent.EVENT_TYPE.QUERY_DEVICE_BEAN) {
            // The serial is stored before fetching so the onNext or onError path of getBindDevices
            // can answer this query.
            mVPQuerySN = event.getQuerySN();
            KLog.i("QUERY_DEVICE_BEAN mVPQuerySN->" + mVPQuerySN);
            getBindDevices();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNameModifyMessageEvent(DeviceStateMessageEvent event) {
        DeviceStateMessageEvent.EVENT_TYPE eventType = event.getEventType();
        if (eventType == DeviceStateMessageEvent.EVENT_TYPE.DEVICE_NAME_MODIFIED) {
            String modifiedSN = event.getSn();
            for (DeviceItemBean itemBean : mDevices) {
                DevicesBean deviceBean = itemBean.getDevicesBean();
                String sn = deviceBean.getSn();
                if (modifiedSN.equalsIgnoreCase(sn)) {
                    deviceBean.setName(event.getNewName());
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private void sendRPCStateMessage(int state) {
        RPCStateMessageEvent event = new RPCStateMessageEvent();
        event.setRPCState(state);
        event.setEventType(RPCStateMessageEvent.EVENT_TYPE.TYPE_RPC_STATE);
        KLog.i("sendRPCStateMessage TYPE_RPC_STATE");
        EventBus.getDefault().post(event);
    }

    /**
     * Posts exactly one SendDeviceBeanMessageEvent: with the first case-insensitive serial match,
     * or with a null bean when nothing matches or mVPQuerySN is null. The pending query is then
     * cleared.
     */
    private void sendDeviceBeanMessage() {
        boolean bFind = false;
        SendDeviceBeanMessageEvent event = new SendDeviceBeanMessageEvent();
        event.setEventType(SendDeviceBeanMessageEvent.EVENT_TYPE.SEND_DEVICE_BEAN_SUCCESS);
        for (DeviceItemBean itemBean : mDevices) {
            DevicesBean deviceBean = itemBean.getDevicesBean();
            String sn = deviceBean.getSn();
            if (mVPQuerySN != null && mVPQuerySN.equalsIgnoreCase(sn)) {
                bFind = true;
                KLog.i("sendDeviceBeanMessage find, querySN->" + mVPQuerySN);
                KLog.i("sendDeviceBeanMessage find, deviceSessionid->" + deviceBean.getSessionid());
                event.setDevicesBean(deviceBean);
                EventBus.getDefault().post(event);
                break;
            }
        }

        if (!bFind) {
            event.setDevicesBean(null);
            EventBus.getDefault().post(event);
            KLog.e("sendDeviceBeanMessage not find, querySN->" + mVPQuerySN);
        }
        mVPQuerySN = null;
    }

    private void cancelGetBindDevices() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Sends the stored user id, password and token with the serial to the unbind API.
     */
    private void unbindApDevice(String sn) {
        String password = SharedPreferenceUtil.getString(USERINFO, "PASSWORD", "");
        String userid = SharedPreferenceUtil.getString(USERINFO, "USRID", "");
        String usertoken = SharedPreferenceUtil.getString(USERINFO, "usertoken", "");
        MKApi.unbindApDevice(userid, password, sn, usertoken, new Subscriber<BaseData<String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                KLog.e("doUnbindApDevice->"+e.getMessage());
                ToastUtil.showToast(R.string.net_error);

            }

            @Override
            public void onNext(BaseData<String> data) {
                int result = data.getResult();
                // A nonzero result shows the success toast, removes the first item whose serial
                // matches ignoring case, and recomputes span sizes, because the count may drop
                // below three.
                if (result != 0) {
                    ToastUtil.showToast(R.string.unbind_device_success);
                    for (DeviceItemBean itemBean : mDevices) {
                        DevicesBean bean = itemBean.getDevicesBean();
                        if (bean.getSn().equalsIgnoreCase(sn)) {
                            mDevices.remove(itemBean);
                            setRecyclerViewSpanSize();
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    // An emptied list installs the empty view.
                    if (mDevices.size() == 0) {
                        setNoDeviceView();
                    }
                } else {
                    ToastUtil.showToast(R.string.unbind_device_error);
                }
            }
        });
    }

    /**
     * Called after each successful fetch; both listeners index mDevices by adapter position, so
     * the adapter's data must match mDevices in order.
     */
    private void setItemClickListener() {
        mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Span is 2 (full width) or 1 (half), as set by setRecyclerViewSpanSize.
                return mDevices.get(position).getSpanSize();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                DeviceItemBean itemBean = mDevices.get(position);
                final DevicesBean bean = itemBean.getDevicesBean();
                KLog.i("OnItemChildChild...");
                KLog.i("deviceName->" + bean.getName());
                KLog.i("deviceSn->" + bean.getSn());
                KLog.i("bindType->" + bean.getBindType());
                KLog.i("isFisheye->" + bean.getIsFisheye());
                KLog.i("onlineStatus->" + bean.getOnlineStatus());

                if (view.getId() == R.id.iv_delete_ipc) {
                    final SureCancelDialog dialog = new SureCancelDialog(mActivity);
                    // The dialog text is the format resource filled with the device name.
                    String info = String.format(getString(R.string.sure_to_unbind_device), bean.getName());
                    dialog.setInfo(info);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setMyOnClickListener(new SureCancelDialog.IpcDialogOnClickListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onSure() {
                            // Unbinding is asynchronous; the dialog closes at once and the result
                            // arrives as a toast.
                            unbindApDevice(bean.getSn());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (view.getId() == R.id.iv_device_list_item_device_image_recycler) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(DEVICESBEAN, bean);
                    String isFisheye = bean.getIsFisheye();
                    // An isFisheye value of exactly "Y" opens the fisheye player; any other value
                    // opens the normal player.
                    if (isFisheye.equals("Y")) {
                        startActivity(FishEyeVideoPlayActivity.class, bundle);
                    } else {
                        startActivity(VideoPlayActivity.class, bundle);
                    }

                }
            }
        });

    }

    /**
     * True while a bind-devices request is in flight; repeat calls return early until onNext or
     * onError clears it.
     */
    private boolean mIsDoGetBindDevice = false;

    private void getBindDevices() {
        KLog.i("getBindDevices start,mIsDoGetBindDevice=" + mIsDoGetBindDevice);
        if (mIsDoGetBindDevice) {
            return;
        }
        mIsDoGetBindDevice = true;
        // Polling pauses during the request; onCompleted or onError restarts it.
        cancelCheckOnlineTimer();
        String userid = SharedPreferenceUtil.getString(USERINFO, "USRID", "");
        String usertoken = SharedPreferenceUtil.getString(USERINFO, "usertoken", "");
        mSubscription = MKApi.getBindDevices(userid, usertoken, new Subscriber<BindDevice>() {
            @Override
            public void onCompleted() {
                // After a completed request the next poll runs in 60 seconds, then every 60
                // seconds.
                startCheckOnlineTimer(60000L);
            }

            @Override
            public void onError(Throwable e) {
                cancelRefreshLayout();
                // Cleared before the retry below, otherwise the recursive call would return at the
                // in-flight guard.
                mIsDoGetBindDevice = false;
                String msg = e.getMessage();
                if (msg != null) {
                    KLog.e("getBindDevices onError->" + msg);
                }

                // A pending query is answered with a null bean, since no fresh list exists.
                if (mVPQuerySN != null) {
                    sendDeviceBeanMessage();
                }

                boolean isConnected = NetworkUtil.checkNetworkConnection(mActivity);
                // Only a message containing "timeout" while connected retries at once; any other
                // error, or no network, waits 10 seconds and then polls every 60 seconds.
                if (isConnected && msg != null && msg.contains("timeout")) {
                    KLog.e("getBindDevices retry...");
                    getBindDevices();
                } else {
                    startCheckOnlineTimer(10000L);
                }

            }

            @Override
            public void onNext(BindDevice data) {
                KLog.i("getBindDevices onNext");
                mIsDoGetBindDevice = false;
                String returnCode = data.getReturnCode();
                // Return code "202" keeps the current list and starts a re-login instead; a
                // successful login fetches again through the UI handler.
                if (returnCode.equals("202")) {
                    KLog.e("getBindDevices returnCode=202,reConnectAll...");
                    cancelRefreshLayout();
                    reConnectAll();
                } else {
                    // Replaces the list wholesale; items are rebuilt from the response, so cover
                    // paths and span sizes are set again below.
                    mDevices.clear();
                    String status = data.getStatus();
                    if (HAVE_DEVICE.equals(status)) {
                        List<DevicesBean> devicesList = data.getDevices();
                        createDeviceItemBean(devicesList);
                        // Span size depends on the final count, so it runs after every item is
                        // added; the click listener and MediaConnectManager then see the finished
                        // list.
                        setRecyclerViewSpanSize();
                        updateAllDeviceCoverPath();
                        setItemClickListener();
                        MediaConnectManager.getInstance().setNewData(mDevices);
                        MediaConnectManager.getInstance().startMediaConnect();
                    } else {
                        setNoDeviceView();
                    }
                    // Called for both branches, so an empty response also clears the old items
                    // from the grid.
                    mAdapter.setNewData(mDevices);
                    cancelRefreshLayout();
                    // A pending query is answered only after the new list is in place.
                    if (mVPQuerySN != null) {
                        sendDeviceBeanMessage();
                    }
                }
            }
        });
    }

    private void setNoDeviceView(){

        // The Chinese layout is used only when the language check returned AppUtil.CHINA; any
        // other language gets the English layout.
        if(mLanguageType==AppUtil.CHINA){
            mAdapter.setEmptyView(mNoDeviceView);
        }else{
            mAdapter.setEmptyView(mNoDeviceViewEn);
        }
    }

    /**
     * Appends one wrapper per bean, in response order, onto mDevices, which onNext has already
     * cleared.
     */
    private void createDeviceItemBean(List<DevicesBean> devicesList) {
        for (DevicesBean devicesBean : devicesList) {
            DeviceItemBean itemBean = new DeviceItemBean();
            itemBean.setDevicesBean(devicesBean);
            mDevices.add(itemBean);
        }
    }

    /**
     * Fewer than three devices: itemType 2 and span 2, so each card fills the row, e.g. two
     * devices give two full-width rows. Three or more: type 1 and span 1, so five devices give
     * rows of 2, 2 and 1, with spacing added.
     */
    private void setRecyclerViewSpanSize() {
        int itemType=2;
        int spanSize=2;
        if (mDevices.size() >= 3) {
            itemType=1;spanSize=1;
            // Removing before adding keeps the decoration from being stacked on repeated calls.
            mRecyclerView.removeItemDecoration(mItemDecoration);
            mRecyclerView.addItemDecoration(mItemDecoration);
        } else {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }
        for (DeviceItemBean itemBean : mDevices) {
            itemBean.setItemType(itemType);
            itemBean.setSpanSize(spanSize);
        }

    }

    /**
     * A stored path in preferences keyed by serial wins; otherwise the cover folder is scanned,
     * and "" is stored when nothing is found.
     */
    private void updateAllDeviceCoverPath() {
        for (DeviceItemBean itemBean : mDevices) {
            DevicesBean deviceBean = itemBean.getDevicesBean();
            String sn = deviceBean.getSn();
            String coverPath = SharedPreferenceUtil.getString(USERINFO, sn, "");
            if (TextUtils.isEmpty(coverPath)) {
                coverPath = getDeviceCoverPath(sn);
            }
            deviceBean.setDeviceCoverPath(coverPath);
        }
    }

    /**
     * Matches the serial exactly, updates the first hit, persists the new path, then prunes older
     * snapshots for that serial.
     */
    private void updateSingleDeviceCoverPath(String sn, String coverPath) {
        for (DeviceItemBean itemBean : mDevices) {
            DevicesBean bean = itemBean.getDevicesBean();
            if (bean.getSn().equals(sn)) {
                bean.setDeviceCoverPath(coverPath);
                mAdapter.notifyDataSetChanged();
                SharedPreferenceUtil.putString(USERINFO, sn, coverPath);
                deleteNoUseCoverPath(sn, coverPath);
                break;
            }
        }
    }

    /**
     * Deletes every file in the cover folder whose name contains the serial, except the new file.
     * For example, with new cover "X1_b.jpg", a file "X1_a.jpg" is removed.
     */
    private void deleteNoUseCoverPath(String sn, String coverPath) {
        String saveDir = SDCardUtil.getDeviceCoverSavePath();
        File[] fileList = new File(saveDir).listFiles();
        File newSnap = new File(coverPath);
        String newCoverName = newSnap.getName();
        for (File file : fileList) {
            if (file.getName().contains(sn)&&!file.getName().equals(newCoverName)) {
                KLog.i("deleteNoUseCoverPath,sn="+sn);
                boolean deleted = file.delete();
                if (deleted) {
                    KLog.i("delete old coverPath=" + file.getName());
                }
            }
        }
    }

    private String getDeviceCoverPath(String sn) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission the folder is not read and "" is returned.
        if (EasyPermissions.hasPermissions(mActivity, perms)) {
            String saveDir = SDCardUtil.getDeviceCoverSavePath();
            File[] fileList = new File(saveDir).listFiles();
            for (File file : fileList) {
                // Returns the first file whose name contains the serial, in whatever order
                // listFiles gives.
                if (file.getName().contains(sn)) {
                    return file.getAbsolutePath();
                }
            }

        }
        return "";
    }

    private void cancelCheckOnlineTimer() {
        if (mGetOnlineInfoTimer != null) {
            // A cancelled Timer cannot be reused, so the reference is dropped and
            // startCheckOnlineTimer builds a new one.
            mGetOnlineInfoTimer.cancel();
            mGetOnlineInfoTimer = null;
        }

        if (mCheckOnlineTimerTask != null) {
            mCheckOnlineTimerTask.cancel();
            mCheckOnlineTimerTask = null;
        }

    }

    /**
     * Always replaces any running timer. The first tick runs after delay, then every 60 seconds,
     * although each tick's fetch normally cancels and restarts the timer.
     */
    private void startCheckOnlineTimer(long delay) {
        cancelCheckOnlineTimer();
        mGetOnlineInfoTimer = new Timer();
        mCheckOnlineTimerTask = new CheckOnlineInfoTimerTask();
        mGetOnlineInfoTimer.schedule(mCheckOnlineTimerTask, delay, 60000L);

    }


    /**
     * Runs on the Timer's background thread, updates offline counts, and hands the next fetch to
     * the main thread through mUIHandler.
     */
    private class CheckOnlineInfoTimerTask extends TimerTask {
        /**
         * Number of consecutive offline ticks before an offline event is posted.
         */
        private final static int OFFLINE_COUNT = 3;


        @Override
        public void run() {
            for (DeviceItemBean itemBean : mDevices) {
                DevicesBean deviceBean = itemBean.getDevicesBean();
                String sn = deviceBean.getSn();
                String onlineState = deviceBean.getOnlineStatus();
                if (onlineState.equals("0")) {
                    Integer offlineCount = mOfflineInfo.get(sn);
                    // A serial offline on three ticks in a row goes 1, 2, then reaches 3, which
                    // posts the event and stores 0. If it stays offline it posts again on every
                    // third tick.
                    if (offlineCount == null) {
                        mOfflineInfo.put(sn, 1);
                    } else {
                        offlineCount = offlineCount + 1;
                        if (offlineCount >= OFFLINE_COUNT) {
                            offlineCount = 0;
                            KLog.i("CheckOnlineInfoTimerTask, sendOfflineMessage...");
                            sendDeviceOfflineMessage(sn);
                        }
                        mOfflineInfo.put(sn, offlineCount);
                    }
                } else {
                    // Any status other than "0" resets the count.
                    mOfflineInfo.put(sn, 0);
                }
            }

            KLog.i("CheckOnlineInfoTimerTask, end one loop...");

            // Skips scheduling a fetch once the view is destroyed; getBindDevices itself has to
            // run on the main thread, hence the post.
            if (!mDestroyView) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getBindDevices();
                    }
                });
            }
        }
    }

    /**
     * Notifies other screens that one serial is offline; both the timer task and offlineAllDevice
     * use it.
     */
    private void sendDeviceOfflineMessage(String sn) {
        DeviceStateMessageEvent event = new DeviceStateMessageEvent();
        event.setEventType(DeviceStateMessageEvent.EVENT_TYPE.DEVICE_OFFLINE_ACTION);
        event.setSn(sn);
        EventBus.getDefault().post(event);
    }
}
