// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): how the phone reaches a device
// (NET_LOCAL: on the phone's own Wi-Fi router; NET_REMOTE: through the cloud).
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceNetTypeConst {
    NET_LOCAL, NET_REMOTE
}
