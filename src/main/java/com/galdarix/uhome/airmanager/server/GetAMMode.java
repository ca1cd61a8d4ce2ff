/*
 * Fetches a device's stored air mode: getURL joins the fixed base, the id and the mac, getParam
 * sends only a sequence ID, and praseResult wraps the reply in an AMModeResult holding a
 * UserAirMode. operate answers one mac value locally.
 */
package com.galdarix.uhome.airmanager.server;

import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAMMode extends BasicOperate {
	
	String mac;

	public GetAMMode(String mac) {
		super();
		if (mac == null) {
			Log.e("Operate", "New GetAMMode : NullPointerException  ");
		}

		this.id = "/modes/getmode/";
		this.mac = mac;
	}

	@Override
	public String getURL() {
		return "http://appserver.example:7080/smartair" + id + mac;
	}

	@Override
	public String getParam() {
		String result;

		JSONObject param = new JSONObject();

		try {
			addSequenceID(param);
		
			result = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			result = null;
		}
		
		return result;
	}
	
	@Override
	public void operate(OnOperateExcuteEndListener onOperateEndListener) {
		// The placeholder device is answered from the locally stored mode instead of the server
		if (TextUtils.equals(mac, "00000000")) {
			String result;
			
			// The stored mode text loses its first character, and its remaining fields follow this
			// prefix's comma. It must therefore begin with an opening brace for the joined text to
			// parse as one JSON object carrying retCode and retInfo.
			result = "{'retCode':'00000','retInfo':'下载成功'," + Util.getAMMode().substring(1);
			
			Log.d("see", "see get : " + result);
			
			// The listener is called directly inside operate, with no request made.
			onOperateEndListener.onExcuteFinished(praseResult(result));
		} else {
			super.operate(onOperateEndListener);
		}
	}

	@Override
	public BasicResult praseResult(String result) {
		AMModeResult praseResult;

		if (result == null) {
			praseResult = null;
		} else {
			try {
				JSONObject jsonResult = new JSONObject(result);
				praseResult = new AMModeResult(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();

				praseResult = null;
			}
		}

		return praseResult;
	}

	public class AMModeResult extends BasicResult {
		public static final String KEY_MODE = "userAirMode";
		
		public UserAirMode mode;
		
		public AMModeResult(JSONObject result) {
			super(result);

			if (result == null) {
				return;
			}

			try {
				// A missing or non-object "userAirMode" leaves mode null.
				JSONObject jsonObject = (JSONObject) result.getJSONObject(KEY_MODE);
				mode = new UserAirMode(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
