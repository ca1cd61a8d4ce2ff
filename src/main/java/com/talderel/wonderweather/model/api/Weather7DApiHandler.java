/*
 * Parses a forecast response into a list of UHWeather, one per array entry, and passes it to
 * onResult, which subclasses override to receive the days. If a parse error occurs, the result is
 * replaced by a new failed UHResult. If the HTTP request fails, onResult gets the base failure
 * result and a null list.
 */
package com.talderel.wonderweather.model.api;

import android.util.Log;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHWeather;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className:Weather7DApiHandler
 * @description:get the weather of 7 days, from yesterday on
 */
public class Weather7DApiHandler extends HttpApiHandler {
	private static final String TAG = "Weather7DApiHandler";

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers, final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		ArrayList<UHWeather> weathers = new ArrayList<UHWeather>();
		try {
			// A missing or non-array "forecast" key throws, which sends control to the failure
			// path.
			JSONArray weatherArray = responseBody.getJSONArray("forecast");
			for (int i = 0; i < weatherArray.length(); i++) {
				UHWeather weather = new UHWeather();
				weather.parseData(weatherArray.getJSONObject(i));
				Log.d(TAG, weather.toString());
				weathers.add(weather);
			}
			onResult(result, weathers);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = new UHResult();
			result.fail();
			// The list still holds the days that were parsed before the error, so it may be partly
			// filled rather than empty or null.
			onResult(result, weathers);
		}
		return result;
	}

	@Override
	protected UHResult onFailure(int statusCode, Header[] headers, Throwable throwable) {
		UHResult result = super.onFailure(statusCode, headers, throwable);
		onResult(result, null);
		return result;
	}

	/**
	 * @param: weathers the weather of each day, entry 0 is yesterday and entry 1 today
	 */
	protected void onResult(UHResult result, ArrayList<UHWeather> weathers) {
	}
}
