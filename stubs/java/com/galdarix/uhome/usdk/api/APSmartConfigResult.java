// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): the outcome of a smart-config v2 run.
package com.galdarix.uhome.usdk.api;

public class APSmartConfigResult {
    private final uSDKErrorConst error;
    private final uSDKDevice device;

    APSmartConfigResult(uSDKErrorConst error, uSDKDevice device) {
        this.error = error;
        this.device = device;
    }

    /** The device that joined the router, or null when none did. */
    public uSDKDevice getDevice() {
        return device;
    }

    uSDKErrorConst getError() {
        return error;
    }
}
