/*
 * Receives the uSDKDevice list from a search and whether that search succeeded.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * for USDK
 */
public interface OnDeviceSearchListener {
    void onSearchFinished(List<uSDKDevice> deviceList, boolean isSuccess);
}
