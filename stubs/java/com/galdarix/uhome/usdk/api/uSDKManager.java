// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): starts and stops the SDK.
package com.galdarix.uhome.usdk.api;

import android.content.Context;

public class uSDKManager {
    private static final uSDKManager sInstance = new uSDKManager();

    private uSDKManager() {
    }

    public static uSDKManager getSingleInstance() {
        return sInstance;
    }

    public uSDKErrorConst startSDK(Context context) {
        if (context == null) {
            return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
        }
        uSDKSimulator.start(context);
        return uSDKErrorConst.RET_USDK_OK;
    }

    public uSDKErrorConst stopSDK() {
        uSDKSimulator.stop();
        return uSDKErrorConst.RET_USDK_OK;
    }

    public uSDKErrorConst initLog(uSDKLogLevelConst level, boolean writeFile) {
        return level == null ? uSDKErrorConst.RET_USDK_INVALID_PARA_ERR : uSDKErrorConst.RET_USDK_OK;
    }

    public String getuSDKVersion() {
        return "uSDK stand-in 1.0";
    }
}
