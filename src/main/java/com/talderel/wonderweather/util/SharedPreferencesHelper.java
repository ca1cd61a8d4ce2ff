/*
 * Reads and writes string values in one private SharedPreferences file. initSharedPreferences
 * stores the values Utils.getMetaValue returns for "api_key" and "secret_key", plus the client id
 * from DeviceHelper. The matching getters fall back to computing those same values when nothing is
 * stored. The push id is written only by setBaiduPushAppID. Every write uses commit(), which
 * writes synchronously, and its success flag is ignored.
 */
package com.talderel.wonderweather.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	public static final String TAG = "SharedPreferencesHelper";

	/**
	 * Every method opens this same file in MODE_PRIVATE, so keys written by one method are read by
	 * the others.
	 */
	public static final String SharedPreferences_NAME = "wonderweather_key";

	public static final String BAIDU_API_KEY = "baidu_api_key";

	public static final String BAIDU_SECRET_KEY = "baidu_secret_key";

	public static final String BAIDU_CLIENT_ID_KEY = "baidu_client_key";

	public static final String BAIDU_PUSH_ID_KEY = "baidu_push_key";

	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SharedPreferences_NAME,
				Context.MODE_PRIVATE);
	}

	public static void saveData(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// The call blocks until the value is written, and its boolean result is dropped.
		editor.commit();
	}

	public static String getData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		// Returns null when the key was never saved.
		return sp.getString(key, null);
	}

	/**
	 * Each setter writes its own key independently, so the order does not matter. Calling this
	 * again overwrites the stored values with freshly read ones.
	 */
	public static void initSharedPreferences(Context context) {
		setBaiduApiKey(context);
		setBaiduClientID(context);
		setBaiduSecretKey(context);
	}
	/**
	 * save api key
	 */
	public static void setBaiduApiKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BAIDU_API_KEY, Utils.getMetaValue(context, "api_key"));
		editor.commit();
	}
	/**
	 * save secret key
	 */
	public static void setBaiduSecretKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BAIDU_SECRET_KEY, Utils.getMetaValue(context, "secret_key"));
		editor.commit();
	}

	/**
	 * save client id
	 */
	public static void setBaiduClientID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores DeviceHelper's IMEI-MAC string, which can contain "null" parts when either value
		// could not be read.
		editor.putString(BAIDU_CLIENT_ID_KEY, DeviceHelper.getInstance(context).getClientId());
		editor.commit();
	}

	/**
	 * save userId and channel id as the identification for baidu push
	 * @param context
	 * @param userId
	 * @param channalid
	 */
	public static void setBaiduPushAppID(Context context, String userId, String channalid) {
		SharedPreferences sp = context
				.getSharedPreferences(SharedPreferences_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null argument becomes "null" through concatenation, for example "null-123".
		editor.putString(BAIDU_PUSH_ID_KEY, userId + "-" + channalid);
		editor.commit();
	}


	public static String getBaiduApiKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		// Java evaluates the default argument first, so Utils.getMetaValue runs on every call. Its
		// result is used only when no value is stored, and it is never written back.
		return sp.getString(BAIDU_API_KEY, Utils.getMetaValue(context, "api_key"));
	}

	public static String getBaiduSecretKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		return sp.getString(BAIDU_SECRET_KEY, Utils.getMetaValue(context, "secret_key"));
	}

	public static String getBaiduClientID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		// The default argument is evaluated first here too, so DeviceHelper.getClientId runs even
		// when a client id is already stored.
		return sp.getString(BAIDU_CLIENT_ID_KEY, DeviceHelper.getInstance(context).getClientId());
	}

	/**
	 * get the stored push id (userId-channelId), "-" if none is saved
	 * @param context
	 */
	public static String getBaiduUniqeID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				SharedPreferences_NAME, Context.MODE_PRIVATE);
		return sp.getString(BAIDU_PUSH_ID_KEY, "-");
	}
	
}
