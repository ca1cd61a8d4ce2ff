/*
 * Reports the uSDKErrorConst result of a finished device operation together with the affected
 * uSDKDevice.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * for USDK
 */
public interface OnDeviceExecListener {
    void onExecOperationFinished(uSDKErrorConst errorCode, uSDKDevice device);
}
