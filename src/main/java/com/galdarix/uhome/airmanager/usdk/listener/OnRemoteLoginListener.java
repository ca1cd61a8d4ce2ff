package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

/**
 * uSDK远程登录回调
 */
public interface OnRemoteLoginListener {
    /**
     * @param errorCode 错误码{@code uSDKErrorConst.RET_USDK_OK} 为成功, 其它情况为失败
     */
    void onRemoteLoginFinished(uSDKErrorConst errorCode);
}
