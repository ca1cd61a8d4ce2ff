/*
 * Carries one scanned or discovered device's details between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order, since Parcel reads
 * are positional: moving one write without its matching read shifts every later field.
 */
package com.galdarix.uhome.airmanager.usdk;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.ArrayList;

/**
 * 配网时扫描到的设备信息
 */
public class DeviceAtAPMode implements Parcelable {
    public String mDeviceMacOrGroupId;    // 设备mac or 群组ID
    public String mDeviceName;            // 设备名称
    public Drawable mDeviceIcon;
    public String mDeviceNickName;
    public String mWifiType;

    public uSDKDeviceTypeConst mDeviceType;    // 设备类型

    public String mSSIDInApMode;
    public String mProtocolVersion;

    public String mDeviceInfo;
    public boolean mIsGroup = false;
    public boolean mHasWarning = false;
    
    /**
     * Starts at -1 and is carried through the parcel unchanged.
     */
    public int mLocateIndex = -1;

    public ArrayList<String> mSubDevicesMac;
    public ArrayList<String> mSubDevicesType;
    public ArrayList<String> mSubDevicesName;

    public String mProvince;
    public String mCity;
    public String mCountry;

    public String mMode;
    public String mDeviceState;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the MAC, name, city, country, mode, state, group flag, Wi-Fi type, locate index,
        // protocol version and three sub-device lists are written; icon, nickname, device type,
        // SSID, device info, warning flag and province come back as null or false after a round
        // trip.
        dest.writeString(mDeviceMacOrGroupId);
        dest.writeString(mDeviceName);
        dest.writeString(mCity);
        dest.writeString(mCountry);
        dest.writeString(mMode);
        dest.writeString(mDeviceState);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(mIsGroup ? 1 : 0);
        dest.writeString(mWifiType);
        dest.writeInt(mLocateIndex);
        dest.writeString(mProtocolVersion);
        // A null list is written as a marker, and createStringArrayList then yields null rather
        // than an empty list.
        dest.writeStringList(mSubDevicesMac);
        dest.writeStringList(mSubDevicesType);
        dest.writeStringList(mSubDevicesName);
    }

    public static final Parcelable.Creator<DeviceAtAPMode> CREATOR = new Creator<DeviceAtAPMode>() {
        @Override
        public DeviceAtAPMode createFromParcel(Parcel source) {
            DeviceAtAPMode entity = new DeviceAtAPMode();
            entity.mDeviceMacOrGroupId = source.readString();
            entity.mDeviceName = source.readString();
            entity.mCity = source.readString();
            entity.mCountry = source.readString();
            entity.mMode = source.readString();
            entity.mDeviceState = source.readString();
            entity.mIsGroup = source.readInt() == 1;
            entity.mWifiType = source.readString();
            entity.mLocateIndex = source.readInt();
            entity.mProtocolVersion = source.readString();
            entity.mSubDevicesMac = source.createStringArrayList();
            entity.mSubDevicesType = source.createStringArrayList();
            entity.mSubDevicesName = source.createStringArrayList();
            return entity;
        }

        @Override
        public DeviceAtAPMode[] newArray(int size) {
            return null;
        }
    };
}
