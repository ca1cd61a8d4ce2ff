/*
 * Finds air-quality readings near the user's position and shows them on a scan view. On creation
 * it reads the device MAC and an optional background resource from the intent, then starts a
 * location request. When a location arrives, its coordinates are stored in mCity and passed to
 * searchNearBox, which restarts the scan animation and sends a paged request; the result comes
 * back through onExcuteFinished or onHttpErr. A page with data becomes SmartAInfo entries, mPage
 * advances and the list goes to the scan view, while an empty or failed result leads to dialogs
 * whose retry buttons search again. The research button is detached while a search runs and
 * reattached when it stops, so the button cannot start a second search during one.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.device.SmartAInfo;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.AirQualityData;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetPeripheryInstant;
import com.galdarix.uhome.airmanager.view.ScanView;
import com.talderel.wonderweather.util.GPS;
import com.talderel.wonderweather.util.GPS.OnReceiveLocationListener;

import java.util.ArrayList;

public class NearBoxActivity extends BaseActivity implements OnClickListener, BasicOperate.OnOperateExcuteEndListener, GestureDetector.OnGestureListener {
	/**
	 * Intent extra key for a drawable applied as the screen background; -1 in mBgResId means none
	 * was passed and the layout's own background stays.
	 */
	public static final String BG_RESID = "background_resid";
	private static final String TEST_LONGITUDE = "110.04";
	private static final String TEST_LATITUDE = "27.59";
	private static final String TAG = "NearBoxActivity";
	private ArrayList<SmartAInfo> mNearList;
	private ScanView mScanView;
	private City mCity;
	private TextView mResearchBtn;
	/**
	 * Page index sent with each request; starts at 1 and advances only after a page with data, so
	 * it also tells doSearchFailed whether anything was found yet.
	 */
	private int mPage = 1;
	private String mMac;
	private int mBgResId = -1;
	private GestureDetector mGestureDetector;
	/**
	 * Time the last request was sent; waitMills adds the location time to the time since then so
	 * results are not shown before MIN_REQ_TIME milliseconds.
	 */
	private long startReqTime;
	private long MIN_REQ_TIME = 3000;
	/**
	 * Number of nearby results asked for per request.
	 */
	private static final int DEFAULT_COUNT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is its own gesture listener; onTouchEvent forwards events here so onFling
		// can close the screen on a swipe.
		mGestureDetector = new GestureDetector(this);
		setContentView(R.layout.activity_near_box);
		Intent intent = getIntent();
		if (intent != null) {
			mMac = intent.getStringExtra(DeviceManager.KEY_AIR_MAC);
			mBgResId = intent.getIntExtra(BG_RESID, -1);
		}
		initView();

		// No search is sent here; it starts only once a location arrives in
		// mOnReceiveLocationListener.
		startBaiduLocate();
	}

	@Override
	protected void onDestroy() {
		mScanView.recycle();
		recycleViewBGId(R.id.near_box_bg);
		// GPS is a shared singleton holding this activity's listener, so it is reset as the screen
		// goes away.
		GPS.getInstance().resetGPS();
		super.onDestroy();

	}

	private void showLocationTimeoutDialog() {
		// Callbacks may arrive off the UI thread, so each dialog helper posts to it and skips the
		// dialog when the activity is finishing.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 界面正在退出时不再弹出提示框
				if (!isFinishing()) {
					NewDialogHelper.getPopupDialog(NearBoxActivity.this, null, R.string.search_gps_timeout, R.string.retry, R.string.queding, new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Stops any running locate before starting a fresh one, then restarts
							// the scan animation while waiting for the fix.
							GPS.getInstance().stopLocation();
							startBaiduLocate();
							startSearchAnimation();
						}
					}, null).show();
				}
			}
		});
	}

	private void showRetryDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 界面正在退出时不再弹出提示框
				if (!isFinishing()) {
					NewDialogHelper.getPopupDialog(NearBoxActivity.this, null, R.string.search_out_of_time, R.string.retry, R.string.cancel, new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mCity == null) {
							} else {
								// Retries with the last known coordinates and the current mPage.
								searchNearBox(mCity.longitude, mCity.latitude, DEFAULT_COUNT);
							}
						}
					}, null).show();
				}
			}
		});
	}

	private void showZeroDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 界面正在退出时不再弹出提示框
				if (!isFinishing()) {
					// The positive button retries the search; the negative button closes the
					// screen.
					NewDialogHelper.getPopupDialog(NearBoxActivity.this, null, R.string.search_zero, R.string.retry, R.string.queding, new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mCity == null) {
							} else {
								searchNearBox(mCity.longitude, mCity.latitude, DEFAULT_COUNT);
							}
						}
					}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					}).show();
				}
			}
		});
	}

	/**
	 * Callers here pass null text and a string resource as the notice.
	 */
	private void showTipDialog(final String tipStr, final int tipResId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 界面正在退出时不再弹出提示框
				if (!isFinishing()) {
					NewDialogHelper.getPopupDialog(NearBoxActivity.this, tipStr, tipResId, true, null, null).show();
				}
			}
		});
	}

	private void initView() {
		if (mBgResId != -1) {
			findViewById(R.id.near_box_bg).setBackgroundResource(mBgResId);
		}
		mScanView = (ScanView) findViewById(R.id.anb_scan);
		mResearchBtn = (TextView) findViewById(R.id.anb_reseach_tv);
		ImageView backBtn = (ImageView) findViewById(R.id.anb_left_iv);
		backBtn.setOnClickListener(this);
	}

	/**
	 * Pushes the rebuilt list to the scan view and ends the animation, both on the UI thread.
	 */
	protected void updateUI() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				updateData();
				stopSearchAnimation();
			}
		});
	}

	private void updateData() {
		mScanView.popItemDialog(0);
		mScanView.addItems(mNearList);
	}

	/**
	 * Uses the current mPage, so a retry after a successful page asks for the next page rather
	 * than the first; the result arrives through this activity's listener methods.
	 */
	private void searchNearBox(String longitude, String latitude, int count) {
		startSearchAnimation();

		Log.e(TAG, "page:" + mPage);
		//获取周边实时空气质量数据
		GetPeripheryInstant getPeripheryInstant = new GetPeripheryInstant(mMac);
		getPeripheryInstant.setParam(count, mPage, longitude, latitude);
		getPeripheryInstant.operate(this);
		// Recorded after the request starts; waitMills measures elapsed time from here.
		startReqTime = System.currentTimeMillis();
	}

	/**
	 * Clamps mark to 0..100 and picks a mood icon in bands of 20: e.g. 85 falls in 81–99 and gives
	 * mood_icon_99, 100 or more gives mood_icon_100, and 20 or less gives mood_icon_20.
	 */
	private int getMarkImgResId(int mark) {
		if (mark >= 100) {
			mark = 100;
		}
		if (mark < 0) {
			mark = 0;
		}
		int markresId = -1;
		if (mark >= 100) {
			markresId = R.drawable.mood_icon_100;
		} else if (mark > 80 && mark <= 99) {
			markresId = R.drawable.mood_icon_99;
		} else if (mark > 60 && mark <= 80) {
			markresId = R.drawable.mood_icon_80;
		} else if (mark > 40 && mark <= 60) {
			markresId = R.drawable.mood_icon_60;
		} else if (mark > 20 && mark <= 40) {
			markresId = R.drawable.mood_icon_40;
		} else if (mark <= 20) {
			markresId = R.drawable.mood_icon_20;
		}
		return markresId;
	}

	/**
	 * Clamps pm25 to 0..500 and maps it onto six bands of the pm25_quality array: 0–35, 36–75,
	 * 76–115, 116–150, 151–250, 251–500; e.g. 120 returns the fourth entry. If reading the array
	 * or indexing it throws, the trace is printed and an empty string is returned.
	 */
	private String getPollutionDegreeText(int pm25) {
		String tip = "";
		if (pm25 < 0) {
			pm25 = 0;
		}
		if (pm25 > 500) {
			pm25 = 500;
		}
		try {
			String[] pollutionDegreeArray = getResources().getStringArray(R.array.pm25_quality);
			if (pm25 >= 0 && pm25 <= 35) {
				tip = pollutionDegreeArray[0];
			} else if (pm25 > 35 && pm25 <= 75) {
				tip = pollutionDegreeArray[1];
			} else if (pm25 > 75 && pm25 <= 115) {
				tip = pollutionDegreeArray[2];
			} else if (pm25 > 115 && pm25 <= 150) {
				tip = pollutionDegreeArray[3];
			} else if (pm25 > 150 && pm25 <= 250) {
				tip = pollutionDegreeArray[4];
			} else if (pm25 > 250 && pm25 <= 500) {
				tip = pollutionDegreeArray[5];
			} else {
				tip = pollutionDegreeArray[0];
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return tip;
	}

	private void startSearchAnimation() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Creates the list on first use and empties it so results from the previous search
				// are not kept.
				mNearList = mNearList == null ? new ArrayList<SmartAInfo>() : mNearList;
				mNearList.clear();
				mScanView.restart();
				// 设置不可点击
				mResearchBtn.setOnClickListener(null);
			}
		});
	}

	private void stopSearchAnimation() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mScanView.stop();
				// 重新设置可点击
				mResearchBtn.setOnClickListener(NearBoxActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.anb_left_iv:
			finish();
			break;
		case R.id.anb_reseach_tv:
			// With a virtual device present no search is sent; a notice is shown instead.
			if (DeviceManager.getInstance().hasVirtualDevice()) {//虚拟设备
				showTipDialog(null, R.string.search_virtual);
				return;
			}
			if (mCity != null) {
				searchNearBox(mCity.longitude, mCity.latitude, DEFAULT_COUNT);
			} else {
				// No location yet, so offer to locate again instead of searching.
				showLocationTimeoutDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sleeps the calling thread until MIN_REQ_TIME has passed, counting both the request time and
	 * the location time GPS reports; e.g. an answer after 1000 ms with a 500 ms locate sleeps 1500
	 * ms. It runs before results or dialogs are posted, so the scan animation lasts at least that
	 * long.
	 */
	private void waitMills() {
		long cast = System.currentTimeMillis() - startReqTime + GPS.getInstance().getLocationTime();
		if (cast < MIN_REQ_TIME) {
			try {
				Thread.sleep(MIN_REQ_TIME - cast);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExcuteFinished(BasicResult result) {
		// 第一页请求
		if (mPage == 1) {
			// Only the first page waits; later pages appear as soon as they arrive.
			waitMills();
		}

		// Set only for retCode 0; a null result or any other code falls through to doSearchFailed,
		// and an empty page counts as done so doSearchFailed runs once, not twice.
		boolean isDone = false;
		if (result != null) {
			if (result.retCode == 0) {
				isDone = true;
				AirQualityData[] data = ((GetPeripheryInstant.PeripheryInstantAirDataResult) result).data;
				mNearList = mNearList == null ? new ArrayList<SmartAInfo>() : mNearList;
				if (data == null || data.length == 0) {// 没有了
					doSearchFailed();
				} else {
					// Advanced before updating so the next request asks for the following page.
					mPage++;
					updateNearList(data);
					updateUI();
				}
			}
		}
		if (!isDone) {
			doSearchFailed();
		}
	}

	@Override
	public void onHttpErr(int errCode) {
		waitMills();
		Log.e(TAG, "errCode:" + errCode);
		showRetryDialog();
		stopSearchAnimation();
	}

	/**
	 * With mPage still 1 nothing was ever found, so the zero-result dialog offers retry or exit;
	 * otherwise the pages have run out and a plain notice is shown.
	 */
	private void doSearchFailed() {
		if (mPage == 1) {
			showZeroDialog();
		} else {
			showTipDialog(null, R.string.search_end);
		}
		stopSearchAnimation();
	}

	/**
	 * Replaces the list with one entry per reading, named by looking up its city ID: equal
	 * province and city names show once, otherwise they are joined, e.g. province "A" and city "B"
	 * give "AB"; an unknown ID leaves the name empty.
	 */
	private void updateNearList(AirQualityData[] data) {
		mNearList.clear();
		CityDatabaseHelper databaseHelper = new CityDatabaseHelper(this);
		for (AirQualityData airQualityData : data) {
			City city = databaseHelper.getCityByID(airQualityData.city);
			String cityName = "";
			if (city != null) {
				if (TextUtils.equals(city.provinceCn, city.cityNameCn)) {
					cityName = city.cityNameCn;
				} else {
					cityName = city.provinceCn + city.cityNameCn;
				}
			}
			// The %d formats need integer fields; e.g. humidity 45 becomes "45%" and pm25 30
			// becomes "PM2.5 30".
			SmartAInfo smartAInfo = new SmartAInfo(cityName, airQualityData.pm25, String.format("%d°C", airQualityData.temperature), String.format("%d%%", airQualityData.humidity), String.format("PM2.5 %d", airQualityData.pm25));
			smartAInfo.setIconImg(getMarkImgResId(airQualityData.mark));
			smartAInfo.setPollutionDegree(getPollutionDegreeText(airQualityData.pm25));
			mNearList.add(smartAInfo);
		}

	}

	// 百度定位
	private void startBaiduLocate() {
		GPS.getInstance().setOnReceiveLocationListener(mOnReceiveLocationListener);
		GPS.getInstance().getLocation(false);
	}

	OnReceiveLocationListener mOnReceiveLocationListener = new OnReceiveLocationListener() {

		@Override
		public void onReceivePoi(BDLocation location) {
			Log.d("BaiduLocate", "onReceivePoi：" + location.getCity());
		}

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null location is handled like a timeout so the user gets the retry dialog.
			if (bdLocation == null) {
				Log.d("BaiduLocate", "定位失敗，返回结果为空...");
				onTimeOut(0);// 返回结果为空，调用超时界面，重试
			} else {
				// Reuses mCity if present; coordinates are kept as strings because searchNearBox
				// takes strings.
				mCity = mCity == null ? new City() : mCity;
				mCity.latitude = bdLocation.getLatitude() + "";
				mCity.longitude = bdLocation.getLongitude() + "";
				Log.d("BaiduLocate", "定位城市为：" + mCity.toString());
				// Locating is stopped once one fix has been used for a search.
				searchNearBox(mCity.longitude, mCity.latitude, DEFAULT_COUNT);
				// 获取定位后，停止定位监听
				GPS.getInstance().stopLocation();

			}
		}

		@Override
		public void onTimeOut(long locationTime) {
			// 定位超时
			showLocationTimeoutDialog();
			// Stopping the animation also re-enables the research button.
			stopSearchAnimation();
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Closes on a rightward swipe longer than a fifth of the window width that drifts
		// vertically less than a sixth of its height; e.g. on a 1080-pixel-wide window the swipe
		// must exceed 216 pixels.
		if ((e2.getX() - e1.getX() > (AirBoxApplication.sWindowWidth / 5.0F)) && (Math.abs(e2.getY() - e1.getY()) < (AirBoxApplication.sWindowHeight / 6.0F))) {
			finish();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
