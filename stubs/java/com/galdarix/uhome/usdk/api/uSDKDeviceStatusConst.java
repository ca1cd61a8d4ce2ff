// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): a device's connection status.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceStatusConst {
    STATUS_OFFLINE(0), STATUS_ONLINE(1), STATUS_READY(2), STATUS_UNAVAILABLE(3);

    private final int value;

    uSDKDeviceStatusConst(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The status of that number; an unknown number gives STATUS_UNAVAILABLE. */
    public static uSDKDeviceStatusConst getInstance(int value) {
        for (uSDKDeviceStatusConst status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return STATUS_UNAVAILABLE;
    }
}
