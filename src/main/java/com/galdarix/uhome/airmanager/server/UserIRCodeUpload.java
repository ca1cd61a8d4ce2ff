/*
 * Uploads a learned IR code with a display name for the logged-in user on a MAC. The constructor
 * fixes a key code, and getParam nests ircode, name and key code under "userIRCode" beside a
 * sequence ID. praseResult returns the server's IR version and code together with that same key
 * code.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIRCodeUpload extends BasicOperate {

	private static final String KEY_IR_CODE = "ircode";
	private static final String KEY_IR_NAME = "name";
	private static final String KEY_KEY_CODE = "keycode";
	private static final String KEY_USERIRCODE = "userIRCode";

	private String irCode;
	private String name;
	private String keycode;

	public UserIRCodeUpload(String mac, String irCode, String name) {
		String url = "/userircode/%s/%s";
		this.id = String.format(url, mac, LoginInfo.getLoginInfo().user.userId);
		this.irCode = irCode;
		this.name = name;
		// The key code is the construction time in milliseconds as a decimal string, so two
		// uploads built in the same millisecond share one key code.
		this.keycode = String.valueOf(System.currentTimeMillis());
	}

	@Override
	public String getParam() {
		JSONObject wholeObject = new JSONObject();
		try {
			JSONObject object = new JSONObject();
			object.put(KEY_IR_CODE, irCode);
			object.put(KEY_IR_NAME, name);
			object.put(KEY_KEY_CODE, keycode);

			addSequenceID(wholeObject);
			wholeObject.put(KEY_USERIRCODE, object);
			return wholeObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public BasicResult praseResult(String response) {
		try {
			return new UserIRCodeUploadResult(response, keycode);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static class UserIRCodeUploadResult extends BasicResult {

		public String irvserion = null;
		public String keyCode = null;
		public String irCode = null;

		private UserIRCodeUploadResult(String response, String keyCode) throws JSONException {
			super(new JSONObject(response));
			JSONObject object = new JSONObject(response);
			this.irvserion = object.optString("irversion");
			this.irCode = object.optString("ircode");
			// The key code is not read from the reply; it is the one this request sent.
			this.keyCode = keyCode;
		}
	}
}
