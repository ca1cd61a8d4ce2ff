/*
 * Holds one hourly weather forecast entry, read as strings from a JSON object shaped like the
 * example below.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONObject;

/**
 * E.g.<br>
 * <br>
 * {<br>
 *   "time": "20141205_16",<br>
 *   "temperature": "21",<br>
 *   "feelsLike": "19",<br>
 *   "icon": "bkn"<br>
 * }<br>
 * <br>
 * 
 */
public class HourData extends BasicData {
	public static final String KEY_TIME = "time";
	public static final String KEY_TEMP = "temperature";
	public static final String KEY_SKIN_TEMP = "feelsLike";
	public static final String KEY_ICON = "icon";

	public String time;
	public String temperature;
	public String skinTemp;
	public String icon;

	/**
	 * The only constructor; parsing here never throws.
	 */
	public HourData(JSONObject jsonObject) {
		init(jsonObject);
	}
	
	@Override
	public JSONObject toJsonObject() {
		return null;
	}

	/**
	 * A null object leaves every field null, and optString turns a missing key into an empty
	 * string.
	 */
	private void init(JSONObject json) {
		if (json != null) {
			time = json.optString(KEY_TIME);
			temperature = json.optString(KEY_TEMP);
			skinTemp = json.optString(KEY_SKIN_TEMP);
			icon = json.optString(KEY_ICON);
		}
	}
}
