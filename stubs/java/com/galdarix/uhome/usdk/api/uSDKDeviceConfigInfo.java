// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): the configuration exchanged with a
// device being set up (read from a device in AP mode; router name and password sent to it).
package com.galdarix.uhome.usdk.api;

import java.util.ArrayList;
import java.util.List;

public class uSDKDeviceConfigInfo {
    private String apSid;
    private String apPassword;
    private String mac;
    private String deviceMac;
    private String typeIdentifier;
    private String smartLinkSoftwareVersion;
    private List<uSDKDeviceConfigInfoAP> aplist = new ArrayList<uSDKDeviceConfigInfoAP>();

    public uSDKDeviceConfigInfo() {
    }

    public void setApSid(String apSid) {
        this.apSid = apSid;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    /** Restricts a configuration to the device of this mac. */
    public void setMac(String mac) {
        this.mac = mac;
    }

    String getApSid() {
        return apSid;
    }

    String getApPassword() {
        return apPassword;
    }

    String getMac() {
        return mac;
    }

    /** The routers the device sees. */
    public List<uSDKDeviceConfigInfoAP> getAplist() {
        return aplist;
    }

    /** The mac of the device this information was read from. */
    public String getDeviceMac() {
        return deviceMac;
    }

    /** The type identifier of the device this information was read from. */
    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    /** The smart-link software version of the device this information was read from. */
    public String getSmartLinkSoftwareVersion() {
        return smartLinkSoftwareVersion;
    }

    void setDeviceInfo(String deviceMac, String typeIdentifier, String smartLinkSoftwareVersion,
            List<uSDKDeviceConfigInfoAP> aplist) {
        this.deviceMac = deviceMac;
        this.typeIdentifier = typeIdentifier;
        this.smartLinkSoftwareVersion = smartLinkSoftwareVersion;
        this.aplist = aplist;
    }
}
