/*
 * Requests unbinding an IR device from the device with the given MAC. The path ends in the MAC,
 * the body carries the IR device's JSON under "irdevice" plus a sequence ID, and the reply is
 * parsed into a plain BasicResult, or null for a null or non-JSON reply.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindIRDevice extends BasicOperate {

	public static final String KEY_IR_DEVICE = "irdevice";
	
	private final IRDevice irDevice;

	public UnbindIRDevice(String mac, IRDevice irDevice) {
		// Null arguments are only logged; construction goes on.
		if (mac == null || irDevice == null) {
			Log.e("Operate", "NullPointerException  ");
		}

		this.id = "/irdevices/unbind/" + mac;
		this.irDevice = irDevice;
	}

	@Override
	public String getParam() {
		String result = null;

		JSONObject json = new JSONObject();
		try {
			json.put(KEY_IR_DEVICE, irDevice.toJsonObject());
			addSequenceID(json);
			result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public BasicResult praseResult(String response) {
		if (response == null) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(response);
				return new BasicResult(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
