/*
 * Builds the request for the "/data/pm25/range" operation and turns its JSON reply into a
 * two-value integer range. getParam sends a JSON object holding only what addSequenceID adds.
 * praseResult returns null when the reply text is not valid JSON.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPM25Range extends BasicOperate{

	public GetPM25Range() {
		id = "/data/pm25/range";
	}

	@Override
	public String getParam() {
		JSONObject jo = new JSONObject();
		try {

			addSequenceID(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	@Override
	public BasicResult praseResult(String result) {
		BasicResult r = null;
		try {
			r = new GetPM25RangeResult(new JSONObject(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return r;
	}

	public class GetPM25RangeResult extends BasicResult {

		public int[] mRange;
		public GetPM25RangeResult(JSONObject object) {
			super(object);
			try {
				JSONArray ja = object.optJSONArray("range");
				mRange = new int[2];
				// If "range" is absent, ja is null and the exception is swallowed, leaving mRange
				// as {0, 0}; optInt also yields 0 for missing or non-numeric entries.
				mRange[0] = ja.optInt(0);
				mRange[1] = ja.optInt(1);
			} catch (Exception e) {
			}
		}
	}
}
