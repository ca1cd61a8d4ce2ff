/*
 * Fetches current weather for a city and hands an InstantWeatherResult to a listener. getParam
 * builds a city_code body for the generic request path. operate does not use that path: it asks
 * WeatherCurrentApi for cityCode, decodes the reply bytes as UTF-8 and passes them through
 * praseResult. The listener is called from the asynchronous handler callbacks, not from operate
 * itself. InstantWeatherResult maps an "error" of "00000" to retCode 0, then reads city_name and
 * the instant_weather object.
 */
package com.galdarix.uhome.airmanager.server;

import android.text.TextUtils;
import android.util.Log;

import com.talderel.wonderweather.model.api.WeatherCurrentApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时天气
 * 
 *
 */
public class GetInstantWeather extends BasicOperate{
    static final String KEY_CITY_CODE = "city_code";
    String cityCode;
    public GetInstantWeather(String dmac, String dcityCode){
        // Null arguments are only logged, so construction still completes.
        if(dmac == null || dcityCode == null) {Log.e( "Operate","GetInstantWeather : NullPointerException  " );}

        // The mac is fixed into id here, unlike GetInstantAirData, which appends it in getURL.
        id = "/data/weather/instant/" + dmac;
        cityCode = dcityCode;
    }


    public String getParam() {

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
            return null;
        }
    }


    @Override
    public void operate( final OnOperateExcuteEndListener listener ) {


        WeatherCurrentApi.requestWeather( cityCode, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess( int statusCode, org.apache.http.Header[] headers, byte[] responseBody ) {

                // Any exception in this block, including one thrown by onExcuteFinished itself, is
                // reported as onHttpErr with the success status code. So the listener can receive
                // both calls.
                String res;
                try {
                    res = new String( responseBody, "UTF-8" );
                    Log.d( "Operate", "GetInstantWeather statusCode:" + statusCode + " responseBody : " + res );
                    
                    BasicResult result = praseResult(res);
                    listener.onExcuteFinished (result);
                } catch (Exception e) {

                    listener.onHttpErr(statusCode);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure( int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error ) {

                try {

                    // onHttpErr comes first, so a null responseBody that makes the decode below
                    // throw cannot suppress it.
                    listener.onHttpErr(statusCode);

                    String res;
                    res = new String( responseBody, "UTF-8" );
                    Log.d( "Operate", "GetInstantWeather statusCode:" + statusCode + " responseBody : " + res );

                } catch ( Exception e ) {

                    e.printStackTrace();
                }
            }

        } );
    }



    public BasicResult praseResult(String resposneBody ){

        // Gives null for a null body or for text that is not a JSON object.
        if(resposneBody == null) return null;

        InstantWeatherResult ret ;
        try {
            JSONObject obj = new JSONObject(resposneBody);

            ret = new InstantWeatherResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public class InstantWeatherResult extends BasicResult {
        public final static String KEY_WEATHER = "instant_weather";
        public final static String KEY_CITY_NAME = "city_name";

        public String cityName;
        public InstantWeatherData weather;

        public InstantWeatherResult(JSONObject obj){
            // Only the string "00000" sets retCode 0 and retInfo from error_info. Any other value
            // leaves both fields as they were before this constructor body ran.
            if(TextUtils.equals( obj.optString( "error" ), "00000" )){
                retCode = 0;
                retInfo = obj.optString( "error_info" );
            }

            if (obj == null) return;

            try {

                // getString throws when city_name is absent, and that also skips the weather
                // object, so cityName and weather both stay null.
                cityName = obj.getString( KEY_CITY_NAME );

                JSONObject jweather = obj.getJSONObject( KEY_WEATHER );
                if( jweather != null)
                {
                    weather = new InstantWeatherData( jweather );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
