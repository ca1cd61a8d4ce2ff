/*
 * Holds hourly weather points for one place and start time. They are parsed from a JSON object
 * whose "weatherPoints" array becomes a list of HourData; toJsonObject returns null.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherHourData extends BasicData {

	public static final String KEY_TIME = "starttime";

	public static final String KEY_LAT = "lat";
	public static final String KEY_LNG = "lng";

	public static final String KEY_DETAIL_DATA = "weatherPoints";

	public String time;
	public double lat;
	public double lng;
	public ArrayList<HourData> hourDataList;

	public WeatherHourData() {
	}

	public WeatherHourData(String jsonObjectString) {
		try {
			JSONObject json = new JSONObject(jsonObjectString);
			init(json);
		} catch (JSONException e) {
			Log.d("Data",
					"新建WeatherHourData失败，" + "jsonObjectString = \n"
							+ jsonObjectString);
		}
	}

	public WeatherHourData(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			Log.d("Data", "新建WeatherHourData"
					+ "失败，" + "jsonObject = \n" + jsonObject.toString());
		}
	}

	@Override
	public JSONObject toJsonObject() {
		return null;
	}

	private void init(JSONObject json) throws JSONException {
		// A null object, which WeatherHourDataResult passes when "data" is missing, leaves all
		// fields unset.
		if (json != null) {
			time = json.optString(KEY_TIME);
			// optDouble gives NaN, not 0, for a missing coordinate.
			lat = json.optDouble(KEY_LAT);
			lng = json.optDouble(KEY_LNG);
			JSONArray hourDataJsonArray = json.optJSONArray(KEY_DETAIL_DATA);
			// Without the array, hourDataList stays null. A non-object element makes getJSONObject
			// throw, and the list keeps the points read before it.
			if (hourDataJsonArray != null) {
				hourDataList = new ArrayList<HourData>();
				for (int i = 0; i < hourDataJsonArray.length(); i++) {
					JSONObject object = hourDataJsonArray.getJSONObject(i);
					HourData hourData = new HourData(object);
					if (hourData != null) {
						hourDataList.add(hourData);
					}
				}
			}
		}
	}
}
