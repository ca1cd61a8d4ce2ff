/*
 * Builds an app error report request from a SubmitAppErrorModel. The constructor caches the
 * model's params and error info, plus the logged-in user's id. getURL puts that id at the end of
 * the submit path, getParam serializes the report in one of two shapes, and praseResult wraps the
 * reply in a BasicResult. In both shapes, device id, user id and name travel together as a Base64
 * string of a small inner JSON object under "params".
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAppErrorOperator extends BasicOperate {

	// ERROR key
	private static final String KEY_ERRORINFO = "errorInfo";
	private static final String KEY_ERRORCODE = "errorCode";
	private static final String KEY_NAME = "name";
	private static final String KEY_TYPE = "type";
	private static final String KEY_ERRORTIME = "errorTime";
	private static final String KEY_ERRORLEVEL = "errorLevel";
	private static final String KEY_CLIENTTYPE = "clientType";
	private static final String KEY_PARAMS = "params";

	// param key
	private static final String KEY_PARAM_DEVICEID = "deviceId";
	private static final String KEY_PARAM_USERID = "userId";
	private static final String KEY_PARAM_NAME = "name";

	private SubmitAppErrorModel submitAppErrorModel;
	private ErrorInfo errorInfo;
	private String deviceId;
	private String userId;
	/**
	 * Kept apart from the model because getParam clears the model's params; repeat calls still
	 * build the inner object from this copy.
	 */
	private SubmitAppErrorModel.Param param;

	public SubmitAppErrorOperator(SubmitAppErrorModel saErrorModel) {
		if (saErrorModel == null) {
			Log.e("Operate", "NullPointerException  ");
			return;
		} else {
			this.submitAppErrorModel = saErrorModel;
			this.param = saErrorModel.getParams();
			this.errorInfo = saErrorModel.getErrorInfo();
			this.deviceId = param.getDeviceId();
			// Taken from the current login, not from the model. With no logged-in user it stays
			// null, and the URL then ends in the text null.
			if(LoginInfo.getLoginInfo().user != null){
				this.userId = LoginInfo.getLoginInfo().user.userId;
			}
		}
	}

	@Override
	public String getURL() {

		String result = "http://smartair.example:7080/smartair/apperror/submit/"
				+ userId;

		return result;
	}

	@Override
	public String getParam() {
		String result = null;
		try {
			JSONObject json = new JSONObject();
			JSONObject tmpjson = new JSONObject();

			tmpjson.put(KEY_PARAM_DEVICEID, param.getDeviceId());
			tmpjson.put(KEY_PARAM_USERID, param.getUserId());
			tmpjson.put(KEY_PARAM_NAME, param.getName());
			// When the error info has normal info, the body is one flat JSON object holding the
			// report fields plus the encoded params.
			if (errorInfo.getNormalInfo() != null) {
				json.put(KEY_ERRORINFO, this.submitAppErrorModel.getErrorInfo()
						.getNormalInfo());
				json.put(KEY_ERRORCODE, this.submitAppErrorModel.getErrorCode());
				json.put(KEY_NAME, this.submitAppErrorModel.getName());
				json.put(KEY_TYPE, this.submitAppErrorModel.getType());
				json.put(KEY_ERRORTIME, this.submitAppErrorModel.getErrorTime());
				json.put(KEY_ERRORLEVEL, this.submitAppErrorModel.getErrorLevel());
				json.put(KEY_CLIENTTYPE, this.submitAppErrorModel.getClientType());
				// Base64.DEFAULT wraps its output with line breaks, so the encoded params string
				// carries newline characters.
				json.put(KEY_PARAMS,
						Base64.encodeToString(tmpjson.toString().getBytes(), Base64.DEFAULT));
				result = json.toString();
			} else {
				// Otherwise the body is Gson's JSON of the whole model, then a comma, then a
				// second object holding only params, in the form {model fields},{"params":...}.
				Gson gson = new Gson();
				json.put(KEY_PARAMS,
						Base64.encodeToString(tmpjson.toString().getBytes(), Base64.DEFAULT));
				String head = "," + (json.toString());
				// This mutates the caller's model so that Gson, which skips null fields by
				// default, leaves params out of the first object.
				this.submitAppErrorModel.setParams(null);
				String tmpjson2 = gson.toJson(submitAppErrorModel);
				String tt = tmpjson2 + head;
				result = tt;
			}

		} catch (Exception ex) {
			// Any exception while building, such as a null error info, ends here, and the method
			// then returns null.
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public BasicResult praseResult(String response) {
		if (response == null) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(response);
				return new BasicResult(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
