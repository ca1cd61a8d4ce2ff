/*
 * Reads the data object of an air-quality response, joins its PM2.5 value and quality into one
 * string, and passes it to onResult, which subclasses override. Parse errors and HTTP failures
 * both call onResult with null.
 */
package com.talderel.wonderweather.model.api;

import android.util.Log;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @className:WeatherAirApiHandler
 * @description:get the PM2.5 value and its air quality as "<value> <quality>"
 */
public class WeatherAirApiHandler extends HttpApiHandler {
	private static final String TAG = "WeatherAirApiHandler";

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers, final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		try {
			JSONObject data = responseBody.getJSONObject("data");
			// pm25 is required, but quality is optional: a missing quality gives an empty string,
			// so "75" alone becomes "75 " with a trailing space.
			String pm25 = data.getString("pm25") + " " + data.optString("quality");
			Log.d(TAG, pm25);
			onResult(result, pm25);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = new UHResult();
			result.fail();
			// The logged exception is dropped and a new failed result takes the place of the base
			// one.
			onResult(result, null);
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
	 * @param: pm25 "<value> <quality>", null when the request failed
	 */
	protected void onResult(UHResult result, String pm25) {
	}
}
