/*
 * Builds the request that stores one box's air-manager mode. The URL ends with the box's MAC, the
 * body wraps the mode under GetAMMode's mode key together with a sequence ID, and the reply is
 * read as a plain BasicResult. The virtual MAC never reaches the network and writes the same
 * wrapper to preferences instead.
 */
package com.galdarix.uhome.airmanager.server;

import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a box's air-manager mode on the server; the mirror image of GetAMMode. The virtual
 * device "00000000" keeps its mode locally (Util.setAMMode), where GetAMMode reads it back.
 */
public class SetAMMode extends BasicOperate {

	String mac;
	UserAirMode mode;

	public SetAMMode(String mac, UserAirMode mode) {
		super();
		if (mac == null || mode == null) {
			Log.e("Operate", "New SetAMMode : NullPointerException  ");
		}

		// Path segment that getURL places between SERVER_BASE and the MAC.
		this.id = "/modes/setmode/";
		this.mac = mac;
		this.mode = mode;
	}

	@Override
	public String getURL() {
		return SERVER_BASE + id + mac;
	}

	@Override
	public String getParam() {
		JSONObject param = new JSONObject();
		try {
			param.put(GetAMMode.AMModeResult.KEY_MODE, mode.toJsonObject());
			addSequenceID(param);
			return param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BasicResult operateSync() {
		if (TextUtils.equals(mac, "00000000")) {
			try {
				// Same wrapper as getParam but without a sequence ID; a result with retCode 0 is
				// built here because there is no server reply to parse.
				Util.setAMMode(new JSONObject().put(GetAMMode.AMModeResult.KEY_MODE, mode.toJsonObject()).toString());
				BasicResult result = new BasicResult();
				result.retCode = 0;
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return super.operateSync();
	}

	@Override
	public BasicResult praseResult(String body) {
		// A missing body gives null, not an error result.
		if (body == null) {
			return null;
		}
		try {
			return new BasicResult(new JSONObject(body));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
