/*
 * Keeps one shared instance that walks a device list on a background task and opens a P2P media
 * channel for devices still lacking a stream address. init() must run before startMediaConnect(),
 * because the task is given the listener that init() creates, and setNewData() must supply the
 * list the worker iterates. The worker checks the task's cancel flag before each device, so
 * destroy() or cancelMediaConnect() stops the loop between devices. Each channel that connects has
 * its stream paused at once.
 */
package com.jalvofen.ipc.rpc;

import com.mk.p2p.P2pApi;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.galvarix.galvarix_api.bean.StreamURLMessage;
import com.socks.library.KLog;
import com.jalvofen.ipc.bean.DeviceItemBean;
import com.jalvofen.ipc.util.AsyncTaskWrapper;

import java.util.List;

public class MediaConnectManager {

    /**
     * Iterated directly on the worker thread, so it must be non-null by the time
     * startMediaConnect() runs.
     */
    private List<DeviceItemBean> mDevices;

    /**
     * Holds only the most recently started task; cancelMediaConnect() acts on it, and the worker
     * loop polls its isCancelled() flag.
     */
    private AsyncTaskWrapper<Void, Void, Void> mMediaConnectTask;
    private AsyncTaskWrapper.OnLoadListener<Void, Void, Void> mMediaConnectListener;


    public static MediaConnectManager getInstance() {
        return MediaConnectManager.SingletonHolder.sInstance;
    }

    public void init() {
        initMediaConnectListener();
    }

    public void destroy() {
        cancelMediaConnect();
    }

    public void setNewData(List<DeviceItemBean> data) {
        mDevices = data;
    }

    /**
     * Each call builds a fresh task that replaces the stored one; the listener it receives is
     * whatever init() last created.
     */
    public void startMediaConnect() {
        mMediaConnectTask = new AsyncTaskWrapper<>();
        mMediaConnectTask.setTaskTag("MediaConnectManager");
        mMediaConnectTask.setOnTaskListener(mMediaConnectListener);
        mMediaConnectTask.executeOnExecutor(AsyncTaskWrapper.THREAD_POOL_CACHED);
    }

    /**
     * Cancellation is cooperative: a device whose connectMedia call has already begun still
     * finishes before the loop sees the flag.
     */
    public void cancelMediaConnect() {
        if (mMediaConnectTask != null) {
            mMediaConnectTask.cancle();
        }
    }

    private void initMediaConnectListener() {
        mMediaConnectListener = new AsyncTaskWrapper.OnLoadListener<Void, Void, Void>() {
            @Override
            public void onResult(Object tag, Void s) {
                KLog.i("MediaConnectManager connectMedia all returned");
            }

            @Override
            public void onCancel(Object tag) {
                KLog.i("MediaConnectManager connectMedia all onCanceled");
            }

            @Override
            public Void onWorkerThread(Object tag, Void... params) {
                for (DeviceItemBean deviceItemBean : mDevices) {
                    if (mMediaConnectTask.isCancelled()) {
                        KLog.i("MediaConnectManager isCancelled()=true");
                        break;
                    }
                    // Devices whose online status is "0" are passed over.
                    DevicesBean devicesBean = deviceItemBean.getDevicesBean();
                    // 只处理在线的设备
                    if (!devicesBean.getOnlineStatus().equals("0")) {
                        // 只连接还没有媒体地址的设备
                        StreamURLMessage urlMessage = devicesBean.getUrlMessage();
                        // Connects when the device has no URL message, or has one whose RTMP URL
                        // is null; a device with an RTMP URL already set is skipped.
                        if (urlMessage == null || urlMessage.getRtmpUrl() == null) {
                            KLog.i("MediaConnectManager connectMedia start=" + devicesBean.getName());
                            connectMedia(devicesBean.getName(), devicesBean.getSessionid());
                            try {
                                // The 500 ms pause spaces out openMediaConn calls, so 10 devices
                                // needing a connection take about 5 seconds plus call time.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            }

        };
    }

    private void connectMedia(String name, String sessionid) {
        // 判断当前会话状态
        int state = P2pApi.getMediaConnStat(sessionid);
        // States 0 and 1 leave the session untouched; any other state opens a media channel with a
        // timeout value of 10000.
        if (state == 0 || state == 1) {
            return; // 不处理
        } else {  // 其他状态，开启媒体通道
            P2pApi.openMediaConn(sessionid, 10000, new P2pApi.IMeidaConnStatus() {
                @Override
                public void onConnected() {
                    // Pausing right after connect leaves the channel established but its stream
                    // paused.
                    P2pApi.mediaStreamPause(sessionid);
                    KLog.i("MediaConnectManager onConnected=" + name);
                }

                @Override
                public void onTimeout() {
                    KLog.i("MediaConnectManager onTimeout=" + name);
                }
            });
        }
    }

    /**
     * Class initialization creates the single instance lazily on the first getInstance() call.
     */
    private static final class SingletonHolder {
        private static final MediaConnectManager sInstance = new MediaConnectManager();
    }
}
