/*
 * A started service that, on every start and once every four hours from creation, reads the chosen
 * weather indices from shared preferences, publishes their names to WeatherIndexApiHandler, and
 * requests weather for the current city. When the reply is for the requested city, it stores it as
 * current and broadcasts the "com.ts.action.UPDATE" action. It cannot be bound. Nothing happens
 * while there is no current city or it has no ID.
 */
package com.talderel.wonderweather.navigation.main;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talderel.wonderweather.model.api.WeatherApi;
import com.talderel.wonderweather.model.api.WeatherApiHandler;
import com.talderel.wonderweather.model.api.WeatherIndexApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.manager.UHCityManager;

import java.util.ArrayList;

public class TimeService extends Service {
	private String TAG = "TimeService";
	private static final int TIME_MESSAGE = 10000;
	private Handler mHandler;
	/**
	 * Parallel to allIndexFlags by position; both arrays are rebuilt on every sendBroadcast call.
	 */
	public boolean indexFlags[];
	public String allIndexFlags[]; 
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * 每次开启service都会调用此方法
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/**
		 * 开启完service后，立马发送广播给widget
		 */
		sendBroadcast();
		Log.i(TAG, "onStartCommand()");
		super.onStartCommand(intent, flags, startId);

		return START_NOT_STICKY; // 这样当service运行完成后
									// 系统也不会重启此service
	}
	
	/**
	 * 第一次开启service会调用此方法
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate()");
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				sendBroadcast();
				/**
				 * 循环一个时间周期，即4小时
				 */
				mHandler.sendEmptyMessageDelayed(TIME_MESSAGE, 4 * 60 * 60 * 1000); 
			}
		};
		// A zero delay runs the first update right after creation, so the first start also sends a
		// second request through onStartCommand.
		mHandler.sendEmptyMessageDelayed(TIME_MESSAGE, 0); 
	}

	/**
	 * 发送widget应该跟新天气
	 */
	private void sendBroadcast() {
		UHCurrentCity mUhCity = UHCityManager.getInstance().getCurrentCity(); 
		if(mUhCity == null){
			Log.i(TAG, "mUhCity == null");
			return ;
		}
			String strCityID = mUhCity.getID();
			if(strCityID == null){
				return;
			}
		allIndexFlags = new String[]{"空调开启指数","晨练指数","舒适度指数","穿衣指数","钓鱼指数","防晒指数","逛街指数","感冒指数"
							,"划船指数","交通指数","路况指数","晾晒指数","美发指数","啤酒指数","放风筝指数","空气污染扩散条件指数","化妆指数"
							,"旅游指数","紫外线强度指数","风寒指数","洗车指数","心情指数","运动指数","雨伞指数","中暑指数"};
		 indexFlags = new boolean[allIndexFlags.length];
		// Stored as "true#false#..."; a missing key gives "", which split returns as one empty
		// element, hence the length check below.
		String[] tmpIndexFlags = getSharedPreference("indexflagskey");
		Log.i("tmpIndexFlags", "tmpIndexFlags.length="+tmpIndexFlags.length);
		 
         // nothing stored yet: fall back to the default selection
         if(tmpIndexFlags.length==1){
 			boolean indexFlags_1[] = {true,false,true,true,false,false,true,true,false,false
					,false,false,false,false,false,false,false,true,true,false
					,false,false,true,true,false};
 		      for(int i = 0; i<indexFlags_1.length;i++){
			  indexFlags[i] = indexFlags_1[i];
		  }
		}else{
			
			// Entries other than "true" or "false" leave their flag false.
			for(int i=0;i<tmpIndexFlags.length;i++){
				if("true".equals(tmpIndexFlags[i])){
					indexFlags[i] = true;
				}else if("false".equals(tmpIndexFlags[i])){
					indexFlags[i] = false;
				}			
			}    	
		}		 
    	// Collects the names of selected indices in allIndexFlags order, e.g. flags at 0 and 2
    	// give the first and third names.
    	ArrayList<String> chosenIndex = new ArrayList<String>();
    	for(int i=0;i<indexFlags.length;i++){
    		if(indexFlags[i] == true){
    			 chosenIndex.add(allIndexFlags[i]);
    		}  		
    	}
    	WeatherIndexApiHandler.chosenIndexName = chosenIndex;
		WeatherApi.requestWeather(strCityID, new WeatherApiHandler() {
			
			@Override
			protected void onResult(UHResult result, UHCurrentCity city) {
				if(city == null ||  city.getCity() == null || city.getCity().getID() == null || city.getWeather() == null) {
	                Log.d(TAG, "some thing in  city is null");
					return;
				}else {
					// The reply is ignored unless its city ID equals the one requested, so a stale
					// reply cannot replace the current city.
					if(city.getCity().getID().equals(strCityID)) {
					
						UHCityManager.getInstance().setCurrentCity(city);
						final Intent intent = new Intent("com.ts.action.UPDATE");
	   				Log.i(TAG, "发送广播");
	   				sendBroadcast(intent);
					}
				}
				}
		});
	}
		
	/**
	 * Reads the key from the private "indexflags" preferences file, defaulting to "", and splits
	 * it on "#".
	 */
	private String[] getSharedPreference(String key){
		String regularEx = "#";
		String str = "";
		SharedPreferences mySharedPreferences = getSharedPreferences("indexflags", 0);
		String result = mySharedPreferences.getString(key, str);
        String [] strIndexFlags = result.split(regularEx);
        return strIndexFlags;
		}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Drops the pending timer message so the four-hour loop stops.
		mHandler.removeMessages(TIME_MESSAGE);

	}
}
