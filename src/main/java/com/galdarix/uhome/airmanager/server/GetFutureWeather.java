/*
 * Requests a four-entry weather forecast for a city. The constructor builds the request path from
 * the user ID and keeps the city code. getParam sends that code with a sequence ID, and
 * praseResult turns the reply into a FutureWeatherResult. The result reads the city name and four
 * WeatherData blocks from keys numbered one higher than its fields, and copies the second entry's
 * day temperature into the first when the first is empty.
 */
package com.galdarix.uhome.airmanager.server;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFutureWeather extends BasicOperate {

	String cityCode;

	static final String KEY_CITY_CODE = "city_code";

	public GetFutureWeather(String userID,String cityCode) {
		// Null arguments are only logged and construction carries on, so a null user ID ends up as
		// "/data/weather/null" in the path.
		if (userID == null
				|| cityCode == null ) {
			Log.e("Operate", "NullPointerException  ");
		}
		this.id = "/data/weather/" + userID;
		this.cityCode = cityCode;
	}

	@Override
	public String getParam() {
		JSONObject paramJson = new JSONObject();
		try {
			paramJson.put(KEY_CITY_CODE, cityCode);
			addSequenceID(paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
			paramJson = null;
		}
		// A JSON failure gives null instead of a partial request body.
		return paramJson != null ? paramJson.toString() : null;
	}

	@Override
	public BasicResult praseResult(String resultString) {
		if (resultString == null) {
			return null;
		} else {
			// Stays null when the reply is not valid JSON, so callers get null both for a missing
			// reply and for an unparseable one.
			FutureWeatherResult futureWeatherResult = null;
			try {
				JSONObject resultJson = new JSONObject(resultString);
				futureWeatherResult = new FutureWeatherResult(resultJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return futureWeatherResult;
		}
	}

	public class FutureWeatherResult extends BasicResult {
		public String cityName;
		
		public WeatherData weather0;
		public WeatherData weather1;
		public WeatherData weather2;
		public WeatherData weather3;

		public static final String KEY_CITY_NAME = "city_name";
		/**
		 * Field and key numbering are offset by one: weather0 is read from "weather1", and so on
		 * up to weather3 from "weather4".
		 */
		public static final String KEY_WEATHER0 = "weather1";
		public static final String KEY_WEATHER1 = "weather2";
		public static final String KEY_WEATHER2 = "weather3";
		public static final String KEY_WEATHER3 = "weather4";

		public FutureWeatherResult(JSONObject result) {
			super(result);
			if (result != null) {
				try {
					// getString and getJSONObject throw on a missing key, so parsing stops at the
					// first missing block and every weather field after it stays null.
					cityName = result.getString(KEY_CITY_NAME);
					
					JSONObject weather0Js = result.getJSONObject(KEY_WEATHER0);
					weather0 = new WeatherData(weather0Js);
					
					JSONObject weather1Js = result.getJSONObject(KEY_WEATHER1);
					weather1 = new WeatherData(weather1Js);
					
					// weather1 must already be parsed for this fallback. For example, if
					// weather0's dayTemp is "" and weather1's is "25", weather0 ends up showing
					// "25".
					if(TextUtils.isEmpty(weather0.dayTemp)) {
						weather0.dayTemp = weather1.dayTemp;
					}
					
					JSONObject weather2Js = result.getJSONObject(KEY_WEATHER2);
					weather2 = new WeatherData(weather2Js);
					
					JSONObject weather3Js = result.getJSONObject(KEY_WEATHER3);
					weather3 = new WeatherData(weather3Js);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
