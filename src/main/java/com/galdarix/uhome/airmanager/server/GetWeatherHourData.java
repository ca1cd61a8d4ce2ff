/*
 * Requests hourly weather for a city. The constructor fixes the mac into the path, getParam sends
 * city_code with the sequence ID, and praseResult wraps a parsed reply in a WeatherHourDataResult.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逐时天气数据
 * 
 *
 */
public class GetWeatherHourData extends BasicOperate{
    static final String KEY_CITY_CODE = "city_code";
    String cityCode;

    public GetWeatherHourData(String dmac, String dcityCode){
        // Null arguments are only logged, and construction still completes.
        if(dmac == null || dcityCode == null) {Log.e( "Operate","GetWeatherHourData ： NullPointerException  " );}
        id = "/data/weather/pointbyarea/"+dmac;
        cityCode = dcityCode;
    }


    public String getParam( ) {

        JSONObject json = new JSONObject();
        try
        {
            json.put(KEY_CITY_CODE, cityCode);
            addSequenceID(json);
            String st = json.toString();
            return st;

        }catch (JSONException e)
        {
            e.printStackTrace();
            // A JSON write error gives a null body.
            return null;
        }
    }




     public BasicResult praseResult(String resposneBody ){

        // Gives null for a null body or for text that is not a JSON object.
        if(resposneBody == null) return null;

        WeatherHourDataResult ret ;
        try {
            JSONObject obj = new JSONObject(resposneBody);

            ret = new WeatherHourDataResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

}
