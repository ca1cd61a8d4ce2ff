/*
 * Fetches a city's current air quality and hands an InstantWeatherQualityResult to a listener.
 * getParam builds a city_code body for the generic path, but operate instead asks WeatherAirApi
 * for cityCode. It decodes the reply as UTF-8 and parses it. On success the listener always gets
 * onExcuteFinished, with null if decoding or parsing failed. On failure it gets onHttpErr, and the
 * body is logged afterwards. The result treats a "code" of "00000" as success and reads "msg" and
 * the optional "data" object.
 */
package com.galdarix.uhome.airmanager.server;

import android.text.TextUtils;
import android.util.Log;

import com.talderel.wonderweather.model.api.WeatherAirApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时空气质量
 * 
 *
 */
public class GetInstantWeatherQuality extends BasicOperate {
    String cityCode;
    static final String KEY_CITY_CODE = "city_code";

    public GetInstantWeatherQuality(String dmac, String dcityCode) {
        // Null arguments are only logged, and construction still completes.
        if(dmac == null || dcityCode == null) {Log.e( "Operate","GetInstantWeatherQuality ： NullPointerException  " );}
        // The mac becomes part of id, after the "/data/weather/air/" segment.
        id = "/data/weather/air/" + dmac;
        cityCode = dcityCode;
    }

    @Override
    public String getParam() {

        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CITY_CODE,cityCode);

            addSequenceID(json);
            String st = json.toString();

            return st;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void operate( final OnOperateExcuteEndListener listener ) {

        // The reply is delivered on the AsyncHttpResponseHandler callbacks, after operate has
        // returned.
        WeatherAirApi.requestWeather( cityCode, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess( int statusCode, org.apache.http.Header[] headers, byte[] responseBody ) {

                String res;
                BasicResult result = null;
                // Here a decode or parse exception is only printed, and the listener then gets a
                // null result.
                try {
                    res = new String( responseBody, "UTF-8" );
                    Log.d( "Operate", "GetInstantWeatherQuality statusCode:" + statusCode + " responseBody : " + res );
                    
                    result = praseResult(res);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // This sits outside the try, so an exception thrown by the listener here is not
                // caught in this handler.
                listener.onExcuteFinished (result);

            }

            @Override
            public void onFailure( int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error ) {

                try {
					listener.onHttpErr( statusCode );
					String res;
					// The listener is told first, so a null responseBody throwing here does not
					// skip onHttpErr.
					res = new String( responseBody, "UTF-8" );
					Log.d( "Operate", "GetInstantWeatherQuality statusCode:" + statusCode + " responseBody : " + res );

				} catch ( Exception e ) {

					e.printStackTrace();
				}
            }

        } );
    }

    public BasicResult praseResult(String resposneBody) {

        // Gives null for a null body or for text that is not a JSON object.
        if (resposneBody == null) return null;

        InstantWeatherQualityResult ret;
        try {
            JSONObject obj = new JSONObject(resposneBody);

            ret = new InstantWeatherQualityResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    public class InstantWeatherQualityResult extends BasicResult {
        public final static String KEY_DATA = "data";
        public InstantWeatherQualityData data;

        public InstantWeatherQualityResult(JSONObject obj) {
            // This endpoint uses "code" and "msg", where GetInstantWeather reads "error" and
            // "error_info". Any other code leaves retCode and retInfo untouched here.
            if(TextUtils.equals( obj.optString( "code" ), "00000" )){
                retCode = 0;
                retInfo = obj.optString( "msg" );
            }

            if (obj == null) return;

            // optJSONObject gives null for a missing or non-object "data", so data stays null
            // instead of an exception being thrown.
            JSONObject dataobj = obj.optJSONObject(KEY_DATA);
            if(dataobj != null)
            data = new InstantWeatherQualityData(dataobj);
        }
    }

}
