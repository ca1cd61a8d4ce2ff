/*
 * Reports the uSDKErrorConst result once stopping the SDK finishes.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * uSDK停止回调
 */
public interface OnStopSdkListener {
    void onStopSdkFinished(uSDKErrorConst errorCode);
}
