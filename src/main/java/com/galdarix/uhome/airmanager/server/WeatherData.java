/*
 * Holds one day's forecast as strings: date, weekday, and day and night temperature, weather, wind
 * and wind direction. init builds it from JSON, and toJsonObject writes it back under the same
 * keys.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData extends BasicData {

	public static final String KEY_DATE = "date";
	public static final String KEY_WEEK = "week";
	public static final String KEY_DAY_TEMP = "day_temp";
	public static final String KEY_NIGHT_TEMP = "night_temp";
	public static final String KEY_DAY_WEATHER = "day_weather";
	public static final String KEY_NIGHT_WEATHER = "night_weather";
	public static final String KEY_DAY_WIND = "day_wind";
	public static final String KEY_NIGHT_WIND = "night_wind";
	public static final String KEY_DAY_WIND_D = "day_wind_direction";
	public static final String KEY_NIGHT_WIND_D = "night_wind_direction";

	public String date;
	public String week;
	public String dayTemp;
	public String nightTemp;
	public String dayWeather;
	public String nightWeather;
	public String dayWind;
	public String nightWind;
	/**
	 * Day wind direction, read from and written to KEY_DAY_WIND_D.
	 */
	public String dayWindWirection;
	public String nightWindDirection;

	public WeatherData() {

	}

	/**
	 * On invalid JSON or a missing key, the error is logged and the object is kept, possibly only
	 * half filled.
	 */
	public WeatherData(String jsonObjectString) {
		try {
			JSONObject json = new JSONObject(jsonObjectString);
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建WeatherData失败，"
					+ "jsonObjectString = \n" + jsonObjectString);
		}
	}

	public WeatherData(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建WeatherData失败，"
					+ "jsonObject = \n" + jsonObject.toString());
		}
	}

	@Override
	public JSONObject toJsonObject() {
		// org.json drops a key whose value is null, so unset fields are left out of the output
		// rather than written as null.
		JSONObject result = new JSONObject();
		try {
			result.put(KEY_DATE, date);
			result.put(KEY_WEEK, week);
			result.put(KEY_DAY_TEMP, dayTemp);
			result.put(KEY_NIGHT_TEMP, nightTemp);
			result.put(KEY_DAY_WEATHER, dayWeather);
			result.put(KEY_NIGHT_WEATHER, nightWeather);
			result.put(KEY_DAY_WIND, dayWind);
			result.put(KEY_NIGHT_WIND, nightWind);
			result.put(KEY_DAY_WIND_D, dayWindWirection);
			result.put(KEY_NIGHT_WIND_D, nightWindDirection);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Every key is required, because getString throws at the first missing one. Earlier fields
	 * keep their values and later ones stay null; for example, no "day_weather" leaves date, week,
	 * dayTemp and nightTemp set and the other six null.
	 */
	private void init(JSONObject json) throws JSONException {
		this.date = json.getString(KEY_DATE);
		this.week = json.getString(KEY_WEEK);
		this.dayTemp = json.getString(KEY_DAY_TEMP);
		this.nightTemp = json.getString(KEY_NIGHT_TEMP);
		this.dayWeather = json.getString(KEY_DAY_WEATHER);
		this.nightWeather = json.getString(KEY_NIGHT_WEATHER);
		this.dayWind = json.getString(KEY_DAY_WIND);
		this.nightWind = json.getString(KEY_NIGHT_WIND);
		this.dayWindWirection = json.getString(KEY_DAY_WIND_D);
		this.nightWindDirection = json.getString(KEY_NIGHT_WIND_D);
	}
}
