package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpAPI;
import com.talderel.wonderweather.model.base.UHTask;

import java.util.HashMap;

public class Weather24HourApi {
	private static final String COMMAND = "weather24";

	/**
	 * Requests the weather of each hour of today in zh_CN. The city_code parameter is left out when cityCode is null.
	 */
	public static UHTask requestWeather(final String cityCode, final Weather24HourApiHandler handler) {
		String url = HttpAPI.getAPIURL(COMMAND);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("language", "zh_CN");
		if (cityCode != null) {
			params.put("city_code", cityCode);
		}
		return HttpAPI.getURL(url, params, handler);
	}
}
