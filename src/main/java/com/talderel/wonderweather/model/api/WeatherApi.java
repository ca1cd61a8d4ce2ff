/*
 * Sends one city code to six asynchronous requests: seven-day, current, air, index, 24-hour and
 * feel temperature. Each request has an anonymous handler that forwards its parsed data to the
 * matching receive method of the one shared WeatherApiHandler. That handler merges the pieces and
 * reports once, either when all six have arrived or when its delay timer fires. Responses can come
 * back in any order.
 */
package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.base.UHTask;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.data.UHWeatherIndex;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @className: WeatherApi
 * @description: Use multiple API get weather information ,before use WeatherApiHandler
 */
public class WeatherApi {
	public static UHTask requestWeather(String city_code, final WeatherApiHandler handler) {
		// The timeout is armed before any request goes out, so a response that never arrives still
		// ends in a callback after the delay.
		handler.onResultRequstDelay();
		//7 days weather
		Weather7DApi.requestWeather(city_code, new Weather7DApiHandler() {
			@Override
			protected void onResult(UHResult result, ArrayList<UHWeather> weathers) {
				if (handler != null) {
					handler.receiveResult(result, weathers);
				}
			}
		});
		//current weather
		WeatherCurrentApi.requestWeather(city_code,
				new WeatherCurrentApiHandler() {
					@Override
					protected void onResult(UHResult result,
							UHCurrentCity currentCity) {
						if (handler != null) {
							handler.receiveResult(result, currentCity);
						}
					}
				});
		WeatherAirApi.requestWeather(city_code, new WeatherAirApiHandler() {
			@Override
			protected void onResult(UHResult result, String pm25) {
				if (handler != null) {
					handler.receiveResult(result, pm25);
				}

			}
		});

		WeatherIndexApi.requestWeather(city_code,new WeatherIndexApiHandler() {
					@Override
					protected void onResult(UHResult result,ArrayList<UHWeatherIndex> weatherIndexs) {					
						  handler.receiveIndexResult(result, weatherIndexs);
					}
		});

		Weather24HourApi.requestWeather(city_code,new Weather24HourApiHandler() {
			@Override
			protected void onResult(UHResult result,ArrayList<UHWeather> weathers) {
				 if(weathers!=null) {
					 // The list is sorted by UHWeather's natural ordering before the handler sees
					 // it. A failed request delivers null, which is why the sort is guarded.
					 Collections.sort(weathers);
				 }
				handler.receive24HourResult(result, weathers);
			}
       });

		WeatherFeelTemperatureApi.requestWeather(city_code,
				new WeatherFeelTemperatureApiHandler() {
					@Override
					protected void onResult(UHResult result,String feelTemperature) {
						  handler.receiveFeelTempResult(result, feelTemperature);
					}
		});
		// No task is returned, so the six request tasks cannot be reached through this method's
		// result.
		return null;
	}
}
