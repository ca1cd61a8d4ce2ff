// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): the result codes its calls return.
package com.galdarix.uhome.usdk.api;

public enum uSDKErrorConst {
    RET_USDK_OK(0),
    RET_USDK_OTHER(-1),
    RET_USDK_INVALID_PARA_ERR(-2),
    RET_USDK_DEV_OFFLINE_ERR(-3),
    RET_DEV_EXE_ERR(-4);

    private final int value;

    uSDKErrorConst(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
