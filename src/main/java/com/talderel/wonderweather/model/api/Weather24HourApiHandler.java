/*
 * Parses the "weather24" array of a successful response into one UHWeather per element and passes
 * the list to onResult, which subclasses override to receive it. Each element is parsed by
 * UHWeather.parseData, and then its "icon" string is set as the weather code. A parse error sends
 * a new failed result with the entries parsed so far, and an HTTP failure sends null instead of a
 * list.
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
 * @className:Weather24HourApiHandler
 * @description:get the weater within 24 hours,each hour one wether
 */
public class Weather24HourApiHandler extends HttpApiHandler {
	private static final String TAG = "Weather24HourApiHandler";

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers,final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		// The list is created before the try block, so the catch branch can still hand over
		// whatever was added before the error.
		ArrayList<UHWeather> weathers = new ArrayList<UHWeather>();
		try {
			JSONArray weatherArray = responseBody.getJSONArray("weather24");
			Log.i("setAntiAlias", "weatherArray.length()="+weatherArray.length());
			for (int i = 0; i < weatherArray.length(); i++) {
				JSONObject weatherMap = weatherArray.getJSONObject(i);
				UHWeather weather = new UHWeather();
				weather.parseData(weatherMap);
				// The "icon" value is applied after parseData, so it overrides any weather code
				// that parseData set. getString throws if the key is missing, which sends this
				// response down the failure path.
				String tmpString = weatherMap.getString("icon");
				weather.setWeatherCode(tmpString);
				Log.d(TAG, weather.toString());
				weathers.add(weather);
			}
			onResult(result, weathers);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			// The result from super is replaced, so the receiver sees a failed result even though
			// the HTTP call succeeded.
			result = new UHResult();
			result.fail();
			onResult(result, weathers);
		}
		return result;
	}

	@Override
	protected UHResult onFailure(int statusCode, Header[] headers,Throwable throwable) {
		UHResult result = super.onFailure(statusCode, headers, throwable);
		// Failure sends null rather than an empty list, and receivers must check for it, as
		// WeatherApi does before sorting.
		onResult(result, null);
		return result;
	}

	
	/**
	 * @param: weathers the weather within 24 hours,each hour one weather
	 */
	protected void onResult(UHResult result, ArrayList<UHWeather> weathers) {

	}
}
