/*
 * Holds one device's record as read from server JSON: both parsing constructors go through init,
 * which copies eight string fields and builds a UserAirMode from the nested mode object. A parse
 * failure is logged and leaves the object partly filled.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceData extends BasicData {
	
	public static final String KEY_MAC = "mac";
	public static final String KEY_NAME = "name";
	public static final String KEY_ACCESS_KEY = "accessKey";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_WIFI_TYPE = "wifitype";
	public static final String KEY_PROTOCOL = "eprotocolver";
	public static final String KEY_MODE = "userAirMode";

	public String mac;
	public String name;
	public String accessKey;
	public String province;
	public String city;
	public String country;
	public String wifitype;
	public String eprotocolver;
	
	public UserAirMode userAirMode;
	
	public DeviceData() { }
	
	public DeviceData(String jsonObjectString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建DeviceData失败，jsonObjectString = \n" + jsonObjectString);
		}
	}
	
	public DeviceData(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建DeviceData失败，jsonObject = \n" + jsonObject.toString());
		}
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject json = null;
		
		return json;
	}
	
	/**
	 * Every key is required, and getString throws on the first missing one, so fields read before
	 * it keep their values and the rest stay null. For example, a record lacking "city" keeps mac
	 * through province but has null city, country, wifitype, eprotocolver and userAirMode.
	 */
	private void init(JSONObject jsonObject) throws JSONException {
		mac = jsonObject.getString(KEY_MAC);
		name = jsonObject.getString(KEY_NAME);
		accessKey = jsonObject.getString(KEY_ACCESS_KEY);
		province = jsonObject.getString(KEY_PROVINCE);
		city = jsonObject.getString(KEY_CITY);
		country = jsonObject.getString(KEY_COUNTRY);
		wifitype = jsonObject.getString(KEY_WIFI_TYPE);
		eprotocolver = jsonObject.getString(KEY_PROTOCOL);

		// The mode entry must be a nested JSON object for this cast to succeed.
		JSONObject userAirModeJsonObject = (JSONObject) jsonObject.get(KEY_MODE);
		userAirMode = new UserAirMode(userAirModeJsonObject);
	}
}
