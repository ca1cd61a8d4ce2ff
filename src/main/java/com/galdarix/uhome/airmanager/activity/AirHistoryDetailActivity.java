/*
 * Shows history curves of mood mark, temperature, humidity and PM2.5 for one device, switching
 * between daily and hourly data, with a rank line beneath. Starting a mode sends an asynchronous
 * history request and shows the progress part. onExcuteFinished then fetches instant data with a
 * blocking call and posts to the UI thread, where it flips mMode, fills the four curve views
 * through setData and sets the rank text. The mode flag and the switch image change only when a
 * non-empty result arrives, so after the first load mMode names the data on screen. The switch is
 * disabled from showProgressBar until hideProgressBar, so a click cannot start a second request
 * while one is loading.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetHistoryAirData;
import com.galdarix.uhome.airmanager.server.GetHistoryAirHourData;
import com.galdarix.uhome.airmanager.server.GetInstantAirData;
import com.galdarix.uhome.airmanager.server.HistoryAirQualityData;
import com.galdarix.uhome.airmanager.server.HistoryAirQualityHourData;
import com.galdarix.uhome.airmanager.view.CurveViewLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AirHistoryDetailActivity extends BaseActivity implements
		BasicOperate.OnOperateExcuteEndListener {

	private static final String TAG = "AirHistoryDetailActivity";

	/**
	 * Keys into mCurveViews; each key maps to one curve view of the layout and to one value of
	 * every data point.
	 */
	private static final String CURVE_MOOD = "mood";
	private static final String CURVE_TEMPERATURE = "temperature";
	private static final String CURVE_HUMIDITY = "humidity";
	private static final String CURVE_PM25 = "pm25";

	/**
	 * These name the data currently drawn, not the request in flight; updateUI uses them to pick
	 * the dot spacing.
	 */
	private static final int MODE_DAY = 0;
	private static final int MODE_HOUR = 1;

	/**
	 * Starts as MODE_DAY although onCreate loads hourly data first; the first non-empty result
	 * flips it to MODE_HOUR.
	 */
	private int mMode = MODE_DAY;

	private HashMap<String, CurveViewLayout> mCurveViews;

	/**
	 * Taken from the intent extra "mac"; it is used for every request and is compared with
	 * "00000000" in setIndexRank to detect the virtual device.
	 */
	private String mMac = null;
	private String mVersion = null;

	private View mProgressPart;
	private ProgressBar mProgressBar;
	private TextView mTvHint;
	private TextView mTvRank;

	private ImageView mBackButton;
	private ImageView mSwitchButton;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = this.getIntent();
		if (null != in) {
			mMac = in.getStringExtra("mac");
			// A missing "version" extra stays null and is passed to the history requests as is.
			mVersion = in.getStringExtra("version");
		}

		if (TextUtils.isEmpty(mMac)) {
			this.finish();
		}

		setContentView(R.layout.activity_curve_view);

		mProgressPart = (View) findViewById(R.id.progress_part);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mTvHint = (TextView) findViewById(R.id.tv_hint);
		mTvRank = (TextView) findViewById(R.id.tv_rank);

		mCurveViews = new HashMap<String, CurveViewLayout>();
		mCurveViews.put(CURVE_MOOD,
				(CurveViewLayout) findViewById(R.id.curve_view_mark));
		mCurveViews.put(CURVE_TEMPERATURE,
				(CurveViewLayout) findViewById(R.id.curve_view_temp));
		mCurveViews.put(CURVE_HUMIDITY,
				(CurveViewLayout) findViewById(R.id.curve_view_humidity));
		mCurveViews.put(CURVE_PM25,
				(CurveViewLayout) findViewById(R.id.curve_view_pm25));

		mCurveViews.get(CURVE_MOOD).setTitle(getString(R.string.mood));
		mCurveViews.get(CURVE_TEMPERATURE).setTitle(
				getString(R.string.temperature));
		mCurveViews.get(CURVE_HUMIDITY).setTitle(getString(R.string.humidity));
		mCurveViews.get(CURVE_PM25).setTitle(getString(R.string.pm25));

		mBackButton = (ImageView) findViewById(R.id.curve_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSwitchButton = (ImageView) findViewById(R.id.curve_switch_btn);
		// The button shows the mode a click will switch to; hour data loads first, so it starts
		// with the hour image while mMode still says day.
		mSwitchButton.setImageResource(R.drawable.btn_hour);
		mSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice reads mMode, the mode on screen, so a click after a failed or empty
				// load asks for the same mode again.
				if (mMode == MODE_DAY) {
					// 转换成hour mode
					toHourMode();
				} else {
					// 转换成day mode
					toDayMode();
				}
			}
		});
		// Loads hourly data first; when it arrives, the mode flips from day to hour.
		toHourMode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// All four keys were put in onCreate, so get returns a view for each one here.
		mCurveViews.get(CURVE_MOOD).recycle();
		mCurveViews.get(CURVE_TEMPERATURE).recycle();
		mCurveViews.get(CURVE_HUMIDITY).recycle();
		mCurveViews.get(CURVE_PM25).recycle();
		super.onDestroy();
	}

	@Override
	public void onExcuteFinished(BasicResult result) {
		// A null result returns at once, so the progress part stays shown and the switch stays
		// disabled.
		if (null == result) {
			return;
		}
		if (result != null && result.retCode == 0) {
			// success
			ArrayList<HistoryAirQualityHourData> dataList;
			// The result class tells which request answered: a day result carries
			// HistoryAirQualityData items, and anything else is treated as an hour result.
			if (result instanceof GetHistoryAirData.HistoryAirDataResult) {
				GetHistoryAirData.HistoryAirDataResult dayResult = (GetHistoryAirData.HistoryAirDataResult) result;
				dataList = dayResult.dataList;
			} else {
				GetHistoryAirHourData.HistoryAirHourDataResult hourResult = (GetHistoryAirHourData.HistoryAirHourDataResult) result;
				dataList = hourResult.dataList;
			}
			final ArrayList<HistoryAirQualityHourData> fDataList = dataList;
			// Instant data is fetched by a blocking call before any UI work, so the rank and the
			// curves appear together.
			GetInstantAirData getInstantAirData = new GetInstantAirData(mMac);
			final GetInstantAirData.InstantAirDataResult instantAirDataResult = (GetInstantAirData.InstantAirDataResult) getInstantAirData
					.operateSync();

			// The activity may have closed during the blocking fetch; its views are then left
			// untouched.
			if (isFinishing()) {
				return;
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (fDataList != null && fDataList.size() > 0) {
						// The mode flips only after data arrived, and the button then shows the
						// mode the next click will switch to. An empty result leaves the mode and
						// button unchanged. It flips before setData, whose dot spacing follows it.
						if (mMode == MODE_DAY) {
							mSwitchButton.setImageResource(R.drawable.btn_day);
							mMode = MODE_HOUR;
						} else {
							mSwitchButton.setImageResource(R.drawable.btn_hour);
							mMode = MODE_DAY;
						}
						setData(fDataList);
						hideProgressBar(null, true);
					} else {
						// An empty list keeps the progress part visible with the no-data hint,
						// because isHide is false.
						hideProgressBar(getResources().getString(
								R.string.refresh_failed_no_data), false);
					}

					// A missing instant result gives rank 0, which setIndexRank turns into a
					// hidden rank view.
					if (instantAirDataResult != null
							&& instantAirDataResult.data != null) {
						setIndexRank(instantAirDataResult.data.rank);
					} else {
						setIndexRank(0);
					}
				}
			});
		} else {
			// failed

			if (!isFinishing()) {
				// The failure text stays visible in the progress part, while the spinner is hidden
				// and the switch is re-enabled so the user can retry.
				hideProgressBar(getResources().getString(
						R.string.refresh_failed), false);
			}
		}
	}

	@Override
	public void onHttpErr(int errCode) {
		// Does the same as a failed result code, but without the isFinishing check.
		hideProgressBar(getResources().getString(R.string.refresh_failed),
				false);
	}

	private void toDayMode() {
		getDayData();
		showProgressBar();
	}

	private void toHourMode() {
		getHourData();
		showProgressBar();
	}

	private void getDayData() {
		Calendar cal = Calendar.getInstance();
		// month is 0-based, day is 1-based
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		// Only today is sent as the start; for example, month index 2 and day 7 format as "03" and
		// "07" after the four-digit year.
		String startTime = String.format("%04d%02d%02d", year, month, day);
		Device device = DeviceManager.getInstance().getDevice(mMac);
		// Without a Device for mMac no request is sent and no callback follows.
		if (device != null) {
			GetHistoryAirData operate = new GetHistoryAirData(mMac, mVersion,
					startTime, device.getTypeId());
			operate.operate(this);
		}
	}

	private void getHourData() {
		Device device = DeviceManager.getInstance().getDevice(mMac);
		if (device != null) {
			GetHistoryAirHourData operate = new GetHistoryAirHourData(mMac,
					mVersion, device.getTypeId());
			operate.operate(this);
		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressPart.setVisibility(View.VISIBLE);
				mTvHint.setText(R.string.refreshing);
				// Disabling the switch blocks another mode change until hideProgressBar re-enables
				// it.
				mSwitchButton.setClickable(false);
			}
		});
	}

	/**
	 * A null tvHintText keeps the current hint; isHide true hides the whole progress part, and
	 * false keeps it so the hint stays readable. In every case the spinner is hidden and the
	 * switch re-enabled.
	 */
	private void hideProgressBar(final String tvHintText, final boolean isHide) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (tvHintText != null) {
					mTvHint.setText(tvHintText);
				}
				if (isHide) {
					mProgressPart.setVisibility(View.GONE);
				}
				mProgressBar.setVisibility(View.GONE);
				mSwitchButton.setClickable(true);
			}
		});
	}

	private void updateUI() {
		if (mCurveViews == null) {
			return;
		}

		int widthBetweenDots;
		// Day and hour points use separate spacing dimensions; setData runs after mMode has
		// flipped, so the spacing matches the data being set.
		if (mMode == MODE_DAY) {
			widthBetweenDots = getResources().getDimensionPixelSize(
					R.dimen.curve_view_width_between_day_dots);
		} else {
			widthBetweenDots = getResources().getDimensionPixelSize(
					R.dimen.curve_view_width_between_dots);
		}

		// containsKey guards each curve, even though onCreate puts all four keys.
		if (mCurveViews.containsKey(CURVE_MOOD)) {
			mCurveViews.get(CURVE_MOOD).setWidthBetweenDots(widthBetweenDots);
			mCurveViews.get(CURVE_MOOD).updateUI();
		}
		if (mCurveViews.containsKey(CURVE_TEMPERATURE)) {
			mCurveViews.get(CURVE_TEMPERATURE).setWidthBetweenDots(
					widthBetweenDots);
			mCurveViews.get(CURVE_TEMPERATURE).updateUI();
		}
		if (mCurveViews.containsKey(CURVE_HUMIDITY)) {
			mCurveViews.get(CURVE_HUMIDITY).setWidthBetweenDots(
					widthBetweenDots);
			mCurveViews.get(CURVE_HUMIDITY).updateUI();
		}
		if (mCurveViews.containsKey(CURVE_PM25)) {
			mCurveViews.get(CURVE_PM25).setWidthBetweenDots(widthBetweenDots);
			mCurveViews.get(CURVE_PM25).updateUI();
		}
	}

	private void setData(ArrayList<HistoryAirQualityHourData> dataList) {
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		// Only the first element is checked, so a list must hold one kind; day items are
		// HistoryAirQualityData, a subtype that setDayData casts back.
		if (dataList.get(0) instanceof HistoryAirQualityData) {
			// day data
			setDayData(dataList);
		} else {
			// hour data
			setHourData(dataList);
		}
	}

	private void setDayData(ArrayList<HistoryAirQualityHourData> dataList) {
		// 首先确定今天是几号
		Calendar cal = Calendar.getInstance();
		int todayDate = cal.get(Calendar.DATE);

		CurveViewLayout.CurveLines markLine = new CurveViewLayout.CurveLines();
		CurveViewLayout.CurveLines tempLine = new CurveViewLayout.CurveLines();
		CurveViewLayout.CurveLines humidityLine = new CurveViewLayout.CurveLines();
		CurveViewLayout.CurveLines pm25Line = new CurveViewLayout.CurveLines();

		for (HistoryAirQualityHourData data : dataList) {
			HistoryAirQualityData history = (HistoryAirQualityData) data;

			String stringToday = getResources().getString(R.string.today);
			String dateTime = history.dateTime;
			// dateTime holds the year in chars 0-3, the month in 4-5 and the day from 6 on; for
			// example, "0307" from index 4 gives the axis label "03.07".
			String month = dateTime.substring(4, 6);
			String date = dateTime.substring(6);

			String axisName = "";
			// Only the day of the month is compared, so the point whose day equals today's gets
			// the today label.
			if (todayDate == Integer.valueOf(date)) {
				axisName = stringToday;
			} else {
				axisName = month + "." + date;
			}
			markLine.addDots(history.mark, axisName);
			// Day points carry a high and a low temperature drawn as a pair, whereas hour points
			// carry a single temp.
			tempLine.addDots(history.highTemp, history.lowTemp, axisName);
			humidityLine.addDots(history.humidity, axisName);
			pm25Line.addDots(history.pm25, axisName);
		}

		mCurveViews.get(CURVE_MOOD).setCurveLines(markLine);
		mCurveViews.get(CURVE_TEMPERATURE).setCurveLines(tempLine);
		mCurveViews.get(CURVE_HUMIDITY).setCurveLines(humidityLine);
		mCurveViews.get(CURVE_PM25).setCurveLines(pm25Line);

		updateUI();
	}

	private void setHourData(ArrayList<HistoryAirQualityHourData> dataList) {
		// 首先确定现在是几点
		Calendar cal = Calendar.getInstance();
		int todayHour = cal.get(Calendar.HOUR_OF_DAY);

		CurveViewLayout.CurveLines markLine = new CurveViewLayout.CurveLines();
		CurveViewLayout.CurveLines tempLine = new CurveViewLayout.CurveLines();
		CurveViewLayout.CurveLines humidityLine = new CurveViewLayout.CurveLines();
		CurveViewLayout.CurveLines pm25Line = new CurveViewLayout.CurveLines();

		// In demo mode the hour-23 point gets the now label whatever the clock says.
		if (DeviceManager.getInstance().hasVirtualDevice()) {
			// 演示模式，最后一个显示为“现在”
			todayHour = 23;
		}

		for (HistoryAirQualityHourData history : dataList) {
			String stringNow = getResources().getString(R.string.now);
			String dateTime = history.dateTime;

			String hour = "";
			try {
				// The hour is chars 8-9, e.g. "14" gives "14:00"; a shorter string throws, and
				// then the whole string is used and must parse as an int.
				hour = dateTime.substring(8, 10);
			} catch (Exception e) {
				hour = dateTime;
				Log.d(TAG, "服务器数据格式严重错吴～～～");
			}

			String axisName = "";
			// Integer.valueOf("09") is 9, so leading zeros still match todayHour.
			if (todayHour == Integer.valueOf(hour)) {
				axisName = stringNow;
			} else {
				axisName = hour + ":00";
			}
			markLine.addDots(history.mark, axisName);
			tempLine.addDots(history.temp, axisName);
			humidityLine.addDots(history.humidity, axisName);
			pm25Line.addDots(history.pm25, axisName);
		}

		mCurveViews.get(CURVE_MOOD).setCurveLines(markLine);
		mCurveViews.get(CURVE_TEMPERATURE).setCurveLines(tempLine);
		mCurveViews.get(CURVE_HUMIDITY).setCurveLines(humidityLine);
		mCurveViews.get(CURVE_PM25).setCurveLines(pm25Line);

		updateUI();
	}

	private void setIndexRank(int rank) {
		// The virtual device always shows rank 80, whatever the server sent.
		if (mMac.equals("00000000")) {
			// Virtual device
			rank = 80;
		}
		// Clamping to 0..100 keeps the digit count used below at one, two or three.
		if (rank < 0) {
			rank = 0;
		} else if (rank > 100) {
			rank = 100;
		}

		Resources res = getResources();
		CityDatabaseHelper cityHelper = new CityDatabaseHelper(
				getApplicationContext());
		City city = cityHelper.getCitysSelected();
		if (city == null) {
			// Used only when no city is marked as selected.
			city = cityHelper.getCityByID("101010100");
		}

		String cityName;
		Locale current = res.getConfiguration().locale;
		// Only the exact zh_CN locale uses the Chinese name; any other locale, other Chinese ones
		// included, gets the English name.
		if (current != null && current.equals(Locale.SIMPLIFIED_CHINESE)) {
			cityName = city.cityNameCn;
		} else {
			cityName = city.cityNameEn;
		}

		CharSequence text = getText(R.string.history_index_air);
		// The format string takes the city name first, then the rank.
		text = String.format(text.toString(), cityName, rank);

		// The rank is taken to start after the first space of the formatted text; with no space
		// nothing is set and mTvRank keeps its previous state.
		int indexValueStartIn = text.toString().indexOf(" ");
		if (indexValueStartIn < 0) {
			return;
		}
		// the value starts right after the space
		indexValueStartIn++;

		// The end is start plus digit count plus one: rank 5 gives start+2, 42 gives start+3 and
		// 100 gives start+4, so one character after the digits is styled too.
		int tempIndexValueEndIn = indexValueStartIn + 1;
		if (rank > 9) {
			if (rank == 100) {
				tempIndexValueEndIn = tempIndexValueEndIn + 3;
			} else {
				tempIndexValueEndIn = tempIndexValueEndIn + 2;
			}
		} else {
			tempIndexValueEndIn = tempIndexValueEndIn + 1;
		}
		// 因为RelativeSizeSpan的放大缩小是基于顶层textview的textsize。所以换成AbsoluteSizeSpan设置绝对size
		final int indexValueEndIn = tempIndexValueEndIn;
		final SpannableString styledText = new SpannableString(text);

		int textSize = (int) res.getDimension(R.dimen.curve_view_rank_textSize);
		// dip false means textSize is read as pixels, which matches what getDimension returns.
		styledText.setSpan(new AbsoluteSizeSpan(textSize, false),
				indexValueStartIn, indexValueEndIn,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		final int textColorNo = res.getColor(R.color.history_index_textColor);
		final int textColorValue = res
				.getColor(R.color.history_index_value_textColor);
		// Three colour spans: the text before the rank in the normal colour, the rank range in the
		// value colour, and the rest in the normal colour again.
		styledText.setSpan(new ForegroundColorSpan(textColorNo), 0,
				indexValueStartIn, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(textColorValue),
				indexValueStartIn, indexValueEndIn,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(textColorNo),
				indexValueEndIn, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// INVISIBLE hides the rank but keeps its space in the layout.
		if (rank == 0) {
			// 不显示指标
			mTvRank.setVisibility(View.INVISIBLE);
		} else {
			mTvRank.setVisibility(View.VISIBLE);
			mTvRank.setText(styledText);
		}
	}
}
