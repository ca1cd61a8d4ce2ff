// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): a Wi-Fi router a device in AP mode can see.
package com.galdarix.uhome.usdk.api;

public class uSDKDeviceConfigInfoAP {
    private final String ssid;

    uSDKDeviceConfigInfoAP(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
