package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * uSDK启动回调
 */
public interface OnStartSdkListener {
    /**
     * @param errorCode 错误码{@code RET_USDK_OK} 为成功, 其它情况为失败
     */
    void onStartSdkFinished(uSDKErrorConst errorCode);
}
