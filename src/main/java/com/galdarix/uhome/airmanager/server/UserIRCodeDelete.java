/*
 * Deletes one saved IR code, by key code, for the logged-in user on a given MAC, using HTTP
 * DELETE. Everything, including the sequence ID, goes in the URL, since getParam supplies no body.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIRCodeDelete extends BasicOperate {

	public UserIRCodeDelete(String mac, String keycode) {
		String url = "/userircode/%s/%s?keycode=%s&sequenceId=%s";
		// Trims the key code and escapes inner spaces for the query string, so " my key " becomes
		// "my%20key".
		keycode = keycode.trim().replaceAll(" ", "%20");
		this.id = String.format(url, mac, LoginInfo.getLoginInfo().user.userId, keycode,
				ServerHelper.getSequenceID());
		this.method = "DELETE";
	}

	@Override
	public String getParam() {
		return null;
	}

	@Override
	public BasicResult praseResult(String response) {
		BasicResult result;
		try {
			result = new BasicResult(new JSONObject(response));
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
