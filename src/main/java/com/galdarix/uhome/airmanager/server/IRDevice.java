/*
 * Describes an infrared-controlled device by type, brand and model, each given as an id and a
 * name. It is built from JSON text or an object via init and written back to JSON by toJsonObject.
 * It also passes between Android components through a Parcel, where writeToParcel and CREATOR must
 * keep the same field order.
 */
package com.galdarix.uhome.airmanager.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IRDevice extends BasicData implements Parcelable {
	public static final String KEY_DEV_TYPE = "devType";
	public static final String KEY_DEV_TYPE_NAME = "devTypeName";

	public static final String KEY_BRAND = "brand";
	public static final String KEY_BRAND_NAME = "brandName";

	public static final String KEY_DEV_MODLE = "devModel";
	public static final String KEY_DEV_MODLE_NAME = "devModelName";

	public String devType; // 设备名称 ;
	public String devTypeName; // 设备名称 ;

	public String brand; // 品牌 ;
	public String brandName; // 品牌名称 ;

	public String devModel; // 红外库文件ID ;
	public String devModelName; // 设备型号 ;

	public IRDevice() {

	}

	/**
	 * Malformed text is logged and leaves every field null.
	 */
	public IRDevice(String jsonObjectString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonObjectString);
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建IRDevice失败，jsonObjectString = \n" + jsonObjectString);
		}
	}

	public IRDevice(JSONObject jsonObject) {
		try {
			init(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Data", "新建IRDevice失败，jsonObject = \n" + jsonObject.toString());
		}
	}

	@Override
	public JSONObject toJsonObject() {
		// Null fields are left out of the result, because put drops null values; if a put fails,
		// the method returns null rather than a partial object.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(KEY_DEV_TYPE, devType);
			jsonObject.put(KEY_DEV_TYPE_NAME, devTypeName);
			jsonObject.put(KEY_BRAND, brand);
			jsonObject.put(KEY_BRAND_NAME, brandName);
			jsonObject.put(KEY_DEV_MODLE, devModel);
			jsonObject.put(KEY_DEV_MODLE_NAME, devModelName);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * optString turns each missing key into an empty string, so a parsed device has no null
	 * fields, unlike one made by the no-arg constructor.
	 */
	private void init(JSONObject jsonObject) throws JSONException {
		devType = jsonObject.optString(KEY_DEV_TYPE);
		devTypeName = jsonObject.optString(KEY_DEV_TYPE_NAME);
		
		brand = jsonObject.optString(KEY_BRAND);
		brandName = jsonObject.optString(KEY_BRAND_NAME);
		
		devModel = jsonObject.optString(KEY_DEV_MODLE);
		devModelName = jsonObject.optString(KEY_DEV_MODLE_NAME);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order brand, brandName, devModel, devModelName, devType, devTypeName is the parcel
		// format; createFromParcel reads in the same order, and reordering either side would shift
		// values into the wrong fields.
		dest.writeString(brand);
		dest.writeString(brandName);
		dest.writeString(devModel);
		dest.writeString(devModelName);
		dest.writeString(devType);
		dest.writeString(devTypeName);
	}

	public static final Parcelable.Creator<IRDevice> CREATOR = new Creator<IRDevice>() {

		@Override
		public IRDevice createFromParcel(Parcel source) {
			IRDevice irDevice = new IRDevice();
			irDevice.brand = source.readString();
			irDevice.brandName = source.readString();
			irDevice.devModel = source.readString();
			irDevice.devModelName = source.readString();
			irDevice.devType = source.readString();
			irDevice.devTypeName = source.readString();
			return irDevice;
		}

		@Override
		public IRDevice[] newArray(int size) {
			return new IRDevice[size];
		}
	};

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Joins the six fields with commas in parcel order; a null field appears as the text
		// "null".
		builder.append(brand).append(",");
		builder.append(brandName).append(",");
		builder.append(devModel).append(",");
		builder.append(devModelName).append(",");
		builder.append(devType).append(",");
		builder.append(devTypeName);
		return builder.toString();
	}
}
