/*
 * Passes the result the superclass builds to a single onResult hook on both HTTP success and
 * failure. The response body is not read here, so a subclass overrides onResult when it only needs
 * the outcome.
 */
package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeatherBaseApiHandler extends HttpApiHandler {
	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers,final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		onResult(result);
		return result;
	}

	@Override
	protected UHResult onFailure(int statusCode, Header[] headers,Throwable throwable) {
		UHResult result = super.onFailure(statusCode, headers, throwable);
		onResult(result);
		return result;
	}

	/**
	 * Empty default; subclasses supply the behaviour.
	 */
	protected void onResult(UHResult result) {

	}
}
