/*
 * Passes the result from the superclass to onResult on both success and failure, without reading
 * the response body. On failure, fail() is called first, so an HTTP error always reaches onResult
 * as a failed result.
 */
package com.talderel.wonderweather.model.api;

import android.util.Log;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeatherFeedBackApiHandler extends HttpApiHandler {
	public static final String TAG = "WeatherFeedBackApiHandler";

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers,final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		// Logs "s" followed by whether the result is null.
		Log.d(TAG, "s"+(result==null));
		onResult(result);
		return result;
	}

	@Override
	protected UHResult onFailure(int statusCode, Header[] headers,Throwable throwable) {
		UHResult result = super.onFailure(statusCode, headers, throwable);
		// Forces the failed state regardless of how the superclass set the result.
		result.fail();
		Log.d(TAG, "f"+(result==null));
		onResult(result);
		return result;
	}

	/**
	 * Empty default; subclasses override it to react to the feedback outcome.
	 */
	protected void onResult(UHResult result) {
	}
}
