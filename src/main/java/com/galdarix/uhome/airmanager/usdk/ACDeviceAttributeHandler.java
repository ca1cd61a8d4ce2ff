/*
 * Reads five air conditioner attributes from an attribute map keyed by code: power-off, power-on,
 * mode, set temperature and wind speed. The two power values are checked against their yes codes
 * to set local flags, while the other three are read as raw strings.
 */
package com.galdarix.uhome.airmanager.usdk;

import android.util.Log;

import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;

import java.util.Map;

public class ACDeviceAttributeHandler
{
    /**
     * 处理设备属性内容
     */
    public static void handleACDeviceAttribute(Map<String, uSDKDeviceAttribute> attributes) {
        // A null map skips all work; inside the try, a missing key makes get return null and the
        // next getAttrvalue call throws, which the catch below absorbs and logs.
        if(attributes != null){
            try {
                uSDKDeviceAttribute type = attributes.get(ACSDKConstant.AC.POWER_OFF_FUNC);
                String val = type.getAttrvalue();                
                String stVal = ACSDKConstant.AC.POWER_OFF_STATE_YES;
                boolean isPowerOffStateChanged = false;
                // The constant is on the left, so a null attribute value gives false instead of
                // throwing; the yes code is the same string as the key itself, 20e00F.
                if (stVal.equals(val)) {
                   isPowerOffStateChanged = true;                    
                }
                uSDKDeviceAttribute type1 = attributes.get(ACSDKConstant.AC.POWER_ON_FUNC);
                String val1 = type1.getAttrvalue();
                String stVal1 = ACSDKConstant.AC.POWER_ON_STATE_YES;
                boolean isPowerOnStateChanged = false;
                if (stVal1.equals(val1)) {
                    isPowerOnStateChanged = true;                    
                }
                uSDKDeviceAttribute mode = attributes.get(ACSDKConstant.AC.MODE);
                String modeVal = mode.getAttrvalue();
                boolean isModeChanged = false;
                
                uSDKDeviceAttribute temperature = attributes
                        .get(ACSDKConstant.AC.SET_TEMPERATURE_FUNC);
                String temperatureVal = temperature.getAttrvalue();
                boolean isTemperatureChanged = false;
                
                uSDKDeviceAttribute windSpeed = attributes
                        .get(ACSDKConstant.AC.WIND_SPEED_FUNC);
                String windSpeedVal = windSpeed.getAttrvalue();
                boolean isWindSpeedChanged = false;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("lilei", "e.printStackTrace() = " + e);
            }
           
        }
    }

   
}
