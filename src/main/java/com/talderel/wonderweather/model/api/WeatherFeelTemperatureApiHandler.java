/*
 * Pulls data.feel_temperature out of a response and passes it to onResult, which subclasses
 * override. A parse error gives a new failed UHResult and null, and an HTTP failure also gives
 * null.
 */
package com.talderel.wonderweather.model.api;

import android.util.Log;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @className:WeatherFeelTemperatureApiHandler
 * @description:get the feel temperature
 */
public class WeatherFeelTemperatureApiHandler extends HttpApiHandler {
	private static final String TAG = "WeatherFeelTemperatureApiHandler";

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers, final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		try {
			// getString also turns a numeric value into text; a missing "data" object or a missing
			// field throws and takes the failure path.
			String feelTemperature = responseBody.getJSONObject("data").getString("feel_temperature");
			onResult(result, feelTemperature);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = new UHResult();
			result.fail();
			// The base success result is thrown away here, so callers see only the failed one.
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
	 * @param: feelTemperature the feel temperature, null when the request failed
	 */
	protected void onResult(UHResult result, String feelTemperature) {
	}
}
