/*
 * Decides, device by device, whether a search keeps a uSDKDevice.
 */
package com.galdarix.uhome.airmanager.usdk;

import com.galdarix.uhome.usdk.api.uSDKDevice;

/**
 * 
 * 代理搜索过滤机制
 */
public interface DeviceSearchFilter {
    public boolean accept(uSDKDevice dev);
}
