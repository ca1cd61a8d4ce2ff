/*
 * Wraps a server reply and turns its "data" object into a WeatherHourData, keeping the whole reply
 * for toJsonObject.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONObject;

public class WeatherHourDataResult extends BasicResult {
	public static final String KEY_DATA = "data";
	public WeatherHourData weatherHourData;

	private JSONObject jsonObject;

	public WeatherHourDataResult(JSONObject json) {
		super(json);
		init(json);
	}

	public WeatherHourDataResult(String jsonObjectString) {
		try {
			// Any failure here is swallowed, leaving weatherHourData null.
			jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (Exception e) {
		}
	}

	public JSONObject toJsonObject() {
		return jsonObject;
	}

	private void init(JSONObject json) {
		jsonObject = json;
		if (jsonObject != null) {
			JSONObject weatherHourJson = json.optJSONObject(KEY_DATA);
			// Built even when "data" is absent; the object then has no fields set.
			weatherHourData = new WeatherHourData(weatherHourJson);
		}
	}
}
