/*
 * Requests PM2.5 calibration parameters. The body holds the logged-in user's id, the device mac as
 * deviceId, the city and the sequence ID. The reply's "range" array fills a three-int array.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPM25Param extends BasicOperate {

    public GetPM25Param(String city, String mac) {
        id = "/data/pm25/getCalibrationParameter";
        mMac = mac;
        mCityId = city;
    }
    
    private String mCityId;
    private String mMac;

    @Override
    public String getParam() {

        JSONObject json = new JSONObject();
        try {
        	// LoginInfo.getLoginInfo().user must be non-null here. A JSON error is only printed,
        	// and the partly filled body is still returned.
        	json.put("userId", LoginInfo.getLoginInfo().user.userId);
        	json.put("deviceId", mMac);
			json.put("city", mCityId);
			addSequenceID(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return json.toString();
    }

    @Override
    public BasicResult praseResult(String resposneBody) {
    	GetPM25RangeResult result = null;

        try {
        	// Unparseable text gives null. A reply without "range" still gives a result.
        	result = new GetPM25RangeResult(new JSONObject(resposneBody));
        } catch (JSONException e) {
            e.printStackTrace();
        	return null;
        }
        return result;
    }

    public class GetPM25RangeResult extends BasicResult {
        
        public int[] mParam = new int[3];

        public GetPM25RangeResult(JSONObject obj) {


            super(obj);

            try {
            	// optInt yields 0 for missing or non-numeric positions, so [5,12] gives {5,12,0}.
            	// A missing "range" throws inside the try, and mParam stays {0,0,0}.
            	JSONArray range = obj.optJSONArray("range");
            	mParam[0] = range.optInt(0);
            	mParam[1] = range.optInt(1);
            	mParam[2] = range.optInt(2);

            } catch (Exception ignored) {

            }

        }

    }


}
