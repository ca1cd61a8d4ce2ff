package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.HashMap;

/**
 * for USDK
 */
public interface OnDeviceOnlineStatusChangedListener {
    /**
     * 更新设备在线状态
     *
     * @param infoMap 设备ID-在线状态
     */
    void onDeviceOnlineStatusChanged(HashMap<String, uSDKDeviceStatusConst> infoMap);
}
