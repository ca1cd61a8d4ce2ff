/*
 * Receives a uSDKDevice list each time the device list changes.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * Device list changed listener
 */
public interface OnDeviceListChangedListener {
    void onDeviceListChanged(List<uSDKDevice> deviceList);
}
