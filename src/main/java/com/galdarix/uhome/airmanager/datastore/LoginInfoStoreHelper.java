/*
 * Persists login details and session data in one private SharedPreferences file: the credentials,
 * the auto-login flag, a token and user ID stamped with the save time, per-user activation flags
 * and a saved result string. Every setter commits synchronously and every getter reads straight
 * from the file, so no in-memory state is shared between calls.
 */
package com.galdarix.uhome.airmanager.datastore;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginInfoStoreHelper {
	private static final String STORAGE_NAME = "storage_for_login_info";
	private static final String LOGIN_ID = "LOGIN_ID";
	private static final String PASSWORD = "PASSWORD";
	private static final String AUTO_LOGIN = "AUTO_LOGIN";

	private static final String TOKEN = "TOKEN";
	private static final String USERID = "USER_ID";
	private static final String TOKEN_TIME = "TOKEN_TIME";
	private static final String PMSRET = "PMSRet";

	/**
	 * Each call asks the Context for the same named file, so every method here reads and writes
	 * one store.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns an empty string, not null, when nothing was saved; the password getter behaves the
	 * same way.
	 */
	public static String getLoginId(Context context) {
		return getSharedPreferences(context).getString(LOGIN_ID, "");
	}

	public static String getPassword(Context context) {
		return getSharedPreferences(context).getString(PASSWORD, "");
	}

	public static boolean getAutoLogin(Context context) {
		return getSharedPreferences(context).getBoolean(AUTO_LOGIN, false);
	}

	public static void saveLoginId(Context context, String loginId) {
		getSharedPreferences(context).edit().putString(LOGIN_ID, loginId).commit();
	}

	public static void savePassword(Context context, String password) {
		getSharedPreferences(context).edit().putString(PASSWORD, password).commit();
	}

	public static void saveAutoLogin(Context context, boolean autoLogin) {
		getSharedPreferences(context).edit().putBoolean(AUTO_LOGIN, autoLogin).commit();
	}

	/**
	 * The token, the user ID and the current wall-clock time in milliseconds go into one editor
	 * and one commit, so all three are written together.
	 */
	public static void saveTokenAndUserID(Context context, String token, String userID) {
		getSharedPreferences(context).edit().putString(TOKEN, token)
				.putString(USERID, userID)
				.putLong(TOKEN_TIME, System.currentTimeMillis())
				.commit();
	}

	/**
	 * Unlike the credential getters, this returns null when no token has been saved, as do
	 * getUserId and getPMSRet.
	 */
	public static String getToken(Context context) {
		return getSharedPreferences(context).getString(TOKEN, null);
	}

	public static String getUserId(Context context) {
		return getSharedPreferences(context).getString(USERID, null);
	}

	/**
	 * The user ID itself is the key, in the same file as the fixed keys above; an ID never set
	 * reads back as false.
	 */
	public static void setUserActived(Context context, String userId, boolean actived) {
		getSharedPreferences(context).edit().putBoolean(userId, actived).commit();
	}

	public static boolean isUserActived(Context context, String userId) {
		return getSharedPreferences(context).getBoolean(userId, false);
	}

	public static void savePMSRet(Context context, String retString) {
		getSharedPreferences(context).edit().putString(PMSRET, retString).commit();
	}

	public static String getPMSRet(Context context) {
		return getSharedPreferences(context).getString(PMSRET, null);
	}
}
