/*
 * Fetches hourly air-quality readings for a device. The constructor stamps the current local hour
 * as a yyyyMMddHH start time. getParam sends that time together with the fixed "hour" value "-23".
 * The reply's "datas" array becomes a list of HistoryAirQualityHourData built with the device's
 * version and type ID. As in the daily variant, a MAC of "00000000" skips the network: a built-in
 * 24-entry reply is parsed and delivered to the listener after a two-second pause.
 */
package com.galdarix.uhome.airmanager.server;

import com.galdarix.uhome.airmanager.device.Device;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryAirHourData extends BasicOperate {
	String mac;
	private String hardwareVersion;
	private String startTime;
	/**
	 * Sent unchanged as the "hour" parameter; nothing in this class reassigns it.
	 */
	private String hourTotal = "-23";
	String mTypeId;

	public GetHistoryAirHourData(Device device) {
		this(device.mac, device.version, device.getTypeId());
	}

	private static final String KEY_START_TIME = "startDateTime";

	public GetHistoryAirHourData(String mac, String version, String mTypeId) {
		// The start time is fixed at construction, so an instance used later still asks from the
		// hour in which it was created.
		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1. With %02d, a month of 3 and an hour of 7
		// become "03" and "07", so a four-digit year gives a ten-digit string.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// HOUR_OF_DAY runs 0 to 23, so the last two digits never use a 12-hour clock.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		this.startTime = String.format("%04d%02d%02d%02d", year, month, day,
				hour);

		// The trailing slash lets getURL append the MAC directly.
		this.id = "/data/quality/instantDate/";
		this.mac = mac;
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
			paramJson.put(KEY_START_TIME, startTime);
			paramJson.put("hour", hourTotal);
		} catch (JSONException e) {
			e.printStackTrace();
			paramJson = null;
		}
		return paramJson != null ? paramJson.toString() : null;
	}

	@Override
	public void operate(final OnOperateExcuteEndListener listener) {
		// mac must be non-null, since equals is called on it.
		if (mac.equals("00000000")) {
			ServerHelper.excuteOperate(new Runnable() {
				@Override
				public void run() {
					// Unlike the daily variant, these 24 entries (hours 00 to 23) carry fixed
					// timestamps that are not derived from the current time.
					String content = "{\"retCode\":\"00000\",\"retInfo\":\"获取成功\",\"datas\":[{\"hourTime\":\"2014092200\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092201\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092202\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092203\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092204\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092205\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092206\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092207\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092208\",\"temperature\":0,\"humidity\":0,\"pm25\":0,\"voc\":0,\"mark\":0},"
							+ "{\"hourTime\":\"2014092209\",\"temperature\":594,\"humidity\":514,\"pm25\":30,\"voc\":70,\"mark\":80},"
							+ "{\"hourTime\":\"2014092210\",\"temperature\":604,\"humidity\":447,\"pm25\":25,\"voc\":70,\"mark\":79},"
							+ "{\"hourTime\":\"2014092211\",\"temperature\":606,\"humidity\":439,\"pm25\":26,\"voc\":20,\"mark\":86},"
							+ "{\"hourTime\":\"2014092212\",\"temperature\":600,\"humidity\":487,\"pm25\":28,\"voc\":20,\"mark\":85},"
							+ "{\"hourTime\":\"2014092213\",\"temperature\":600,\"humidity\":490,\"pm25\":80,\"voc\":20,\"mark\":85},"
							+ "{\"hourTime\":\"2014092214\",\"temperature\":580,\"humidity\":466,\"pm25\":50,\"voc\":20,\"mark\":86},"
							+ "{\"hourTime\":\"2014092215\",\"temperature\":590,\"humidity\":514,\"pm25\":30,\"voc\":20,\"mark\":78},"
							+ "{\"hourTime\":\"2014092216\",\"temperature\":600,\"humidity\":466,\"pm25\":20,\"voc\":20,\"mark\":77},"
							+ "{\"hourTime\":\"2014092217\",\"temperature\":590,\"humidity\":487,\"pm25\":15,\"voc\":20,\"mark\":81},"
							+ "{\"hourTime\":\"2014092218\",\"temperature\":580,\"humidity\":466,\"pm25\":28,\"voc\":20,\"mark\":90},"
							+ "{\"hourTime\":\"2014092219\",\"temperature\":570,\"humidity\":466,\"pm25\":37,\"voc\":20,\"mark\":79},"
							+ "{\"hourTime\":\"2014092220\",\"temperature\":560,\"humidity\":487,\"pm25\":64,\"voc\":20,\"mark\":87},"
							+ "{\"hourTime\":\"2014092221\",\"temperature\":550,\"humidity\":514,\"pm25\":17,\"voc\":20,\"mark\":76},"
							+ "{\"hourTime\":\"2014092222\",\"temperature\":550,\"humidity\":487,\"pm25\":22,\"voc\":20,\"mark\":85},"
							+ "{\"hourTime\":\"2014092223\",\"temperature\":550,\"humidity\":514,\"pm25\":28,\"voc\":70,\"mark\":79}]}";
					BasicResult result = praseResult(content);
					// The interruption is caught locally, so the listener is still called even if
					// the sleep is cut short.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The listener must be non-null; it receives null if parsing failed.
					listener.onExcuteFinished(result);
				}
			});
		} else {
			super.operate(listener);
		}
	}

	@Override
	public BasicResult praseResult(String resultString) {
		if (resultString == null) {
			return null;
		} else {
			HistoryAirHourDataResult airDataResult = null;
			try {
				JSONObject resultJson = new JSONObject(resultString);
				airDataResult = new HistoryAirHourDataResult(resultJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return airDataResult;
		}
	}

	public class HistoryAirHourDataResult extends BasicResult {
		public static final String KEY_DATAS = "datas";
		public ArrayList<HistoryAirQualityHourData> dataList;

		public HistoryAirHourDataResult(JSONObject result) {
			super(result);
			try {
				// The inner class uses the enclosing operation's hardwareVersion and mTypeId for
				// every entry. Without "datas", dataList stays null.
				if (result != null) {
					JSONArray dataJsonArray = result.getJSONArray(KEY_DATAS);
					this.dataList = new ArrayList<HistoryAirQualityHourData>();
					// A bad element throws and ends the loop, leaving only the entries parsed
					// before it.
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject dataObject = (JSONObject) dataJsonArray
								.get(i);
						HistoryAirQualityHourData airResult = new HistoryAirQualityHourData(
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
