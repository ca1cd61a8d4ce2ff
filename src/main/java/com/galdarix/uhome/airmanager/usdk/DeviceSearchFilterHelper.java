/*
 * Provides two DeviceSearchFilter implementations: one keeps only the device with a given MAC, the
 * other keeps devices whose MAC is in, or with isReverse not in, a server-supplied device list.
 */
package com.galdarix.uhome.airmanager.usdk;

import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 处理代理搜索过滤机制
 *
 */
public class DeviceSearchFilterHelper {
    
    public static class SpecialMacFilter implements DeviceSearchFilter {
        private String mSpecialMac;
        public SpecialMacFilter(String mac) {
            mSpecialMac = mac;
        }

        public boolean accept(uSDKDevice device) {
            // equals is called on the stored MAC, so a null device MAC gives false while a null
            // constructor MAC throws here; matching is case-sensitive.
            if(mSpecialMac.equals(device.getDeviceMac())) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * 按给定设备列表的mac过滤设备
     */
    public static class RemoteMatchFilter implements DeviceSearchFilter {
        private Set<String> macSet;
        private boolean isReverse;
        
        public RemoteMatchFilter(List<ReturnDataConvertHelper.DeviceInfo> deviceList, boolean isReverse) {
            this.isReverse = isReverse;
            macSet = new HashSet<String>();
            // A null or empty list leaves the set empty, so accept then rejects every device, or
            // accepts every one when reversed.
            if(deviceList != null && deviceList.size() > 0) {
                
                for (ReturnDataConvertHelper.DeviceInfo deviceInfo : deviceList) {
                    macSet.add(deviceInfo.mac);
                }
            }
        }

        public boolean accept(uSDKDevice dev) {
            // 只接受列表中的设备；取反时只接受列表外的设备
            boolean result = macSet.contains(dev.getDeviceMac());
            if(isReverse) {
                result = result ? false : true;
            }
            return result;
        }
    }

}
