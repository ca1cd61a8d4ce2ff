package com.galdarix.uhome.airmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.server.UserAirMode;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: network state, input rules, error texts, app version and
 * the small values the app keeps in its preferences.
 */
public class Util {

    private static final String PREFS = "util_store";
    private static final String KEY_FIRST_NOTIFY = "first_notify";
    private static final String KEY_OUT_PM25 = "out_pm25_";
    private static final String KEY_OUT_PM25_TIME = "out_pm25_time_";
    private static final String KEY_PM25_PARAM = "pm25_param_";
    private static final String KEY_AM_MODE = "am_mode";
    private static final String KEY_IR_MODEL_LIST_VERSION = "ir_model_list_version";

    /** A cached outdoor PM2.5 reading counts for 30 minutes. */
    private static final long OUT_PM25_VALID_TIME = 30 * 60 * 1000;

    /** Default PM2.5 calibration: indoor weight %, outdoor weight %, offset. */
    private static final int[] DEFAULT_PM25_PARAM = {80, 20, 5};

    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
    private static final Pattern PHONE_PASSWORD = Pattern.compile("^\\S{6,20}$");
    /** Letters, digits, Chinese characters, space, '_' and '-' are allowed in a name. */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5 _\\-]");

    /** Modes as the server names them. */
    private static final int MODE_MANUAL = 0;
    private static final int MODE_SMART = 1;
    private static final int MODE_OFF = 3;
    private static final int MODE_PERSON = 4;
    private static final int MODE_SLEEP = 5;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        return getPrefs(AirBoxApplication.getInstance());
    }

    /** The active network type (ConnectivityManager.TYPE_*), or -1 when there is no network. */
    public static int getNetworFlg(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /** An 11-digit mobile number starting with 1. */
    public static boolean isMatchedPhoneNumber(String number) {
        return number != null && PHONE_NUMBER.matcher(number).matches();
    }

    /** 6 to 20 characters without spaces. */
    public static boolean isMatchedPhonePassword(String password) {
        return password != null && PHONE_PASSWORD.matcher(password).matches();
    }

    /** The string id of the message for a server error code, or -1 when there is none. */
    public static int getErrStringByErrCode(int errCode) {
        Integer resId = Config.errCodeMap.get(errCode);
        return resId == null ? -1 : resId;
    }

    /** True when a name holds a character other than the allowed ones. */
    public static boolean isSpecialString(String str) {
        return str != null && SPECIAL_CHAR.matcher(str).find();
    }

    /**
     * The confirmation text shown before a change from the mode the server confirmed to a new
     * mode, or "" when the change needs none. Leaving the smart, person or sleep mode asks first.
     */
    public static String getDialogMsg(int curMode, int toMode, boolean purifierTurnsOn) {
        if (curMode == toMode || !(curMode == MODE_SMART || curMode == MODE_PERSON || curMode == MODE_SLEEP)) {
            return "";
        }
        Context context = AirBoxApplication.getInstance();
        if (purifierTurnsOn) {
            return context.getString(R.string.util_dialog_purifier_leaves_mode, getModeName(context, curMode));
        }
        return context.getString(R.string.util_dialog_leaves_mode, getModeName(context, curMode),
                getModeName(context, toMode));
    }

    private static String getModeName(Context context, int mode) {
        switch (mode) {
            case MODE_SMART:
                return context.getString(R.string.util_mode_smart);
            case MODE_PERSON:
                return context.getString(R.string.util_mode_person);
            case MODE_SLEEP:
                return context.getString(R.string.util_mode_sleep);
            case MODE_OFF:
                return context.getString(R.string.util_mode_off);
            case MODE_MANUAL:
            default:
                return context.getString(R.string.util_mode_manual);
        }
    }

    /** The stack trace of the exception as text. */
    public static String getExceptionMessage(Exception e) {
        return AirBoxApplication.exception(e);
    }

    /** The versionName of the installed package, or null when it is not installed. */
    public static String getVerCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the package installer on the downloaded APK. */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The version of the IR model list kept on the phone, or null when none is kept. */
    public static String getVersion(Context context) {
        return getPrefs(context).getString(KEY_IR_MODEL_LIST_VERSION, null);
    }

    /** True until the notification settings have been opened once. */
    public static boolean isFirstNotify() {
        return getPrefs().getBoolean(KEY_FIRST_NOTIFY, true);
    }

    public static void setFirstNotify() {
        getPrefs().edit().putBoolean(KEY_FIRST_NOTIFY, false).commit();
    }

    /** True when an outdoor PM2.5 reading of the city was kept less than 30 minutes ago. */
    public static boolean isOutPM25Valid(String cityId) {
        long time = getPrefs().getLong(KEY_OUT_PM25_TIME + cityId, 0);
        return System.currentTimeMillis() - time < OUT_PM25_VALID_TIME;
    }

    public static int getOutPM25(String cityId) {
        return getPrefs().getInt(KEY_OUT_PM25 + cityId, 0);
    }

    public static void setOutPM25(String cityId, int pm25) {
        getPrefs().edit().putInt(KEY_OUT_PM25 + cityId, pm25)
                .putLong(KEY_OUT_PM25_TIME + cityId, System.currentTimeMillis()).commit();
    }

    /** Keeps the PM2.5 calibration (indoor weight %, outdoor weight %, offset). */
    public static void setPm25Param(Context context, int[] param) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (int i = 0; i < DEFAULT_PM25_PARAM.length; i++) {
            editor.putInt(KEY_PM25_PARAM + i, param[i]);
        }
        editor.commit();
    }

    /** A new array of the kept calibration, or the default {80, 20, 5}. */
    public static int[] getPm25Param(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int[] param = new int[DEFAULT_PM25_PARAM.length];
        for (int i = 0; i < param.length; i++) {
            param[i] = prefs.getInt(KEY_PM25_PARAM + i, DEFAULT_PM25_PARAM[i]);
        }
        return param;
    }

    /**
     * The virtual device's mode as the JSON text {"userAirMode":{...}}. Before any mode is kept
     * it holds a new UserAirMode's values.
     */
    public static String getAMMode() {
        String mode = getPrefs().getString(KEY_AM_MODE, null);
        if (mode == null) {
            try {
                mode = new JSONObject().put("userAirMode", new UserAirMode().toJsonObject()).toString();
            } catch (JSONException e) {
                mode = "{\"userAirMode\":{}}";
            }
        }
        return mode;
    }

    /** Keeps the virtual device's mode, JSON text of the form {"userAirMode":{...}}. */
    public static void setAMMode(String mode) {
        getPrefs().edit().putString(KEY_AM_MODE, mode).commit();
    }

    /** The seven days before today, [0] the newest (yesterday). */
    public static Date[] getPrevWeekDate() {
        Date[] dates = new Date[7];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.length; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dates[i] = calendar.getTime();
        }
        return dates;
    }
}
