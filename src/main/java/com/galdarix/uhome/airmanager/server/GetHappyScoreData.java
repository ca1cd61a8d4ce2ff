/*
 * Asks the server for an integer happy score computed from temperature, humidity, PM2.5 and VOC
 * readings. The constructor stores the readings and a user-specific path. getURL appends that path
 * to a fixed base address, getParam sends the readings with a sequence ID, and praseResult wraps
 * the reply in a HappyScoreResult.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHappyScoreData extends BasicOperate {
	private String pm25;
	private String voc;
	private int temperature;
	private int humidity;
	public GetHappyScoreData(String userId,int temperature,int humidity,String pm25,String voc){
		// Temperature and humidity are primitives, so only the strings can be null; nulls are
		// logged and stored as given.
		if(userId==null||pm25==null||voc==null){
			Log.e("Operate", "GetHappyScoreData NullPointerException");
		}
		this.id = "/data/gethappyscore/"+userId;
		this.temperature=temperature;
		this.humidity=humidity;
		this.pm25=pm25;
		this.voc=voc;
	}
	@Override
	public String getURL(){
		return "http://api.example:7080/smartair" + id;
	}	
	
	@Override
	public String getParam() {
		JSONObject paramJson = new JSONObject();
		try {
			addSequenceID(paramJson);
			paramJson.put("temperature", temperature);
			paramJson.put("humidity", humidity);
			paramJson.put("pm25", pm25);
			paramJson.put("voc", voc);
		} catch (JSONException e) {
			e.printStackTrace();
			paramJson = null;
		}
		// Any JSON failure gives a null body rather than a partial one.
		return paramJson != null ? paramJson.toString() : null;
	}
	@Override
	public BasicResult praseResult(String resultString){
		if(resultString == null){
			return null;
		}else{
			// Stays null when the reply is not valid JSON.
			HappyScoreResult happyScoreResult = null;
			try{
				JSONObject resultJson = new JSONObject(resultString);
				happyScoreResult = new HappyScoreResult(resultJson);
			}catch(JSONException e){
				e.printStackTrace();
			}
			return happyScoreResult;
		}
	}
	public class HappyScoreResult extends BasicResult{
		public static final String KEY_DATA = "data";
		public int happyScore;
		public HappyScoreResult(JSONObject result){
			super(result);
			if(result != null){
				try{
					// A missing or non-integer "happyScore" is logged and leaves happyScore at 0,
					// which looks the same as a real score of zero.
					this.happyScore = result.getInt("happyScore");
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
}
