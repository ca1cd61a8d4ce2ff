package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpAPI;
import com.talderel.wonderweather.model.base.UHTask;

import java.util.HashMap;

public class WeatherIndexApi {
	private static final String COMMAND = "index";

	/**
	 * Requests the weather indices in zh_CN. The city_code parameter is left out when cityCode is null.
	 */
	public static UHTask requestWeather(final String cityCode, final WeatherIndexApiHandler handler) {
		String url = HttpAPI.getAPIURL(COMMAND);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("language", "zh_CN");
		if (cityCode != null) {
			params.put("city_code", cityCode);
		}
		return HttpAPI.getURL(url, params, handler);
	}
}
