/*
 * Stores Wi-Fi passwords per SSID as Base64 strings in a private SharedPreferences file, with a
 * static map caching the encoded values. Reads check the map first and fall back to the file,
 * while saves and deletes update both.
 */
package com.galdarix.uhome.airmanager.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class WifiPasswordHelper {
	private static final String STORAGE_NAME = "storage_for_wifi_password";

	private static Map<String, String> sPasswordMap = new HashMap<String, String>();

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
	}

	public static String getPassword(Context context, String ssid) {
		String ret = null;
		if (context != null && ssid != null) {
			String s = sPasswordMap.get(ssid);

			// On a cache miss the file is read, and only a found value is cached, so an unknown
			// SSID is looked up in the file again on every call.
			if (s == null) {
				s = getSharedPreferences(context).getString(ssid, null);
				if (s != null) {
					sPasswordMap.put(ssid, s);
				}
			}
			if (s != null) {
				ret = new String(Base64.decode(s, 0));
			}
		}
		return ret;
	}

	public static void savePassword(Context context, String ssid,
                                    String password) {
		// A null or empty SSID or password makes the call a no-op, so saving never clears an
		// entry.
		if (context != null && ssid != null && !ssid.equals("")
				&& password != null && !password.equals("")) {
			String s = Base64.encodeToString(password.getBytes(), 0);
			sPasswordMap.put(ssid, s);
			getSharedPreferences(context).edit().putString(ssid, s).commit();
		}
	}

	public static void delPassword(Context context, String ssid) {
		if (context != null && ssid != null) {
			sPasswordMap.remove(ssid);
			SharedPreferences sf = getSharedPreferences(context);
			if (sf.contains(ssid)) {
				sf.edit().remove(ssid).commit();
			}
		}
	}
}
