/*
 * Sends latitude and longitude as "lat" and "lng" parameters in a GET to the "location?" command
 * URL, returning HttpAPI's task.
 */
package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpAPI;
import com.talderel.wonderweather.model.base.UHTask;

import java.util.HashMap;

public class WeatherLocationApi {
	private static final String COMMAND = "location?";

	public static UHTask request(final double latitude,final double longitude, final WeatherLocationApiHandler handler) {
		String url = HttpAPI.getAPIURL(COMMAND);
		HashMap<String, String> params = new HashMap<String, String>();
		// Doubles become text through string concatenation, so 39.9 is sent as "39.9".
		params.put("lng", longitude + "");
		params.put("lat", latitude + "");
		return HttpAPI.getURL(url, params, handler);
	}
}
