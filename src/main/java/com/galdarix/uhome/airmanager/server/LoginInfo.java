/*
 * Keeps the logged-in user's session in one lazily created, process-wide LoginInfo: server
 * address, credentials, token, user profile and device list. The static methods reach that
 * instance under the class lock, clear it on logout, check device aliases against the device list,
 * and turn device records into uSDKDevice remote instances. A JSON round trip through
 * getJsonString and getLoginInfoFromJsonString lets saveLoginInfo and getLoginInfoStored keep the
 * session in shared preferences under one key.
 */
package com.galdarix.uhome.airmanager.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galdarix.uhome.airmanager.helper.SharedPreferencesHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此BO封装了用户登录后服务器返回的信息
 */
public class LoginInfo {
	/**
	 * The single shared instance; it is null until getLoginInfo or logout first creates it.
	 */
	private static LoginInfo sLoginInfo;
	/**
	 * 登录后服务器返回的base url
	 */
	public String url;
	/**
	 * 用户在虚拟空间的名称
	 */
	public String name;

	/**
	 * 密码
	 */
	public String password;

	/**
	 * 登录用户
	 */
	public String userName;
	
	public String accessToken;
	public String ip;
	public int port;
	
	/**
	 * 登录后服务器信息
	 */
	public User user;
	
	/**
	 * Device records that isAcceptNewName reads names from; this list is not part of the stored
	 * JSON.
	 */
	public List<ReturnDataConvertHelper.DeviceInfo> deviceInfos;
	
	/**
	 * 是否已登录
	 */
	public boolean isLogin;
	
	/**
	 *  用户的信息
	 *
	 */
	public static class User {
		/**
		 * 用户地址信息
		 */
		public String address;
		/**
		 * 用户的描述
		 */
		public String desc;
		/**
		 * 用户的邮箱地址
		 */
		public String email;
		/**
		 * 性别
		 */
		public String gender;
		/**
		 * 登录id
		 */
		public String loginId;
		/**
		 * 用户的手机号码
		 */
		public String mobile;
		/**
		 * 用户的昵称
		 */
		public String nickname;
		/**
		 * 用户的唯一标识
		 */
		public String userId;
		/**
		 * 用户登录的用户名
		 */
		public String username;
	}
	
	/**
	 * A fresh instance starts logged out, with an empty User whose fields are all null.
	 */
	private LoginInfo(){
		user = new User();
		isLogin = false;
	}
	
	/**
	 * 如果还没有实例, 将创建一个默认的LoginInfo
	 * 
	 * @return 登陆信息
	 */
	public static synchronized LoginInfo getLoginInfo() {
		if (sLoginInfo == null){
			sLoginInfo = new LoginInfo();
		}
		return sLoginInfo;
	}
	
	/**
	 * Unlike getLoginInfo, this never creates the instance; it returns false while none exists.
	 */
	public static synchronized boolean isLogin(){
		return (sLoginInfo != null && sLoginInfo.isLogin);
	}
	
	public static synchronized void logout(){
		if (sLoginInfo == null) {
			sLoginInfo = new LoginInfo();
		}

		// Only the flag and the credentials are cleared; url, ip, port, the device list and the
		// other User fields remain.
		sLoginInfo.isLogin = false;
		sLoginInfo.accessToken = null;
		sLoginInfo.password = null;
		sLoginInfo.userName = null;
		sLoginInfo.name = null;
		sLoginInfo.user.username = null;
	}
	
	public static List<uSDKDevice> deviceInfos2RemoteDevices(List<ReturnDataConvertHelper.DeviceInfo> src){
		// Null or empty input yields null, not an empty list; otherwise there is one device per
		// record, in input order.
		if (src != null && src.size() > 0){
			List<uSDKDevice> remoteDevices = new ArrayList<uSDKDevice>();
			
			for(ReturnDataConvertHelper.DeviceInfo device : src){
				uSDKDevice remoteDevice = deviceInfo2RemoteDevice(device);
				remoteDevices.add(remoteDevice);
			}

			return remoteDevices;
		}
		return null;
	}
	
	public static uSDKDevice deviceInfo2RemoteDevice(ReturnDataConvertHelper.DeviceInfo device){
		// The passed record itself is changed: null version strings become empty before the device
		// is created.
		if (device.versionmyself == null){
			device.versionmyself = "";
		}
		if (device.platformver == null){
			device.platformver = "";
		}
		Log.d("USDKHelper_LOG", new StringBuilder("实例化uSDKDevice\n")
				.append("mac = ").append(device.mac).append("\n")
				.append("wifitype = ").append(device.wifitype).append("\n")
				.append("versionmyself = ").append(device.versionmyself).append("\n")
				.append("platformver = ").append(device.platformver).append("\n")
				.append("isonline = ").append(uSDKDeviceStatusConst.getInstance(device.isonline ? 1 : 0))
				.toString());
		// The online flag maps to status 1 when true and 0 when false.
		return uSDKDevice.newRemoteDeviceInstance(device.mac,
				device.wifitype,
				uSDKDeviceStatusConst.getInstance(device.isonline ? 1 : 0),
				device.versionmyself,
				device.platformver);
	}
	
	
	/**
	 * 检查别名是否已被使用
	 */
	public static boolean isAcceptNewName(String newName){
		boolean result = true;
		
		LoginInfo loginInfo = getLoginInfo();
		
		// With no device list, or an empty one, every name is accepted.
		if (loginInfo != null && loginInfo.deviceInfos != null && loginInfo.deviceInfos.size() > 0){
			Set<String> nameSet = new HashSet<String>();
			
			for(ReturnDataConvertHelper.DeviceInfo deviceInfo : loginInfo.deviceInfos){
				nameSet.add(deviceInfo.name);
			}

			// Exact, case-sensitive match against the current names; e.g. with devices "Bedroom"
			// and "Hall", "Hall" is rejected and "hall" is accepted.
			result = !nameSet.contains(newName);
		}

		return result;
	}
	
	private static String getJsonString(LoginInfo loginInfo){
		JSONObject jsonObject = null;
		try{
			// user------------------
			JSONObject userObject = new JSONObject();
			userObject.put("address", loginInfo.user.address);
			userObject.put("desc", loginInfo.user.desc);
			userObject.put("email", loginInfo.user.email);
			userObject.put("gender", loginInfo.user.gender);
			userObject.put("loginId", loginInfo.user.loginId);
			userObject.put("mobile", loginInfo.user.mobile);
			userObject.put("nickname", loginInfo.user.nickname);
			userObject.put("userId", loginInfo.user.userId);
			userObject.put("username", loginInfo.user.username);
			
			// loginInfo-------------
			jsonObject = new JSONObject();
			jsonObject.put("port", loginInfo.port);
			jsonObject.put("accessToken", loginInfo.accessToken);
			jsonObject.put("ip", loginInfo.ip);
			jsonObject.put("name", loginInfo.name);
			jsonObject.put("password", loginInfo.password);
			jsonObject.put("url", loginInfo.url);
			jsonObject.put("user", userObject);
			jsonObject.put("userName", loginInfo.userName);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		
		// Null when building failed; null string fields are absent from the JSON because put drops
		// null values.
		return jsonObject != null ? jsonObject.toString() : null;
	}
	
	/**
	 * Builds a new instance, so restoring never touches the shared one, and the result starts with
	 * isLogin false.
	 */
	private static LoginInfo getLoginInfoFromJsonString(String jsonString){
		LoginInfo loginInfo = null;
		try{
			// loginInfo-------------
			loginInfo = new LoginInfo();
			JSONObject lonInfoJsonObject = new JSONObject(jsonString);
			// getString and getInt need every key present; the first missing one makes the whole
			// result null rather than partly filled.
			loginInfo.accessToken = lonInfoJsonObject.getString("accessToken");
			loginInfo.ip = lonInfoJsonObject.getString("ip");
			loginInfo.name = lonInfoJsonObject.getString("name");
			loginInfo.port = lonInfoJsonObject.getInt("port");
			loginInfo.url = lonInfoJsonObject.getString("url");
			loginInfo.userName = lonInfoJsonObject.getString("userName");
			loginInfo.password = lonInfoJsonObject.getString("password");
			
			// user------------------
			JSONObject userObject = lonInfoJsonObject.getJSONObject("user");
			loginInfo.user.address = userObject.getString("address");
			loginInfo.user.desc = userObject.getString("desc");
			loginInfo.user.email = userObject.getString("email");
			loginInfo.user.gender = userObject.getString("gender");
			loginInfo.user.userId = userObject.getString("userId");
			loginInfo.user.loginId = userObject.getString("loginId");
			loginInfo.user.mobile = userObject.getString("mobile");
			loginInfo.user.nickname = userObject.getString("nickname");
			loginInfo.user.username = userObject.getString("username");
		} catch (JSONException e){
			e.printStackTrace();
			loginInfo = null;
		}
				
		return loginInfo;
	}
	
	private final static String STORE_KEY = "USER_INFO_KEY";
	private static void saveLoginInfo(Context context, LoginInfo loginInfo){
		SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(context);
		
		if (sharedPreferences != null){
			String loginInfoJsonObject = getJsonString(loginInfo);
			
			if (loginInfoJsonObject != null){
				// commit writes synchronously; nothing is written when preferences are unavailable
				// or the JSON could not be built.
				sharedPreferences.edit().putString(STORE_KEY, loginInfoJsonObject).commit();
			}
		}
	}
	
	private static LoginInfo getLoginInfoStored(Context context){
		LoginInfo loginInfo = null;
		
		SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(context);
		
		if (sharedPreferences != null){
			String jsonString = sharedPreferences.getString(STORE_KEY, null);
			
			// The result is null when nothing was stored, preferences are unavailable, or the
			// stored text fails to parse.
			if (jsonString != null){
				loginInfo = getLoginInfoFromJsonString(jsonString);
			}
		}
		return loginInfo;
	}
	
}
