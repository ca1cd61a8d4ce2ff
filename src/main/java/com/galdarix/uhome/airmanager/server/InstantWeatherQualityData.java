/*
 * Holds current air quality (PM2.5, AQI and date) as strings, parsed from JSON text or an object
 * and turned back into JSON by toJsonObject.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantWeatherQualityData extends BasicData {
	public static final String KEY_PM25 = "pm25";
	public static final String KEY_AQI = "aqi";
	public static final String KEY_TIME = "date";
	
	public String pm25;
	public String aqi;
	public String time;

	public InstantWeatherQualityData() {

	}

	public InstantWeatherQualityData(String jsonObjectString) {
		// Null text returns at once with all fields null, before JSONObject is asked to parse it.
		if (jsonObjectString == null){
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建InstantWeatherQualityData失败，jsonObjectString = \n"
					+ jsonObjectString);
		}
	}

	public InstantWeatherQualityData(JSONObject jsonObject) {
		init(jsonObject);
	}
	
	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_PM25, pm25);
			jsonObject.put(KEY_AQI, aqi);
			jsonObject.put(KEY_TIME, time);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "构造InstantWeatherQualityData JsonObject失败");
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Accepts a null object, and optString gives an empty string for any missing key, so no
	 * exception can leave the fields half set.
	 */
	private void init(JSONObject jsonObject) {
		if (jsonObject != null) {
			pm25 = jsonObject.optString(KEY_PM25);
			aqi = jsonObject.optString(KEY_AQI);
			time = jsonObject.optString(KEY_TIME);
		}
	}
}
