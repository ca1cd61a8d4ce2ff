/*
 * Builds a request that binds an IR device to the device with a given MAC. The id is a path ending
 * in that MAC, getParam sends the IR device's JSON plus a sequence ID, and praseResult wraps the
 * reply in a BasicResult.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIRDevice extends BasicOperate {
	public static final String KEY_IR_DEVICE = "irdevice";
	private final IRDevice irDevice;

	public BindIRDevice(String mac, IRDevice irDevice) {
		// A null argument is only logged and construction goes on, so a null mac becomes the text
		// null in the path.
		if (mac == null || irDevice == null) {
			Log.e("Operate", "NullPointerException  ");
		}
		id = "/irdevices/bind/" + mac;
		this.irDevice = irDevice;
	}

	@Override
	public String getParam() {
		JSONObject jsonObject = new JSONObject();
		String param = null;
		try {
			jsonObject.put(KEY_IR_DEVICE, irDevice.toJsonObject());
			addSequenceID(jsonObject);
			param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;

	}

	@Override
	public BasicResult praseResult(String resultString) {
		BasicResult result = null;
		// Returns null both for a null reply and for one that is not valid JSON.
		if (resultString == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			result = new BasicResult(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
