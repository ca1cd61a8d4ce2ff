/*
 * Queries whether a user account is activated: getURL appends the user id to a fixed endpoint,
 * getParam sends only a sequence ID, and praseResult reads the reply's "activated" flag into a
 * CheckActivateResult.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserActivateOperator extends BasicOperate {

	String userId;
	
	public CheckUserActivateOperator(String userId) {
		super();
		if (userId == null) {
			Log.e("Operate", "NullPointerException  ");
		}

		this.userId = userId;
	}

	@Override
	public String getURL() {
		return "http://appserver.example:7080/smartair/api/users/queryactivate/" + userId;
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

	public class CheckActivateResult extends BasicResult {

		private boolean activated;

		public boolean isActivated() {
			return activated;
		}

		public void setActivated(boolean activated) {
			this.activated = activated;
		}

		public CheckActivateResult(JSONObject result) {
			super(result);

			if (result == null) {
				return;
			}

			try {
				// A missing or non-boolean "activated" key leaves the flag false; org.json also
				// accepts the strings "true" and "false" here.
				this.activated = result.getBoolean("activated");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public BasicResult praseResult(String result) {
		CheckActivateResult praseResult;

		// Returns null for a null reply or for one that is not a JSON object.
		if (result == null) {
			praseResult = null;
		} else {
			try {
				JSONObject jsonResult = new JSONObject(result);
				praseResult = new CheckActivateResult(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();

				praseResult = null;
			}
		}

		return praseResult;
	}
}
