/*
 * Asks the server whether newer IR code data exists for a device: the constructor builds the
 * request path from the mac, getParam sends the IR device's JSON and the current version, and
 * praseResult wraps the reply in an IrCodeVersionResult.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckIRCodeVersion extends BasicOperate {
	
	public static final String KEY_IR_DEVICE = "irdevice";
	public static final String KEY_IR_VERSION = "irversion";
	
	private final IRDevice irDevice;
	private String irVersion;
	
	public CheckIRCodeVersion(String mac, IRDevice irDevice, String irVersion) {
		super();
		
		if (mac == null || irDevice == null) {
			Log.e("Operate", "NullPointerException  ");
		}

		this.id = "/irdata/check/" + mac;
		this.irDevice = irDevice;
		this.irVersion = irVersion;
	}

	@Override
	public String getParam() {
		String result = null;
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put(KEY_IR_DEVICE, irDevice.toJsonObject());
			
			// A null version is stored back as "0", so this call and every later one send "0"
			// rather than dropping the key.
			if (irVersion == null) {
				irVersion = "0";
			}
			
			jsonObject.put(KEY_IR_VERSION, irVersion);
			
			// A JSONException from any put makes the method return null.
			addSequenceID(jsonObject);

			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public BasicResult praseResult(String result) {
		IrCodeVersionResult praseResult = null;
		
		// Both a null reply and text that is not a JSON object give a null result.
		if (result == null) {
			praseResult = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				praseResult = new IrCodeVersionResult(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return praseResult;
	}
	
	public class IrCodeVersionResult extends BasicResult {
		private static final String KEY_HAS_NEW_VERSION = "result";
		private static final String KEY_DOWNLOAD_URL = "downloadUrl";
		private static final String KEY_VERSION = "irversion";
		
		public boolean hasNewVersion;
		public String downloadUrl;
		public String version;
		
		public IrCodeVersionResult(JSONObject jsonObject) {
			super(jsonObject);

			if (jsonObject == null) {
				return;
			}
			
			try {
				hasNewVersion = jsonObject.getBoolean(KEY_HAS_NEW_VERSION);
				
				// When "result" is false or missing, downloadUrl and version stay null; a missing
				// "downloadUrl" also skips the version read, because the exception jumps past it.
				if (hasNewVersion) {
					downloadUrl = jsonObject.getString(KEY_DOWNLOAD_URL);
					version = jsonObject.getString(KEY_VERSION);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
