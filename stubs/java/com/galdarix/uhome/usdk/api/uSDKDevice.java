// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): one device as the SDK sees it.
// Devices the SDK lists are live views of a simulated box (see uSDKSimulator); a device the app makes
// with newRemoteDeviceInstance only carries what the app gave it.
package com.galdarix.uhome.usdk.api;

import java.util.HashMap;
import java.util.List;

public class uSDKDevice {
    private final String deviceMac;
    private final String typeIdentifier;
    private final uSDKDeviceTypeConst type;
    private final uSDKDeviceStatusConst givenStatus;
    private final String softwareVersion;
    private final String platformVersion;
    /** True for the SDK's own objects, which answer from the simulated box. */
    private final boolean live;

    private uSDKDevice(String mac, String typeIdentifier, uSDKDeviceStatusConst status,
            String softwareVersion, String platformVersion, boolean live) {
        this.deviceMac = mac;
        this.typeIdentifier = typeIdentifier;
        this.type = uSDKDeviceTypeConst.fromTypeIdentifier(typeIdentifier);
        this.givenStatus = status;
        this.softwareVersion = softwareVersion;
        this.platformVersion = platformVersion;
        this.live = live;
    }

    static uSDKDevice newLiveInstance(String mac, String typeIdentifier, String softwareVersion,
            String platformVersion) {
        return new uSDKDevice(mac, typeIdentifier, null, softwareVersion, platformVersion, true);
    }

    /** A device known from the cloud account, handed to remoteUserLogin. */
    public static uSDKDevice newRemoteDeviceInstance(String mac, String typeIdentifier,
            uSDKDeviceStatusConst status, String softwareVer, String platformVer) {
        return new uSDKDevice(mac, typeIdentifier, status, softwareVer, platformVer, false);
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    public uSDKDeviceTypeConst getType() {
        return type;
    }

    public uSDKDeviceStatusConst getStatus() {
        return live ? uSDKSimulator.statusOf(deviceMac) : givenStatus;
    }

    public uSDKDeviceNetTypeConst getNetType() {
        return live ? uSDKSimulator.netTypeOf(deviceMac) : uSDKDeviceNetTypeConst.NET_REMOTE;
    }

    public String getEProtocolVer() {
        return live ? uSDKSimulator.protocolVersionOf(deviceMac) : platformVersion;
    }

    public String getSmartLinkSoftwareVersion() {
        return softwareVersion;
    }

    public String getRoomname() {
        return live ? uSDKSimulator.roomNameOf(deviceMac) : null;
    }

    /** A copy of the device's current attributes; empty when the SDK holds nothing for it. */
    public HashMap<String, uSDKDeviceAttribute> getAttributeMap() {
        return uSDKSimulator.attributesOf(deviceMac);
    }

    /** Writes the attributes to the device; the device's reports follow as notifications. */
    public uSDKErrorConst execDeviceOperation(List<uSDKDeviceAttribute> attributes, int cmdSn,
            String groupCmdName) {
        return uSDKSimulator.exec(deviceMac, attributes);
    }

    @Override
    public String toString() {
        return deviceMac + "/" + typeIdentifier + "/" + getStatus();
    }
}
