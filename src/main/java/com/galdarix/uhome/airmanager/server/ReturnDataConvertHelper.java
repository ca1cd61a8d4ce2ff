package com.galdarix.uhome.airmanager.server;

import com.galdarix.uhome.usdk.api.uSDKDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the account and device replies of the server into the app's objects.
 */
public class ReturnDataConvertHelper {

	/** The envelope of an account or device reply, with the access token a login gives. */
	public static class ReturnInfo {
		public int retCode = BasicResult.RET_CODE_UNKNOWN;
		public String retInfo;
		public String retAccessToken;

		@Override
		public String toString() {
			return "ReturnInfo [retCode=" + retCode + ", retInfo=" + retInfo + ", retAccessToken="
					+ (retAccessToken == null ? null : "***") + "]";
		}
	}

	/** One air box bound to the user, as the server lists it. */
	public static class DeviceInfo {
		public String mac;
		public String name;
		public String wifitype;
		public String versionmyself;
		public String platformver;
		public boolean isonline;
		public String hardwareVersion;
		public String city;
		public String longitude;
		public String latitude;
		public UserAirMode userAirMode;
		/** The SDK's device with the same mac, when the SDK has found it. */
		public uSDKDevice localDevice;

		public DeviceInfo() {

		}
	}

	/** null when the body is not a JSON object. */
	public static ReturnInfo getReturnInfo(String body) {
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			ReturnInfo returnInfo = new ReturnInfo();
			returnInfo.retCode = BasicResult.parseRetCode(json.opt("retCode"));
			returnInfo.retInfo = json.isNull("retInfo") ? null : json.optString("retInfo");
			returnInfo.retAccessToken = json.isNull("accessToken") ? null : json.optString("accessToken");
			return returnInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills the LoginInfo singleton's user from a login reply and returns it; null when the reply
	 * holds no user.
	 */
	public static LoginInfo getLoginInfo(String body) {
		try {
			JSONObject userJson = new JSONObject(body).getJSONObject("user");
			LoginInfo loginInfo = LoginInfo.getLoginInfo();
			LoginInfo.User user = loginInfo.user;
			user.userId = optString(userJson, "userId");
			user.loginId = optString(userJson, "loginId");
			user.username = optString(userJson, "username");
			user.nickname = optString(userJson, "nickname");
			user.mobile = optString(userJson, "mobile");
			user.email = optString(userJson, "email");
			user.gender = optString(userJson, "gender");
			user.address = optString(userJson, "address");
			user.desc = optString(userJson, "desc");
			return loginInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads the push gateway's ip and port (and base url, if given) from a GetPMS reply. */
	public static void setLoginInfoFromRet(LoginInfo loginInfo, String pmsBody) {
		if (loginInfo == null || pmsBody == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(pmsBody);
			loginInfo.ip = optString(json, "ip");
			loginInfo.port = json.optInt("port");
			if (json.has("url")) {
				loginInfo.url = optString(json, "url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	static DeviceInfo toDeviceInfo(JSONObject json) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.mac = optString(json, "mac");
		deviceInfo.name = optString(json, "name");
		deviceInfo.wifitype = optString(json, "wifitype");
		deviceInfo.versionmyself = optString(json, "versionmyself");
		deviceInfo.platformver = optString(json, "platformver");
		deviceInfo.isonline = json.optBoolean("isonline");
		deviceInfo.hardwareVersion = optString(json, "hardwareVersion");
		deviceInfo.city = optString(json, "city");
		deviceInfo.longitude = optString(json, "longitude");
		deviceInfo.latitude = optString(json, "latitude");
		JSONObject mode = json.optJSONObject("userAirMode");
		if (mode != null) {
			deviceInfo.userAirMode = new UserAirMode(mode);
		}
		return deviceInfo;
	}

	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
