/*
 * Receives the devices found by an AP-mode search and whether the search succeeded.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.airmanager.usdk.DeviceAtAPMode;

import java.util.List;

public interface OnAPModeDeviceSearchListener {

    void onSearchFinished(List<DeviceAtAPMode> deviceList, boolean isSuccess);
}
