/*
 * Downloads the infrared code file for one IR device attached to a given MAC. getParam sends the
 * device's JSON form with a sequence ID. The result class reads a version and a file that arrives
 * Base64-encoded and compressed. The file is decoded, passed through Zipper.unZip and stored back
 * into codeFile as text.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Base64;
import android.util.Log;

import com.galdarix.uhome.airmanager.utils.Zipper;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetIRCodeFile class send request to server, and get ir code files detail
 * information.
 * 
 */
public class GetIRCodeFile extends BasicOperate {

	private final IRDevice irDevice;

	private static final String KEY_IR_DEVICE = "irdevice";

	public GetIRCodeFile(String mac, IRDevice irDevice) {
		if (mac == null || irDevice == null) {
			Log.e("Operate", "NullPointerException  ");
		}
		// The MAC goes into the request path; a null MAC is only logged and becomes
		// "/irdata/null".
		this.id = String.format("/irdata/%s", mac);
		this.irDevice = irDevice;
	}

	@Override
	public String getParam() {

		JSONObject paramJson = new JSONObject();
		
		try {
			// irDevice must be non-null here, because the constructor only logs a null argument.
			paramJson.put(KEY_IR_DEVICE, irDevice.toJsonObject());
			addSequenceID(paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
			paramJson = null;
		}
		return paramJson != null ? paramJson.toString() : null;
	}

	@Override
	public BasicResult praseResult(String resultString) {
		if (resultString == null) {
			return null;
		} else {
			IRCodeFileResult irCodeFileResult = null;
			try {
				JSONObject resultJson = new JSONObject(resultString);
				irCodeFileResult = new IRCodeFileResult(resultJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return irCodeFileResult;
		}
	}

	public class IRCodeFileResult extends BasicResult {

		public String version;
		public String codeFile;

		public static final String KEY_CODE_FILE = "irzipfile";
		public static final String KEY_VERSION = "irversion";

		public IRCodeFileResult(JSONObject result) {
			super(result);
			
			if (result != null) {
				try {

					// The version is read first, so if it is missing, codeFile also stays null.
					version = result.getString(KEY_VERSION);
					codeFile = result.getString(KEY_CODE_FILE);
					
					byte[] fileData = Zipper.unZip(Base64.decode(codeFile,
							Base64.DEFAULT));
					// codeFile holds the Base64 text until this line and the unzipped text after
					// it; the bytes are decoded with the platform default charset.
					codeFile = new String(fileData);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					codeFile = null;
				} catch (Exception e) {
					e.printStackTrace();
					codeFile = null;
				}
			}
		}

		void log2File(String data) {
			try {
				File file = new File("/sdcard/ircode.txt");
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
