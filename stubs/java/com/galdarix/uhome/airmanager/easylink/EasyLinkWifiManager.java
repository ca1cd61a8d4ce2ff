// Stand-in for the EasyLink smart-config library's EasyLinkWifiManager (vendor code, not available):
// reads the phone's current Wi-Fi network from Android's WifiManager.
package com.galdarix.uhome.airmanager.easylink;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EasyLinkWifiManager {
    private final WifiManager mWifiManager;

    public EasyLinkWifiManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** The SSID of the network the phone is on, without quotes; "" when there is none. */
    public String getCurrentSSID() {
        WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The gateway of the current network as a dotted address. */
    public String getGatewayIpAddress() {
        DhcpInfo dhcpInfo = mWifiManager == null ? null : mWifiManager.getDhcpInfo();
        int ip = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
