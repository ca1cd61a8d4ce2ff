/*
 * Reports how connecting to a device in AP mode ended, as one of three ConnectResult values.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

public interface OnConnectDeviceAtAPModeListener {
    void onConnectFinished(ConnectResult connectResult);
    
    enum ConnectResult {
        SUCCESS,
        NOT_IN_AP_MODE,
        DEVICE_CONNECT_FAILED;
    }
}
