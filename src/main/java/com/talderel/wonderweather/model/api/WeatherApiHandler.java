/*
 * Collects six independent weather results into one UHCurrentCity and calls onResult once. Each
 * receive method sets its received flag, marks the shared mResult failed if its own piece failed,
 * stores its data and calls doCallback. doCallback acts only when all six flags are set.
 * onResultRequstDelay arms a timer that forces every flag true after DELAYTIME, so the callback
 * still runs with whatever has arrived.
 */
package com.talderel.wonderweather.model.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.data.UHWeatherIndex;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @className:handle many API requests
 * @description: use many API to get weater and  doCallback
 */
public class WeatherApiHandler {
	/**
	 * One flag per request, each set by its receive method; shouldCallBack requires all six.
	 */
	private boolean mCurrentWeatherReceived;
	private boolean m7DaysWeatherReceived;
	private boolean mPM25WeatherReceived;
	private boolean mIndexReceived;
	private boolean m24HourReceived;
	private boolean mFeelTempReceived;
	/**
	 * Set after the timer-driven callback, so later calls to doCallback do nothing and onResult is
	 * not sent twice.
	 */
	private boolean isReceivedInDelay;
	private UHCurrentCity mCurrentCity;
	private String mPM25;
	private ArrayList<UHWeatherIndex> mWeatherIndex;
	private ArrayList<UHWeather> m24HWeathers; 
	private String mFeelTemp; 
	/**
	 * Starts as succeeded; any failed piece turns it failed, and nothing turns it back.
	 */
	private UHResult mResult;
	private static final String TAG = "WeatherApiHandler";
	private Timer mTimer;
	/**
	 * 30,000 ms, that is 30 seconds before the forced callback.
	 */
	private static final long DELAYTIME = 1000 * 30;
	private Handler mHandler;

	public WeatherApiHandler() {
		Log.i("WeatherApiHandler1", "WeatherApiHandler");
		mCurrentWeatherReceived = false;
		m7DaysWeatherReceived = false;
		mPM25WeatherReceived = false;
		mIndexReceived =false;
		m24HourReceived = false;
		mFeelTempReceived = false;
		isReceivedInDelay = false;
		// A fresh city exists from the start, so doCallback can merge into it even if the
		// current-weather piece brought no data.
		mCurrentCity = new UHCurrentCity();
		mResult = new UHResult();
		mTimer = new Timer();
		mResult.succeed();
	}

	/**
	 * @param: result
	 *            is the result of WeatherApi.java
	 * @param:currentWeatherData
	 *            currentWeatherData contains: current weathercode, current
	 *            temperature ,7d weather,Wether update time
	 */
	public void receiveResult(UHResult result,UHCurrentCity currentWeatherData) {
		mCurrentWeatherReceived = true;
		if (result.isFailed()) {
			mResult.fail();
		}
		if (currentWeatherData != null) {
			mCurrentCity.setCity(currentWeatherData.getCity());
			mCurrentCity.setWeather(currentWeatherData.getWeather());
			mCurrentCity.setUpdateTime(currentWeatherData.getUpdateTime());
		}
		doCallback();
	}

	public void receiveResult(UHResult result,ArrayList<UHWeather> todayWeatherData) {
		m7DaysWeatherReceived = true;
		if (result != null && result.isFailed()) {
			mResult.fail();
		}
		// The list is stored as given, including null. doCallback then skips the today-temperature
		// merge, which needs more than two entries.
		mCurrentCity.set7DaysWeahter(todayWeatherData);
		doCallback();
	}

	public void receiveResult(UHResult result, String pm25) {
		mPM25WeatherReceived = true;
		if (result.isFailed()) {
			mResult.fail();
		}
		mPM25 = pm25;
		doCallback();
	}

	public void receiveIndexResult(UHResult result,ArrayList<UHWeatherIndex> weatherIndexs) {
		mIndexReceived = true;
		if (result.isFailed()) {
			mResult.fail();
		}
		mWeatherIndex = weatherIndexs;
		doCallback();
	}

	public void receiveFeelTempResult(UHResult result,String feelTemperature) {
		Log.d(TAG,"receiveFeelTempResult ="+result.isSucceeded()+"   temp="+feelTemperature);
		mFeelTempReceived = true;
		if (result.isFailed()) {
			mResult.fail();
		}
		mFeelTemp = feelTemperature;
		doCallback();
	}

	public void receive24HourResult(UHResult result,
			ArrayList<UHWeather> todayHourWeahters) {
		Log.d(TAG,"receive24HourResult ="+result.isSucceeded()+"   weathers="+todayHourWeahters);
		m24HourReceived = true;
		if (result.isFailed()) {
			mResult.fail();
		}
		m24HWeathers = todayHourWeahters;
		doCallback();
	}

	protected void onResult(UHResult result, UHCurrentCity city) {
	}

	protected void onResultRequstDelay() {
		// After the 30-second delay the task repeats every millisecond. The first message's
		// doCallback cancels the timer, and isReceivedInDelay stops any messages already queued
		// from calling back again.
		mTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, DELAYTIME, 1);
		// A Handler created here posts to the calling thread's Looper, so handleMessage and
		// doCallback run on that thread and not on the timer thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCurrentWeatherReceived = true;
				m7DaysWeatherReceived = true;
				mPM25WeatherReceived = true;
				mIndexReceived = true;
				m24HourReceived = true;
				mFeelTempReceived = true;
				Log.i("WeatherApiHandler1", "onResultRequstDelay");
				doCallback();
				isReceivedInDelay = true;
			}
		};
	}

	// when all the weather API receive the responses, will handle the weather
	// data and doCallback
	private void doCallback() {
		// Runs only when every piece is in and the timeout has not already delivered a result;
		// cancelling the timer stops the forced callback.
		if (shouldCallBack() && !isReceivedInDelay) {
			mTimer.cancel();
			UHWeather weatherMap = mCurrentCity.getWeather();
			if (weatherMap != null && mCurrentCity.get7DaysWeahter() != null
					&& mCurrentCity.get7DaysWeahter().size() > 2) {
				UHWeather todayWeather = mCurrentCity.get7DaysWeahter().get(1);
				// A null or empty forecast high is replaced by the current temperature before
				// parsing.
				if (todayWeather.getHighestTemperature() == null
						|| (todayWeather.getHighestTemperature() != null && todayWeather
								.getHighestTemperature().length() <= 0)) {
					Log.d("doCallback", "current temps"+weatherMap.getCurrentTemperature());
					todayWeather
							.setHighestTemperature(weatherMap.getCurrentTemperature());
				}
				Log.d("doCallback", "doCallback");

				// -9999 marks a value that failed to parse.
				int highestTempInt = -9999;
				int minTempInt = -9999;
				int curTempInt = -9999;
				try {
					curTempInt =Integer.parseInt(weatherMap.getCurrentTemperature());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (curTempInt != -9999) {
					try {
						minTempInt = Integer.parseInt(todayWeather.getLowestTemperature());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						highestTempInt = Integer.parseInt(todayWeather.getHighestTemperature());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The current reading widens the range. With current 31, high 29 and low 20,
					// the high becomes 31 and the low stays 20. With current 15, the low becomes
					// 15. An unparsed low that isn't replaced is written back as "-9999".
					if (highestTempInt == -9999 || curTempInt > highestTempInt) {
						highestTempInt = curTempInt;
					} else if (minTempInt == -9999 || minTempInt > curTempInt) {
						minTempInt = curTempInt;
					}
					todayWeather.setHighestTemperature(highestTempInt + "");
					todayWeather.setLowestTemperature(minTempInt + "");
				}
				// Today's adjusted range is copied onto the current-weather object, which the
				// hourly fallback below reads.
				weatherMap.setHighestTemperature(todayWeather.getHighestTemperature());
				weatherMap.setLowestTemperature(todayWeather.getLowestTemperature());

			}
			// PM2.5 and feel temperature are applied on both paths, with or without the seven-day
			// merge.
			weatherMap.setPM25(mPM25);
			weatherMap.setFeelTemperature(mFeelTemp);
			mCurrentCity.setTodayWeather(m24HWeathers);
			mCurrentCity.setWeatherIndexs(mWeatherIndex);
			mCurrentCity.setWeather(weatherMap);
			
			ArrayList<UHWeather> modArrayList=mCurrentCity.getTodayWeather();
			
			// no hourly data: interpolate 24 hours between lowest and highest temperature
			if (modArrayList==null||(modArrayList!=null&&modArrayList.size()<=0)) {	
			 ArrayList<UHWeather> todayWeathers = new ArrayList<UHWeather>();
			 
			 int highest=0;
			 int lowest=0;
			 try {
				highest=Integer.parseInt(weatherMap.getHighestTemperature());
			} catch (Exception e) {		
			}
				
			 try {
				lowest=Integer.parseInt(weatherMap.getLowestTemperature()); 	 
			} catch (Exception e) { 
			}
			
			for (int i = 0; i < 24; i++) {
				 // Integer interpolation from lowest toward highest. With lowest 20 and highest
				 // 30: i=0 gives 20, i=12 gives 25, and i=23 gives 20+230/24=29, so the highest
				 // value itself is never reached. Unparsed bounds stay 0.
				 int tem=lowest+(( highest-lowest)*i/24);
				 
				 UHWeather tW=new UHWeather();
				 Log.i("tmpWeather", "weather.getWeatherCode()="+weatherMap.getWeatherCode());
			tW.setWeatherCode(weatherMap.getWeatherCode());
			tW.setCurrentTemperature(tem+"");
			todayWeathers.add(tW);
			}	
			mCurrentCity.setTodayWeather(todayWeathers);  
			}
			
			// The shared mResult is reported, so one failed piece marks the whole update failed.
			onResult(mResult, mCurrentCity);
		}
	}

	// determines whether to answer callback by acquired date is complete
	private boolean shouldCallBack() {
		Log.d(TAG, "shouldCallBack mCurrentWeatherReceived = "
				+ mCurrentWeatherReceived +"\n  m7DaysWeatherReceived="
				+ m7DaysWeatherReceived +"\nmPM25WeatherReceived="
				+ mPM25WeatherReceived+"\nmIndexReceived="+mIndexReceived
				+"\nmFeelTempReceived ="+mFeelTempReceived+"\nm24HourReceived = "+m24HourReceived);
		
		return mCurrentWeatherReceived && m7DaysWeatherReceived
				&& mPM25WeatherReceived&& mIndexReceived
				&& mFeelTempReceived &&m24HourReceived;
	}
}
