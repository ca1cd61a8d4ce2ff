/*
 * Reports whether an AP bind finished successfully, along with the resulting uSDKDeviceConfigInfo.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;

/**
 * for USDK
 */
public interface OnBindApToDeviceListener {
    void onBindApToDeviceFinished(boolean isSuccess, uSDKDeviceConfigInfo deviceConfigInfo);
}
