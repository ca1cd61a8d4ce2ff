// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): how router details reach a new device.
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceConfigModeConst {
    CONFIG_MODE_SMARTCONFIG, CONFIG_MODE_SOFTAP
}
