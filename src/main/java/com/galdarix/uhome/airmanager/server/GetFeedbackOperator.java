/*
 * Lists a user's past feedback: getURL appends the user id to a fixed endpoint, getParam sends
 * only a sequence ID, and praseResult turns the reply's "datas" array into FeedBackBean objects
 * inside a FeedBackResult. Times are copied raw, and FeedBackBean formats them when they are read.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedbackOperator extends BasicOperate {

	String userId;
	
	public GetFeedbackOperator(String userId) {
		super();
		if (userId == null) {
			Log.e("Operate", "NullPointerException  ");
		}

		this.userId = userId;
	}

	@Override
	public String getURL() {
		return "http://appserver.example:7080/smartair/suggestion/list/" + userId;
	}
	
	@Override
	public String getParam() {
		String result;

		JSONObject param = new JSONObject();

		try {
			addSequenceID(param);
		
			result = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			result = null;
		}
		
		return result;
	}

	public class FeedBackResult extends BasicResult {
		private List<FeedBackBean> result;

		public List<FeedBackBean> getResult() {
			return result;
		}

		public void setResult(List<FeedBackBean> result) {
			this.result = result;
		}

		public FeedBackResult(JSONObject jsonObject) {
			super(jsonObject);

			if (jsonObject == null) {
				return;
			}

			// The list is created before parsing, so a reply without "datas" gives an empty list,
			// while a null object leaves the list null.
			result = new ArrayList<FeedBackBean>();
			
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				
				// Each entry needs all four keys, and the first failure ends the loop while
				// keeping earlier beans. For example, with three entries where the second lacks
				// "feedbackTime", the list holds only the first.
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject jObject = (JSONObject) jsonArray.get(i);
					
					FeedBackBean bean = new FeedBackBean();
					
					bean.setTxtContent(jObject.getString("txtContent"));
					bean.setSubmitTime(jObject.getString("submitTime"));
					bean.setFeedbackContent(jObject.getString("feedbackContent"));
					bean.setFeedbackTime(jObject.getString("feedbackTime"));
					
					result.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public BasicResult praseResult(String result) {
		FeedBackResult praseResult;

		if (result == null) {
			praseResult = null;
		} else {
			try {
				JSONObject jsonResult = new JSONObject(result);
				praseResult = new FeedBackResult(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();

				praseResult = null;
			}
		}

		return praseResult;
	}
}
