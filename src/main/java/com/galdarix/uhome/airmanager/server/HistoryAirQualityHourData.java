/*
 * Parses one hourly air-quality record from JSON text or a parsed object into public fields that
 * HistoryAirQualityData also inherits. init reads time, temperature, humidity, PM2.5, mark and
 * VOC, adjusts humidity and temperature for the hardware version through ValueHelper2, and then
 * clamps temperature, humidity and mark. A parse failure is logged and leaves the defaults.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import com.galdarix.uhome.airmanager.device.ValueHelper2;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAirQualityHourData extends BasicData{
	public static final String KEY_TIME = "hourTime";
	public static final String KEY_PM25 = "pm25";
	public static final String KEY_TEMP = "temperature";
	public static final String KEY_HUMIDITY = "humidity";
	public static final String KEY_MARK = "mark";
	public static final String KEY_VOC = "voc";

	/**
	 * Filled from "hourTime" here and from "dateTime" in the subclass; it is an empty string when
	 * the key is missing.
	 */
	public String dateTime;
	public int temp;
	public int humidity;
	public int mark;
	public int pm25;
	public int voc;

	public HistoryAirQualityHourData() {
	}

	public HistoryAirQualityHourData(String jsonObjectString,String hardwareVersion,String typeId) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject,hardwareVersion,typeId);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建HistoryAirQualityHourData失败，jsonObjectString = \n"
					+ jsonObjectString);
		}
	}

	public HistoryAirQualityHourData(JSONObject jsonObject,String hardwareVersion,String typeId) {
		try {
			init(jsonObject,hardwareVersion,typeId);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建HistoryAirQualityHourData失败，jsonObject = \n"
					+ jsonObject.toString());
		}
	}

	private void init(JSONObject jsonObject,String hardwareVersion,String typeId) throws JSONException {
		dateTime = jsonObject.optString(KEY_TIME);

		temp = jsonObject.optInt(KEY_TEMP);
		humidity = jsonObject.optInt(KEY_HUMIDITY);
		// The humidity adjustment takes the raw temperature, so it must run before temp itself is
		// converted on the next line.
		humidity=ValueHelper2.getRealHumi(temp, humidity, hardwareVersion);
		temp = ValueHelper2.getRealTemp(temp, hardwareVersion);

		pm25 = jsonObject.optInt(KEY_PM25);
		// optInt gives 0 for a missing or non-numeric value, so an absent mark ends as 0 after
		// clamping.
		mark = jsonObject.optInt(KEY_MARK);
		
		voc = jsonObject.optInt(KEY_VOC);
		
		// 将数值限制在有效范围内
		if(temp>100){
			// E.g. 130 becomes 100 and -40 becomes -30.
			temp=100;
		}else if(temp<-30){
			temp=-30;
		}
		if(humidity>100){
			humidity=100;
		}else if(humidity<0){
			humidity=0;
		}
		if(mark>100){
			mark=100;
		}else if(mark<0){
			mark=0;
		}
	}

	@Override
	public JSONObject toJsonObject() {
		return null;
	}
	
}
