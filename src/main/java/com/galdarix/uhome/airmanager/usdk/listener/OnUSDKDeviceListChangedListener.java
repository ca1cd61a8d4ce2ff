/*
 * Signals that the device list changed, without passing the list itself.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

public interface OnUSDKDeviceListChangedListener {
    /**
     * 设备列表变化监听
     */
    void onUSDKDeviceListChanged();
}
