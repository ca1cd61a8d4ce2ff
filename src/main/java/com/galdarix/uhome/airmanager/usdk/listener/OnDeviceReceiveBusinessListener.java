/*
 * Delivers a business message string received for the given device ID.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

/**
 * for USDK
 */
public interface OnDeviceReceiveBusinessListener {
    void onDeviceReceiveBusinessMessage(String deviceId, String megJson);
}
