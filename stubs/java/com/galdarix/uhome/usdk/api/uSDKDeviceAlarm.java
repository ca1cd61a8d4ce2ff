// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): an alarm a device raises.
package com.galdarix.uhome.usdk.api;

public class uSDKDeviceAlarm {
    private final String alarmMessage;
    private final String alarmTimestamp;

    uSDKDeviceAlarm(String alarmMessage, String alarmTimestamp) {
        this.alarmMessage = alarmMessage;
        this.alarmTimestamp = alarmTimestamp;
    }

    /** The alarm code, e.g. 50w00g. */
    public String getAlarmMessage() {
        return alarmMessage;
    }

    /** When it was raised, as yyyy-MM-dd HH:mm:ss.SSS. */
    public String getAlarmTimestamp() {
        return alarmTimestamp;
    }

    @Override
    public String toString() {
        return alarmMessage + "@" + alarmTimestamp;
    }
}
