/*
 * Shows one ViewPager page per air-box device, with indoor PM2.5, temperature, humidity, VOC and a
 * mood score, and keeps those pages in step with server data and device state. setData rebuilds
 * the page views, and the pager then calls instantiateItem, which binds each page through
 * initInView and setValue. refreshValue acts only on the visible page: it requests instant air
 * data or a happy score, and the callbacks write into the Device and rebind on the UI thread, with
 * calMoodValue as the local fallback. A TipTimerTask posted on mHandler shows connecting, retry
 * and popup tips after a delay. Many methods overwrite mCurrentDevice, so it holds whichever
 * device was last touched. Positions index mDeviceList, mPageList and DeviceManager's list in
 * parallel.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.SharedPreferencesHelper;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetHappyScoreData;
import com.galdarix.uhome.airmanager.server.GetInstantAirData;
import com.galdarix.uhome.airmanager.server.GetInstantWeatherQuality;
import com.galdarix.uhome.airmanager.server.GetPM25Param;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.utils.Util;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for device state changes so the visible page refreshes, and acts as the click listener
 * for page tiles. It also supplies indicator icons through IconPagerAdapter.
 */
public class AirDetailPageAdapter extends PagerAdapter implements
		Device.OnStateChangeListener, View.OnClickListener,IconPagerAdapter {

	private static final boolean DEBUG = true;

	private static final String TAG = "AirDetailPageAdapter";

	/**
	 * Delay in milliseconds before the connection tip task runs when the current device
	 * isSmallLoop().
	 */
	private static final int TIMEOUT_LOCAL = 10000;

	/**
	 * Delay in milliseconds before the connection tip task runs for any other device.
	 */
	private static final int TIMEOUT_REMOTE = 20000;

	/**
	 * The constructor casts the given Activity to HomeActivity, so passing any other Activity
	 * throws ClassCastException.
	 */
	private final HomeActivity mActivity;

	/**
	 * Page views in device order: index n is the page for mDeviceList entry n and for
	 * DeviceManager device n.
	 */
	private final ArrayList<View> mPageList;

	/**
	 * Value reported by getCount; setPage sets it to the device list size.
	 */
	private int mPageCount;

	private final ViewPager mViewPager;

	/**
	 * setData clears and refills this list in place, so the reference never changes after
	 * construction.
	 */
	private List<Device> mDeviceList = new ArrayList<Device>();

	/**
	 * Shared "current device", reassigned by getCurrDevice, showTipFlag, setValue and
	 * setAirBoxTip. Readers get the device from the most recent of those calls, which may belong
	 * to a neighbour page.
	 */
	private Device mCurrentDevice;

	/**
	 * Level names indexed by Device.getVoc() when the VOC line is built in setValue.
	 */
	private final String[] mLevelStringArray;

	/**
	 * Bound to the main looper, so TipTimerTask instances posted here run on the UI thread and can
	 * be cancelled with removeCallbacks.
	 */
	private final Handler mHandler;

	/**
	 * Opens the history screen for mCurrentDevice with the same "mac" and "version" extras that
	 * onClick uses for the tiles.
	 */
	private final View.OnClickListener mClickToHistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mActivity, AirHistoryDetailActivity.class);
			intent.putExtra("mac", mCurrentDevice.mac);
			intent.putExtra("version", mCurrentDevice.version);
			mActivity.startActivity(intent);
		}
	};

	/**
	 * A single instance is shared by the retry button on every page; its param field chooses
	 * between rescheduling the tip and re-login.
	 */
	private RetryOnClickListener mRetryListener = new RetryOnClickListener();

	public AirDetailPageAdapter(Activity activity, ViewPager viewPager) {
		mActivity = (HomeActivity) activity;
		mPageList = new ArrayList<View>();
		mViewPager = viewPager;
		mLevelStringArray = activity.getResources().getStringArray(
				R.array.level_strings);
		mHandler = new Handler(mActivity.getMainLooper());
	}

	/**
	 * @param count
	 */
	private void setPageCount(final int count) {

		// Trims or grows mPageList to count while keeping the existing pages. Removal runs from
		// the end backwards so the remaining indices stay valid. Pages inflated here get no mac
		// tag, unlike those from setPage.
		mPageCount = count;

		int curCount = mPageList.size();
		if (count < curCount) {
			final int tmpCount = curCount;
			for (int i = tmpCount - 1; i >= count; i--) {
				try {
					mPageList.remove(i);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

		} else if (count > curCount) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			for (int i = curCount; i < count; i++) {
				View page = inflater.inflate(R.layout.activity_home2_smalla,
						null);
				mPageList.add(page);
			}
		}

	}
	
	/**
	 * hidden progress dialog
	 */
	public void dissmissDialog(){
		// Does nothing once the activity is destroyed; otherwise the dismiss is posted to the UI
		// thread, where dialog work must run.
		if (!mActivity.isActivityDestroyed()){
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();				
				}			
			});		
		}		
	}
	
	private void hideProgressDialog() {
		// Same behaviour as dissmissDialog: the dismiss is skipped after destruction and otherwise
		// posted to the UI thread.
		if (!mActivity.isActivityDestroyed()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}

	public void setData(final List<Device> list) {
		// A null list is logged and ignored, leaving the current pages untouched.
		if (list == null) {
			Log.e(TAG, "Device list is null");
		} else {
			if (mDeviceList != null) {
				mDeviceList.clear();
			}
			mDeviceList.addAll(list);
			// Because getItemPosition returns POSITION_NONE, each notify makes the pager drop all
			// its pages. The second notify, after setPage, makes it instantiate the newly inflated
			// views.
			notifyDataSetChanged();
			Log.e(TAG, "notifyDataSetChanged before");
			setPage(list);
			notifyDataSetChanged();
			Log.e(TAG, "notifyDataSetChanged after");
			// Refreshes the indicator so its dot count matches the new page count.
			mActivity.mIndicator.notifyDataSetChanged();
			
		}
	}

	private void setPage(List<Device> list) {	
			// Drops every old page and inflates a fresh one per device, tagged with the device
			// mac. For example, 3 devices give mPageCount 3 and pages 0 to 2.
			mPageCount = list.size();
			mPageList.clear();
			LayoutInflater inflater = mActivity.getLayoutInflater();			
			for (int i=0;i<list.size();i++) {	
				Log.e(TAG, "setPage tag : " + list.get(i).mac);
				View page = inflater.inflate(R.layout.activity_home2_smalla,null);
				page.setTag(list.get(i).mac);				
				mPageList.add(page);			
			}
	}

	@Override
	public int getCount() {
		// Clamps a negative count to 0 so the pager never sees a negative size.
		return (mPageCount < 0 ? 0 : mPageCount);
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE forces every page to be recreated on notifyDataSetChanged, which
		// is needed because setPage replaces the view objects.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The page View itself is the key object returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager hands back the page it holds, which setPage may already have replaced in
		// mPageList, so that page itself is removed.
		container.removeView((View) object);
		Log.d(TAG, "destroyItem : " + position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Position must be below mPageList.size(), otherwise get throws. The view is bound before
		// it is added to the container.
		View page = mPageList.get(position);
		if (page != null) {			
			initInView(page, position);
			Log.d(TAG, "instantiateItem : " + position);
		}
		container.addView(page);
		return page;
	}

	/**
	 * @param page
	 * @param position
	 */
	private void initInView(View page, int position) {
		// Wires the three reading tiles and the two score texts to this adapter's onClick and
		// styles their text. It then binds data with setValue, and checkOncePop may schedule the
		// connection tip.
		View vPM25 = page.findViewById(R.id.home2_in_pm25);
		View vTemp = page.findViewById(R.id.home2_in_temp);
		View vHumi = page.findViewById(R.id.home2_in_humi);

		vPM25.setOnClickListener(this);
		vTemp.setOnClickListener(this);
		vHumi.setOnClickListener(this);

		TextView tvAirQuality = (TextView) page
				.findViewById(R.id.home2_in_airQuality);
		TextView tvAirLevel = (TextView) page
				.findViewById(R.id.home2_in_airLevel);
		TextView tvAirVOC = (TextView) page.findViewById(R.id.home2_in_airVOC);
		TextView tvAirDesc = (TextView) page
				.findViewById(R.id.home2_in_airDesc);

		tvAirLevel.setOnClickListener(this);
		tvAirQuality.setOnClickListener(this);

		TextView tvPM25Value = (TextView) vPM25.findViewById(R.id.textValue);
		TextView tvTempValue = (TextView) vTemp.findViewById(R.id.textValue);
		TextView tvHumiValue = (TextView) vHumi.findViewById(R.id.textValue);

		TextView tvPM25Desc = (TextView) vPM25.findViewById(R.id.textDesc);
		TextView tvTempDesc = (TextView) vTemp.findViewById(R.id.textDesc);
		TextView tvHumiDesc = (TextView) vHumi.findViewById(R.id.textDesc);
		Resources re = mActivity.getResources();
		float textSize = re.getDimension(R.dimen.ha2_in_value_textsize);
		tvPM25Value.setTextSize(textSize);
		tvTempValue.setTextSize(textSize);
		tvHumiValue.setTextSize(textSize);
		tvPM25Value.setTypeface(HomeActivity.numberTypeface);
		tvTempValue.setTypeface(HomeActivity.numberTypeface);
		tvHumiValue.setTypeface(HomeActivity.numberTypeface);
		tvPM25Desc.setTypeface(HomeActivity.numberTypeface);
		tvTempDesc.setTypeface(HomeActivity.numberTypeface);
		tvHumiDesc.setTypeface(HomeActivity.numberTypeface);
		tvAirQuality.setTypeface(HomeActivity.numberTypeface);
		tvAirLevel.setTypeface(HomeActivity.numberTypeface);
		tvAirVOC.setTypeface(HomeActivity.numberTypeface);
		tvAirDesc.setTypeface(HomeActivity.numberTypeface);
		tvPM25Desc.setText(R.string.pm25);
		tvHumiDesc.setText(R.string.in_humidity);
		tvTempDesc.setText(R.string.in_temperature);
		setTextOfAlpa(tvTempDesc);
		setTextOfAlpa(tvHumiDesc);
		setTextOfAlpa(tvPM25Desc);

		setValue(position);
		checkOncePop();
	}

	/**
	 * Sets the text to semi-transparent white (alpha 150 of 255).
	 * @param desc
	 */
	private void setTextOfAlpa(TextView desc) {
		int alpa = 150;
		desc.setTextColor(Color.argb(alpa, 255, 255, 255));
	}

	/* package */public void refreshValue(int position) {
		// Same as refreshValue(false, position).
		refreshValue(false, position);
	}
	/* package */boolean scroeflag = false;

	/* package */public void refreshValue(boolean cont, int position) {

		final int _page = position;

		// Only the visible page is refreshed. For example, a call for position 2 while page 0 is
		// shown does nothing.
		int currentPage = mViewPager.getCurrentItem();
		if (_page == currentPage) {

			this.setValue(position);
			checkOncePop();

			// Takes the device from DeviceManager at the same index, which assumes DeviceManager's
			// order matches mDeviceList.
			Device dev = DeviceManager.getInstance().getDevice(position);
			if (dev != null) {

				dev.setPm25ByCityListener();

				// 没有pm25值时，获取当前城市的pm25区间参数
				if (!dev.hasPm25Value()) {
					getPM25ParamFromServer(getCityCode(), dev.mac);
				}

				// Before the device has its initial readings, fetch instant air data, which also
				// brings a mood mark. After that, only ask the server to score the current
				// readings.
				if (!dev.flagValueInitial) {
					refreshAirInfo(position);
				} else {
					getHappyScoreDate(position);
				}

			}
		}
	}

	/**
	 * @return 获得当前城市的编码
	 */
	private String getCityCode() {
		// Uses the selected city from the city database, or a fixed default code when none is
		// selected or it has no id.
		CityDatabaseHelper dbHelper = new CityDatabaseHelper(mActivity);
		City city = dbHelper.getCitysSelected();
		String cityID = "";
		if (city == null || city.cityId == null) {
			cityID = "101010100";
		} else {
			cityID = city.cityId;
		}
		return cityID;
	}

	private int mIndex;

	/**
	 * Records the page index for postTipTask, then chooses the tip. Retry is shown when the device
	 * has no uDevice and its timer task for the same mac has already run (isWaitForDone false);
	 * otherwise the connecting state is shown. Exceptions are swallowed.
	 */
	private void setAirBoxTip(int pageIndex) {
		try {
			mIndex = pageIndex;
			mCurrentDevice = getCurrDevice();

			if (mCurrentDevice != null
					&& mCurrentDevice.uDevice == null
					&& mCurrentDevice.mTimerTask != null
					&& !mCurrentDevice.mTimerTask.isWaitForDone && TextUtils
						.equals(mCurrentDevice.mac,
								mCurrentDevice.mTimerTask.mMac)) {
				setTipRetry(mCurrentDevice.mac);
			} else {
				setTipConnecting();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clearing isAutoConnectedTip before posting means the tip is scheduled only once per device,
	 * however often the page is bound.
	 */
	private void checkOncePop() {
		// 自动连接提示只弹出一次
		if (mCurrentDevice != null && mCurrentDevice.isAutoConnectedTip) {
			Log.d(TAG, mCurrentDevice.mac + " has auto check connected tip only ONE time");
			mCurrentDevice.isAutoConnectedTip = false;
			postTipTask();
		}
	}

	private void postTipTask() {
		// When a tip is needed, schedules a new TipTimerTask and tags the retry button of page
		// mIndex with the mac. Otherwise it cancels a pending task, but only one created for this
		// same device.
		if (showTipFlag()) {
			// For example, a small-loop device gets TIMEOUT_LOCAL (10000 ms) and any other gets
			// TIMEOUT_REMOTE (20000 ms).
			int delay = (mCurrentDevice.isSmallLoop() ? TIMEOUT_LOCAL : TIMEOUT_REMOTE);
			mCurrentDevice.mTimerTask = this.new TipTimerTask(
					mCurrentDevice.mac);

			mHandler.postDelayed(mCurrentDevice.mTimerTask, delay);
			mPageList.get(mIndex).findViewById(R.id.connect_retry)
					.setTag(mCurrentDevice.mac);
			Log.d(TAG, mCurrentDevice.mac + " has schedule : "
					+ delay + " isWaitForDone : true");
		} else {
			try {
				if (mCurrentDevice.mTimerTask != null && TextUtils
						.equals(mCurrentDevice.mac,
								mCurrentDevice.mTimerTask.mMac)) {
					mHandler.removeCallbacks(mCurrentDevice.mTimerTask);
					mCurrentDevice.mTimerTask = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean setTipConnecting() {
		// Finds the page through DeviceManager's index for the mac, hides retry and shows
		// connect_or_done. While showTipFlag holds it shows the spinner and "connecting" text;
		// otherwise it hides the spinner and shows advice from getTipResId. Returns the flag.
		boolean showConnectTip = showTipFlag();
		try {
			int deviceIndex = DeviceManager.getInstance().getDeviceIndex(mCurrentDevice.mac);
			View pageView = mPageList.get(deviceIndex);
			pageView.findViewById(R.id.connect_retry).setVisibility(View.GONE);
			View iv = pageView.findViewById(R.id.connect_or_done);
			iv.setVisibility(View.VISIBLE);
			TextView tvAirDesc = (TextView) pageView
					.findViewById(R.id.home2_in_airDesc);
			ProgressBar mProgressBar = (ProgressBar) pageView
					.findViewById(R.id.connect_progressBar);
			mProgressBar.setVisibility(showConnectTip ? View.VISIBLE
					: View.GONE);
			tvAirDesc.setText(showConnectTip ? R.string.ha2_connecting
					: getTipResId(pageView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return showConnectTip;
	}

	private void setTipRetry(String mac) {
		// Reverse of setTipConnecting's visibility: shows connect_retry and hides connect_or_done
		// on the page whose index DeviceManager gives for this mac.
		try {
			int deviceIndex = DeviceManager.getInstance().getDeviceIndex(mac);
			mPageList.get(deviceIndex).findViewById(R.id.connect_retry)
					.setVisibility(View.VISIBLE);
			View iv = mPageList.get(deviceIndex).findViewById(
					R.id.connect_or_done);
			iv.setVisibility(View.GONE);
			Log.d(TAG, mac + " setTipRetry");
		} catch (Exception e) {
			Log.d(TAG, mac + " setTipRetry error : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean showTipFlag() {
		// True only when the visible page's device is real (not isVitualDevice) and has no
		// uDevice. As a side effect it reloads mCurrentDevice from the pager.
		mCurrentDevice = getCurrDevice();
		return (mCurrentDevice != null && !mCurrentDevice.isVitualDevice && mCurrentDevice.uDevice == null);
	}

	private int getTipResId(View pageView) {
		// On the local network the default description is returned at once. Otherwise the text
		// comes from the PM2.5 matrix when the selected city matches the device's city, and from
		// mood-score bands when it does not.
		int resId = R.string.connect_desc_null;
		boolean isLocal = DeviceManager.getInstance().isLocalNet();
		if (isLocal) {
			return resId;
		}
		CityDatabaseHelper dbHelper = new CityDatabaseHelper(mActivity);
		City citySelected = dbHelper.getCitysSelected();
		TextView tvAirDesc = (TextView) pageView
				.findViewById(R.id.home2_in_airDesc);

		if (citySelected == null) {
			citySelected = new City();
			citySelected.cityId = "101010100";
		}

		TextView tvPM25Desc = (TextView) pageView.findViewById(
				R.id.home2_in_pm25).findViewById(R.id.textValue);
		// The indoor value is parsed back from the PM2.5 tile text; a non-number such as "--"
		// makes the method return the default description.
		int outPm25 = mActivity.getOutPm25();
		int innerPm25 = 0;
		try {
			innerPm25 = Integer.parseInt(tvPM25Desc.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			return resId;
		}
		if (TextUtils.equals(citySelected.cityId, mCurrentDevice.cityId)) {
			Log.d(TAG,
					("out:" + mActivity.getOutPm25() + "    in:" + tvPM25Desc
							.getText()));
			Resources re = mActivity.getResources();
			// getDimensionPixelSize gives pixels, and dividing by scaledDensity turns them into
			// sp, the unit setTextSize(float) expects.
			tvAirDesc.setTextSize(re
					.getDimensionPixelSize(R.dimen.ha2_viewpager_airDesc_small)
					/ re.getDisplayMetrics().scaledDensity);
			resId = getPm25TipResId(innerPm25,outPm25);
		} else {
			// The score is clamped to 0–100 and then banded: below 60 gives desc_4, 60–79 desc_3,
			// 80–89 desc_2, and 90 or more desc_1. For example, 85 gives connect_desc_2.
			int moodValue = mCurrentDevice.getMoodValue(mActivity);
			if (moodValue >= 100) {
				moodValue = 100;
			} else if (moodValue < 0) {
				moodValue = 0;
			}
			if (moodValue < 60) {
				resId = R.string.connect_desc_4;
			} else if (60 <= moodValue && moodValue < 80) {
				resId = R.string.connect_desc_3;
			} else if (80 <= moodValue && moodValue < 90) {
				resId = R.string.connect_desc_2;
			} else {
				resId = R.string.connect_desc_1;
			}

			Resources re = mActivity.getResources();
			tvAirDesc.setTextSize(re
					.getDimensionPixelSize(R.dimen.ha2_viewpager_airDesc)
					/ re.getDisplayMetrics().scaledDensity);
		}
		return resId;
	}

	/**
	 * Picks an advice string from a 6×4 table: indoor bands choose the row and outdoor bands the
	 * column. For example, indoor 50 gives row 1 and outdoor 120 gives column 2, so the result is
	 * connect_desc_pm25_22.
	 */
	private int getPm25TipResId(int indoorPm25, int outdoorPm25) {
		// 行：室内PM2.5，列：室外PM2.5
		int[][] pm25sIds = new int[][] {
				{ R.string.connect_desc_pm25_11,
						R.string.connect_desc_pm25_12,
						R.string.connect_desc_pm25_12,
						R.string.connect_desc_pm25_13 },//0-35
				{ R.string.connect_desc_pm25_21,
						R.string.connect_desc_pm25_21,
						R.string.connect_desc_pm25_22,
						R.string.connect_desc_pm25_23 },//36-75
				{ R.string.connect_desc_pm25_31,
						R.string.connect_desc_pm25_31,
						R.string.connect_desc_pm25_32,
						R.string.connect_desc_pm25_33 },//76-115
				{ R.string.connect_desc_pm25_41,
						R.string.connect_desc_pm25_41,
						R.string.connect_desc_pm25_42,
						R.string.connect_desc_pm25_43 },//116-150
				{ R.string.connect_desc_pm25_51,
						R.string.connect_desc_pm25_51,
						R.string.connect_desc_pm25_52,
						R.string.connect_desc_pm25_53 },//151-250
				{ R.string.connect_desc_pm25_61,
						R.string.connect_desc_pm25_61,
						R.string.connect_desc_pm25_62,
						R.string.connect_desc_pm25_63 } };//>250

		int iterator1 = 0;
		int iterator2 = 0;
		if (indoorPm25 <= 35) {// 0-35
			iterator1 = 0;
		} else if (35 < indoorPm25 && indoorPm25 <= 75) {// 36-75
			iterator1 = 1;
		} else if (75 < indoorPm25 && indoorPm25 <= 115) {// 76-115
			iterator1 = 2;
		} else if (115 < indoorPm25 && indoorPm25 <= 150) {// 116-150
			iterator1 = 3;
		} else if (150 < indoorPm25 && indoorPm25 <= 250) {// 151-250
			iterator1 = 4;
		} else {
			iterator1 = 5;
		}
		// Outdoor values use only four bands, with 76–150 merged into one column, unlike the six
		// indoor bands.
		if(outdoorPm25<=35){// 0-35
			iterator2 = 0;
		} else if (35 < outdoorPm25 && outdoorPm25 <= 75) {// 36-75
			iterator2 = 1;
		} else if (75 < outdoorPm25 && outdoorPm25 <= 150) {// 76-150
			iterator2 = 2;
		} else {
			iterator2 = 3;
		}
		return pm25sIds[iterator1][iterator2];
	}	

	/**
	 * Sends the user id and the device's temperature, humidity, PM2.5 and VOC for scoring. On
	 * retCode 0 the score is stored and the page rebound if it is still visible; on any other code
	 * or an HTTP error the score is computed locally instead.
	 */
	private void getHappyScoreDate(final int index) {
		LoginInfo loginInfo = LoginInfo.getLoginInfo();
		String userID = loginInfo.user.userId;
		Device dev = DeviceManager.getInstance().getDevice(index);
		if (dev != null) {
			int pm25 = dev.getPm25(mActivity);
			GetHappyScoreData hsData = new GetHappyScoreData(
					userID,
					dev.getTemp(),
					dev.getHumidity(),
                    pm25 + "",
					dev.getVocSource());

			hsData.operate(new BasicOperate.OnOperateExcuteEndListener() {

				@Override
				public void onExcuteFinished(BasicResult result) {
					// A null result does nothing, and no local fallback runs in that case.
					if (result != null && !mActivity.isActivityDestroyed()) {
						final GetHappyScoreData.HappyScoreResult r = (GetHappyScoreData.HappyScoreResult) result;

						if ((r != null) && (r.retCode == 0)) {
							if (!mActivity.isActivityDestroyed()
									&& !mActivity.isFinishing()) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											Device device = mDeviceList
													.get(index);
											device.setMoodValue(r.happyScore);
											int currindex = mViewPager.getCurrentItem();
											// Rebinds only if the user is still on the page the
											// request was made for.
											if (currindex == index) {
												setValue(index);
											}
										} catch (Exception e) {
											// Any exception while storing the score, such as a
											// list shrunk since the request, finishes the
											// activity.
											mActivity.finish();
										}

									}
								});
							}
						} else {
							calMoodValue(index);
						}
					}
				}

				@Override
				public void onHttpErr(int errCode) {
					calMoodValue(index);

				}
			});
		}

	}

	/**
	 * Fallback when the server score is unavailable: the Device computes its own mood value on the
	 * UI thread. An index outside mDeviceList is ignored, since the list may have changed before
	 * the runnable runs.
	 */
	private void calMoodValue(final int index) {
		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (index < 0 || index >= mDeviceList.size()) {
						return;
					}
					Device device = mDeviceList.get(index);
					device.calMoodValue(mActivity);
					int currindex = mViewPager.getCurrentItem();
					Log.d(TAG,	"calMoodValue # net req fail : " + device.getMoodValue(mActivity));
					if (currindex == index) {
						setValue(index);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshAirInfo(final int index) {

		LoginInfo loginInfo = LoginInfo.getLoginInfo();

		// Nothing is requested without a login access token or for an index outside
		// DeviceManager's list.
		if ((loginInfo != null) && (loginInfo.accessToken != null)) {
			DeviceManager deviceManager = DeviceManager.getInstance();
			if ((index >= deviceManager.getDeviceList().size())
					|| (index < 0)) {
				return;
			}

			final Device device = deviceManager.getDeviceList().get(index);

			GetInstantAirData instantAirData = new GetInstantAirData(device.mac);

			// The callbacks run the UI work through runOnUiThread; a non-zero retCode or an HTTP
			// error falls back to calMoodValue.
			instantAirData.operate(new BasicOperate.OnOperateExcuteEndListener() {
				
				@Override
				public void onHttpErr(int errCode) {
					calMoodValue(index);
				}
				
				@Override
				public void onExcuteFinished(BasicResult result) {
					if (result != null) {
						final GetInstantAirData.InstantAirDataResult r = (GetInstantAirData.InstantAirDataResult) result;

						if ((r != null) && (r.retCode == 0)) {
							if (!mActivity.isActivityDestroyed()
									&& !mActivity.isFinishing()) {
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											Device device = mDeviceList
													.get(index);
											if (r.data != null) {
												// A negative mark leaves the mood value as it was,
												// and null markInfo leaves the advice as it was.
												if (r.data.mark >= 0) {
													device.setMoodValue(r.data.mark);
												}											
												if (r.data.markInfo != null) {
													device.advice = r.data.markInfo;
												}
												
												// Readings are copied only until the device has
												// initial values. PM2.5 goes into the value field
												// when the device has a PM2.5 value, and into the
												// level field otherwise.
												if (!device.flagValueInitial) {
                                                    if(device.hasPm25Value()) {
                                                        device.setPm25ValueSource(String.valueOf(r.data.pm25));
                                                    }else {
                                                        device.setPm25LevelSource(Device.convert2Pm25Diama(r.data.pm25));
                                                    }
													device.setHumiditySource(r.data.humidity);
													device.setTempSource(r.data.temperature);
													device.setVocSource(Device.convert2Pm25Diama(r.data.voc));
											
												}
											}
											int currindex = mViewPager.getCurrentItem();
											if (currindex == index) {
												setValue(index);
											}

										} catch (Exception e) {
											mActivity.finish();
										}

									}
								});
							}

						} else {
							calMoodValue(index);
						}
					}
					
				}
			});
		}
		
	}
	
	/**
	 * 获取天气PM2.5并保存
	 */
	private void getOutDoorPM25ForNotValueBox(){

		// 时间无效，则需要去网络请求户外pm25数据
		if (SharedPreferencesHelper.isOUTPM25TimeInvalid(mActivity)) {	
			
			// Requests outdoor PM2.5 for the current device's city only when the stored value's
			// time is invalid. A successful integer parse is saved to shared preferences; a parse
			// failure or HTTP error stores nothing.
			final GetInstantWeatherQuality getInstantWeatherQuality = 
					new GetInstantWeatherQuality(LoginInfo.getLoginInfo().user.userId, mCurrentDevice.cityId);
			
			getInstantWeatherQuality.operate(new BasicOperate.OnOperateExcuteEndListener() {
				
				@Override
				public void onHttpErr(int errCode) {
					Log.d(TAG,"getOutDoorPM25ForNotValueBox error : "+errCode);
				}
				
				@Override
				public void onExcuteFinished(BasicResult result) {
					if (result != null) {
						final GetInstantWeatherQuality.InstantWeatherQualityResult r = 
								(GetInstantWeatherQuality.InstantWeatherQualityResult) result;
						
						if ((r != null) && (r.retCode == 0) && (r.data!=null)) {
								Log.d(TAG,"getOutDoorPM25ForNotValueBox storeOUTPM25 : "+r.data.pm25);
								int pm25= 0;
								try {
									pm25 = Integer.parseInt(r.data.pm25);
									SharedPreferencesHelper.storeOUTPM25(mActivity, pm25);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
				}
			});			
		}		
	}

	/**
	 * @param position
	 * 气质指数90以上就是优，80-90就是良，60-80就是中，60以下就是差
	 */
	private void setValue(final int position) {

		// Binds the page at position to the device at the same index in mDeviceList. It also
		// updates mCurrentDevice, so binding a neighbour page changes the current device.
		if ((position >= 0 || position < mDeviceList.size()) && (position >= 0)
				&& (position < mPageList.size())) {

			
			Log.d(TAG, mDeviceList.size() + ":mDeviceList[" + position + "]:");			
			
			View page = mPageList.get(position);
			mCurrentDevice = mDeviceList.get(position);
			Log.d(TAG, "setValue[" + position+ "]:"+ mCurrentDevice.name);
			if (mCurrentDevice != null && page != null) {

				Resources re = mActivity.getResources();
				DeviceManager.getInstance().isLocalNet();						
				
				mPageList.get(position).findViewById(R.id.connect_retry)
						.setOnClickListener(mRetryListener);
								
				TextView tvAirName = (TextView) page.findViewById(R.id.home2_in_title);
				tvAirName.setText(mCurrentDevice.name);
				tvAirName.setTextColor(Color.argb(102, 0, 0, 0));

				// Find views
				View pm25 = page.findViewById(R.id.home2_in_pm25);
				View temp = page.findViewById(R.id.home2_in_temp);
				View humi = page.findViewById(R.id.home2_in_humi);

				TextView tvAirQuality = (TextView) page
						.findViewById(R.id.home2_in_airQuality);
				TextView tvAirLevel = (TextView) page
						.findViewById(R.id.home2_in_airLevel);
				TextView tvAirVOC = (TextView) page
						.findViewById(R.id.home2_in_airVOC);
				ImageView ivSmallaIcon = (ImageView) page
						.findViewById(R.id.home2_in_smalla_icon);
				View vSmallBg = page.findViewById(R.id.viewpager_bg);

				TextView tvPM25Value = (TextView) pm25
						.findViewById(R.id.textValue);
				TextView tvTempValue = (TextView) temp
						.findViewById(R.id.textValue);
				
				TextView tvHumiValue = (TextView) humi
						.findViewById(R.id.textValue);			
				
				TextView tvPM25Desc = (TextView) pm25
						.findViewById(R.id.textDesc);
				TextView tvTempDesc = (TextView) temp
						.findViewById(R.id.textDesc);
				TextView tvHumiDesc = (TextView) humi
						.findViewById(R.id.textDesc);			
				
				ImageView ivPM25Desc = (ImageView) pm25
						.findViewById(R.id.textDrawble);
				ImageView ivTempDesc = (ImageView) temp
						.findViewById(R.id.textDrawble);
				ImageView ivHumiDesc = (ImageView) humi
						.findViewById(R.id.textDrawble);
				
				tvPM25Desc.setText(R.string.pm25);
				tvHumiDesc.setText(R.string.in_humidity);
				tvTempDesc.setText(R.string.in_temperature);
				
				// 根据不同的分数段，获取机器心情值图标、背景、描述
				int happyScore = mCurrentDevice.getMoodValue(mActivity);
				if (happyScore >= 100) {
					happyScore = 100;
				} else if (happyScore < 0) {
					happyScore = 0;
				}

				ivSmallaIcon.setImageResource(mCurrentDevice.getMoodIcon(mActivity));
				mCurrentDevice.notifyMoodValue(happyScore);
				// Only element 0 (background) and element 1 (level text) of the four-element
				// result are used here.
				int[] resIds = getAirBoxBgAndDescByScore(happyScore);

				vSmallBg.setBackgroundResource(resIds[0]);
				tvAirLevel.setText(resIds[1]);

				// 获取PM25
				String pm25Value = "--";
				// 如果有pm25值，显示pm25值，否则显示pm25级别
				if (mCurrentDevice.hasPm25Value()) {					
					// In value mode a null source shows "--" and hides the colour dot.
					if (mCurrentDevice.getPm25ValueSource() == null) {
						tvPM25Value.setText(pm25Value);
						ivPM25Desc.setVisibility(View.GONE);
					} else {
						ivPM25Desc.setVisibility(View.VISIBLE);
						// 根据pm25值设置颜色
						tvPM25Value.setText(mCurrentDevice.getPm25ValueSource());
						// The value string is parsed to choose the dot colour. For example, "80"
						// falls in the 76–115 band and gives ha2_pm25_zhong.
						int pm25SourceValue = Integer.parseInt(mCurrentDevice.getPm25ValueSource());
						int colorResId = convertPM25Value2ColorLevel(pm25SourceValue);
						ivPM25Desc.setBackgroundColor(colorResId);
					}
				} else {
					if (mCurrentDevice.getPm25LevelSource() != null) {
						// In level mode the dot colour and text come from getPm25; with no level
						// source the text stays "--".
						int pm25level = mCurrentDevice.getPm25(mActivity);
						int colorResId = convertPM25Value2ColorLevel(pm25level);
						ivPM25Desc.setVisibility(View.VISIBLE);
						ivPM25Desc.setBackgroundColor(colorResId);
						pm25Value = String.valueOf(pm25level);						
					}
					tvPM25Value.setText(pm25Value);					
				}

				// 无pm25值（无论是显示pm25值还是级别）：气质指数显示为“--”，监测无效
				if (tvPM25Value.getText().toString().equals("--")) {
					tvAirLevel.setText("--");
					scroeflag = false;
					tvAirQuality.setText(String.format(
							re.getString(R.string.ha2_airquality), "--"));
				} else {
					scroeflag = true;
					tvAirQuality.setText(String.format(
							re.getString(R.string.ha2_airquality), happyScore)); 
				}

				// A humidity source of 0 counts as "no reading" and shows "--".
				if (mCurrentDevice.getHumiditySource() == 0) {
					tvHumiValue.setText("--");
					ivHumiDesc.setVisibility(View.GONE);
				} else {			
					
					//湿度百分比显示：  1)百分号字号小一号 2)百分号和数字基准线统一
					String varStr = mCurrentDevice.getHumidity() + "%";  
					SpannableString msp = new SpannableString(varStr);  		
					// Both spans cover only the final "%" character. For example, in "45%" they
					// cover index 2 to 3: it is drawn at half size and shifted by half the ascent
					// minus 5 pixels so it sits on the digits' baseline.
					msp.setSpan(new RelativeSizeSpan(0.5f), varStr.length()-1,varStr.length(),   
					        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			        msp.setSpan(new SuperscriptSpan() { 
			            @Override  
			            public void updateDrawState(TextPaint tp) {  
			                tp.baselineShift += (int) (tp.ascent() / 2f) - 5;  
			            }  
			            @Override  
			            public void updateMeasureState(TextPaint tp) {  
			                tp.baselineShift += (int) (tp.ascent() / 2f) - 5;  
			            }  
			        }, varStr.length()-1, varStr.length(),  
			                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);					
					
					tvHumiValue.setText(msp);
					ivHumiDesc.setVisibility(View.VISIBLE);	
					ViewGroup.LayoutParams param = ivHumiDesc.getLayoutParams();
					param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					ivHumiDesc.setLayoutParams(param);
					ivHumiDesc.setImageResource(mCurrentDevice.getHumidityDescResId());				
				}

				// temp 为0就是显示--
				tvTempValue.setText(mCurrentDevice.getTempSource() == 0 ? "--"
						: mCurrentDevice.getTemp() + "°");
				
				if (mCurrentDevice.getTempSource() == 0) {
					ivTempDesc.setVisibility(View.GONE);
				} else {
					ivTempDesc.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams param = ivTempDesc.getLayoutParams();
					param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					ivTempDesc.setLayoutParams(param);
					ivTempDesc.setImageResource(mCurrentDevice.getTempDescResId());										
				}
				
				// 语音盒子（非虚拟）不显示VOC
				String isVoiceAirBox = mCurrentDevice.getTypeId();

				// The type id is compared with one fixed constant; a match on a non-virtual device
				// hides the VOC line entirely.
				if (TextUtils.equals(isVoiceAirBox,"101c120024000810140d00118003944600000000000000000000000000000000") 
						&& !mCurrentDevice.isVitualDevice) {
					tvAirVOC.setVisibility(View.GONE);
				} else {
					tvAirVOC.setVisibility(View.VISIBLE);

					if (mCurrentDevice.getVocSource() != null) {
						// getVoc() is used as an index into level_strings, so it must lie within
						// that array's bounds.
						String desc = mLevelStringArray[mCurrentDevice.getVoc()];
						tvAirVOC.setText(String.format(
								re.getString(R.string.ha2_airvoc), desc));
					} else {
						tvAirVOC.setText(String.format(
								re.getString(R.string.ha2_airvoc), "--"));
					}
				}

				// The tip state is updated last, after mCurrentDevice has been set to this page's
				// device.
				setAirBoxTip(position);

			}

		}
	}

	/**
	 * Returns four values by score band: background drawable, level string, ARGB text colour and
	 * score drawable. The bands are 90 or more, 80–89, 60–79, and anything lower, negative scores
	 * included. For example, 75 gives the zhong background, ha2_airlevel_center and 0xfff3a847.
	 */
	public static int[] getAirBoxBgAndDescByScore(int happyScore) {
		int[] values = new int[4];
		if (happyScore >= 90) {
			values[0] = R.drawable.home_bg_viewpager_you;
			values[1] = R.string.ha2_airlevel_optimal;
			values[2] = 0xff91d252;
			values[3] = R.drawable.score_1;

		} else if (happyScore >= 80 && happyScore < 90) {
			values[0] = R.drawable.home_bg_viewpager_liang;
			values[1] = R.string.ha2_airlevel_good;
			values[2] = 0xffc7e427;
			values[3] = R.drawable.score_2;

		} else if (happyScore >= 60 && happyScore < 80) {
			values[0] = R.drawable.home_bg_viewpager_zhong;
			values[1] = R.string.ha2_airlevel_center;
			values[2] = 0xfff3a847;
			values[3] = R.drawable.score_3;
		} else {
			values[0] = R.drawable.home_bg_viewpager_cha;
			values[1] = R.string.ha2_airlevel_poor;
			values[2] = 0xfff28260;
			values[3] = R.drawable.score_4;
		}
		return values;
	}

	public Device getCurrDevice() {
		Device currentDev = null;
		try {
			// Reads the pager's current item and stores that device as mCurrentDevice. If the
			// index is out of range, it returns null and leaves mCurrentDevice as it was.
			int position = mViewPager.getCurrentItem();
			mCurrentDevice = mDeviceList.get(position);
			currentDev = mCurrentDevice;
		} catch (Exception e) {
			// 当在设备状态变化，还未刷新viewpager的时候，当前可能为null
		}
		return currentDev;
	}

	/**
	 * 根据pm25值来设置颜色：<=35, 35-75, 75-115, 115-150, 150-250, >250
	 * @param pm25Value
	 * @return
	 */
	public static int convertPM25Value2ColorLevel(int pm25Value) {
		// Maps PM2.5 to a colour: 0–35, 36–75, 76–115, 116–150 and 151–250 each have their own
		// colour, and anything above 250 or negative gets ha2_pm25_yanzhong. For example, 120
		// gives ha2_pm25_cha.
		Resources resources = AirBoxApplication.getInstance().getResources();
		if (pm25Value >= 0 && pm25Value <= 35) {
			return resources.getColor(R.color.ha2_pm25_you);
		} else if (pm25Value > 35 && pm25Value <= 75) {
			return  resources.getColor(R.color.ha2_pm25_liang);
				
		}else if (pm25Value > 75 && pm25Value <= 115) {
			return resources.getColor(R.color.ha2_pm25_zhong);
		} else if (pm25Value > 115 && pm25Value <= 150) {
			return resources.getColor(R.color.ha2_pm25_cha);

		} else if (pm25Value > 150 && pm25Value <= 250) {
			return resources.getColor(R.color.ha2_pm25_zhongdu);
		} else if (pm25Value > 250 && pm25Value <= 500) {
			return resources.getColor(R.color.ha2_pm25_yanzhong);	
		} else {
			return resources.getColor(R.color.ha2_pm25_yanzhong);
		}
	}

	

	/**
	 * 获取pm25上下限区间
	 */
	private void getPM25ParamFromServer(String cityCode, final String mac) {
		// Fetches the city's PM2.5 range for this device and saves it through Util.setPm25Param;
		// HTTP errors and null results are ignored.
		GetPM25Param getRange = new GetPM25Param(cityCode,mac);
		getRange.operate(new BasicOperate.OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(int errCode) {
			}

			@Override
			public void onExcuteFinished(BasicResult result) {
				if (result != null) {
					GetPM25Param.GetPM25RangeResult r = (GetPM25Param.GetPM25RangeResult) result;
					if (r != null) {
						Util.setPm25Param(mActivity, r.mParam);
					}
				}
			}
		});
	}

	@Override
	public void onStateChange(final Device device) {
		Log.d(TAG, device.mac + " Device state changed");
		
		// When the current device no longer needs a tip, for example because it now has a uDevice,
		// its pending tip task for this mac is cancelled.
		if (!showTipFlag() && mCurrentDevice != null && mCurrentDevice.mTimerTask != null
				&& TextUtils.equals(mCurrentDevice.mTimerTask.mMac, device.mac)) {
			mHandler.removeCallbacks(mCurrentDevice.mTimerTask);
			mCurrentDevice.mTimerTask = null;
			Log.d(TAG, device.mac + " removeCallbacks : mTimerTask");
		}

		// Devices not in this adapter's list, or events after the activity is finishing or
		// destroyed, cause no UI refresh.
		if (mDeviceList.contains(device) && !mActivity.isActivityDestroyed()
				&& !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG, "refresh ui");
					// refreshValue acts only when the changed device's index is the visible page.
					refreshValue(true, mDeviceList.indexOf(device));
					mActivity.setButtonState(getCurrDevice());
					notifyDataSetChanged();
					mActivity.mIndicator.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {	
		
		// Tiles open history for the visible device only when not on the local network. The score
		// texts open ScoreDescActivity with the score, its score drawable and the validity flag.
		mCurrentDevice = getCurrDevice();
		if(mCurrentDevice!=null){			
			switch (v.getId()) {
			case R.id.home2_in_pm25:
			case R.id.home2_in_temp:
			case R.id.home2_in_humi:					
				System.gc();
				boolean isLocal = DeviceManager.getInstance().isLocalNet();				
				if (!isLocal){
					Intent intent = new Intent(mActivity,AirHistoryDetailActivity.class);
                    intent.putExtra("mac", mCurrentDevice.mac);
                    intent.putExtra("version", mCurrentDevice.version);
					mActivity.startActivity(intent);
				}
				break;
			case R.id.home2_in_airQuality:
			case R.id.home2_in_airLevel:
				int happyScore = mCurrentDevice.getMoodValue(mActivity);
				int[] resIds = getAirBoxBgAndDescByScore(happyScore);
				Intent intent = new Intent(mActivity,ScoreDescActivity.class);
				intent.putExtra("sorce", happyScore);
				intent.putExtra("level", resIds[3]);				
				// scroeflag holds the last page bound, which may be a neighbour page, so the
				// visible page is bound again first.
				setValue(mViewPager.getCurrentItem());
				intent.putExtra("invail", scroeflag);
				mActivity.startActivity(intent);				
				break;
			default:
				break;
			}			
		}		
	}
	
	
	 /**
	  * Mode 0 (the default) reschedules the tip and shows "connecting" again. Mode 1, set by
	  * TipTimerTask on the local network for a device that is not small-loop, opens
	  * GetDevicesActivity with the stored login id and password and finishes this activity.
	  */
	 private class RetryOnClickListener implements View.OnClickListener {

			private int param = 0;

			@Override
			public void onClick(View v) {
				if (showTipFlag() && param==0) {
					postTipTask();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setTipConnecting();
						}
					});
					
				}else if(!mCurrentDevice.isVitualDevice && param==1){		
				  Intent intent = new Intent(mActivity, GetDevicesActivity.class);								
				  LoginInfoStoreHelper.getPassword(mActivity);            
				  String usernameText = LoginInfoStoreHelper.getLoginId(mActivity);  
				  String passwordText = LoginInfoStoreHelper.getPassword(mActivity);   
				  
				  intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[0], usernameText);
				  intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[1], passwordText);				  
				  mActivity.startActivity(intent);
				  mActivity.finish();
				}
			}
		}

	/**
	 * Runs on the main looper after the delay and checks again whether the visible page's device
	 * is still unconnected. If it is, the page switches to retry and a popup may appear. A
	 * small-loop device gets tip1. Other devices get tip5 on the local network (with retry mode
	 * 1); off it, they get tip4 only when offline or unavailable, and no popup otherwise.
	 */
	public class TipTimerTask implements Runnable {

		/**
		 * Mac of the device the task was scheduled for, compared with mCurrentDevice.mac to tell
		 * whether a stored task belongs to that device.
		 */
		private String mMac;

		private boolean isWaitForDone = true;

		/**
		 * Private, so instances come only from postTipTask.
		 */
		private TipTimerTask(String mac) {
			mMac = mac;
			isWaitForDone = true;
		}

		@Override
		public void run() {

			boolean showTipFlag = showTipFlag();

			if (showTipFlag) {
				Log.d(TAG, mMac + " has pop tip : " + mActivity.getString(R.string.home_device_connect_tip1));

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean isTipShow = true;
						boolean isLocal = DeviceManager.getInstance().isLocalNet();
						boolean isSmallLoop = mCurrentDevice.isSmallLoop();

						setTipRetry(mMac);
						int resId = R.string.home_device_connect_tip1;
						mRetryListener.param = 0;
						
						if (!isSmallLoop) {							
							if (!isLocal) {
								if (mCurrentDevice.isOffline() || mCurrentDevice.isUnavailable()) {
									resId = R.string.home_device_connect_tip4;
								} else {
									isTipShow = false;
								}
							} else {
								resId = R.string.home_device_connect_tip5;
								mRetryListener.param = 1;
							}
						}

						if (!mActivity.isFinishing() && isTipShow) {
							NewDialogHelper.getPopupDialog(mActivity, null,resId, true, null, null).show();
						}
					}
				});
			} else {
				Log.d(TAG, mMac + " has schedule canceled: current page is : "
						+ (mCurrentDevice == null ? null : mCurrentDevice.mac));
			}

			// After it has run, setAirBoxTip sees isWaitForDone false and shows retry instead of
			// connecting.
			isWaitForDone = false;
		}

		@Override
		public String toString() {
			return "mMac :" + mMac + " isWaitForDone : " + isWaitForDone;
		}
	}
	
	@Override
	public int getIconResId(int index) {
		// The modulo keeps any index in range; with one entry in ICONS every page gets the same
		// dot.
		return ICONS[index % ICONS.length];
	}
	
    protected static final int[] ICONS = new int[] { R.drawable.home_viewpager_dot, };
}
