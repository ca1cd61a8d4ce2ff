// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): the SDK's log levels.
package com.galdarix.uhome.usdk.api;

public enum uSDKLogLevelConst {
    USDK_LOG_NONE, USDK_LOG_ERROR, USDK_LOG_DEBUG;

    /** The level of that name, or null when there is none. */
    public static uSDKLogLevelConst getInstance(String name) {
        for (uSDKLogLevelConst level : values()) {
            if (level.name().equals(name)) {
                return level;
            }
        }
        return null;
    }
}
