/*
 * Builds the "air" command URL, sends a GET with language zh_CN and the city code, and returns the
 * task from HttpAPI.getURL; the handler receives the response.
 */
package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpAPI;
import com.talderel.wonderweather.model.base.UHTask;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

public class WeatherAirApi {
	private static final String COMMAND = "air";

	public static UHTask requestWeather(final String cityCode,
			final AsyncHttpResponseHandler handler) {
		String url = HttpAPI.getAPIURL(COMMAND);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("language", "zh_CN");
		// A null city code leaves the parameter out entirely rather than sending an empty value.
		if (cityCode != null) {
			params.put("city_code", cityCode);
		}
		return HttpAPI.getURL(url, params, handler);
	}
}
