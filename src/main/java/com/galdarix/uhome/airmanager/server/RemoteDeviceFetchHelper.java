/*
 * getRemoteDevices runs getRemoteDevicesSync on ServerHelper's executor; that posts a body holding
 * only a sequence id to the user's devices path and accepts the reply only on HTTP 200, retCode 0
 * and a readable devices array. On success it links each entry to the SDK device of the same mac,
 * publishes the list to the shared LoginInfo and DeviceManager, then caches the raw reply.
 * mapRemote2LocalDevice replays that cache through the same parser.
 */
package com.galdarix.uhome.airmanager.server;

import android.content.Context;
import android.util.Log;

import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the air boxes bound to the logged-in user. A successful fetch sets
 * LoginInfo.deviceInfos and DeviceManager's list, and keeps the reply under the login id for the
 * offline login (GetDevicesActivity.loadLocalDevice).
 */
public class RemoteDeviceFetchHelper {

	private static final String TAG = "RemoteDeviceFetchHelper";

	public static interface OnRemoteDeviceFetchListener {
		/**
		 * On any failure isFetchSuccess is false and the list is null.
		 */
		void onRemoteDeviceFetchhFinished(boolean isFetchSuccess, List<ReturnDataConvertHelper.DeviceInfo> remoteDevices);
	}

	/**
	 * The defaults mean failure, so each early return in getRemoteDevicesSync reports one.
	 */
	public static class RemoteDeviceFetchResult {
		public boolean isFetchSuccess;
		public List<ReturnDataConvertHelper.DeviceInfo> deviceInfos;
	}

	/** Fetches on a worker thread and calls the listener there. */
	public static void getRemoteDevices(final Context context, final OnRemoteDeviceFetchListener listener) {
		ServerHelper.excuteOperate(new Runnable() {

			@Override
			public void run() {
				RemoteDeviceFetchResult result = getRemoteDevicesSync(context);
				if (listener != null) {
					listener.onRemoteDeviceFetchhFinished(result.isFetchSuccess, result.deviceInfos);
				}
			}
		});
	}

	public static RemoteDeviceFetchResult getRemoteDevicesSync(Context context) {
		RemoteDeviceFetchResult result = new RemoteDeviceFetchResult();
		// Needs a logged-in user, whose userId goes into the path.
		LoginInfo loginInfo = LoginInfo.getLoginInfo();
		String param;
		try {
			JSONObject json = new JSONObject();
			json.put("sequenceId", ServerHelper.getSequenceID());
			param = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return result;
		}
		ServerHelper.RequestReturn requestReturn = ServerHelper.request("POST",
				"http://cloud.example:7080/smartair/users/" + loginInfo.user.userId + "/devices", param);
		// Covers both an error status and no reply at all (-1).
		if (requestReturn.code != 200) {
			return result;
		}
		ReturnDataConvertHelper.ReturnInfo returnInfo = ReturnDataConvertHelper.getReturnInfo(requestReturn.retString);
		List<ReturnDataConvertHelper.DeviceInfo> deviceInfos = parseDevices(requestReturn.retString);
		// A retCode sent as "00000" parses to 0 and passes; a reply without a devices array fails
		// even with retCode 0.
		if (returnInfo == null || returnInfo.retCode != 0 || deviceInfos == null) {
			Log.d(TAG, "fetch failed: " + returnInfo);
			return result;
		}
		try {
			// A failure while linking is only logged, and the fetch still succeeds.
			bindLocalDevices(USDKHelper.getInstance(context).getDevices(true, null), deviceInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loginInfo.deviceInfos = deviceInfos;
		DeviceManager.getInstance().setRemoteDevices(deviceInfos);
		// The raw reply, not the parsed list, is kept, so mapRemote2LocalDevice can rebuild the
		// list later.
		DeviceManager.setRemoteDeviceToLocal(context, LoginInfoStoreHelper.getLoginId(context),
				requestReturn.retString);
		result.isFetchSuccess = true;
		result.deviceInfos = deviceInfos;
		return result;
	}

	/** Gives each server device the SDK device of the same mac (or none). */
	public static void bindLocalDevices(List<uSDKDevice> localDevices, List<ReturnDataConvertHelper.DeviceInfo> remoteDevices) {
		if (remoteDevices == null) {
			return;
		}
		for (ReturnDataConvertHelper.DeviceInfo deviceInfo : remoteDevices) {
			// Cleared first so a device the SDK no longer lists loses its old link; the first
			// case-insensitive match wins, e.g. "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
			deviceInfo.localDevice = null;
			if (localDevices != null) {
				for (uSDKDevice device : localDevices) {
					if (deviceInfo.mac != null && deviceInfo.mac.equalsIgnoreCase(device.getDeviceMac())) {
						deviceInfo.localDevice = device;
						break;
					}
				}
			}
		}
	}

	/** Offline login: the device list kept from the last fetch becomes the current one. */
	public static void mapRemote2LocalDevice(Context context, String cachedReply) {
		// An unreadable or null cache leaves the current list as it is; no SDK linking is done
		// here.
		List<ReturnDataConvertHelper.DeviceInfo> deviceInfos = parseDevices(cachedReply);
		if (deviceInfos != null) {
			LoginInfo.getLoginInfo().deviceInfos = deviceInfos;
			DeviceManager.getInstance().setRemoteDevices(deviceInfos);
		}
	}

	private static List<ReturnDataConvertHelper.DeviceInfo> parseDevices(String reply) {
		if (reply == null) {
			return null;
		}
		try {
			// A missing devices key throws and gives null; an empty array gives an empty list,
			// which counts as success.
			JSONArray array = new JSONObject(reply).getJSONArray("devices");
			List<ReturnDataConvertHelper.DeviceInfo> deviceInfos = new ArrayList<ReturnDataConvertHelper.DeviceInfo>();
			for (int i = 0; i < array.length(); i++) {
				deviceInfos.add(ReturnDataConvertHelper.toDeviceInfo(array.getJSONObject(i)));
			}
			return deviceInfos;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
