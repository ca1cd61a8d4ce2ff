/*
 * Holds one fault record, a time string and a fault code, read from server JSON through init by
 * either parsing constructor.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFault extends BasicData {
	
	public static final String KEY_TIME = "dateTime";
	public static final String KEY_CODE = "fault";

	public String dateTime;
	public String fault;			//异常代码
	
	public DeviceFault() { }
	
	public DeviceFault(String jsonObjectString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建DeviceFault失败，jsonObjectString = \n" + jsonObjectString);
		}
	}
	
	public DeviceFault(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建DeviceFault失败，jsonObject = \n" + jsonObject.toString());
		}
	}

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = null;
		
		return jsonObject;
	}
	
	/**
	 * Both keys are required; if "dateTime" is missing, both fields stay null and the constructor
	 * logs the input.
	 */
	private void init(JSONObject jsonObject) throws JSONException {
		dateTime = jsonObject.getString(KEY_TIME);
		fault = jsonObject.getString(KEY_CODE);
	}
}
