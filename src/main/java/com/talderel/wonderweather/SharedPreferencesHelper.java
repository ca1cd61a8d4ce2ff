/*
 * Caches push-service settings in a private preferences file. initSharedPreferences stores the API
 * key, the secret key, the client ID and a combined push ID, taken from manifest meta-data through
 * Utils.getMetaValue and from DeviceHelper's client ID. Each getter reads the stored value and,
 * when the key is missing, computes the same value again as its default, so reads return a result
 * even if initialization never ran.
 */
package com.talderel.wonderweather;

import android.content.Context;
import android.content.SharedPreferences;

import com.talderel.wonderweather.util.DeviceHelper;

public class SharedPreferencesHelper {
    public final static String TAG = "SharedPreferencesHelper";

    public final static String SharedPreferences_NAME = "wonderweather_key";

    /**
     * Every method goes through here, so all of them share one file opened in MODE_PRIVATE under a
     * fixed name.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(SharedPreferences_NAME,
                context.MODE_PRIVATE);
        return preferences;
    }

    /**
     * 百度推送相关
     */
    public final static String BAIDU_API_KEY = "baidu_api_key";
    public final static String BAIDU_SECRET_KEY = "baidu_secret_key";
    public final static String BAIDU_CLIENT_ID_KEY = "baidu_client_key";
    public final static String BAIDU_PUSH_ID_KEY = "baidu_push_key";

    /**
     * Runs four separate synchronous commits in sequence, and each one overwrites the stored value
     * with a fresh reading, so a change in the meta-data takes effect on the next call.
     */
    public static void initSharedPreferences(Context context) {
        setBaiduApiKey(context);
        setBaiduClientID(context);
        setBaiduPushAppID(context);
        setBaiduSecretKey(context);
    }

    public static void setBaiduApiKey(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BAIDU_API_KEY,
                com.talderel.wonderweather.util.Utils.getMetaValue(context, "api_key"));
        // commit writes to disk synchronously, and its boolean result is discarded here.
        editor.commit();
    }

    public static void setBaiduSecretKey(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BAIDU_SECRET_KEY,
                com.talderel.wonderweather.util.Utils.getMetaValue(context, "secret_key"));
        editor.commit();
    }

    public static void setBaiduClientID(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(BAIDU_CLIENT_ID_KEY, DeviceHelper.getInstance(context).getClientId());
        editor.commit();
    }

    public static void setBaiduPushAppID(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Joins the device client ID and the meta-data "id" value with a hyphen: client "abc" and
        // id "42" give "abc-42".
        editor.putString(BAIDU_PUSH_ID_KEY, DeviceHelper.getInstance(context).getClientId() + "-" + com.talderel.wonderweather.util.Utils.getMetaValue(context, "id"));
        editor.commit();
    }

    public static String getBaiduApiKey(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(BAIDU_API_KEY, com.talderel.wonderweather.util.Utils.getMetaValue(context, "api_key"));
    }

    public static String getBaiduSecretKey(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(BAIDU_SECRET_KEY, com.talderel.wonderweather.util.Utils.getMetaValue(context, "secret_key"));
    }

    public static String getBaiduClientID(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(BAIDU_CLIENT_ID_KEY, DeviceHelper.getInstance(context).getClientId());
    }

    public static String getBaiduUniqeID(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        // The default mirrors setBaiduPushAppID exactly, so a missing key yields the same string
        // the setter would have stored.
        return preferences.getString(BAIDU_PUSH_ID_KEY, DeviceHelper.getInstance(context).getClientId() + "-" + com.talderel.wonderweather.util.Utils.getMetaValue(context, "id"));
    }
}
