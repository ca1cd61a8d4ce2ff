/*
 * Asks the server to match a captured infrared code to an infrared library file for a device type.
 * The constructor sets the request path from the MAC address, and getParam builds the body with
 * the code in a one-element array. praseResult turns the reply into a MathchIRCodeFileResult,
 * whose toIRDevice yields an IRDevice when a match was found.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据红外码匹配红外库文件<br>
 * 
 * 接口网址：/irdata/match/{mac}<br>
 */
public class MatchIRCodeFileByIRCode extends BasicOperate {
	// ircode 请求接口中，为String数组，此处用String类型仅表示有该字段
	private static final String KEY_IR_CODE = "ircode";

	private static final String KEY_DEVICE_TYPE = "devType";

	private String devType;

	private String irCode;

	/**
	 * 
	 * 
	 * @param mac
	 *            机器Mac地址
	 * @param irCode
	 *            红外码
	 * 
	 */
	public MatchIRCodeFileByIRCode(String mac, String irCode, String devType) {
		// The check only logs, and construction continues either way.
		if (mac == null || irCode == null || devType == null) {
			Log.e("Operate", "NullPointerException");
		}
		// Sets the inherited id to the request path; e.g. mac "AABB" gives "/irdata/match/AABB".
		id = String.format("/irdata/match/%s", mac);
		
		this.irCode = irCode;
		this.devType = devType;
	}

	@Override
	public String getParam() {
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray jsonArr = new JSONArray();
			jsonArr.put(irCode);
			jsonObj.put(KEY_IR_CODE, jsonArr);
			jsonObj.put(KEY_DEVICE_TYPE, devType);
			// The inherited addSequenceID receives the same object after ircode and devType are
			// set.
			addSequenceID(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = null;
		}
		return jsonObj == null ? null : jsonObj.toString();
	}

	@Override
	public BasicResult praseResult(String response) {
		MathchIRCodeFileResult mathchIRCodeFileResult = null;
		// The result is null for a null response or for text that is not a JSON object.
		if (response == null) {
			mathchIRCodeFileResult = null;
		} else {
			try {
				JSONObject jsonObj = new JSONObject(response);
				mathchIRCodeFileResult = new MathchIRCodeFileResult(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mathchIRCodeFileResult;
	}

	/**
	 * An inner class, so each instance is tied to an enclosing MatchIRCodeFileByIRCode.
	 */
	public class MathchIRCodeFileResult extends BasicResult {
		public static final String KEY_RESULT = "result";
		public static final String KEY_VERSION = "irversion";
		public static final String KEY_DEV_TYPE = "devType";
		public static final String KEY_BRAND = "brand";
		public static final String KEY_DEV_MODLE = "devModel";

		// 红外库匹配查询结果
		public boolean result;
		public String devType; // 设备名称 ;
		public String brand; // 品牌 ;
		public String devModel; // 红外库文件ID ;

		public String version; // 红外版本号 ;

		public IRDevice toIRDevice() {
			// Only a positive match yields a device, carrying the type, brand and model ids; the
			// name fields stay null.
			if (result) {
				IRDevice irDevice = new IRDevice();
				irDevice.brand = brand;
				irDevice.devModel = devModel;
				irDevice.devType = devType;
				return irDevice;
			}
			return null;
		}

		public MathchIRCodeFileResult(JSONObject jsonObject) {
			super(jsonObject);
			if (jsonObject != null) {
				try {
					// Reads in the order result, devType, brand, devModel, version, and the first
					// missing key stops reading; e.g. without "brand", result and devType are set
					// and the rest stay at their defaults.
					result = jsonObject.getBoolean(KEY_RESULT);
					devType = jsonObject.getString(KEY_DEV_TYPE);
					brand = jsonObject.getString(KEY_BRAND);
					devModel = jsonObject.getString(KEY_DEV_MODLE);
					version = jsonObject.getString(KEY_VERSION);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
