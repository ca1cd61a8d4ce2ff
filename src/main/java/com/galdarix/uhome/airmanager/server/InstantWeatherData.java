/*
 * Holds current weather as strings: temperature, humidity, wind, wind direction, weather and time.
 * It is filled from JSON text or an object through init, and toJsonObject turns it back into JSON
 * under the same keys.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InstantWeatherData extends BasicData {
	public static final String KEY_TEMP = "temperature";
	public static final String KEY_HUMIDY = "humidy";
	public static final String KEY_WIND = "wind";
	public static final String KEY_WIND_D = "wind_direction";
	public static final String KEY_WEATHER = "weather";
	public static final String KEY_TIME = "time";

	public String temperature;
	public String humidy;
	public String wind;
	public String windDirection;
	public String weather;
	public String time;

	public InstantWeatherData() {

	}

	public InstantWeatherData(String jsonObjectString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建InstantWeatherData失败，jsonObjectString = \n"
					+ jsonObjectString);
		}
	}

	public InstantWeatherData(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建InstantWeatherData失败，jsonObject = \n"
					+ jsonObject.toString());
		}
	}
	
	@Override
	public JSONObject toJsonObject() {
		// Null fields are omitted from the result; a failing put is logged and the method returns
		// null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_TEMP, temperature);
			jsonObject.put(KEY_HUMIDY, humidy);
			jsonObject.put(KEY_WIND, wind);
			jsonObject.put(KEY_WIND_D, windDirection);
			jsonObject.put(KEY_WEATHER, weather);
			jsonObject.put(KEY_TIME, time);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "构造InstantWeatherData JsonObject失败");
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * getString throws on the first missing key and the constructor catches it, so earlier fields
	 * stay set and later ones stay null; e.g. without "wind", temperature and humidy are filled
	 * and the other four are null.
	 */
	private void init(JSONObject jsonObject) throws JSONException {
		temperature = jsonObject.getString(KEY_TEMP);
		humidy = jsonObject.getString(KEY_HUMIDY);
		wind = jsonObject.getString(KEY_WIND);
		windDirection = jsonObject.getString(KEY_WIND_D);
		weather = jsonObject.getString(KEY_WEATHER);
		time = jsonObject.getString(KEY_TIME);
	}
}
