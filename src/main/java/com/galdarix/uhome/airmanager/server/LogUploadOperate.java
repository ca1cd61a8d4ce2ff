/*
 * Uploads an error log for a device and a user to a fixed server endpoint. getURL and getParam
 * supply the endpoint and the JSON body, and praseResult wraps the reply in a BasicResult.
 * sendErrorLOG builds an instance and passes the listener to the inherited operate.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传错误日志到服务器<br>
 */
public class LogUploadOperate extends BasicOperate {
	private String deviceId;
	private String userId;
	private String errFile;

	/**
	 * 
	 * 
	 * @param deviceId
	 *            String 机器Mac地址
	 * @param userId
	 *            String 用户username
	 * @param errFile
	 *            String 错误日志
	 * 
	 */
	public LogUploadOperate(String deviceId, String userId, String errFile) {
		this.deviceId = deviceId;
		this.userId = userId;
		this.errFile = errFile;
	}

	@Override
	public String getURL() {
		return "http://api.example:7080/smartair/data/upLoadFile";
	}

	@Override
	public String getParam() {
		// A null field is left out of the body; a JSONException is only printed, and the object is
		// returned as built so far.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("userId", userId);
			jsonObject.put("errFile", errFile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public BasicResult praseResult(String response) {
		BasicResult result = null;
		// A null response, or one that is not a JSON object, yields null.
		if (response == null) {
			result = null;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(response);
				result = new BasicResult(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 上传错误日志到服务器<br>
	 * 
	 * @param deviceId
	 *            String 机器Mac地址
	 * @param userId
	 *            String 用户username
	 * @param errFile
	 *            String 错误日志
	 * @param listener
	 *            OnOperateExcuteEndListener 回调;
	 *            OnOperateExcuteEndListener.onOperateExcuteEnd
	 *            (BasicResult result) <br>
	 */
	public static void sendErrorLOG(String deviceId, String userId,
			String errFile, OnOperateExcuteEndListener listener) {
		// Each call makes a new operation, so every upload carries its own values.
		LogUploadOperate operate = new LogUploadOperate(deviceId, userId,
				errFile);
		operate.operate(listener);
	}
}
