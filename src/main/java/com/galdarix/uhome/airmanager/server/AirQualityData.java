/*
 * Holds one air-quality reading and its location, read from a JSON object or its string form into
 * public fields. Both parsing constructors hand the parsed object to init, which fills every
 * field. When parsing fails, the failure is logged and the fields keep Java defaults: null strings
 * and zero numbers.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空气质量数据
 */
public class AirQualityData extends BasicData {

	/**
	 * Each key matches the JSON name read in init, but city, lng and lat are read with literal
	 * keys.
	 */
	public static final String KEY_TIME = "dateTime";
	public static final String KEY_TEMP = "temperature";
	public static final String KEY_HUMIDITY = "humidity";
	public static final String KEY_PM25 = "pm25";
	public static final String KEY_PM10 = "pm10";
	public static final String KEY_CO = "co";
	public static final String KEY_NO2 = "no2";
	public static final String KEY_O3 = "o3";
	public static final String KEY_SO2 = "so2";
	public static final String KEY_VOC = "voc";
	public static final String KEY_CO2 = "co2";
	public static final String KEY_HCHO = "hcho";
	public static final String KEY_MARK = "mark";
	public static final String KEY_MARK_INFO = "markInfo";
	public static final String KEY_RANK = "rank";
	
	/**
	 * Kept as the raw text from the JSON, with no date parsing.
	 */
	public String dateTime;//测试时间
	public int temperature;//温度
	public int humidity;//湿度
	public int pm25;//PM2.5
	/**
	 * The gas and particle levels from here on are doubles, except voc, so fractional readings
	 * keep their decimals.
	 */
	public double pm10;//PM10
	public double co;//一氧化碳
	public double no2;//二氧化氮
	public double o3;//O3
	public double so2;//二氧化硫
	public int voc;//VOC
	public double co2;//二氧化碳
	public double hcho;//甲醛
	public int mark;//指数
	public String markInfo;//指数级别
	public int rank;//点评等级
	
	/**
	 * Location values stay strings, so coordinates are kept exactly as sent.
	 */
	public String city;
	public String lng;
	public String lat;
	
	/**
	 * A failure is only logged, so the object is still built and callers must accept default field
	 * values.
	 */
	public AirQualityData(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "新建AirQualityData失败，jsonObject = \n" + jsonObject.toString());
		}
	}
	
	/**
	 * Invalid JSON makes the JSONObject constructor throw before init runs, so no field is set at
	 * all.
	 */
	public AirQualityData(String jsonObjectString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "新建AirQualityData失败，jsonObjectString = \n" + jsonObjectString);
		}
	}
	

	/**
	 * Leaves every field at its default for the caller to fill directly.
	 */
	public AirQualityData() {
	}

	@Override
	public JSONObject toJsonObject() {
		return null;
	}

	/**
	 * Keys are read with opt methods, so a missing or unconvertible key gives "" for strings and 0
	 * for ints instead of throwing. Numbers read into int fields are cut to int, so a temperature of
	 * 23.8 becomes 23.
	 */
	private void init(JSONObject jsonObject) throws JSONException {
		dateTime = jsonObject.optString(KEY_TIME);
		temperature = jsonObject.optInt(KEY_TEMP);
		humidity = jsonObject.optInt(KEY_HUMIDITY);
		pm25 = jsonObject.optInt(KEY_PM25);
		// The explicit 0 default matters because optDouble without one returns NaN for a missing
		// key.
		pm10 = jsonObject.optDouble(KEY_PM10, 0);
		co = jsonObject.optDouble(KEY_CO, 0);
		no2 = jsonObject.optDouble(KEY_NO2, 0);
		o3 = jsonObject.optDouble(KEY_O3, 0);
		so2 = jsonObject.optDouble(KEY_SO2, 0);
		co2 = jsonObject.optDouble(KEY_CO2, 0);
		hcho = jsonObject.optDouble(KEY_HCHO, 0);
		voc = jsonObject.optInt(KEY_VOC);
		mark = jsonObject.optInt(KEY_MARK);
		markInfo = jsonObject.optString(KEY_MARK_INFO);
		rank = jsonObject.optInt(KEY_RANK);
		city = jsonObject.optString("city");
		lng = jsonObject.optString("lng");
		lat = jsonObject.optString("lat");
	}
	
	@Override
	public String toString() {
		// Lists every field, location included, for log output.
		return "AirQualityData [dateTime=" + dateTime + ", temperature="
				+ temperature + ", humidity=" + humidity + ", pm25=" + pm25
				+ ", pm10=" + pm10 + ", co=" + co + ", no2=" + no2 + ", o3="
				+ o3 + ", so2=" + so2 + ", voc=" + voc + ", co2=" + co2
				+ ", hcho=" + hcho + ", mark=" + mark + ", markInfo="
				+ markInfo + ", rank=" + rank + ", city=" + city + ", lng="
				+ lng + ", lat=" + lat + "]";
	}

}
