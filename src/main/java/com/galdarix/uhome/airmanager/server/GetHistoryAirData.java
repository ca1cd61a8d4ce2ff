/*
 * Fetches daily air-quality history for one device from a given start date. Each entry of the
 * reply's "datas" array becomes a HistoryAirQualityData tagged with the device's hardware version
 * and type ID. operate either sends the normal request through the superclass or, when the MAC is
 * "00000000", builds a fixed seven-day reply locally. That reply is parsed by the same praseResult
 * and handed to the listener after a two-second pause. The inner result class reads
 * hardwareVersion and mTypeId from the enclosing operation, so both must be set before any
 * parsing.
 */
package com.galdarix.uhome.airmanager.server;

import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryAirData extends BasicOperate {

	String mac;
	String hardwareVersion;
	String startTime;
	String mTypeId;
	private static final String KEY_START_DATE_TIME = "startDateTime";

	public GetHistoryAirData(Device device, String startTime) {
		// Delegates to the four-argument constructor, so device must be non-null.
		this(device.mac, device.version, startTime, device.getTypeId());
	}

	public GetHistoryAirData(String mac, String version, String startTime,
			String mTypeId) {
		// The id ends with a slash so that getURL can append the MAC directly.
		this.id = "/data/quality/";
		this.mac = mac;
		this.startTime = startTime;
		this.hardwareVersion = version;
		this.mTypeId = mTypeId;
	}

	@Override
	public String getURL() {
		return "http://api.example:7080/smartair" + id + mac;
	}

	@Override
	public String getParam() {
		JSONObject paramJson = new JSONObject();
		try {
			addSequenceID(paramJson);
			paramJson.put(KEY_START_DATE_TIME, startTime);
		} catch (JSONException e) {
			e.printStackTrace();
			paramJson = null;
		}
		return paramJson != null ? paramJson.toString() : null;
	}

	@Override
	public void operate(final OnOperateExcuteEndListener listener) {
		// mac must be non-null here, since equals is called on it.
		if (mac.equals("00000000")) {
			ServerHelper.excuteOperate(new Runnable() {
				@Override
				public void run() {
					try {
						// Indices 6 down to 0 are read, so the array needs at least seven dates;
						// dates[6] becomes the first entry and dates[0] the last.
						Date[] dates = Util.getPrevWeekDate();
						// Formats each date as yyyyMMdd to fill the "dateTime" values of the
						// built-in reply.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

						String content = "{\"retCode\":\"00000\",\"retInfo\":\"获取成功\",\"datas\":[{\"dateTime\":\""
								+ sdf.format(dates[6])
								+ "\",\"high_temp\":0,\"low_temp\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},{\"dateTime\":\""
								+ sdf.format(dates[5])
								+ "\",\"high_temp\":0,\"low_temp\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},{\"dateTime\":\""
								+ sdf.format(dates[4])
								+ "\",\"high_temp\":0,\"low_temp\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},{\"dateTime\":\""
								+ sdf.format(dates[3])
								+ "\",\"high_temp\":620,\"low_temp\":588,\"humidity\":675,\"pm25\":500,\"voc\":70,\"mark\":88},{\"dateTime\":\""
								+ sdf.format(dates[2])
								+ "\",\"high_temp\":621,\"low_temp\":592,\"humidity\":585,\"pm25\":43,\"voc\":70,\"mark\":87},{\"dateTime\":\""
								+ sdf.format(dates[1])
								+ "\",\"high_temp\":629,\"low_temp\":576,\"humidity\":597,\"pm25\":500,\"voc\":70,\"mark\":90},{\"dateTime\":\""
								+ sdf.format(dates[0])
								+ "\",\"high_temp\":608,\"low_temp\":594,\"humidity\":514,\"pm25\":500,\"voc\":70,\"mark\":86}]}";
						BasicResult result = praseResult(content);
						// An interruption here is caught by the outer catch, and the listener is
						// then not called.
						Thread.sleep(2000);

						listener.onExcuteFinished(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			// Any other MAC goes through the superclass request path.
			super.operate(listener);
		}
	}

	@Override
	public BasicResult praseResult(String resultString) {
		if (resultString == null) {
			return null;
		} else {
			HistoryAirDataResult airDataResult = null;
			try {
				JSONObject resultJson = new JSONObject(resultString);
				airDataResult = new HistoryAirDataResult(resultJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return airDataResult;
		}
	}

	public class HistoryAirDataResult extends BasicResult {
		public static final String KEY_DATAS = "datas";
		/**
		 * Declared with the hourly element type. The HistoryAirQualityData objects added below are
		 * accepted, which means that class is assignable to HistoryAirQualityHourData.
		 */
		public ArrayList<HistoryAirQualityHourData> dataList;

		public HistoryAirDataResult(JSONObject result) {
			super(result);

			try {
				// Without "datas", dataList stays null. A bad element ends the loop, keeping only
				// the entries parsed before it.
				if (result != null) {
					JSONArray dataJsonArray = result.getJSONArray(KEY_DATAS);
					this.dataList = new ArrayList<HistoryAirQualityHourData>();
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject dataObject = (JSONObject) dataJsonArray
								.get(i);
						HistoryAirQualityData airResult = new HistoryAirQualityData(
								dataObject, hardwareVersion, mTypeId);
						this.dataList.add(airResult);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
