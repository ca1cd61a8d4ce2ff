package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.HashMap;

/**
 * for USDK
 */
public interface OnDeviceStatusChangedListener {
    /**
     * 更新设备属性
     *
     * @param map            设备ID-属性
     */
    void onDeviceStatusChanged(HashMap<String, uSDKDeviceAttribute> map);
}
