/*
 * Wraps a Baidu LocationClient in a process-wide singleton that runs one location request at a
 * time with a timeout. initGPS creates the client, the timer and a single registered
 * BDLocationListener. getLocation then applies options, starts the client, requests a fix and
 * schedules a TimerTask. Whichever fires first, a location callback or the timer, calls
 * stopLocation. The isTimeOut flag, set from the timer thread, makes late callbacks drop their
 * result. Results and timeouts go to the one OnReceiveLocationListener set by the caller.
 */
package com.talderel.wonderweather.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talderel.wonderweather.R;

import java.util.Timer;
import java.util.TimerTask;

public class GPS {
	private static final String TAG = "GPS";
	/**
	 * The timeout is in milliseconds, and initGPS applies this value on every call.
	 */
	private static final long TIME_OUT = 30000; // 默认超时
	private static GPS sGPS;
	private LocationClient mLocationClient = null;
	private BDLocationListener mBDLocationListener;
	private OnReceiveLocationListener mOnReceiveLocationListener;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private long mStartTime;
	private long mTimeOut;
	/**
	 * getLocation resets this to false and the timer task sets it; once true, location callbacks
	 * still stop the client but forward nothing.
	 */
	private boolean isTimeOut;
	
	public static synchronized GPS getInstance() {
		if (sGPS == null) {
			sGPS = new GPS();
		}
		return sGPS;
	}
	
	/**
	 * 判断网络开关状态
	 * 
	 * @param activity
	 */
	public static boolean openNetworkSettings(final Activity activity) {
		// Returns true as soon as any network reports CONNECTED. Otherwise it shows a dialog whose
		// OK button opens system settings with request code 0, and returns false without waiting
		// for the user.
		boolean isOpen = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
		for (int i = 0; i < networkInfos.length; i++) {
			if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
				isOpen = true;
				break;
			}
		}

		if (!isOpen) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.alert);
			builder.setMessage(R.string.please_open_network);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							activity.startActivityForResult(intent, 0);
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
		return isOpen;
	}
	
	
	/**
	 * 初始化GPS
	 * 
	 * @param context
	 */
	public void initGPS(Context context) {
		// Only the first context is used; later calls reuse the existing client.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
		}
		setTimeOut(TIME_OUT);
		// Must run before getLocation, which uses mTimer and mLocationClient. The timer and the
		// listener are created and registered on the client only once.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mBDLocationListener == null) {
			initBDLocationListener();
			// 注册监听函数
			mLocationClient.registerLocationListener(mBDLocationListener);
		}
	}

	/**
	 * 重置GPS
	 */
	public void resetGPS() {
		// After this call, results and timeouts are not forwarded until a new listener is set; the
		// client, the timer and the registered BDLocationListener are kept.
		stopLocation();
		mOnReceiveLocationListener = null;
	}

	/**
	 * 初始化百度监听定位
	 */
	private void initBDLocationListener() {
		mBDLocationListener = new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {
				// The client is stopped and the pending timeout cancelled before isTimeOut is
				// checked, so any callback ends the request.
				stopLocation();
				if (!isTimeOut) {
					if (location == null) {
						Log.d(TAG, "定位失敗，返回结果为空...");
						return;
					} else {
						Log.d(TAG, "onReceivePoi:" + location.getCity()
								+ ",Latitude:" + location.getLatitude()
								+ ",Longitude:" + location.getLongitude());
						if (mOnReceiveLocationListener != null) {
							mOnReceiveLocationListener
									.onReceivePoi(location);
						}
					}
				}
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				stopLocation();
				if (!isTimeOut) {
					if (location == null) {
						Log.d(TAG, "定位失敗，返回结果为空...");
						return;
					} else {
						Log.d(TAG, "onReceiveLocation:" + location.getCity()
								+ ",Latitude:" + location.getLatitude()
								+ ",Longitude:" + location.getLongitude());
						if (mOnReceiveLocationListener != null) {
							mOnReceiveLocationListener
									.onReceiveLocation(location);
						}
					}
				}
			}
		};
	}

	private void setTimeOut(long time) {
		mTimeOut = time;
	}

	/**
	 * 设置监听
	 * 
	 * @param l
	 */
	public void setOnReceiveLocationListener(OnReceiveLocationListener l) {
		mOnReceiveLocationListener = l;
	}

	/** 接收定位的结果 */
	public interface OnReceiveLocationListener {
		public void onReceivePoi(BDLocation location);

		public void onReceiveLocation(BDLocation location);

		public void onTimeOut(long time);
	}

	/**
	 * 开始定位
	 * 
	 * @param isAirManager
	 */
	public void getLocation(boolean isAirManager) {
		// Requires initGPS to have run first; the options are reapplied on every call.
		setLocationOption(isAirManager);
		// 启动定位客户端
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// 发送定位请求
		mLocationClient.requestLocation();

		// The start time feeds getLocationTime, whose value is passed to onTimeOut.
		mStartTime = System.currentTimeMillis();
		isTimeOut = false;
		// A zero or negative timeout skips scheduling, which leaves the request with no time
		// limit.
		if (mTimeOut > 0) {
			// Only one timeout is ever pending, because any previous task is cancelled before the
			// new one is scheduled.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					isTimeOut = true;
					// Reading the field once keeps the null check and the call on the same
					// reference, even if resetGPS clears the field from another thread.
					OnReceiveLocationListener l = mOnReceiveLocationListener;
					if (l != null) {
						l.onTimeOut(getLocationTime());
					}
					stopLocation();
				}
			};
			mTimer.schedule(mTimerTask, mTimeOut);
		}
	}
	
	/**
	 * 设置定位选项
	 */
	private void setLocationOption(boolean isAirManager) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);//禁止启用缓存定位
		option.setPoiNumber(5);    //最多返回POI个数	
		option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息	
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置高精度定位
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);  
		option.setNeedDeviceDirect(true); 
		mLocationClient.setLocOption(option);
	}
	
	public long getLocationTime() {
		// Returns the elapsed milliseconds since the last getLocation; a negative difference, such
		// as after the clock moves back, is reported as -1.
		long time = System.currentTimeMillis() - mStartTime;
		if (time < 0) {
			time = -1;
		}
		return time;
	}
	
	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Assumes initGPS has already created the client. The timer is kept and only purged of
		// cancelled tasks, so later requests can reuse it.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		if (mTimer != null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimer.purge();
		}
	}
}
