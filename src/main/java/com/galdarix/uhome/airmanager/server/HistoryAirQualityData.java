/*
 * Parses one history air-quality record from JSON text or a parsed object into fields shared with
 * HistoryAirQualityHourData. Both constructors call init, which reads the values, adjusts humidity
 * and the two temperatures for the hardware version through ValueHelper2, and then clamps them. A
 * parse failure is only logged and leaves the fields at their defaults.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import com.galdarix.uhome.airmanager.device.ValueHelper2;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAirQualityData extends HistoryAirQualityHourData{
		public static final String KEY_TEMP_H = "high_temp";
		public static final String KEY_TEMP_L = "low_temp";
		/**
		 * Shadows the parent's "hourTime" key, so this record reads its time from "dateTime".
		 */
		public static final String KEY_TIME = "dateTime";

		public int highTemp;
		public int lowTemp;

		public HistoryAirQualityData() {
		}

		public HistoryAirQualityData(String jsonObjectString,String hardwareVersion,String typeId) {
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				init(jsonObject,hardwareVersion,typeId);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("Data", "新建HistoryAirQualityData失败，jsonObjectString = \n"
						+ jsonObjectString);
			}
		}

		public HistoryAirQualityData(JSONObject jsonObject,String hardwareVersion,String typeId) {
			try {
				init(jsonObject,hardwareVersion,typeId);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("Data", "新建HistoryAirQualityData失败，jsonObject = \n"
						+ jsonObject.toString());
			}
		}
		 

		/**
		 * Runs instead of the parent's private init, which the implicit super() call never
		 * reaches, so the inherited temp field stays 0 here.
		 */
		private void init(JSONObject jsonObject,String hardwareVersion,String typeId) throws JSONException {
			dateTime = jsonObject.optString(KEY_TIME);

			highTemp = jsonObject.optInt(KEY_TEMP_H);
			lowTemp = jsonObject.optInt(KEY_TEMP_L);

			humidity = jsonObject.optInt(KEY_HUMIDITY);
			// Humidity is adjusted with the integer mean of the raw high and low temperatures, so
			// this must come before they are converted; e.g. 25 and 18 give 43 / 2 = 21.
			humidity=ValueHelper2.getRealHumi((highTemp+lowTemp)/2, humidity, hardwareVersion);
			highTemp = ValueHelper2.getRealTemp(highTemp, hardwareVersion);
			lowTemp = ValueHelper2.getRealTemp(lowTemp, hardwareVersion);

			pm25 = jsonObject.optInt(KEY_PM25);
			mark = jsonObject.optInt(KEY_MARK);
			voc = jsonObject.optInt(KEY_VOC);
			// 将数值限制在有效范围内
			if(highTemp>100){
				// E.g. a converted 120 becomes 100 and -45 becomes -30; pm25 and voc get no
				// bounds.
				highTemp=100;
			}else if(highTemp<-30){
				highTemp=-30;
			}
			if(lowTemp>100){
				lowTemp=100;
			}else if(lowTemp<-30){
				lowTemp=-30;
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
