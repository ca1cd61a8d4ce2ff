/*
 * Builds DeviceAtAPMode entries in two ways: from the current Wi-Fi scan, by matching each network
 * SSID against known name prefixes, and from a list of uSDKDevice objects, by copying their MAC,
 * type, type identifier and protocol version. getDevicesAtAPMode feeds every scanned SSID through
 * getDevice and keeps only non-null results. Display names come from the devices_type_name string
 * array or, for air conditioners, a separate string resource.
 */
package com.galdarix.uhome.airmanager.usdk;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.ScanResult;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.utils.WifiManagerUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceHelper {
    
    private static Map<Integer, String> sDevicesTypeMapInString;
    /**
     * The returned list is never null: with no scan results it is simply empty. A null
     * deviceTypeConst accepts any recognised device kind.
     */
    public static List<DeviceAtAPMode> getDevicesAtAPMode(Context context, uSDKDeviceTypeConst deviceTypeConst ){
        List<ScanResult> gateways;
        List<DeviceAtAPMode> sDevicesAtAPMode;
        WifiManagerUtil wifiManager = WifiManagerUtil.getInstance(context.getApplicationContext());// 实例化扫描设备的manager
        gateways = wifiManager.getDeviceScanResult();
        sDevicesAtAPMode = new ArrayList<DeviceAtAPMode>();
        if (gateways != null) {
            int size = gateways.size();
            for (int i = 0; i < size; i++) {
                ScanResult scanResult = gateways.get(i);
                String ssid = scanResult.SSID;
                DeviceAtAPMode entity = getDevice(ssid,context.getResources(),deviceTypeConst);
                if (entity != null) {
                    sDevicesAtAPMode.add(entity);
                }
            }
        }
        return sDevicesAtAPMode;
    }
    
    public static String getTypeInString(uSDKDevice dev) {
        return dev.getType().getValue();
    }
    
    /**
     * Fills only the fields a uSDKDevice supplies; the display name is the type's value string and
     * the nickname is left null, while location, SSID and sub-device fields stay unset.
     */
    public static DeviceAtAPMode getDeviceInfosFromSDKDevice(Context context, uSDKDevice device) {
        context.getResources().getStringArray(R.array.devices_type_name);
        DeviceAtAPMode entity = new DeviceAtAPMode();
        entity.mDeviceMacOrGroupId = device.getDeviceMac();// 设备mac or 群组ID
        entity.mDeviceType = device.getType();// 设备类型
        entity.mWifiType = device.getTypeIdentifier();
        entity.mProtocolVersion = device.getEProtocolVer();
        entity.mDeviceNickName = null;
        
        entity.mDeviceName = device.getType().getValue();
        return entity;
    }
    
    public static ArrayList<DeviceAtAPMode> getDeviceInfos(Context context, List<uSDKDevice> deviceList) {
        context.getResources().getStringArray(R.array.devices_type_name);
        ArrayList<DeviceAtAPMode> result = new ArrayList<DeviceAtAPMode>();
        // A null list gives an empty result; each device is mapped the same way as in
        // getDeviceInfosFromSDKDevice, keeping input order.
        if(deviceList != null) {
            for (int i = 0; i < deviceList.size(); i++) {
                uSDKDevice device = deviceList.get(i);
                
                DeviceAtAPMode entity = new DeviceAtAPMode();
                entity.mDeviceMacOrGroupId = device.getDeviceMac();// 设备mac or 群组ID
                entity.mDeviceType = device.getType();// 设备类型
                entity.mWifiType = device.getTypeIdentifier();
                entity.mProtocolVersion = device.getEProtocolVer();
                entity.mDeviceNickName = null;
                
                entity.mDeviceName = device.getType().getValue();
                result.add(entity);
            }
        }
        return result;
    }


    /**
     * Returns an entry only when the SSID starts with a known prefix and deviceTypeConst is null
     * or one of the types listed for that prefix group; the prefix tests are case-sensitive.
     */
    public static DeviceAtAPMode getDevice(String ssid,Resources res,uSDKDeviceTypeConst deviceTypeConst) {
        if (ssid == null) {
            return null;
        } else {
            DeviceAtAPMode entry = new DeviceAtAPMode();
            entry.mSSIDInApMode = ssid;

            final String deviceName[] = res.getStringArray(R.array.devices_type_name);
            // Branches are tried in order and only the first matching prefix group is checked, so
            // a type mismatch returns null without trying the others; for example SSID U-AC01 with
            // FRIDGE falls through to null.
            if (ssid.startsWith("Haier-uFR") || ssid.startsWith("Haier-uRFR") || ssid.startsWith("U-RFR")) {
                if (deviceTypeConst==null||deviceTypeConst ==uSDKDeviceTypeConst.FRIDGE) {
                    entry.mDeviceName = deviceName[0];
                    // The stored type is the filter argument, not one derived from the SSID, so
                    // with a null filter mDeviceType stays null.
                    entry.mDeviceType = deviceTypeConst;
                    return entry;
                }
            } else if(ssid.startsWith("Haier-uAC")||ssid.startsWith("U-AC")||ssid.startsWith("Haier-uXX")) {
            	if (deviceTypeConst==null||deviceTypeConst ==uSDKDeviceTypeConst.SPLIT_AIRCONDITION||deviceTypeConst ==uSDKDeviceTypeConst.PACKAGE_AIRCONDITION) {
                  // Air conditioners take their name from a single string resource instead of the
                  // shared array.
                  entry.mDeviceName = res.getString(R.string.devices_type_name2);
                  entry.mDeviceType = deviceTypeConst;
                  return entry;
                }
            } else if(ssid.startsWith("Haier-uWA")||ssid.startsWith("U-WM")) {
                if (deviceTypeConst==null||deviceTypeConst ==uSDKDeviceTypeConst.DRUM_WASHING_MACHINE||deviceTypeConst==uSDKDeviceTypeConst.PULSATOR_WASHING_MACHINE) {
                    entry.mDeviceName = deviceName[2];
                    entry.mDeviceType = deviceTypeConst;
                    return entry;
                }
            } else if (ssid.startsWith("Haier-uHE")||ssid.startsWith("Haier-uEWH")||ssid.startsWith("U-EWH")) {
                // GAS_WATER_HEATER is accepted both here and in the Haier-uFHE group below, whose
                // SSID prefixes differ.
                if (deviceTypeConst==null||deviceTypeConst ==uSDKDeviceTypeConst.GAS_WATER_HEATER||deviceTypeConst==uSDKDeviceTypeConst.WATER_HEATER) {
                    entry.mDeviceName = deviceName[3];
                    entry.mDeviceType = deviceTypeConst;
                    return entry;
                }
            } else if (ssid.startsWith("Haier-uCell")||ssid.startsWith("U-CELL")) {
                if (deviceTypeConst==null||deviceTypeConst ==uSDKDeviceTypeConst.WINE_CABINET) {
                    entry.mDeviceName = deviceName[4];
                    entry.mDeviceType = deviceTypeConst;
                    return entry;
                }
            } else if(ssid.startsWith("Haier-uFHE")||ssid.startsWith("Haier-uGWH")||ssid.startsWith("U-GWH")) {
                if (deviceTypeConst==null||deviceTypeConst == uSDKDeviceTypeConst.GAS_WATER_HEATER) {
                    entry.mDeviceName = deviceName[5];
                    entry.mDeviceType = deviceTypeConst;
                    return entry;
                }
            } else if(ssid.startsWith("U-SH")) {
                if (deviceTypeConst==null||deviceTypeConst == uSDKDeviceTypeConst.SMART_HOME) {
                    // Index 6 requires devices_type_name to hold at least seven entries, or this
                    // line throws ArrayIndexOutOfBoundsException.
                    entry.mDeviceName = deviceName[6];
                    entry.mDeviceType = deviceTypeConst;
                    return entry;
                }
            }
            return null;
        }
    }

    static {
        String[] sDevices = {"00000001","00000002","00000003","00000005","00000006","00000008","00000024","00000020"};
    }
    
}
