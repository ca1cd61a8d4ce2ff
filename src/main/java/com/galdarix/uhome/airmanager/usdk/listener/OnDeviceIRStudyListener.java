/*
 * Delivers a learned infrared remote code string for the given device ID.
 */
package com.galdarix.uhome.airmanager.usdk.listener;

/**
 * 学习红外遥控码回调
 */
public interface OnDeviceIRStudyListener {

    void onIRCodeRecieved(String deviceid, String irCodeValue);
}
