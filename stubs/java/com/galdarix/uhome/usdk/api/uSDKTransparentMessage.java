// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): raw data a device passes up,
// e.g. an IR code it has learned.
package com.galdarix.uhome.usdk.api;

public class uSDKTransparentMessage {
    private final uSDKMessageTypeConst messageType;
    private final String deviceMac;
    private final String messageContent;

    uSDKTransparentMessage(uSDKMessageTypeConst messageType, String deviceMac, String messageContent) {
        this.messageType = messageType;
        this.deviceMac = deviceMac;
        this.messageContent = messageContent;
    }

    public uSDKMessageTypeConst getMessageType() {
        return messageType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getMessageContent() {
        return messageContent;
    }
}
