/*
 * Holds one user's air-conditioner and purifier settings and converts them to and from JSON.
 * Values come from the field defaults, from a copy of another instance, or from a JSON object or
 * string through init. toJsonObject writes them back under the same keys that init reads.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import com.galdarix.uhome.airmanager.device.PM25Value;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAirMode extends BasicData {

	// 空调模式
	public int mode = 3;
	// 超时时间
	public String time = TIMER_OFF;
	/** 9999表示定时器关闭 */
	public static final String TIMER_OFF = "9999";

	// 机器目标温度
	public int temperature = 24;

	public String onoff = "20e00F";
	// 空调N内外模式
	public String acmode = "30e0M2";
	// 空调风速
	public String windspeed = "30e0W6";
	public String apOnoff = "20e00F";
	public String healthy;
	public boolean acflag;
	public boolean apflag;

	public int pm25;
	public int sleepModeId;

	public static final String KEY_MODE = "mode";
	public static final String KEY_TIME = "time";
	public static final String KEY_TEMP = "temperature";
	public static final String KEY_ON_OFF = "onoff";
	public static final String KEY_ACMODE = "acmode";
	public static final String KEY_WIND_SPEED = "windspeed";
	public static final String KEY_AP_ON_OFF = "aponoff";
	public static final String KEY_HEALTHY = "healtyState";
	public static final String KEY_ACFLAG = "acflag";
	public static final String KEY_APFLAG = "apflag";
	public static final String KEY_PM25 = "pm25";
	public static final String KEY_SLEEPMODE_ID = "sleepModeId";

	/**
	 * Leaves the field defaults in place: mode 3, temperature 24, time TIMER_OFF and the preset
	 * switch, mode and wind strings.
	 */
	public UserAirMode() {

	}

	/**
	 * @param userAirMode
	 *            构建一个UserAirMode的副本
	 */
	public UserAirMode(final UserAirMode userAirMode) {
		// A null source leaves every field at its default.
		if (userAirMode != null) {
			this.mode = userAirMode.mode;
			this.time = userAirMode.time;
			this.onoff = userAirMode.onoff;
			this.acmode = userAirMode.acmode;
			this.temperature = userAirMode.temperature;
			this.windspeed = userAirMode.windspeed;
			this.apOnoff = userAirMode.apOnoff;
			this.healthy = userAirMode.healthy;
			this.acflag = userAirMode.acflag;
			this.apflag = userAirMode.apflag;
			this.pm25 = userAirMode.pm25;
			this.sleepModeId = userAirMode.sleepModeId;
		}
	}

	/**
	 * If the string is not valid JSON, the error is logged and the object keeps its field
	 * defaults.
	 */
	public UserAirMode(String jsonObjectString) {
		try {
			JSONObject json = new JSONObject(jsonObjectString);
			init(json);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建UserAirMode失败，"
					+ "jsonObjectString = \n" + jsonObjectString);
		}
	}

	public UserAirMode(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建UserAirMode失败，"
					+ "jsonObject = \n" + jsonObject.toString());
		}
	}


	/**
	 * Returns null rather than a partial object if any put fails.
	 */
	@Override
	public JSONObject toJsonObject() {
		JSONObject result = new JSONObject();
		try {
			result.put(KEY_MODE, mode);
			result.put(KEY_TIME, time);
			/** 1. 空调外机模式 */
			result.put(KEY_ACMODE, acmode);
			/** 2.空调开关机状态 */
			result.put(KEY_ON_OFF, onoff);
			/** 3.空调设置的温度 */
			result.put(KEY_TEMP, temperature);
			/** 4.空调内机风速 */
			result.put(KEY_WIND_SPEED, windspeed);
			result.put(KEY_ON_OFF, onoff);
			result.put(KEY_AP_ON_OFF, apOnoff);
			/** 7.健康状态 */
			result.put(KEY_HEALTHY, healthy == null ? "none" : healthy);
			result.put(KEY_ACFLAG, acflag);
			result.put(KEY_APFLAG, apflag);
			/** 10.PM2.5值 */
			result.put(KEY_PM25, pm25);

			result.put(KEY_SLEEPMODE_ID, sleepModeId);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Uses only opt getters, so no key is required. A missing key yields 0, "" or false instead of
	 * the field defaults; for example, no "temperature" gives 0 rather than 24, and no "time"
	 * gives "" rather than TIMER_OFF.
	 */
	private void init(JSONObject json) throws JSONException {

		this.mode = json.optInt(KEY_MODE);
		this.time = json.optString(KEY_TIME);
		this.temperature = json.optInt(KEY_TEMP);
		this.onoff = json.optString(KEY_ON_OFF);
		this.acmode = json.optString(KEY_ACMODE);
		this.windspeed = json.optString(KEY_WIND_SPEED);
		this.apOnoff = json.optString(KEY_AP_ON_OFF);
		this.healthy = json.optString(KEY_HEALTHY);
		this.acflag = json.optBoolean(KEY_ACFLAG);
		this.apflag = json.optBoolean(KEY_APFLAG);

		this.pm25 = json.optInt(KEY_PM25);
		// A missing or zero PM2.5 reading is replaced by PM25Value.DEFAULT.
		this.pm25 = (this.pm25 == 0) ? PM25Value.DEFAULT : this.pm25;

		this.sleepModeId = json.optInt(KEY_SLEEPMODE_ID);
	}

	@Override
	public String toString() {
		return "UserAirMode [mode=" + mode + ", time=" + time + ", temperature=" + temperature
				+ ", onoff=" + onoff + ", acmode=" + acmode + ", windspeed=" + windspeed
				+ ", apOnoff=" + apOnoff + ", healthy=" + healthy + ", acflag=" + acflag
				+ ", apflag=" + apflag + ", pm25=" + pm25 + ", sleepModeId=" + sleepModeId + "]";
	}

}
