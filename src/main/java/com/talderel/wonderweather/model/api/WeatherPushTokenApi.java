/*
 * Sends the push channel registration to the server as a GET request to the "androiduploadtoken"
 * command, with a device token, the client id and the channel id.
 */
package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.UHWeatherApplication;
import com.talderel.wonderweather.model.base.HttpAPI;
import com.talderel.wonderweather.model.base.UHTask;

import java.util.HashMap;

public class WeatherPushTokenApi extends HttpAPI {

    private static final String COMMAND = "androiduploadtoken";
    
    public static UHTask uploadBaiduPushToken(String userid, String channelId, WeatherPushTokenApiHandler handler)
    {
        String url = getAPIURL_new(COMMAND);
        
        HashMap<String, String> reqParam = new HashMap<String, String>();
        // Any null value here or in the arguments is dropped by HttpAPI.generateRequestParam
        // rather than sent empty.
        reqParam.put("devicetoken", UHWeatherApplication.getApplication().getDeviceHelper().getClientIdTime());        
        reqParam.put("clientid", userid);
        reqParam.put("channelid", channelId);
        // The returned task lets the caller cancel the upload.
        return getURL(url, reqParam, handler);
    }
}
