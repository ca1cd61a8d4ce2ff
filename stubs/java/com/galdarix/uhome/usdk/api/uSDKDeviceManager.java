// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): the device list, cloud login and
// the set-up of new devices (smart-config and AP mode), answered by the simulated boxes of uSDKSimulator.
package com.galdarix.uhome.usdk.api;

import android.content.Context;

import java.util.List;

public class uSDKDeviceManager {
    private static final uSDKDeviceManager sInstance = new uSDKDeviceManager();

    private uSDKDeviceManager() {
    }

    public static uSDKDeviceManager getSingleInstance() {
        return sInstance;
    }

    /** The devices the SDK reaches now: those on the phone's router, then the cloud account's. */
    public List<uSDKDevice> getDeviceList() {
        return uSDKSimulator.deviceList();
    }

    public uSDKErrorConst remoteUserLogin(String accessToken, String ip, int port,
            List<uSDKDevice> remoteDevices) {
        return uSDKSimulator.remoteLogin(accessToken, remoteDevices);
    }

    /** The configuration of the device whose AP the phone is joined to, or null. */
    public uSDKDeviceConfigInfo getDeviceConfigInfo() {
        return uSDKSimulator.configInfoOfConnectedBox();
    }

    public uSDKErrorConst setDeviceConfigInfo(uSDKDeviceConfigModeConst mode, boolean waitForReply,
            uSDKDeviceConfigInfo info) {
        if (mode == uSDKDeviceConfigModeConst.CONFIG_MODE_SOFTAP) {
            return uSDKSimulator.softApConfig(info);
        }
        return uSDKSimulator.smartConfig(info).getError();
    }

    public APSmartConfigResult setSmartConfigV2(Context context, uSDKDeviceConfigInfo info) {
        return uSDKSimulator.smartConfig(info);
    }
}
