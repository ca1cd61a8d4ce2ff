/*
 * Process-wide singleton around WifiManager that the device set-up screens use to read scan
 * results and to join an access point. getCurrentScanResult matches the phone's current connection
 * to a scan entry by SSID, preferring an entry with the same BSSID. connectWifi reuses or replaces
 * a stored configuration and otherwise adds one built from the scan entry's capabilities, then
 * enables it and reconnects.
 */
package com.galdarix.uhome.airmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Wi-Fi access for the device set-up screens: scan results, the access point the phone is on, and
 * joining an access point.
 */
public class WifiManagerUtil {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static WifiManagerUtil instance;

    private final WifiManager mWifiManager;

    private WifiManagerUtil(Context context) {
        // Uses the application context so that the singleton keeps no reference to the activity
        // that first asked for it.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiManagerUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WifiManagerUtil(context);
        }
        return instance;
    }

    /** True while the phone is connected through Wi-Fi. */
    public static boolean isWiFiActive(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** The scan entry of the access point the phone is connected to, or null. */
    public ScanResult getCurrentScanResult() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // WifiInfo reports a UTF-8 SSID in double quotes while ScanResult.SSID has none, so the
        // quotes must go before comparing.
        String ssid = stripQuotes(wifiInfo.getSSID());
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        // The first entry with a matching SSID is the fallback; an exact BSSID match returns at
        // once. For example, with two access points of one SSID, the one the phone is on is
        // chosen.
        ScanResult sameSsid = null;
        for (ScanResult result : results) {
            if (TextUtils.equals(result.SSID, ssid)) {
                if (TextUtils.equals(result.BSSID, wifiInfo.getBSSID())) {
                    return result;
                }
                if (sameSsid == null) {
                    sameSsid = result;
                }
            }
        }
        return sameSsid;
    }

    /** The scan entry with the given SSID, or null. */
    public ScanResult getDeviceScanResult(String ssid) {
        // This overload starts a new scan each time it is called.
        List<ScanResult> results = getDeviceScanResult();
        if (results == null || ssid == null) {
            return null;
        }
        for (ScanResult result : results) {
            if (TextUtils.equals(result.SSID, ssid)) {
                return result;
            }
        }
        return null;
    }

    /** Starts a scan and returns the access points seen so far. */
    public List<ScanResult> getDeviceScanResult() {
        // startScan is asynchronous, so the list returned comes from the latest scan already
        // finished, not from the one just started.
        mWifiManager.startScan();
        return mWifiManager.getScanResults();
    }

    /**
     * Joins the given access point with the password (null for an open one). reLink drops a stored
     * configuration of the same SSID first so the new password is used. A null scan result does
     * nothing and gives false.
     */
    public boolean connectWifi(ScanResult scanResult, String pwd, boolean reLink) {
        if (scanResult == null) {
            return false;
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // Stored configurations keep the SSID in double quotes, so that form is used both to
        // compare and to add.
        String quotedSsid = "\"" + scanResult.SSID + "\"";
        int networkId = -1;
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            // With reLink, every stored entry for this SSID is removed; without it, the last
            // matching entry's id is reused and its saved password applies.
            for (WifiConfiguration config : configs) {
                if (TextUtils.equals(config.SSID, quotedSsid)) {
                    if (reLink) {
                        mWifiManager.removeNetwork(config.networkId);
                    } else {
                        networkId = config.networkId;
                    }
                }
            }
        }
        // addNetwork returns -1 when the system rejects the configuration, which the next check
        // turns into false.
        if (networkId == -1) {
            networkId = mWifiManager.addNetwork(createConfiguration(scanResult, quotedSsid, pwd));
        }
        if (networkId == -1) {
            return false;
        }
        // Passing true disables the other configured networks so the phone attempts only this one;
        // the result reflects enableNetwork, not whether the link came up.
        boolean enabled = mWifiManager.enableNetwork(networkId, true);
        mWifiManager.reconnect();
        return enabled;
    }

    private static WifiConfiguration createConfiguration(ScanResult scanResult, String quotedSsid, String pwd) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
        // WPA is checked before WEP; a capabilities string such as "[WPA2-PSK-CCMP][ESS]" contains
        // "WPA" and takes this branch.
        if (capabilities.contains("WPA")) {
            // The passphrase goes in double quotes so it is read as ASCII text; a null password
            // becomes an empty quoted string.
            config.preSharedKey = "\"" + (pwd == null ? "" : pwd) + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (capabilities.contains("WEP")) {
            // WEP keys in quotes are ASCII keys; slot 0 is the only one set and is the one used to
            // transmit.
            config.wepKeys[0] = "\"" + (pwd == null ? "" : pwd) + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Anything with neither WPA nor WEP is configured as an open network, and the password
            // is ignored.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    private static String stripQuotes(String ssid) {
        // Strips only a matching pair of quotes, so "\"Home\"" becomes "Home" while "Home" and a
        // lone "\"" stay unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
