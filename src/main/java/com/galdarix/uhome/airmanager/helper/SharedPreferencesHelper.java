/*
 * Persists app data in Android SharedPreferences. Most methods write weather results as JSON
 * strings into the "WeatherInfo" file, together with millisecond timestamps that record when they
 * were stored. Guide-line flags live in a separate file named after each activity. Freshness is
 * tracked by pairing data keys with time keys (instant_time, future_time, index_time,
 * outpm25time); the set...Invalid methods zero those times without deleting the cached data. Every
 * write uses commit(), so it finishes synchronously on the calling thread before the method
 * returns.
 */
package com.galdarix.uhome.airmanager.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.airmanager.server.GetFutureWeather;
import com.galdarix.uhome.airmanager.server.GetInstantWeather;
import com.galdarix.uhome.airmanager.server.GetInstantWeatherQuality;
import com.galdarix.uhome.airmanager.server.WeatherHourDataResult;
import com.galdarix.uhome.airmanager.server.WeatherIndexResult;
import com.galdarix.uhome.airmanager.utils.Config;

/**
 * sharedpreference存储类
 */
public class SharedPreferencesHelper {

    /**
     * Boolean key written into each per-activity preferences file; every file uses the same key
     * name, so only the file name tells pages apart.
     */
    private static final String KEY_SHOW_GUIDE_LINE = "key_show_guideline";
    
    private static final String OUT_PM25 = "outpm25";
    private static final String OUT_PM25_TIME = "outpm25time";

    /**
     * Returns the app-wide file named by Config.APP_NAME, which is a different file from the
     * "WeatherInfo" one that the weather methods below read and write.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Config.APP_NAME, Context.MODE_PRIVATE);
        return preferences;
    }

    /** 将当前天气数据设置为失效数据 */
    public static void setInstantWeatherInvalid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Zero is the earliest possible timestamp, so any age check against it sees the instant
        // data as stale while the cached JSON itself stays in place.
        editor.putLong("instant_time", 0);
        editor.commit();
    }

    /** 将未来天气数据设置为失效数据 */
    public static void setFutureWeatherInvalid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("future_time", 0);
        editor.commit();
    }

    /** 将天气指数数据设置为失效数据 */
    public static void setIndexWeatherInvalid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("index_time", 0);
        editor.commit();
    }

    /** 存储当前天气数据 */
    public static void storeInstantWeather(Context context, GetInstantWeather.InstantWeatherResult instantWeather//
            , String cityID, boolean timeValid) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // "city" is also written by storeFutureWeather, so whichever of the two runs last decides
        // the stored city ID.
        editor.putString("city", cityID);
        editor.putString("instant", instantWeather.weather.toJsonObject().toString());
        // When timeValid is false the JSON is replaced but instant_time keeps its old value, so a
        // time zeroed by setInstantWeatherInvalid stays zero.
        if (timeValid)
            editor.putLong("instant_time", System.currentTimeMillis());
        editor.commit();
    }

    /** 存储当前天气细节数据 */
    public static void storeWeatherIndexs(Context context, WeatherIndexResult weatherIndexResult) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("weather_index", weatherIndexResult.toJsonObject().toString());
        editor.putLong("index_time", System.currentTimeMillis());
        editor.commit();
    }

    /** 存储当前天气AQI数据 */
    public static void storeWeatherQuality(Context context, GetInstantWeatherQuality.InstantWeatherQualityResult data){
        try {
            SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // If building or writing the JSON throws, for example on a null data field, the trace
            // is printed and nothing is committed.
            editor.putString("weather_quality", data.data.toJsonObject().toString());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 存储逐小时天气数据 */
    public static void storeWeatherHourData(Context context, WeatherHourDataResult data){
        try {
            SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Any exception here is dropped without output, and the previously stored hourly data
            // stays in place.
            editor.putString("weather_hour_data", data.toJsonObject().toString());
            editor.commit();
        } catch (Exception e) {
        }
    }

    /** 存储未来天气数据 */
    public static void storeFutureWeather(Context context, GetFutureWeather.FutureWeatherResult futureWeather, String cityID) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("city", cityID);
        // The four forecast days go under day0 to day3 in one commit together with future_time, so
        // they are replaced as a single set.
        editor.putString("day0", futureWeather.weather0.toJsonObject().toString());
        editor.putString("day1", futureWeather.weather1.toJsonObject().toString());
        editor.putString("day2", futureWeather.weather2.toJsonObject().toString());
        editor.putString("day3", futureWeather.weather3.toJsonObject().toString());
        editor.putLong("future_time", System.currentTimeMillis());
        editor.commit();
    }
    
    /** 获取当前页面的引导状态，当前固定返回false */
    public static boolean getGuideLineStatus(Context context, String activityClassName) {
        context.getSharedPreferences(activityClassName, Context.MODE_PRIVATE);
        return false;
    }
    
    public static void setGuideLineStatus(Context context, String activityClassName, boolean isShowGuideLine) {
        // The activity class name becomes the preferences file name, so each page keeps its own
        // flag under the shared key.
        SharedPreferences preferences = context.getSharedPreferences(activityClassName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_GUIDE_LINE, isShowGuideLine);
        editor.commit();
    }
    
    /** 重置所有页面的引导状态 */
    public static void resetAllGuideLineStatus(Context context) {
        // Only the files named "HomeActivity" and "ControlActivity" are set back to true; flags
        // stored by setGuideLineStatus under any other name are untouched. The two files are
        // committed separately, so the first write can succeed even if the second fails.
        SharedPreferences preferences = context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_GUIDE_LINE, true);
        editor.commit();
        preferences = context.getSharedPreferences("ControlActivity", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_GUIDE_LINE, true);
        editor.commit();
    }
    
    
    /** 存储室外pm2.5值 */
    public static void storeOUTPM25(Context context, int pm25) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(OUT_PM25, pm25);
            // The write time is stored with the value so isOUTPM25TimeInvalid can judge its age.
            editor.putLong(OUT_PM25_TIME, System.currentTimeMillis());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 比较室外pm25的时间戳是否有效 */
    public static boolean isOUTPM25TimeInvalid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
        // If no time was ever stored, the default 0 makes the difference the whole current epoch
        // time, so the check reports invalid.
        long compareTime = System.currentTimeMillis() - preferences.getLong(OUT_PM25_TIME, 0);
        // The limit is 1800 × 1000 = 1,800,000 ms, i.e. 30 minutes; a value written 31 minutes ago
        // gives about 1,860,000 and returns true.
        return compareTime > 1800 * 1000;
    }
    
    public static int getOUTPM25(Context context) {
        // -1 is returned both when no value was stored and when reading throws, so this result
        // alone cannot tell those cases apart.
        int value = -1;
        try {
            SharedPreferences preferences = context.getSharedPreferences("WeatherInfo", Context.MODE_PRIVATE);
            value = preferences.getInt(OUT_PM25, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
