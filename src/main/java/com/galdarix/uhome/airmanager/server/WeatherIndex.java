/*
 * Holds one weather index entry: name, content, level, short name and alias. init parses it from
 * JSON, and toJsonObject writes it back under the same keys.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherIndex extends BasicData {

	public static final String KEY_NAME = "name";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_SHORT_NAME = "shortName";
	public static final String KEY_ALIAS_NAME = "aliasName";

	public String name;
	public String content;
	public String level;
	public String shortName;
	public String aliasName;

	public WeatherIndex() {

	}

	/**
	 * Only an unparsable string leaves the fields null; init itself never throws, since every read
	 * uses optString.
	 */
	public WeatherIndex(String jsonObjectString) {
		try {
			JSONObject json = new JSONObject(jsonObjectString);
			init(json);
		} catch (JSONException e) {
			Log.d("Data", "新建WeatherIndex失败，"
					+ "jsonObjectString = \n" + jsonObjectString);
		}
	}

	public WeatherIndex(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			Log.d("Data", "新建WeatherIndex失败，"
					+ "jsonObject = \n" + jsonObject.toString());
		}
	}

	@Override
	public JSONObject toJsonObject() {
		// Null fields, such as those left by the no-argument constructor, are dropped from the
		// output by org.json.
		JSONObject result = new JSONObject();
		try {
			result.put(KEY_NAME, name);
			result.put(KEY_CONTENT, content);
			result.put(KEY_LEVEL, level);
			result.put(KEY_SHORT_NAME, shortName);
			result.put(KEY_ALIAS_NAME, aliasName);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Missing keys become empty strings, so a parsed index has no null fields even when the JSON
	 * lacks keys.
	 */
	private void init(JSONObject json) throws JSONException {
		this.name = json.optString(KEY_NAME);
		this.content = json.optString(KEY_CONTENT);
		this.level = json.optString(KEY_LEVEL);
		this.shortName = json.optString(KEY_SHORT_NAME);
		this.aliasName = json.optString(KEY_ALIAS_NAME);
	}

}
