/*
 * Turns the system's Wi-Fi broadcasts into WifiReceiverCallBack calls for the access-point flow.
 * SSIDs are handed on without the quotes that WifiInfo puts around them.
 */
package com.jalvofen.ipc.fragment.adddevicebyap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    public interface WifiReceiverCallBack {
        /** Wi-Fi was switched on. */
        void wifiOpened();

        /** The Wi-Fi connection was lost; ssid is the one still reported, usually null. */
        void wifiDisconnect(String ssid);

        /** Connected to ssid. */
        void wifiConnected(String ssid);

        void wifiConnecting();

        /** New scan results; ssid is the network connected now, or null. */
        void wifiChanged(String ssid);
    }

    private final WifiReceiverCallBack mCallBack;

    public WifiBroadcastReceiver(WifiReceiverCallBack callBack) {
        mCallBack = callBack;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                mCallBack.wifiOpened();
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info == null) return;
            NetworkInfo.State state = info.getState();
            if (state == NetworkInfo.State.CONNECTED) {
                mCallBack.wifiConnected(currentSsid(context));
            } else if (state == NetworkInfo.State.CONNECTING) {
                mCallBack.wifiConnecting();
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                mCallBack.wifiDisconnect(currentSsid(context));
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            mCallBack.wifiChanged(currentSsid(context));
        }
    }

    /** SSID of the current connection without quotes, or null when there is none. */
    private static String currentSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        if (info == null) return null;
        String ssid = info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return null;
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
