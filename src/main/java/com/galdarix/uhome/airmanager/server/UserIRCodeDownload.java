/*
 * Downloads the logged-in user's saved IR codes for a MAC and code version. The path carries the
 * MAC, user id and version, and the body holds only a sequence ID. The reply becomes a
 * UserIRCodeDownloadResult listing HongwaiOrder.UserIRCode entries.
 */
package com.galdarix.uhome.airmanager.server;

import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIRCodeDownload extends BasicOperate {

	/**
	 * Kept so that each parsed code can be stamped with the MAC it was requested for.
	 */
	private String mMac = null;

	public UserIRCodeDownload(String mac, String version) {
		mMac = mac;
		String url = "/userircode/%s/%s/%s";
		this.id = String.format(url, mac, LoginInfo.getLoginInfo().user.userId, version);
	}

	@Override
	public String getParam() {
		try {
			JSONObject object = new JSONObject();
			addSequenceID(object);
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BasicResult praseResult(String response) {
		try {
			return new UserIRCodeDownloadResult(response, mMac);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static class UserIRCodeDownloadResult extends BasicResult {

		public List<HongwaiOrder.UserIRCode> codeList = null;
		public boolean result;

		private UserIRCodeDownloadResult(String response, String mac) throws JSONException {
			JSONObject object = new JSONObject(response);
			// The list is created before the array is read, so a reply without "userIRCodes" gives
			// an empty list, not null.
			this.codeList = new ArrayList<HongwaiOrder.UserIRCode>();
			JSONArray array = object.optJSONArray("userIRCodes");
			result = object.optBoolean("result");
			this.retCode = object.optInt("retCode");
			this.retInfo = object.optString("retInfo");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					HongwaiOrder.UserIRCode code = new HongwaiOrder.UserIRCode();
					JSONObject o = array.optJSONObject(i);
					code.name = o.optString("name");
					code.version = o.optString("irversion");
					code.irCode = o.optString("ircode");
					code.keycode = o.optString("keycode");
					// The MAC and user id are not read from each entry; they come from the request
					// and from the current login.
					code.mac = mac;
					code.userId = LoginInfo.getLoginInfo().user.userId;
					codeList.add(code);
				}
			}
		}
	}
}
