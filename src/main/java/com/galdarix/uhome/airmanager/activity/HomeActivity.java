/*
 * Drives the air-box home screen: an outdoor panel with city, weather, temperature, humidity and
 * PM2.5 sits above a ViewPager that has one page per device, and smart and manual mode buttons sit
 * below it. onCreate builds the views and starts background services. Each onResume first draws
 * weather cached in the "WeatherInfo" preferences, then schedules refreshWeather, which asks the
 * server only when the city changed or the cache is older than 30 minutes. onResume also binds
 * DeviceManager's list to the pager adapter and registers the adapter for device state changes
 * until onStop. Page changes update mDeviceIndex and the mode buttons, and the share button leads
 * through dialogs 1300, 1301 and 1302 to a screenshot of the outdoor panel.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.ScreenShotHelper;
import com.galdarix.uhome.airmanager.helper.SharedPreferencesHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforService;
import com.galdarix.uhome.airmanager.inforcenter.InforSetRinging;
import com.galdarix.uhome.airmanager.server.BasicOperate.OnOperateExcuteEndListener;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetInstantWeather;
import com.galdarix.uhome.airmanager.server.GetInstantWeather.InstantWeatherResult;
import com.galdarix.uhome.airmanager.server.GetInstantWeatherQuality;
import com.galdarix.uhome.airmanager.server.GetInstantWeatherQuality.InstantWeatherQualityResult;
import com.galdarix.uhome.airmanager.server.InstantWeatherData;
import com.galdarix.uhome.airmanager.server.InstantWeatherQualityData;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.service.NotifyService;
import com.galdarix.uhome.airmanager.share.WeiboHelper;
import com.talderel.wonderweather.share.WeixinHelper;
import com.galdarix.uhome.airmanager.upgrade.AppUpdate;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.utils.WifiManagerUtil;
import com.galdarix.uhome.airmanager.weather.WeatherUtil;
import com.talderel.wonderweather.navigation.main.MainActivity;
import com.viewpagerindicator.IconPageIndicator;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the header and mode layouts, and as the page change listener for
 * both the pager and its icon indicator.
 */
public class HomeActivity extends HomeBaseActivity implements OnClickListener,
		OnPageChangeListener {
	public static final String TAG = "HomeActivity";
	private static final boolean DEBUG = true;

	private ViewPager mViewPager;
	private AirDetailPageAdapter mPageAdapter;
	private TextView mTitle;
	private ImageView mShareButton;
	private ViewHolder mOutPM25;
	private ViewHolder mOutTemp;
	private ViewHolder mOutHumi;
	private ImageView mWeatherIcon;
	private ImageView mSettingIcon;
	private ImageView mSmartModeIcon;
	private TextView mSmartModeTv;
	private ImageView mSmartModeIconCache;
	private ImageView mManualModeIcon;
	private TextView mManualModeTv;
	private LinearLayout mSmartModeLayout;
	private LinearLayout mManualModeLayout;

	/**
	 * Position of the shown device in DeviceManager's list. onPageSelected and jumpToPageByMac set
	 * it, and onResume clamps it to the list size.
	 */
	private int mDeviceIndex = 0;
	/**
	 * Drawable id of the current outdoor background, -1 until one is set. gotoNearBy forwards it
	 * as "background_resid".
	 */
	private int mBgResId = -1;
	/**
	 * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
	 * leaves the screen.
	 */
	private long exitTime = 0;
	/**
	 * Preference key that stays true until showGuidInHome has shown the home guide once.
	 */
	private String FIRST_TIME_HOME = "first_time_home";

	/**
	 * Set false in every onResume and true in onDestroy, and exposed through isActivityDestroyed.
	 */
	private boolean isDestroyed;
	public IconPageIndicator mIndicator;
	private Handler mHandler;
	/**
	 * Shared by every ViewHolder for values and captions. onCreate loads it before initOutView
	 * creates the holders, which apply it in their constructors.
	 */
	public static Typeface numberTypeface;
	/**
	 * Last outdoor PM2.5 that getOutPm25 managed to parse. It stays -1 until a parse succeeds.
	 */
	public static int OUT_PM25 = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideRole(R.layout.layout_main_slidemenu_with_view_pager);
		setSlideRole(R.layout.layout_nearby_entrance);
		// initOutView later reassigns mViewPager to R.id.home2_viewPager, so the pager from that
		// id is the one the rest of the class uses.
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mHandler = new Handler();
		//检查升级
		AppUpdate.checkVersionUpdate(this, false);
		// write default ringtone
		InforSetRinging.setDefaultRingtone(getApplicationContext());
		// 初始化字体
		numberTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/SegoeWP-Light.ttf");
		// 初始化室外空气控件
		initOutView();
		// InforService is started from a separate thread, while NotifyService below is started
		// directly on the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), InforService.class);
				startService(i);
			}
		}).start();

		// start notify service
		Intent i = new Intent();
		i.setClass(getApplicationContext(), NotifyService.class);
		startService(i);

		WelcomeActivity.switchPush();
		// A notification may create this screen too; onResume then opens the page picked here.
		jumpToPageByMac(getIntent());
	}

	/**
	 * Shows the home guide only the first time. The flag is written false right after showing it,
	 * and commit writes it synchronously, so the guide does not come back on later resumes.
	 */
	private void showGuidInHome() {

		SharedPreferences sp = SharedPreferencesHelper
				.getSharedPreferences(this);
		boolean isFirstTime = sp.getBoolean(FIRST_TIME_HOME, true);
		if (isFirstTime) {
			NewDialogHelper.showGuideDialogHome(this);
			sp.edit().putBoolean(FIRST_TIME_HOME, false).commit();
		}

	}

	/**
	 * Looks up the header, mode and outdoor views, wires this activity as their click listener and
	 * applies the local-net layout. It runs only from onCreate, so the local-net check made here
	 * is not repeated on resume.
	 */
	private void initOutView() {
		boolean isLocalNet = DeviceManager.getInstance().isLocalNet();

		mViewPager = (ViewPager) findViewById(R.id.home2_viewPager);
		mWeatherIcon = (ImageView) findViewById(R.id.home2_header_weather);
		mSettingIcon = (ImageView) findViewById(R.id.home2_header_setting);
		mSmartModeTv = (TextView) findViewById(R.id.home2_smartMode);
		mManualModeTv = (TextView) findViewById(R.id.home2_manualMode);
		mSmartModeLayout = (LinearLayout) findViewById(R.id.mSmartModeLayout);
		mManualModeLayout = (LinearLayout) findViewById(R.id.mManualModeLayout);

		mSmartModeIcon = (ImageView) findViewById(R.id.ha2_smart_img);
		mSmartModeIconCache = (ImageView) findViewById(R.id.ha2_smart_img_cache);
		mManualModeIcon = (ImageView) findViewById(R.id.ha2_manual_img);
		
		
		mTitle = (TextView) findViewById(R.id.home2_header_title);
		mShareButton = (ImageView) findViewById(R.id.home2_header_share);
		mShareButton.setOnClickListener(this);
		mSettingIcon.setOnClickListener(this);
		
		mSmartModeLayout.setOnClickListener(this);
		mManualModeLayout.setOnClickListener(this);

		mTitle.setOnClickListener(this);

		// Each holder wraps an included layout with textValue, textDesc and textDrawble children.
		// The color square starts hidden and appears only once setColorSqrt is called.
		mOutPM25 = new ViewHolder(R.id.home2_out_pm25);
		mOutTemp = new ViewHolder(R.id.home2_out_temp);
		mOutHumi = new ViewHolder(R.id.home2_out_humi);
		mOutPM25.setDesc(R.string.pm25);
		mOutTemp.setDesc(R.string.out_temperature);
		mOutHumi.setDesc(R.string.out_humidity);

		mOutPM25.setValueTextSize(R.dimen.ha2_out_value_textsize);
		mOutTemp.setValueTextSize(R.dimen.ha2_out_value_textsize);
		mOutHumi.setValueTextSize(R.dimen.ha2_out_value_textsize);

		mOutHumi.setTextOfAlpa();
		mOutTemp.setTextOfAlpa();
		mOutPM25.setTextOfAlpa();

		// In local-net mode the weather icon gets no click listener, the title and share button
		// are hidden, and the outdoor content gives way to the local-net tip. The else branch
		// restores the opposite state.
		if (isLocalNet) {
			mWeatherIcon.setOnClickListener(null);
			mTitle.setVisibility(View.INVISIBLE);
			mShareButton.setVisibility(View.INVISIBLE);
			TextView localNetTip = (TextView) findViewById(R.id.home2_header_local_net);
			localNetTip.setVisibility(View.VISIBLE);
			localNetTip.setTypeface(numberTypeface);

			findViewById(R.id.home2_local_net_tip).setVisibility(View.VISIBLE);
			findViewById(R.id.out_content).setVisibility(View.INVISIBLE);
		} else {
			mWeatherIcon.setOnClickListener(this);
			mTitle.setVisibility(View.VISIBLE);
			mShareButton.setVisibility(View.VISIBLE);
			findViewById(R.id.home2_header_local_net).setVisibility(View.GONE);
			findViewById(R.id.home2_local_net_tip).setVisibility(View.INVISIBLE);
			findViewById(R.id.out_content).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.getSlideMenu().close(true);
		isDestroyed = false;

		// The guide-line flag is keyed by TAG and cleared before dialog 1113 is shown, so the
		// guide image appears on one resume only.
		boolean showGuideLine = SharedPreferencesHelper.getGuideLineStatus(
				this, TAG);
		if (showGuideLine) {
			SharedPreferencesHelper.setGuideLineStatus(this, TAG, false);
			showDialog(1113);
		}

		DeviceManager dm = DeviceManager.getInstance();
		List<Device> deviceList = dm.getDeviceList();

		// An empty device list sends the user to the welcome screen and returns before any pager
		// setup.
		if (deviceList != null) {
			if (DEBUG)
				Log.d(TAG, "onResume Device size : " + deviceList.size());

			if (deviceList.size() == 0) {
				AirBoxApplication.gotoWelcomeActivity(this);
				return;
			}
		}

		// Posted so that the cached weather is drawn after onResume returns. It uses the selected
		// city's id, or the fixed fallback id also used in refreshWeather and setTitleLineValue.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CityDatabaseHelper helper = new CityDatabaseHelper(
						HomeActivity.this);
				City city = helper.getCitysSelected();
				String cityID;
				if (city != null && city.cityId != null) {
					cityID = city.cityId;
				} else {
					cityID = "101010100";
				}

				SharedPreferences sharedPrefs = getSharedPreferences(
						"WeatherInfo", MODE_PRIVATE);
				String content = sharedPrefs.getString("instant", null);
				// When nothing is stored, a built-in JSON sample is parsed instead, so the PM2.5
				// cell shows its value until a quality fetch succeeds.
				String qualityConten = sharedPrefs.getString("weather_quality",
						"{\"date\":\"2014-06-16 17:05:58\",\"aqi\":\"195\",\"pm25\":\"49\"}");
				InstantWeatherQualityData dataQuality = new InstantWeatherQualityData(
						qualityConten);
				InstantWeatherData data;
				// With no cached instant weather, fixed placeholder values are used: humidity "30"
				// and temperature "20" display as "30%" and "20°".
				if (content != null) {
					data = new InstantWeatherData(content);
				} else {
					data = new InstantWeatherData();
					data.humidy = "30";
					data.temperature = "20";
					data.weather = "晴";
					data.wind = "2";
					data.windDirection = "北风";
				}

				// The title is set first because it also picks the outdoor background. Temperature
				// and humidity follow, then PM2.5.
				setTitleLineValue(cityID,data);
				setOutViewValue(data);
				setOutViewValue(dataQuality);

			}
		});
		// Both runnables go through the same Handler, so this network refresh starts about 100 ms
		// later, after the cached values above are on screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshWeather();
			}
		}, 100);

		// Keeps the index inside the list. For example, with 3 devices and a stored index of 4,
		// the index becomes 2.
		if (mDeviceIndex >= deviceList.size()) {
			mDeviceIndex = deviceList.size() > 0 ? deviceList.size() - 1 : 0;
		}

		// The adapter, listeners and indicator are set up once per activity instance. Later
		// resumes reuse the same adapter.
		if (mPageAdapter == null) {

			mPageAdapter = new AirDetailPageAdapter(this, mViewPager);
			mViewPager.setAdapter(mPageAdapter);
			mViewPager.setOnPageChangeListener(this);
			mIndicator = (IconPageIndicator) findViewById(R.id.indicator_new);
			mIndicator.setViewPager(mViewPager);
			mIndicator.setOnPageChangeListener(this);

		}
		// The adapter is reattached on every resume, and setData then hands it the device list
		// current at this moment.
		mViewPager.setAdapter(mPageAdapter);

		mPageAdapter.setData(deviceList);
		// Registered here and removed in onStop, so the adapter receives device state changes only
		// between those two callbacks.
		dm.registerDeviceStateChangeListener(mPageAdapter);

		if (DEBUG)
			Log.d(TAG, "register device state change listener");
		if (DEBUG)
			Log.d(TAG, "有" + deviceList.size() + "个设备");
		// setButtonState is called directly because ViewPager does not report onPageSelected when
		// the requested item is already current.
		mViewPager.setCurrentItem(mDeviceIndex);
		setButtonState(mPageAdapter.getCurrDevice());

		showGuidInHome();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		jumpToPageByMac(intent);
	}

	/**
	 * Reads the "notify_tag" extra as a device MAC and moves the pager to that device's index. Any
	 * exception during the lookup sends the user to the welcome screen. After onNewIntent, the
	 * following onResume clamps and reapplies mDeviceIndex.
	 */
	private void jumpToPageByMac(Intent intent) {
		if (intent != null) {
			try {
				String mac = intent.getStringExtra("notify_tag");
				if (DEBUG)
					Log.d(TAG, "jumpToPageByMac : " + mac);
				if (mac != null) {
					mDeviceIndex = DeviceManager.getInstance().getDeviceIndex(
							mac);
					mViewPager.setCurrentItem(mDeviceIndex);
				}
			} catch (Exception e) {
				if (DEBUG)
					Log.d(TAG,
							"jumpToPageByMac Exception : "
									+ Util.getExceptionMessage(e));
				AirBoxApplication.gotoWelcomeActivity(this);
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		DeviceManager dm = DeviceManager.getInstance();
		// Pairs with the registration in onResume, so the adapter stops receiving state changes
		// while the screen is not visible.
		dm.removeDeviceStateChangeListener(mPageAdapter);
		Log.d(TAG, "remove device state change listener");

	}

	@Override
	protected void onDestroy() {
		recycleViewBGId(R.id.home2_out_bg);
		super.onDestroy();

		USDKHelper.getInstance(this).unregisterUSDKListener();
		isDestroyed = true;

	}

	public boolean isActivityDestroyed() {
		return isDestroyed;
	}

	/**
	 * Opens NearBoxActivity for the current device, passing its MAC and the outdoor background
	 * drawable, with a slide-in transition.
	 */
	@Override
	public void gotoNearBy() {
		Intent i = new Intent(this, NearBoxActivity.class);
		i.putExtra(DeviceManager.KEY_AIR_MAC, mPageAdapter.getCurrDevice().mac);
		i.putExtra("background_resid", mBgResId);
		Log.d(TAG, "onNearByEntrance");
		this.startActivity(i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * True only when an adapter is attached and the current item is the last index. For example,
	 * with 3 pages the current item must be 2.
	 */
	@Override
	protected boolean isLastPage() {
		return mViewPager.getAdapter() != null
				&& mViewPager.getAdapter().getCount() - 1 == mViewPager
						.getCurrentItem();
	}

	/**
	 * Back needs a double press: the first press shows a toast and stamps exitTime, and a second
	 * press within 2 s logs out and finishes. Because exitTime starts at 0, the first press always
	 * shows the toast. With a virtual device the toast step is skipped, and a single press logs
	 * out and opens the login screen instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000
					&& !DeviceManager.getInstance().hasVirtualDevice()) {
				Toast.makeText(this, R.string.hint_back_up, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				LoginInfo.logout();
				if (DeviceManager.getInstance().hasVirtualDevice()) {
					AirBoxApplication.gotoLoginActivity(this);
				} else {
					finish();
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In local-net mode only the background and icon change, and the title is left as it is.
	 * Otherwise the city is looked up by id, falling back to the fixed id. Its Chinese name is
	 * used only when the locale equals Locale.SIMPLIFIED_CHINESE (zh_CN), and any other locale
	 * gets the English name.
	 */
	private void setTitleLineValue(String cityID,InstantWeatherData info) {
		boolean isLocalNet = DeviceManager.getInstance().isLocalNet();
		if (isLocalNet) {
			View home2OutBg = findViewById(R.id.home2_out_bg);
			mBgResId = R.drawable.ha2_local_net_bg;
			home2OutBg.setBackgroundResource(R.drawable.ha2_local_net_bg);
			mWeatherIcon.setImageResource(R.drawable.ic_local_net_mode);
		} else {
			CityDatabaseHelper helper = new CityDatabaseHelper(this);
			City city = helper.getCityByID(cityID);
			if(city == null){
				city = helper.getCityByID("101010100");
			}
			String cityString;
			Configuration conf = this.getResources().getConfiguration();
			Locale locale = conf.locale;
			if (locale != null && locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				cityString = city.cityNameCn;
			} else {
				cityString = city.cityNameEn;
			}

			mTitle.setText(cityString);
			// With weather data the title reads "city·description" and the icon and background
			// follow the weather. A null info, as passed after a failed fetch for a new city,
			// leaves just the city name.
			if (info != null) {
				String description = WeatherUtil.getStateString(this,
						info.weather);
				mTitle.setText(cityString + "·" + description);

				int icon = WeatherUtil.getLittleIconResId(this, info.weather,
						true);
				mWeatherIcon.setImageResource(icon);
				setWeatherBackground(info);
			}

		}
	}

	/**
	 * The PM2.5 text is shown as received. The color square is updated only when the text parses
	 * as an integer, so a value such as "N/A" is displayed but leaves the square as it was. A null
	 * value shows "--".
	 */
	private void setOutViewValue(InstantWeatherQualityData info) {
		if (info != null && info.pm25 != null) {

			mOutPM25.setValue(info.pm25);
			try {
				int pm25Value = Integer.parseInt(info.pm25);
				int colorId = AirDetailPageAdapter
						.convertPM25Value2ColorLevel(pm25Value);
				mOutPM25.setColorSqrt(colorId);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			mOutPM25.setValue("--");
		}
	}

	/**
	 * Parses the text currently displayed in the PM2.5 cell. "--" or any other non-numeric text
	 * fails the parse, returns -1 and leaves OUT_PM25 unchanged.
	 */
	public int getOutPm25() {
		int value = -1;
		String pm25 = mOutPM25.getValue();
		if (!TextUtils.isEmpty(pm25)) {
			try {
				value = Integer.parseInt(pm25);
				OUT_PM25 = value;
			} catch (Exception e) {
			}
		}
		return value;
	}

	private void setOutViewValue(InstantWeatherData info) {

		if (info != null  && info.temperature != null) {
			
			// A temperature of "20" is shown as "20°", and a missing one as "--".
			mOutTemp.setValue(info.temperature + "°");
		} else {
			mOutTemp.setValue("--");
		}
		if (info!= null && info.humidy != null) {
			
			// For humidity "30" the text is "30%". Both spans cover only the last character, index
			// 2 to 3, so just the percent sign is drawn at half size.
			String varStr = info.humidy + "%";
			SpannableString msp = new SpannableString(varStr);
			msp.setSpan(new RelativeSizeSpan(0.5f), varStr.length() - 1,
					varStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The custom superscript raises the sign by half the font ascent minus 5 px. Applying
			// the same shift in updateMeasureState keeps the measured and drawn positions in
			// agreement.
			msp.setSpan(new SuperscriptSpan() {
				@Override
				public void updateDrawState(TextPaint textPaint) {
					textPaint.baselineShift += (int) (textPaint.ascent() / 2) - 5;
				}

				@Override
				public void updateMeasureState(TextPaint ds) {
					ds.baselineShift += (int) (ds.ascent() / 2) - 5;
				}
			}, varStr.length() - 1, varStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mOutHumi.setValue(msp);
		} else {
			mOutHumi.setValue("--");
		}
	}

	/**
	 * Returns early in local-net mode. It also returns when there is no login token, unless a
	 * virtual device is present.
	 */
	private void refreshWeather() {
		boolean isLocalNet = DeviceManager.getInstance().isLocalNet();
		if (isLocalNet) {
			return;
		}

		CityDatabaseHelper helper = new CityDatabaseHelper(this);
		City city = helper.getCitysSelected();
		String cityCode;
		if (city != null && city.cityId != null) {
			cityCode = city.cityId;
		} else {
			cityCode = "101010100";
		}
		LoginInfo info = LoginInfo.getLoginInfo();

		if (info == null || info.accessToken == null) {
			if (!DeviceManager.getInstance().hasVirtualDevice()) {
				return;
			}
		}

		final String cityID = cityCode;
		final SharedPreferences sharedPrefs = getSharedPreferences("WeatherInfo",
				MODE_PRIVATE);
		// The default "" never equals a real city id, so the first run always counts as a city
		// change.
		final String oldCityId = sharedPrefs.getString("city", "");
		long oldInstantTime = sharedPrefs.getLong("instant_time", 0);

		long time = System.currentTimeMillis();
		
		// A city change invalidates the cached instant, future and index weather before any fetch
		// is made.
		if (!TextUtils.equals(oldCityId, cityID)) {
			SharedPreferencesHelper.setInstantWeatherInvalid(this);
			SharedPreferencesHelper.setFutureWeatherInvalid(this);
			SharedPreferencesHelper.setIndexWeatherInvalid(this);
			
		}
		
		// Skips the fetch when the city is unchanged and the cached instant time is within 30
		// minutes (1,800,000 ms). Math.abs makes a timestamp in the future count as fresh too.
		if ((TextUtils.equals(oldCityId, cityID) && Math.abs(oldInstantTime
				- time) <= 30 * 60 * 1000)) {
			return;
		}

		// The quality and weather requests are issued one after the other without waiting. Each
		// callback updates only its own part of the screen.
		GetInstantWeatherQuality getInstantWeatherQuality = new GetInstantWeatherQuality(
				info.user.userId, cityCode);
		getInstantWeatherQuality
				.operate(new OnOperateExcuteEndListener() {

					@Override
					public void onHttpErr(int errCode) {
						if (DEBUG)
							Log.d(TAG, "GetInstantWeatherQuality error : "
									+ errCode);
					}

					@Override
					public void onExcuteFinished(BasicResult result) {
						// A nonzero retCode clears the result's data and invalidates the index
						// cache, so the PM2.5 cell then shows "--".
						if (result != null) {
							final InstantWeatherQualityResult qualityResult = (InstantWeatherQualityResult) result;
							if (qualityResult != null
									&& qualityResult.retCode == 0) {
								SharedPreferencesHelper.storeWeatherQuality(
										HomeActivity.this, qualityResult);
							}else {
								qualityResult.data = null;
								SharedPreferencesHelper.setIndexWeatherInvalid(HomeActivity.this);
							}
							// The view update is posted with runOnUiThread and is skipped once the
							// activity is finishing.
							if (!HomeActivity.this.isFinishing())
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										
										setOutViewValue(qualityResult.data);
									}
								});
						}
					}
				});
		
		GetInstantWeather operate = new GetInstantWeather(info.user.userId,
				cityCode);
		operate.operate(new OnOperateExcuteEndListener() {

			@Override
			public void onHttpErr(int errCode) {
				// An HTTP error resets the title only when the city changed. For the same city,
				// the previously shown weather stays on screen.
				if (!TextUtils.equals(oldCityId, cityID)) {
					
					SharedPreferencesHelper.setInstantWeatherInvalid(HomeActivity.this);
					if(!HomeActivity.this.isFinishing())
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							setTitleLineValue(cityID,null);
						}
					});
				}
			}

			@Override
			public void onExcuteFinished(BasicResult result) {
				if (result != null) {
					// On success the title, background, temperature and humidity are updated on
					// the UI thread, and the result is stored under cityID for the next cache
					// check.
					final InstantWeatherResult r = (InstantWeatherResult) result;
					if (r  != null && r.retCode == 0) {
						if (!HomeActivity.this.isFinishing()) {
							runOnUiThread(new Runnable() {
								public void run() {
									setTitleLineValue(cityID,r.weather);
									setOutViewValue(r.weather);
								};

							});
						}
						
						SharedPreferencesHelper.storeInstantWeather(
								HomeActivity.this, r,cityID, false);
						
					} else {
						// A nonzero retCode is handled like an HTTP error: only a city change
						// invalidates the cache and drops the weather from the title.
						if (!TextUtils.equals(oldCityId, cityID)) {
							SharedPreferencesHelper.setInstantWeatherInvalid(HomeActivity.this);
							if(!HomeActivity.this.isFinishing()){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										setTitleLineValue(cityID,null);
									}
								});
							}
						}
					}
				}
			}
		});

	}
	
	/**
	 * Set by the choice in dialog 1300. share reads it to pick the target, and dialog 1302 reads
	 * it to pick its failure message.
	 */
	private boolean isSendByWeibo;

	/**
	 * Sharing needs active Wi-Fi and must not be in local-net mode, otherwise dialog 1114 is
	 * shown. A false result from the share helper opens dialog 1302.
	 */
	private void share(Uri uri){
		if (WifiManagerUtil.isWiFiActive(getApplicationContext()) && !DeviceManager.getInstance().isLocalNet()) {
			boolean result = true;
			if(isSendByWeibo){
				result = WeiboHelper.shareToWeibo(HomeActivity.this,uri);
			}else{
				result = WeixinHelper.shareToTimeLine(HomeActivity.this,uri);
			}
			
			if(!result){
				showDialog(1302);
			}	
		} else {
			showDialog(1114);
		}
	}
	
	/**
	 * Builds the dialogs behind the ids used with showDialog. 1112 and 1114 are connection-failure
	 * popups, and 1113 is the home guide image. 1300 chooses the share target, 1301 shares the Uri
	 * stored in the clicked view's tag, and 1302 reports a failed share.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1112:
			dialog = NewDialogHelper.getPopupDialog(this, null,
					R.string.connect_failed, true, null, null);
			break;
		case 1114:
			dialog = NewDialogHelper.getPopupDialog(this, null,
					R.string.connect_network_failed, true, null, null);
			break;
		case 1113:
			dialog = NewDialogHelper.getGuideLineDialog(this,
					R.drawable.guideline_home);
			break;
			
		case 1300:
			dialog = NewDialogHelper.getShareChooseDialog(this,new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isSendByWeibo = true;
					shareScreenShot();
				}
			},new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isSendByWeibo = false;
					shareScreenShot();
				}
			});
			break;

		case 1301:
			dialog = NewDialogHelper.getShareSendDialog(this, new OnClickListener() {
				@Override
				public void onClick(View v) {
					share((Uri) v.getTag());
				}
			}, null, null);

			break;
		case 1302:
			int mesResId;
			if(isSendByWeibo){
				mesResId = R.string.share_to_weibo_failed;
			}else{
				mesResId = R.string.share_to_weixin_failed;
			}
			dialog = NewDialogHelper.getPopupDialog(this, null,mesResId,true, null, null);
			break;
		}
		return dialog;
	}
	
	/**
	 * The share button is hidden while the drawing cache is rebuilt, so it does not appear in the
	 * captured image, and shown again right after. The bitmap is saved to a Uri before share is
	 * called.
	 */
	private void shareScreenShot(){
		mShareButton.setVisibility(View.GONE);
		View mShareView = findViewById(R.id.home2_out_bg);
		mShareView.destroyDrawingCache();
		mShareView.setDrawingCacheEnabled(true);
		mShareView.buildDrawingCache();
		Bitmap image = mShareView.getDrawingCache();
		mShareButton.setVisibility(View.VISIBLE);
		
		Uri uri = ScreenShotHelper.saveBitmapAsUri(image);
		share(uri);
		
		if(!image.isRecycled()){
			image.recycle();
		}
		// The recycled bitmap is the view's drawing cache, so the cache is dropped with it.
		mShareView.setDrawingCacheEnabled(false);
	}
	
	/**
	 * Dialogs created with showDialog are reused, so values that can change between showings are
	 * refreshed here. 1301 gets a fresh capture of the outdoor panel as its preview, and 1302 gets
	 * the message for the current share target.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1301:
			ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
			mShareButton.setVisibility(View.GONE);
			View mShareView = findViewById(R.id.home2_out_bg);
			mShareView.destroyDrawingCache();
			mShareView.setDrawingCacheEnabled(true);
			mShareView.buildDrawingCache();
			Bitmap image = mShareView.getDrawingCache();
			mShareButton.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(image);
			break;
		case 1302:
			TextView msg = (TextView) dialog.findViewById(R.id.messageView);
			int mesResId;
			if(isSendByWeibo){
				mesResId = R.string.share_to_weibo_failed;
			}else{
				mesResId = R.string.share_to_weixin_failed;
			}
			msg.setText(mesResId);
		default:
			break;
		}
	}

	/**
	 * Settings, weather icon and title open other screens. The mode layouts act only when the
	 * current device is virtual or AirBoxIRDeviceHelper reports it online.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home2_header_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.ib_previous:
			gotoPreviousDevicePage();
			break;
		case R.id.ib_next:
			gotoNextDevicePage();
			break;

		case R.id.home2_header_weather:
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.home2_header_title:
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.home2_smartMode:
		case R.id.home2_manualMode:
			break;
		case R.id.mSmartModeLayout: {

			final Device device = mPageAdapter.getCurrDevice();
			if (device != null
					&& (device.isVitualDevice || AirBoxIRDeviceHelper
							.isOnLine(device.mac))) {
				// Opening SmartControlActivity is wrapped in a Runnable and handed to
				// smartModeLogic instead of being started directly here.
				Runnable r = new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(HomeActivity.this,
								SmartControlActivity.class);
						i.putExtra(DeviceManager.KEY_AIR_MAC, device.mac);
						HomeActivity.this.startActivity(i);
					}
				};
				AirBoxIRDeviceHelper.smartModeLogic(this, device, r);
			}
		}
			break;
		case R.id.mManualModeLayout: {
			final Device dev = mPageAdapter.getCurrDevice();
			if (dev != null
					&& (AirBoxIRDeviceHelper.isOnLine(dev.mac) || dev.isVitualDevice)) {
				AirBoxIRDeviceHelper.manualModeLogic(this, dev.mac);
			}
		}
			break;
		case R.id.home2_header_share:
			showDialog(1300);
			break;
		}
	}

	/**
	 * Both mode layouts are enabled when the device has a uDevice or is virtual. Modes 1, 4 and 5
	 * show the active smart icon and color; for example, mode 5 gets the active icon and mode 2
	 * the white one. A null device counts as mode 0 and disabled.
	 */
	public void setButtonState(final Device device) {

		int currMode = device != null ? device.getMode() : 0;
		boolean isLocalNet = DeviceManager.getInstance().isLocalNet();
		boolean isEnable = (device != null && (device.uDevice != null || device.isVitualDevice));
		mSmartModeLayout.setEnabled(isEnable);
		mManualModeLayout.setEnabled(isEnable);
		if (isEnable) {
			mManualModeIcon.setImageResource(R.drawable.manual_mode_enable);
			mManualModeTv.setTextColor(getResources().getColor(R.color.white));
			// modes 1, 5 and 4 are the smart modes
			if (currMode != 1 &&
					currMode != 5
					&&currMode != 4) {
				mSmartModeIcon.setImageResource(R.drawable.smart_mode_white);
				mSmartModeTv.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				mSmartModeIcon.setImageResource(R.drawable.anim_smart_00600);
				mSmartModeTv.setTextColor(getResources().getColor(
						R.color.ha2_btn_smartmdoe_on));
			}
		} else {
			mSmartModeIcon.setImageResource(R.drawable.smart_mode_disable);
			mManualModeIcon.setImageResource(R.drawable.manual_mode_disable);

			mSmartModeTv.setTextColor(getResources().getColor(
					R.color.ha2_btn_smartmdoe_off));
			mManualModeTv.setTextColor(getResources().getColor(
					R.color.ha2_btn_smartmdoe_off));
		}

		/** 局域网模式，并且没有与空气盒绑定不能操作人工风 **/
		if (isLocalNet) {
			Log.d(TAG, "isLocalNet : " + isLocalNet
					+ ",set SmartModeButton is disable");
			mSmartModeLayout.setEnabled(false);
			mSmartModeIcon.setImageResource(R.drawable.smart_mode_disable);
			mSmartModeTv.setTextColor(getResources().getColor(
					R.color.ha2_btn_smartmdoe_off));
			if (device == null || !DBHelper.isBindingDevice(device.mac)) {
				Log.d(TAG,
						"isLocalNet : " + isLocalNet
								+ ",not binding ac or ap "
								+ ",so set ManualModeButton is disable");
				mManualModeLayout.setEnabled(false);
				mManualModeIcon.setImageResource(R.drawable.manual_mode_disable);
				mManualModeTv.setTextColor(getResources().getColor(
						R.color.ha2_btn_smartmdoe_off));
			}
		}

	}

	/**
	 * Moves forward only when a later device exists. The resulting onPageSelected then updates
	 * mDeviceIndex.
	 */
	private void gotoNextDevicePage() {
		DeviceManager dm = DeviceManager.getInstance();
		List<Device> deviceList = dm.getDeviceList();
		int pageCount = deviceList.size();
		if (mDeviceIndex < pageCount - 1) {
			mViewPager.setCurrentItem(mDeviceIndex + 1);
		}
	}

	private void gotoPreviousDevicePage() {
		if (mDeviceIndex > 0) {
			mViewPager.setCurrentItem(mDeviceIndex - 1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Keeps mDeviceIndex, the adapter's shown values, the indicator and the mode buttons in step
	 * with the selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		mDeviceIndex = position;
		mPageAdapter.refreshValue(mDeviceIndex);
		mIndicator.setCurrentItem(position);
		Device device = mPageAdapter.getCurrDevice();
		setButtonState(device);

	}

	public int getDeviceIndex() {
		return mDeviceIndex;
	}

	/**
	 * Returns null when mDeviceIndex is outside the current device list, because the exception is
	 * caught here.
	 */
	public String getDeviceMac() {
		String mac = null;
		try {
			Device d = DeviceManager.getInstance().getDeviceList()
					.get(mDeviceIndex);
			mac = d.mac;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mac;
	}

	public AirDetailPageAdapter getPageViewAdapter() {
		return mPageAdapter;
	}

	
	
	
// 设置背景
	private void setWeatherBackground(InstantWeatherData info) {
		do {

			Resources r = getResources();
			View home2OutBg = findViewById(R.id.home2_out_bg);
			if (info.weather == null || home2OutBg == null) {
				break;
			}

			if (r.getString(R.string.ha2_weather_qing).equals(info.weather)) {
				home2OutBg
						.setBackgroundResource(R.drawable.ha2_background_qing);
				mBgResId = R.drawable.ha2_background_qing;
			} else if (r.getString(R.string.ha2_weather_duoyun).equals(
					info.weather)
					|| r.getString(R.string.ha2_weather_yin).equals(
							info.weather)) {
				home2OutBg
						.setBackgroundResource(R.drawable.ha2_background_duoyun);
				mBgResId = R.drawable.ha2_background_duoyun;
			} else if (r.getString(R.string.ha2_weather_zhenyu).equals(
					info.weather)
					|| r.getString(R.string.ha2_weather_zhongyu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_dayu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_zhong_to_dayu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_baoyu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_da_to_baoyu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_xiaoyu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_leizhenyu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_xiao_to_zhongyu)
							.equals(info.weather)
					|| r.getString(R.string.ha2_weather_dabaoyu).equals(
							info.weather)
					|| r.getString(R.string.ha2_weather_special_dabaoyu)
							.equals(info.weather)
					|| r.getString(R.string.ha2_weather_big_special_dabaoyu)
							.equals(info.weather)
					|| r.getString(R.string.ha2_weather_frozen_rain).equals(
							info.weather)) {

				home2OutBg.setBackgroundResource(R.drawable.ha2_background_xiaoyu);
				mBgResId = R.drawable.ha2_background_xiaoyu;

			} else if (r.getString(R.string.ha2_weather_daxue).equals(
					info.weather)
					|| r.getString(R.string.ha2_weather_zhenxue).equals(
							info.weather)

			) {
				home2OutBg.setBackgroundResource(R.drawable.ha2_background_xue);
				mBgResId = R.drawable.ha2_background_xue;
			} else if (r.getString(R.string.ha2_weather_wu).equals(info.weather)
					|| r.getString(R.string.ha2_weather_mai).equals(
							info.weather)) {
				home2OutBg.setBackgroundResource(R.drawable.ha2_background_wu);
				mBgResId = R.drawable.ha2_background_wu;
			} else {
				home2OutBg.setBackgroundResource(R.drawable.ha2_background_qing);
				mBgResId = R.drawable.ha2_background_qing;
			}
		} while (false);
	}

	/**
	 * Inner class, so it uses the activity's findViewById, getResources and the shared
	 * numberTypeface.
	 */
	class ViewHolder {

		TextView mValue;
		TextView mDesc;
		View mView;
		ImageView mDrawable;
		int mTag;
		/**
		 * Finds the parent layout by id in the activity and hides its color square until
		 * setColorSqrt is called.
		 */
		ViewHolder(int parent) {
			mView = findViewById(parent);
			mValue = (TextView) mView.findViewById(R.id.textValue);
			mDesc = (TextView) mView.findViewById(R.id.textDesc);
			mDrawable = (ImageView) mView.findViewById(R.id.textDrawble);
			setTypeFace();
			hideImageView();
		}

		/**
		 * Wraps an existing view and looks up only the value and caption, so the color square is
		 * neither found nor hidden.
		 */
		public ViewHolder(View v, int home2InPm25) {
			mView = v;
			mValue = (TextView) mView.findViewById(R.id.textValue);
			mDesc = (TextView) mView.findViewById(R.id.textDesc);
			setTypeFace();
		}

		void setValue(String s) {
			mValue.setText(s);
		}

		String getValue() {

			return mValue.getText().toString();
		}

		void setValue(int resId) {
			mValue.setText(resId);
		}

		void setVisibility(int visibility) {
			mView.setVisibility(visibility);
		}

		void setValue(SpannableString s) {
			mValue.setText(s);
		}

		void setDesc(int resId) {
			mDesc.setText(resId);
		}

		void setValueTextSize(int resId) {
			mValue.setTextSize(getResources().getDimension(resId));
		}

		void setTextOfAlpa() {
			// Caption drawn in white at alpha 150 out of 255.
			mDesc.setTextColor(Color.argb(150, 255, 255, 255));
		}

		/**
		 * Shows the square and fills it with the given color value.
		 */
		void setColorSqrt(int color) {
			mDrawable.setVisibility(View.VISIBLE);
			mDrawable.setBackgroundColor(color);
		}

		void setTypeFace() {
			mValue.setTypeface(numberTypeface);
			mDesc.setTypeface(numberTypeface);
		}

		void setHumitPaddingLeft() {
			mValue.setPadding(
					(int) getResources().getDimension(
							R.dimen.ha2_out_humityOfLeft), 0, 0, 0);

		}

		void setOutTempPaddingLeft() {
			mValue.setPadding(
					(int) getResources().getDimension(R.dimen.ha2_out_tempOfLeft),
					0, 0, 0);
		}

		public void setTag(int outPm25) {
			mTag = outPm25;

		}
		/**
		 * Looks the square up again by id rather than using mDrawable.
		 */
		void hideImageView() {
			mView.findViewById(R.id.textDrawble).setVisibility(View.GONE);
		}

	}

}
