// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): kinds of transparent messages.
package com.galdarix.uhome.usdk.api;

public enum uSDKMessageTypeConst {
    MESSAGE_INFRARED_DATA, MESSAGE_OTHER
}
