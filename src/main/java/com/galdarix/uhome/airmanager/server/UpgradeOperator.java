/*
 * Asks the server for the newest app version for a user. The user id ends the URL and the body
 * holds only a sequence ID. The reply becomes a CheckUpgradeResult carrying the app id, version
 * and download URL.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeOperator extends BasicOperate {

	String userId;

	public UpgradeOperator(String userId) {
		// A null id is only logged, leaving userId null.
		if (userId == null) {
			Log.e("Operate", "NullPointerException  ");
			return;
		} else {
			this.userId = userId;
		}
	}

	@Override
	public String getURL() {
		String result = "http://smartair.example:7080/smartair/appversion/getnewversion/"
				+ userId;

		return result;
	}

	@Override
	public String getParam() {
		String result = null;
		try {
			JSONObject json = new JSONObject();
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
				return new CheckUpgradeResult(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * An inner, non-static class, so each result is tied to the operator instance that parsed it.
	 */
	public class CheckUpgradeResult extends BasicResult {

		private String appId;

		private String appVersion;

		private String appUrl;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public CheckUpgradeResult(JSONObject json) {
			super(json);

			try {
				// getString throws on a missing key, so the fields fill in order and stop at the
				// first gap. For example, a reply without "version" keeps appId and leaves
				// appVersion and appUrl null.
				if (json != null) {
					this.appId = json.getString("appId");
					this.appVersion = json.getString("version");
					this.appUrl = json.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
