/*
 * Parses a server response whose "data" array holds one object per weather index into a list of
 * WeatherIndex entries, and keeps the source JSON for toJsonObject. Both constructors go through
 * init, and the string constructor swallows any parse failure.
 */
package com.galdarix.uhome.airmanager.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherIndexResult extends BasicResult {
	public static final String KEY_DATA = "data";
	private JSONObject jsonObject;
	/**
	 * Stays null when the input has no "data" array. An empty array yields an empty list, and a
	 * JSONException partway keeps the entries added so far.
	 */
	public ArrayList<WeatherIndex> indexList;

	public WeatherIndexResult(JSONObject json) {
		super(json);
		jsonObject = json;
		init(json);
	}


	public WeatherIndexResult(String jsonStr) {
		super();
		try {
			jsonObject = new JSONObject(jsonStr);
			init(jsonObject);
		} catch (Exception e) {
		}
	}

	public JSONObject toJsonObject() {
		return jsonObject;
	}

	private void init(JSONObject json) {
		try {
			if (json != null) {
				JSONArray dataList = json.optJSONArray(KEY_DATA);
				if (dataList != null) {
					indexList = new ArrayList<WeatherIndex>();
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject obj = dataList.getJSONObject(i);
						WeatherIndex index = new WeatherIndex(obj);
						if (index != null) {
							indexList.add(index);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
