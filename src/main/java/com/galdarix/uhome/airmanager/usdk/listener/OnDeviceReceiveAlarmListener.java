/*
 * Delivers the alarms received for one device as its ID and a uSDKDeviceAlarm list.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;

import java.util.ArrayList;

/**
 * for USDK
 */
public interface OnDeviceReceiveAlarmListener {
    void onDeviceReceiveAlarm(String deviceId, ArrayList<uSDKDeviceAlarm> alarmlist);
}
