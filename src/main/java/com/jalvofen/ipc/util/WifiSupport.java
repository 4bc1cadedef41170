/*
 * Wi-Fi scanning and joining for the access-point flow, on the system's WifiManager. SSIDs passed
 * in are bare names (as in ScanResult.SSID); saved configurations hold them in quotes.
 */
package com.jalvofen.ipc.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiSupport {

    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The security of a network from its ScanResult.capabilities, e.g. "[WPA2-PSK-CCMP][ESS]". */
    public static WifiCipherType getWifiCipher(String capabilities) {
        if (capabilities == null) return WifiCipherType.WIFICIPHER_NOPASS;
        if (capabilities.contains("WEP")) return WifiCipherType.WIFICIPHER_WEP;
        if (capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("PSK")
                || capabilities.contains("SAE") || capabilities.contains("EAP")) {
            return WifiCipherType.WIFICIPHER_WPA;
        }
        return WifiCipherType.WIFICIPHER_NOPASS;
    }

    /** The saved configuration of the network ssid, or null. */
    public static WifiConfiguration isExsits(String ssid, Context context) {
        List<WifiConfiguration> configs = wifiManager(context).getConfiguredNetworks();
        if (configs == null) return null;
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID)) return config;
        }
        return null;
    }

    /** A configuration for ssid; password is unused for an open network. */
    public static WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** Saves config and connects to it; false if either step fails. */
    public static boolean addNetWork(WifiConfiguration config, Context context) {
        WifiManager manager = wifiManager(context);
        int networkId = manager.addNetwork(config);
        return networkId != -1 && manager.enableNetwork(networkId, true);
    }

    public static boolean removeNetwork(WifiConfiguration config, Context context) {
        return wifiManager(context).removeNetwork(config.networkId);
    }

    public static boolean isOpenWifi(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    public static WifiInfo getConnectedWifiInfo(Context context) {
        return wifiManager(context).getConnectionInfo();
    }

    public static List<ScanResult> getWifiScanResult(Context context) {
        return wifiManager(context).getScanResults();
    }

    /** One result per non-empty SSID, the strongest, in the order the SSIDs first appear. */
    public static List<ScanResult> noSameName(List<ScanResult> results) {
        Map<String, ScanResult> bySsid = new LinkedHashMap<>();
        if (results != null) {
            for (ScanResult result : results) {
                if (TextUtils.isEmpty(result.SSID)) continue;
                ScanResult kept = bySsid.get(result.SSID);
                if (kept == null || result.level > kept.level) bySsid.put(result.SSID, result);
            }
        }
        return new ArrayList<>(bySsid.values());
    }

    /** Signal level 1..4 from an RSSI in dBm. */
    public static int getLevel(int rssi) {
        if (rssi >= -55) return 4;
        if (rssi >= -70) return 3;
        if (rssi >= -85) return 2;
        return 1;
    }
}
