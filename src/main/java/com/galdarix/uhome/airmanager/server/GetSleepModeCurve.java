/*
 * Requests the detail of one sleep mode for a device: from which minute the air conditioner
 * switches to what state. getParam sends deviceId, sleepModeId and the sequence ID. praseResult
 * builds a SleepModeCurveResult, which reads the mode's id, name, createtime and creator from
 * userSleepMode. It also builds one SleepModeCurveItem per curve element, holding time, season,
 * acmode, temperature and windspeed. Both nested classes are static, so they can be built from
 * JSON without a GetSleepModeCurve instance.
 */
package com.galdarix.uhome.airmanager.server;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠模式详细信息，空调从第几分钟开始变成什么状态
 * 
 * 
 * 
 *
 */

public class GetSleepModeCurve extends BasicOperate {

    public GetSleepModeCurve(String mac, String sleepModeId) {
        id = "/user/modes/sleepModeCurve";
        mMac = mac;
        mSleepModeId = sleepModeId;
    }
    
	private String mSleepModeId;
	private String mMac;

    @Override
    public String getParam() {

        JSONObject json = new JSONObject();
        try {
        	json.put("deviceId", mMac);
        	json.put("sleepModeId", mSleepModeId);

            addSequenceID(json);
            String st = json.toString();

            return st;

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON write error gives a null body.
            return null;
        }


    }

    @Override
    public BasicResult praseResult(String resposneBody) {
    	SleepModeCurveResult ret;
        // Gives null for a null body or for text that is not a JSON object.
        if (resposneBody == null) {
        	return null;
        }
        try {
            JSONObject obj = new JSONObject(resposneBody);

            ret = new SleepModeCurveResult(obj);
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } 

    }
    
    public static class SleepModeCurveResult extends BasicResult {
    	
    	public SleepModeCurveResult(JSONObject json) {
    		// json must be non-null, since optJSONObject is called on it directly. praseResult
    		// never passes null.
    		super(json);
    		JSONObject sleepModeResultObj;
    		// Expects a "userSleepMode" object with a "curve" array. If either is absent the
    		// fields are left empty and curveList stays empty.
    		sleepModeResultObj = json.optJSONObject("userSleepMode");
    		if (sleepModeResultObj == null) {
    			sleepModeResultObj = new JSONObject();
    		}
    		sleepModeId = sleepModeResultObj.optString("sleepModeId");
    		name = sleepModeResultObj.optString("name");
    		createtime = sleepModeResultObj.optString("createtime");
    		creator = sleepModeResultObj.optString("creator");
    		
    		curveList = new ArrayList<SleepModeCurveItem>();
    		JSONArray jcurves = sleepModeResultObj.optJSONArray("curve");
    		SleepModeCurveItem item;
    		// The null test in the loop condition covers a missing curve array. A non-object
    		// element passes null to the item constructor, whose catch leaves that item's fields
    		// at their defaults.
    		for (int i = 0; jcurves != null && i < jcurves.length(); i++) {
    			item = new SleepModeCurveItem(jcurves.optJSONObject(i));
    			curveList.add(item);
    		}
    	}
    	
		public ArrayList<SleepModeCurveItem> curveList;
		public String sleepModeId;
		public String name;
		public String createtime;
		public String creator;

		@Override
		public String toString() {
			// Lists curveList through each item's toString.
			return "SleepModeCurveResult [curveList=" + curveList
					+ ", sleepModeId=" + sleepModeId + ", name=" + name
					+ ", createtime=" + createtime + ", creator=" + creator
					+ "]";
		}    	
    }

    public static class SleepModeCurveItem extends BasicData {

    	public String curveid;
    	public String sleepModeId;
    	public String sequenceId;
    	public String time;
    	public String season;
    	public String acmode;
    	public int temperature;
    	public String windspeed;
		@Override
		public JSONObject toJsonObject() {
			return null;
		}

		@Override
		public String toString() {
			// curveid and sequenceId are left out of this text.
			return "SleepModeCurveItem [sleepModeId=" + sleepModeId
					+ ", time=" + time
					+ ", season=" + season + ", acmode=" + acmode
					+ ", temperature=" + temperature + ", windspeed="
					+ windspeed + "]";
		}
		
		public SleepModeCurveItem(JSONObject json) {
			
			try {
				curveid = json.optString("curveid");
				sleepModeId = json.optString("sleepModeId");
				sequenceId = json.optString("sequenceId");
				time = json.optString("time");
				season = json.optString("season");
				acmode = json.optString("acmode");
				// optInt gives 0 for a missing or non-numeric temperature, and each optString
				// gives "" for a missing key.
				temperature = json.optInt("temperature");
				windspeed = json.optString("windspeed");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

	
}
