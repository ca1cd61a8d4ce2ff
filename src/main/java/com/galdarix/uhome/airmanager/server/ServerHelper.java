/*
 * Each account and device call is a ServerOperation subclass giving a URL and a JSON body;
 * executeSync adds a sequenceId and posts it through request, and execute does this on the shared
 * pool, parsing the reply envelope only for HTTP 200. These requests are marked cancellable, which
 * stores their connection in sCurrentConnection until they end, so cancelCurrentOperation can
 * disconnect one from another thread. request also serves BasicOperate and RemoteDeviceFetchHelper
 * without that tracking. The public static methods at the end each build a fresh operation and run
 * it.
 */
package com.galdarix.uhome.airmanager.server;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.utils.Config;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and device-binding calls to the air manager's server, and the worker threads every
 * server request runs on. Listeners are called on a worker thread, never on the UI thread.
 */
public class ServerHelper {

	private static final String TAG = "ServerHelper";

	/** Account calls (register, code, activate, login, logout, push gateway). */
	private static final String ACCOUNT_BASE = "http://appserver.example:7080/smartair/api/users";
	/** A user's bound air boxes. */
	private static final String CLOUD_BASE = "http://cloud.example:7080/smartair";

	/**
	 * Milliseconds: 15 s to connect, 30 s to wait for reply data.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Makes threads as needed and reuses idle ones, so requests never wait behind each other; the
	 * threads are daemons named server-1, server-2 and so on.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "server-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Running number behind getSequenceID, shared by all threads.
	 */
	private static final AtomicInteger sSequence = new AtomicInteger();

	/** Connection of the account operation now running, for cancelCurrentOperation. */
	private static volatile HttpURLConnection sCurrentConnection;

	public static interface OnRequestCompletedListener {
		/**
		 * returnInfo is null unless the code is 200 and the body is a JSON object; retString is
		 * null unless the code is 200.
		 */
		void onRequestCompleted(int httpCode, ReturnDataConvertHelper.ReturnInfo returnInfo, String retString);
	}

	/** HTTP status (-1 when no reply came) and the reply body. */
	public static class RequestReturn {
		public int code;
		public String retString;

		public RequestReturn() {
			// Starts as -1, so a RequestReturn made before any reply reads as a failure.
			code = -1;
		}
	}

	public static Executor getExecutor() {
		return sExecutor;
	}

	public static void excuteOperate(Runnable runnable) {
		sExecutor.execute(runnable);
	}

	/** Unique per request: the time to the millisecond and a running number. */
	public static String getSequenceID() {
		// Seventeen digits of time, then the counter's last six digits zero-padded: the 1000007th
		// call adds 000007, so the number wraps after a million calls.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
				+ String.format(Locale.US, "%06d", sSequence.incrementAndGet() % 1000000);
	}

	/** The phone's wifi MAC address, or its Android id where no MAC can be read. */
	public static String getMac(Context context) {
		String mac = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
			mac = info == null ? null : info.getMacAddress();
			// Treated like no MAC, so the Android id is used instead.
			if ("02:00:00:00:00:00".equals(mac)) {
				mac = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mac)) {
			mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return mac;
	}

	/** Breaks off the account operation now running; its listener then gets a failed reply. */
	public static void cancelCurrentOperation() {
		// Read once into a local so a request ending at the same time cannot clear the field
		// between the check and the disconnect.
		HttpURLConnection connection = sCurrentConnection;
		if (connection != null) {
			// The blocked request then throws, and request reports code -1.
			connection.disconnect();
		}
	}

	/**
	 * Blocking HTTP request with a JSON body (none when param is null). A non-200 reply or a
	 * failure gives a RequestReturn with that code (or -1) and no body.
	 */
	static RequestReturn request(String method, String url, String param) {
		return request(method, url, param, false);
	}

	private static RequestReturn request(String method, String url, String param, boolean cancellable) {
		RequestReturn requestReturn = new RequestReturn();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Only one cancellable request is tracked; a second one running at the same time
			// replaces the first in the field.
			if (cancellable) {
				sCurrentConnection = connection;
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			// A null param sends no body and leaves output off.
			if (param != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(param.getBytes("UTF-8"));
				out.close();
			}
			// Sends the request if not yet sent and waits for the status line.
			requestReturn.code = connection.getResponseCode();
			Log.d(TAG, method + " " + url + " -> " + requestReturn.code);
			// Only a 200 reply's body is read; any other status leaves retString null.
			if (requestReturn.code == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				in.close();
				// All bytes are gathered before decoding, so a UTF-8 character split across two
				// reads stays whole.
				requestReturn.retString = new String(bytes.toByteArray(), "UTF-8");
			}
		} catch (Exception e) {
			Log.d(TAG, method + " " + url + " failed: " + e);
			// Timeouts, a bad URL, a cancel by disconnect or a read failure all end here as -1
			// with no body.
			requestReturn.code = -1;
			requestReturn.retString = null;
		} finally {
			if (connection != null) {
				// Released after each request, whatever its result.
				connection.disconnect();
			}
			// Cleared only if the field still holds this connection, so a newer request's tracking
			// is kept.
			if (cancellable && sCurrentConnection == connection) {
				sCurrentConnection = null;
			}
		}
		return requestReturn;
	}

	/**
	 * One account or device call: a POST of getParam to getURL.
	 */
	public abstract static class ServerOperation {

		/**
		 * Full address: account calls build on ACCOUNT_BASE, device calls on CLOUD_BASE.
		 */
		abstract String getURL();

		abstract JSONObject getParam() throws JSONException;

		public RequestReturn executeSync() {
			String param;
			try {
				JSONObject json = getParam();
				// Every call's body gets a fresh sequenceId; getParam must not return null.
				json.put("sequenceId", getSequenceID());
				param = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				// A body that cannot be built sends nothing and returns code -1.
				return new RequestReturn();
			}
			return request("POST", getURL(), param, true);
		}

		/** Runs executeSync on a worker thread; the listener may be null. */
		public void execute(final OnRequestCompletedListener listener) {
			excuteOperate(new Runnable() {

				@Override
				public void run() {
					RequestReturn requestReturn = executeSync();
					if (listener != null) {
						// Even with 200, returnInfo is null when the body is not a JSON object.
						ReturnDataConvertHelper.ReturnInfo returnInfo = requestReturn.code == 200
								? ReturnDataConvertHelper.getReturnInfo(requestReturn.retString) : null;
						listener.onRequestCompleted(requestReturn.code, returnInfo, requestReturn.retString);
					}
				}
			});
		}
	}

	/**
	 * Null fields are left out of the body, as org.json's put removes a key given a null value.
	 */
	private static class LoginOperation extends ServerOperation {
		private final int type;
		private final String loginId;
		private final String password;
		private final String openId;
		private final String openToken;

		LoginOperation(int type, String loginId, String password, String openId, String openToken) {
			this.type = type;
			this.loginId = loginId;
			this.password = password;
			this.openId = openId;
			this.openToken = openToken;
		}

		@Override
		String getURL() {
			return ACCOUNT_BASE + "/login";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("loginType", type);
			json.put("loginId", loginId);
			json.put("password", password);
			json.put("openId", openId);
			json.put("openToken", openToken);
			return json;
		}
	}

	private static class RegisterOperation extends ServerOperation {
		private final String loginId;
		private final String password;

		RegisterOperation(String loginId, String password) {
			this.loginId = loginId;
			this.password = password;
		}

		@Override
		String getURL() {
			return ACCOUNT_BASE + "/register";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("loginId", loginId);
			json.put("password", password);
			return json;
		}
	}

	private static class GetCodeOperation extends ServerOperation {
		private final String phone;

		GetCodeOperation(String phone) {
			this.phone = phone;
		}

		@Override
		String getURL() {
			return ACCOUNT_BASE + "/getcode";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("phone", phone);
			return json;
		}
	}

	private static class ActivateOperation extends ServerOperation {
		private final String phone;
		private final String code;

		ActivateOperation(String phone, String code) {
			this.phone = phone;
			this.code = code;
		}

		@Override
		String getURL() {
			return ACCOUNT_BASE + "/activate";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("phone", phone);
			json.put("code", code);
			return json;
		}
	}

	/** Asks for the push gateway (ip and port) the device SDK logs in to. */
	public static class GetPMSOperationV2 extends ServerOperation {
		private final String userId;

		public GetPMSOperationV2(String userId) {
			this.userId = userId;
		}

		@Override
		String getURL() {
			// userId goes into both the path and the body.
			return ACCOUNT_BASE + "/" + userId + "/pms/v2";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			return json;
		}
	}

	public static class LogoutOperation extends ServerOperation {
		private final String userId;

		public LogoutOperation(String userId) {
			this.userId = userId;
		}

		@Override
		String getURL() {
			return ACCOUNT_BASE + "/logout";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			// Read when the body is built on the worker thread, so it is the token current then,
			// not at construction.
			json.put("accessToken", LoginInfo.getLoginInfo().accessToken);
			return json;
		}
	}

	/**
	 * Binds an air box to the user, found either by the SDK (device) or by soft-AP config
	 * (configInfo), with its name and the city it stands in.
	 */
	public static class BindDeviceOperation extends ServerOperation {
		private final String userId;
		private final uSDKDevice device;
		private final uSDKDeviceConfigInfo configInfo;
		private final City city;
		private final String name;

		public BindDeviceOperation(String userId, uSDKDevice device, uSDKDeviceConfigInfo configInfo, City city,
				String name) {
			this.userId = userId;
			this.device = device;
			this.configInfo = configInfo;
			this.city = city;
			this.name = name;
		}

		@Override
		String getURL() {
			return CLOUD_BASE + "/users/" + userId + "/binddevices";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			// device wins when both are given; with neither, no mac or type is sent, and
			// eprotocolver comes only from an SDK device.
			if (device != null) {
				json.put("mac", device.getDeviceMac());
				json.put("wifitype", device.getTypeIdentifier());
				json.put("eprotocolver", device.getEProtocolVer());
				json.put("versionmyself", device.getSmartLinkSoftwareVersion());
			} else if (configInfo != null) {
				json.put("mac", configInfo.getDeviceMac());
				json.put("wifitype", configInfo.getTypeIdentifier());
				json.put("versionmyself", configInfo.getSmartLinkSoftwareVersion());
			}
			json.put("name", name);
			json.put(Config.ACCESSKEY, Config.ACCESSKEY_VALUE);
			// The city is optional here, unlike in UpdateLocationOperation.
			if (city != null) {
				json.put("city", city.cityId);
				json.put("latitude", city.latitude);
				json.put("longitude", city.longitude);
			}
			return json;
		}
	}

	private static class UnbindDeviceOperation extends ServerOperation {
		private final String userId;
		private final String mac;

		UnbindDeviceOperation(String userId, String mac) {
			this.userId = userId;
			this.mac = mac;
		}

		@Override
		String getURL() {
			return CLOUD_BASE + "/users/" + userId + "/unbinddevices";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("mac", mac);
			return json;
		}
	}

	private static class RenameDeviceOperation extends ServerOperation {
		private final String mac;
		private final String name;

		RenameDeviceOperation(String mac, String name) {
			this.mac = mac;
			this.name = name;
		}

		@Override
		String getURL() {
			// The mac goes in the path; the user is read from LoginInfo when the body is built.
			return CLOUD_BASE + "/devices/" + mac + "/rename";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("userId", LoginInfo.getLoginInfo().user.userId);
			json.put("name", name);
			return json;
		}
	}

	private static class UpdateLocationOperation extends ServerOperation {
		private final String userId;
		private final City city;

		UpdateLocationOperation(String userId, City city) {
			this.userId = userId;
			this.city = city;
		}

		@Override
		String getURL() {
			return CLOUD_BASE + "/users/" + userId + "/location";
		}

		@Override
		JSONObject getParam() throws JSONException {
			JSONObject json = new JSONObject();
			// city must not be null here.
			json.put("city", city.cityId);
			json.put("latitude", city.latitude);
			json.put("longitude", city.longitude);
			return json;
		}
	}

	/** type 0 is a login with the account's own id and password. */
	public static void accountLogin(int type, String loginId, String password, String openId, String openToken,
			OnRequestCompletedListener listener) {
		// type goes to the server as loginType.
		new LoginOperation(type, loginId, password, openId, openToken).execute(listener);
	}

	/**
	 * Like the other wrappers, this starts the call on a worker thread and returns at once; the
	 * listener runs on that thread.
	 */
	public static void accountRegiser(String loginId, String password, OnRequestCompletedListener listener) {
		new RegisterOperation(loginId, password).execute(listener);
	}

	/** Asks the server to send an activation code to the phone by SMS. */
	public static void getCode(String phone, OnRequestCompletedListener listener) {
		new GetCodeOperation(phone).execute(listener);
	}

	public static void accountActivate(String phone, String code, OnRequestCompletedListener listener) {
		new ActivateOperation(phone, code).execute(listener);
	}

	/**
	 * userId goes into the path, the mac into the body.
	 */
	public static void unBindDevice(String userId, String mac, OnRequestCompletedListener listener) {
		new UnbindDeviceOperation(userId, mac).execute(listener);
	}

	public static void renameDevice(String mac, String name, OnRequestCompletedListener listener) {
		new RenameDeviceOperation(mac, name).execute(listener);
	}

	public static void updateLocation(String userId, City city, OnRequestCompletedListener listener) {
		new UpdateLocationOperation(userId, city).execute(listener);
	}
}
