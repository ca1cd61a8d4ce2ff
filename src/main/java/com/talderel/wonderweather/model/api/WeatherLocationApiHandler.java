/*
 * Turns a location lookup reply into a UHCity. After the base handler rates the reply, it copies
 * the city name, area id and province name from the "data" object. It then passes the result and
 * the city to onResult, which subclasses override. Failed requests and failed parsing also reach
 * onResult, with a null city.
 */
package com.talderel.wonderweather.model.api;

import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCity;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeatherLocationApiHandler extends HttpApiHandler {

	
	@Override
	public UHResult onSuccess(int statusCode, Header[] headers,
			JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		UHCity city = new UHCity();
		try 
		{
			// getJSONObject and getString throw when a key is missing, so any absent field goes to
			// the catch below and no partial city is reported.
			JSONObject cityObject = responseBody.getJSONObject("data");
			String tmpString = cityObject.getString("namecn");
			if (tmpString != null) {
				city.setCityName(tmpString);
			}
			
			tmpString = cityObject.getString("areaid");
			if (tmpString != null) {
				city.setID(tmpString);
			}
			
			tmpString = cityObject.getString("provcn");
			if (tmpString != null) {
				city.setProvinceName(tmpString);
			}
			
			onResult(result, city);
		} 
		catch(Exception e)
		{
			result = new UHResult();
			result.fail();
			onResult(result, null);
		}
			
		return result;
	}

	@Override
	protected UHResult onFailure(int statusCode, Header[] headers,
			Throwable error) {
		UHResult result = super.onFailure(statusCode, headers, error);
		
		onResult(result, null);
		
		return result;
	}
	
	
	/**
	 * Empty hook for subclasses; city is null whenever the request or the parsing failed.
	 */
	protected void onResult(UHResult result, UHCity city)
	{
		
	}
}
