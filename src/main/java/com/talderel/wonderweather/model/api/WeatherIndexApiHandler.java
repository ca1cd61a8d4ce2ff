/*
 * Turns the "data" array of weather indexes into a list ordered by the static chosenIndexName
 * list, which must be set before responses arrive. knownIndexs maps each chosen name to its
 * position. Each chosen slot first gets a placeholder whose level is the no_data string, and a
 * parsed entry with a matching name then replaces it; two names are shortened for display. Entries
 * whose name isn't chosen are dropped, and onFailure sends null.
 */
package com.talderel.wonderweather.model.api;

import android.util.Log;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.UHWeatherApplication;
import com.talderel.wonderweather.model.base.HttpApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHWeatherIndex;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className:WeatherIndexApiHandler
 * @description:get the weather index array
 */
public class WeatherIndexApiHandler extends HttpApiHandler {

	private static final String TAG = "WeatherIndexApiHandler";
	/**
	 * Static, so it is shared by all instances; onSuccess rebuilds it on every response so it
	 * follows changes to chosenIndexName.
	 */
	private static HashMap<String, Integer> knownIndexs = null;
	
	/**
	 * Its length, nine, sets how many slots the result list starts with.
	 */
	private static final String[] INDEX_NAME = { "雨伞指数", "感冒指数",
		"逛街指数", "舒适度指数", "穿衣指数","旅游指数", "运动指数", "空调开启指数", "紫外线强度指数" };
	private static final String[] INDEX_SHOW_NAME = { "雨伞指数", "感冒指数","逛街指数",
			"舒适度指数", "穿衣指数","旅游指数", "运动指数", "空调开启指数", "紫外线强度指数" };
	/**
	 * Set from outside this class; while it is null, onSuccess builds nothing and returns null.
	 */
	public static ArrayList<String> chosenIndexName = null;

	public WeatherIndexApiHandler() {
		// Built once and only if chosenIndexName is already set; onSuccess rebuilds it anyway.
		if (knownIndexs == null && chosenIndexName != null) {
			knownIndexs = new HashMap<String, Integer>();
			Log.i(TAG, "INDEX_NAME.length="+INDEX_NAME.length);
			for (int i = 0; i < chosenIndexName.size(); i++) {		
				knownIndexs.put(chosenIndexName.get(i), i);
			}
			Log.i(TAG, "knownIndexs="+knownIndexs.toString());
		}
	}

	@Override
	public UHResult onSuccess(final int statusCode, final Header[] headers,final JSONObject responseBody) {
		UHResult result = super.onSuccess(statusCode, headers, responseBody);
		Log.i(TAG, "onSuccess");
		if(chosenIndexName != null) {
			  knownIndexs = new HashMap<String, Integer>();
			  // A copy of the chosen names is taken together with the map, so the placeholder
			  // names and the map positions come from the same list.
			  ArrayList<String> chosenIndexName2=new ArrayList<String>();
		  		
		for (int i = 0; i < chosenIndexName.size(); i++) {				
            	String iString=chosenIndexName.get(i);
            	knownIndexs.put(iString, i);
            	chosenIndexName2.add(iString);	
        }
		Log.i(TAG, "knownIndexs="+knownIndexs.toString());

		// Pre-filled with nine empty entries so set(i) works. With three chosen names, slots 0–2
		// get placeholders and slots 3–8 stay empty. More than nine chosen names make set throw,
		// which ends in the failed result.
		ArrayList<UHWeatherIndex> weatherIndexs = new ArrayList<UHWeatherIndex>(INDEX_NAME.length);
		for (int i = 0; i < INDEX_NAME.length; i++) {
			weatherIndexs.add(new UHWeatherIndex());
		}

		try {
			JSONArray jsonArray = responseBody.getJSONArray("data");
			// fill the chosen indexes with a "no data" level first
			for (int i = 0; i < chosenIndexName2.size(); i++) {
				UHWeatherIndex weatherIndex = new UHWeatherIndex();
				weatherIndex.setName(chosenIndexName2.get(i));
				weatherIndex.setLevel(UHWeatherApplication.getApplication().getString(R.string.no_data));	
			    weatherIndexs.set(i, weatherIndex);
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject weatherMap = jsonArray.getJSONObject(i);   //"data"
				UHWeatherIndex  weatherIndex = new UHWeatherIndex();
				weatherIndex.parseData(weatherMap);
				//the value of knownIndexs is the number of the index
			  Integer position = knownIndexs.get(weatherIndex.getName());
			  if (position != null) {
				  // Shortens two long index names after the position is found; the list stores the
				  // shortened name.
				  if(null!=weatherIndex.getName() && weatherIndex
				                  .getName().equals("紫外线强度指数"))
				  {
					  weatherIndex .setName("紫外线指数");
				  }
				  if(null!=weatherIndex.getName()&& weatherIndex
				                 .getName().equals("空调开启指数"))
				  {
					  weatherIndex.setName("空调指数");
				  }
				weatherIndexs.set(position,weatherIndex);
			   }
			}
			
			onResult(result, weatherIndexs);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			// A new failed result is sent; slots filled before the error are kept.
			result = new UHResult();
			result.fail();
			onResult(result, weatherIndexs);
		}
		return result;
		}
		// Reached only when chosenIndexName is null, so no onResult call is made.
		return null;
	}

	@Override
	protected UHResult onFailure(int statusCode, Header[] headers,Throwable throwable) {
		UHResult result = super.onFailure(statusCode, headers, throwable);
		onResult(result, null);
		return result;
	}

	protected void onResult(UHResult result, ArrayList<UHWeatherIndex> weatherIndexs) {
	}
}
