// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): a business message pushed for a device.
package com.galdarix.uhome.usdk.api;

public class uSDKBusinessMessage {
    private final String deviceMac;
    private final byte[] messageContent;

    uSDKBusinessMessage(String deviceMac, byte[] messageContent) {
        this.deviceMac = deviceMac;
        this.messageContent = messageContent;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public byte[] getMessageContent() {
        return messageContent;
    }
}
