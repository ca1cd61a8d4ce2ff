/*
 * Reads device identifiers and package version data through one process-wide instance. That
 * instance keeps the Context from the first getInstance call. The IMEI and the formatted MAC are
 * cached in static fields once a non-null value is read, so later calls skip the system services.
 * getClientId and getClientIdTime build identifier strings from those cached values. getAndroidId
 * derives a UUID from the ANDROID_ID setting and two telephony values.
 */
package com.talderel.wonderweather.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceHelper {

	private Context mContext;
	private static DeviceHelper mInstance;
	private static String mIMEI;
	private static String mMac;
	private static final String TAG=DeviceHelper.class.getSimpleName();

	private DeviceHelper(Context context) {
		mContext = context;
	}

	/**
	 * Any context passed after the first call is ignored.
	 */
	public static DeviceHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceHelper(context);
		}
		return mInstance;
	}
	/**
	 * Return pseudo unique ID
	 * @return ID
	 */
	public String getAndroidId() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null result into the string "null", so missing telephony
		// values still hash to a fixed string.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		// The most significant bits come from the ANDROID_ID hash. The least significant bits put
		// the device-id hash in the upper 32 bits and OR in the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		return uniqueId;
	}

	/**
	 * Gets current version code
	 * @return Version Code
	 */
	public int getAppVersionCode() {
		// The version code stays 0 when the package lookup fails.
		int versionCode = 0;
		PackageManager manager = null;
		PackageInfo info = null;
		try {
			manager = mContext.getPackageManager(); 
			info = manager.getPackageInfo(mContext.getPackageName(), 0); 
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Gets the current version of the application
	 *
	 * @return Version number
	 */
	public String getAppVersionName() {
		// The version name stays empty when the lookup fails.
		String versionName = "";
		PackageManager manager = null;
		PackageInfo info = null;
		try {
			manager = mContext.getPackageManager(); 
			 info = manager.getPackageInfo(mContext.getPackageName(), 0); 
			 versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 return versionName;
	}
	
	
	/**
	 * Get the client id
	 * @return  mClientId
	 */
	
	public String getClientId() {
		// Either part prints as "null" when it could not be read, giving for example
		// "null-aa:bb:cc:ddeeff".
		return String.format("%s-%s", getIMEI(), getMac());
	}
	
	/**
	 * Get the client id by using IMEI and current time.
	 * @return  mClientId
	 */
	public String getClientIdTime() {
		// The IMEI is followed directly by the millisecond time, with no separator.
		return String.format("%s%d", getIMEI(), System.currentTimeMillis());
	}

	
	/**
	 * Get the mac 
	 * @return Mac value
	 */
	
	public String getMac() {
		// The MAC is read again on each call until a non-null address is obtained; a missing
		// context, Wi-Fi service or connection info leaves it null.
		if (mMac == null && mContext != null) {
			WifiManager wifiMgr = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (null == wifiMgr ? null : wifiMgr
					.getConnectionInfo());
			if (null != info) {
				String macAddress = info.getMacAddress();
				if (macAddress != null) {

					List<String> list = new ArrayList<String>();
					for (int i = 0; i < macAddress.length(); i++) {
						String charector = macAddress.substring(i, i + 1);
						list.add(charector);
					}

					StringBuffer mac = new StringBuffer();
					mac.append(macAddress);
					// Only colons at index 9 or later are removed. Tracing "aa:bb:cc:dd:ee:ff":
					// the colon at index 11 is deleted, the next colon shifts to index 13 and is
					// deleted, which gives "aa:bb:cc:ddeeff".
					for (int i = 9; i < mac.length(); i++) {
						if (mac.charAt(i) == ':') {
							mac.deleteCharAt(i);
						}
					}

					mMac = mac.toString();
					Log.d(TAG, "macAddress:" + macAddress);
					Log.d(TAG, "mac" + mMac);
				}
				
			}
		}
		return mMac;
	}
	
	/**
	 * Get the IMEI
	 * @return IMEI
	 */

	public String getIMEI() {
		if (mIMEI == null && mContext != null) {
			TelephonyManager telephonyManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null device id leaves the cache empty, so the next call asks the telephony service
			// again.
			mIMEI = telephonyManager.getDeviceId();
		}
		return mIMEI;
	}
}
