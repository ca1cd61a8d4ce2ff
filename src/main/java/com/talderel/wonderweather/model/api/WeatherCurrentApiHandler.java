/*
 * Builds a UHCurrentCity from a current-weather response: a UHCity from the top-level code and
 * name, and a UHWeather from the instant_weather object. It passes the result to onResult, which
 * subclasses override. Any parse error replaces the result with a new failed UHResult and passes
 * null; an HTTP failure also passes null.
 */
package com.talderel.wonderweather.model.api;

import android.util.Log;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @className:WeatherCurrentApiHandler
 * @description:get the city and its current weather
 */
public class WeatherCurrentApiHandler extends HttpApiHandler {
	private static final String TAG = "WeatherCurrentApiHandler";

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers, final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		try {
			UHCity city = new UHCity();
			// Each getString or getJSONObject below throws if its key is missing, so every listed
			// key is required for a non-null result.
			city.setID(responseBody.getString("city_code"));
			city.setCityName(responseBody.getString("city_name"));

			JSONObject instant = responseBody.getJSONObject("instant_weather");
			UHWeather weather = new UHWeather();
			weather.setCurrentTemperature(instant.getString("temperature"));
			// The humidity is read from the key "humidy", spelled as it stands here.
			weather.setHumidity(instant.getString("humidy"));
			weather.setWind(instant.getString("wind"));
			weather.setWindDirection(instant.getString("wind_direction"));
			weather.setWeatherName(instant.getString("weather"));
			// The weather code and the weather name are both taken from the same "weather" string.
			weather.setWeatherCode(instant.getString("weather"));
			weather.setTime(instant.getString("time"));

			UHCurrentCity currentCity = new UHCurrentCity();
			currentCity.setCity(city);
			currentCity.setWeather(weather);
			// The update time is the instant weather's time value.
			currentCity.setUpdateTime(weather.getTime());
			Log.d(TAG, currentCity.toString());
			onResult(result, currentCity);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			result = new UHResult();
			result.fail();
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
	 * @param: currentCity the city with its current weather, null when the request failed
	 */
	protected void onResult(UHResult result, UHCurrentCity currentCity) {
	}
}
