/*
 * Builds a history panel that fetches a device's past air readings from a server and draws them in
 * a CurveView as four charts: air quality, temperature, humidity and PM2.5. A single line of rank
 * text sits above them. Callers set the device with setDevice or setDeviceInfo and then call
 * initData. Tapping the curve switches between the daily request (initData) and the hourly request
 * (initHourData). Both requests report to onExcuteFinished or onHttpErr, which post setData and
 * setIndexRank to the UI thread. The progress overlay is shown before each request and then either
 * hidden or turned into a failure hint.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.view.CurveView;
import com.galdarix.uhome.airmanager.view.CurveView.Dot;
import com.galdarix.uhome.airmanager.view.CurveView.Param;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the listener for both history operations, so a single callback tells from the result's
 * type which request it is answering.
 */
public class HistoryData implements BasicOperate.OnOperateExcuteEndListener {
	
	private static final boolean DEBUG = true;
	/**
	 * Stays null until setDevice or setDeviceInfo runs. The value "00000000" skips the login check
	 * in initData and fixes the rank at 80 in setIndexRank.
	 */
	private String mMac;
	private String mVersion;
	private Activity mActivity;
	/**
	 * Inflated once with no parent; the caller attaches it through getDisplayView.
	 */
	private View mDisplayView;
	/**
	 * Holds the progress bar and hint. It is hidden only after a non-empty successful load; on
	 * failure it stays visible with the bar hidden and a failure message.
	 */
	private View mProgressPart;
	private ProgressBar mProgressBar;
	private TextView mTvHint;
	private TextView mTvIndex;

	
	private CurveView mCurveView;

	
	public View getDisplayView() {
		return mDisplayView;
	}

	public HistoryData(Activity activity) {
		this.mActivity = activity;
		mDisplayView = LayoutInflater.from(activity).inflate(R.layout.activity_history_data, null);
		mCurveView = (CurveView)mDisplayView.findViewById(R.id.scroll_curve);
		mProgressPart = mDisplayView.findViewById(R.id.progress_part);
		mProgressBar = (ProgressBar)mDisplayView.findViewById(R.id.progressbar);
		mTvHint = (TextView)mDisplayView.findViewById(R.id.tv_hint);
		mTvIndex = (TextView)mDisplayView.findViewById(R.id.tv_rank);
		// getDotMode returns whatever setData last passed to setDotData: 0 after daily data, so a
		// tap then loads hourly data, and 1 after hourly data, so a tap goes back to daily.
		mCurveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toggle between daily and hourly history
				if(mCurveView.getDotMode() == 0)
					initHourData();
				else 
					initData();
			}
		});
	}
	
	/**
	 * Forwards the release to the CurveView; call it when the host screen is torn down.
	 */
	public void destory(){
		mCurveView.destory();
	}

	public void setDevice(Device device){
		mMac = device.mac;
		mVersion = device.version;
	}
	
	public void setDeviceInfo(String mac, String version){
		this.mMac = mac;
		this.mVersion = version;
	}
	
	
	/**
	 * Does nothing while the MAC is empty. Calendar months are zero-based, hence the +1, so month
	 * 3 day 5 gives a start time ending in "0305" after the four-digit year.
	 */
	public void initData(){

		if (TextUtils.isEmpty(mMac))
			return;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String startTime = String.format("%04d%02d%02d", year, month, day);
		// Any other MAC needs a login with an access token. Without one the method returns
		// quietly, before any progress is shown or any request is sent.
		if(!mMac.equals("00000000")){
			LoginInfo loginInfo = LoginInfo.getLoginInfo();
			if(loginInfo == null || loginInfo.accessToken == null)
				return;
		}
		
		// Posted through runOnUiThread so initData may be called from a thread other than the main
		// one.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressPart.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mTvHint.setText(R.string.refreshing);
			}
		});
		
		// DeviceManager must know a device for this MAC, since its type id is read here. The
		// answer comes back through onExcuteFinished or onHttpErr, with this object as the
		// listener.
		GetHistoryAirData getHistoryDataOperate = new GetHistoryAirData(mMac, mVersion, startTime, DeviceManager.getInstance().getDevice(mMac).getTypeId());
		getHistoryDataOperate.operate(this);
	}
	
	/**
	 * Asks for hourly history without a start time. It starts the operation first and posts the
	 * progress overlay afterwards.
	 */
	protected void initHourData() {

		GetHistoryAirHourData getHistoryDataOperate = new GetHistoryAirHourData(mMac, mVersion, DeviceManager.getInstance().getDevice(mMac).getTypeId());
		getHistoryDataOperate.operate(this);
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressPart.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mTvHint.setText(R.string.refreshing);
			}
		});
	}

	/**
	 * Clamps the rank to 0..100, so 120 becomes 100 and -5 becomes 0. It then names the selected
	 * city, falling back to a fixed city id when none is selected.
	 */
	private void setIndexRank(int rank){
		if(mMac.equals("00000000")){
			rank = 80;
		}
		if(rank < 0) rank = 0;
		else if(rank > 100) rank = 100;
		Resources resources = mActivity.getResources();
		CityDatabaseHelper cityDatabaseHelper = new CityDatabaseHelper(mActivity);
		City city = cityDatabaseHelper.getCitysSelected();
		if(city == null) city = cityDatabaseHelper.getCityByID("101010100");
		String cityName;
		Configuration configuration = resources.getConfiguration();
		
		Locale locale = configuration.locale;
		// Uses the Chinese name only when the locale equals SIMPLIFIED_CHINESE exactly; every
		// other locale gets the English name.
		if (locale != null && locale.equals(Locale.SIMPLIFIED_CHINESE)) {
			cityName = city.cityNameCn;
		} else {
			cityName = city.cityNameEn;
		}
		CharSequence rankString = mActivity.getText(R.string.history_index_air);
		rankString = String.format(rankString.toString(), cityName, rank);
		// The styled value starts one character past the first space in the formatted text. If the
		// text has no space, mTvIndex is left unchanged.
		int valueIndex = rankString.toString().indexOf(" ");
		if(valueIndex >= 0){
			valueIndex += 1;
			SpannableString spannableString = new SpannableString(rankString);
			int textSize = (int)resources.getDimension(R.dimen.history_index_value_textSize);
			int end;
			// The span is one character plus the rank's digit count. Rank 7 gives end = valueIndex
			// + 2, rank 42 gives valueIndex + 3, and rank 100 gives valueIndex + 4; that range
			// gets the larger size and the value color.
			if(rank > 9){
				if(rank == 100) end = valueIndex + 1 + 3;
				else end = valueIndex + 1 + 2;
			}else end = valueIndex + 1 + 1;
			spannableString.setSpan(new AbsoluteSizeSpan(textSize, false), valueIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			int textColor = resources.getColor(R.color.history_index_textColor);
			int valueTextColor = resources.getColor(R.color.history_index_value_textColor);
			spannableString.setSpan(new ForegroundColorSpan(textColor), 0, valueIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(valueTextColor), valueIndex, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(textColor), end, rankString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTvIndex.setText(spannableString);
		}
	}
	
	/**
	 * Walks the same list once per chart to build four Params in order. Daily entries get a
	 * "month.day" label, and hourly entries get "HH:00". Any exception thrown inside prints its
	 * trace and leaves the curve unchanged.
	 */
	private void setData(ArrayList<HistoryAirQualityHourData> data){
		if(data == null || data.size() == 0) return;
		try{
		Resources res = this.mActivity.getResources();

		final String today = res.getString(R.string.today);
		final String now = res.getString(R.string.now);
		final int blueColor = res.getColor(R.color.blue_line);
		final int blueColorDok = res.getColor(R.color.blue_dot);
		final int grayColor = res.getColor(R.color.gray_line);
		final int grayColorDok = res.getColor(R.color.gray_dot);
		final int yellowColor = res.getColor(R.color.yellow_line);
		final int yellowColorDok = res.getColor(R.color.yellow_dot);

		final int dt = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		final int ht = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		ArrayList<Param> params = new ArrayList<Param>();
		final Param param1 = new Param(0, 100);//空气质量
		param1.lines = new ArrayList<ArrayList<Dot>>(); 
		ArrayList<Dot> dotData1 = new ArrayList<Dot>(); 
		// For a daily entry, the month is dateTime characters 4-5 and the day is the rest. A day
		// "12" on a date other than the 12th gives "04.12" for month "04"; a day equal to the
		// current day of month shows the "today" string.
		for(HistoryAirQualityHourData dd : data){
			String mdt = dd.dateTime;
			String time = "";
			if(dd instanceof HistoryAirQualityData){				
				String month = mdt.substring(4,6);
				String day = mdt.substring(6);
				if(dt == Integer.valueOf(day)){
					time = today;
				}else{
					time = month + "." + day; 
				}
			}else{
				try{
					String hour = mdt.substring(8, 10);
					if(ht == Integer.valueOf(hour)) time = now;
					else time = hour+":00";
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			Dot dot1;
			dot1 = new Dot(dd.mark, time, blueColor, blueColorDok);
			dotData1.add(dot1);
			// Max and Min start from the values given to the Param constructor and can only widen,
			// so a chart's range never shrinks below its defaults.
			if(param1.Max<dd.mark){
				param1.Max = dd.mark;
			}
			if(param1.Min>dd.mark){
				param1.Min = dd.mark;
			}

		}
		
		param1.lines.add(dotData1);
		param1.name = this.mActivity.getString(R.string.mood);
		params.add(param1);
		
		
		// Daily entries add a yellow high-temperature line and a blue low-temperature line. Max
		// tracks highTemp and Min tracks lowTemp. Hourly entries give a single blue line of temp
		// and set onlyOneTempline.
		final Param param2 = new Param(0, 60);//温度
		boolean onlyOneTempline = false;
		param2.lines = new ArrayList<ArrayList<Dot>>(); 
		ArrayList<Dot> dotData2 = new ArrayList<Dot>();
		ArrayList<Dot> dotData3 = new ArrayList<Dot>();
		for(HistoryAirQualityHourData dd : data){
			String mdt = dd.dateTime;
			String time = "";
			if(dd instanceof HistoryAirQualityData){
				
				String month = mdt.substring(4,6);
				String day = mdt.substring(6);
				if(dt == Integer.valueOf(day)){
					time = today;
				}else{
					time = month + "." + day;
				}
				                                                   
				HistoryAirQualityData dd2 = (HistoryAirQualityData)dd;
				Dot dot1 = new Dot(dd2.highTemp, time, yellowColor, yellowColorDok);
				Dot dot2 = new Dot(dd2.lowTemp, time, blueColor, blueColorDok);
				dotData2.add(dot1);
				dotData3.add(dot2);


				if(param2.Max<dd2.highTemp){
					param2.Max = dd2.highTemp;
				}
				if(param2.Min>dd2.lowTemp){
					param2.Min = dd2.lowTemp;
				}
				
			}else{
				// In this loop and the two below, the hour is taken from characters 8-9 of dateTime.
				String hour = mdt.substring(8, 10);
				if(ht == Integer.valueOf(hour)) time = now;
				else time = hour+":00";
				onlyOneTempline = true;
				Dot dot1 = new Dot(dd.temp, time, blueColor, blueColorDok);
				dotData2.add(dot1);

				if(param2.Max<dd.temp){
					param2.Max = dd.temp;
				}
				if(param2.Min>dd.temp){
					param2.Min = dd.temp;
				}
			}

		}

		param2.lines.add(dotData2);
		// The low-temperature line is added only when no hourly entry was seen.
		if(!onlyOneTempline){
			param2.lines.add(dotData3);
		}
		param2.name = this.mActivity.getString(R.string.temperature);
		params.add(param2);
		
	
		final Param param3 = new Param(0, 100);//湿度
		param3.lines = new ArrayList<ArrayList<Dot>>(); 
		ArrayList<Dot> dotData4 = new ArrayList<Dot>(); 
		for(HistoryAirQualityHourData dd : data){
			String mdt = dd.dateTime;
			String time = "";
			if(dd instanceof HistoryAirQualityData){
				String month = mdt.substring(4,6);
				String day = mdt.substring(6);
				if(dt == Integer.valueOf(day)){
					time = today;
				}else{
					time = month + "." + day;
				}
			}else{
				
				String hour = mdt.substring(8, 10);
				if(ht == Integer.valueOf(hour)) time = now;
				else time = hour+":00";
			}
			Dot dot1;
			dot1 = new Dot(dd.humidity, time, blueColor, blueColorDok);
			dotData4.add(dot1);
			if(param3.Max<dd.humidity){
				param3.Max = dd.humidity;
			}
			if(param3.Min>dd.humidity){
				param3.Min = dd.humidity;
			}

		}
		param3.lines.add(dotData4);
		param3.name = this.mActivity.getString(R.string.humidity);
		params.add(param3);

		
		final Param param4 = new Param(0, 600);//PM2.5
		param4.lines = new ArrayList<ArrayList<Dot>>(); 
		ArrayList<Dot> dotData5 = new ArrayList<Dot>(); 
		for(HistoryAirQualityHourData dd : data){
			String mdt = dd.dateTime;
			String time = "";
			if(dd instanceof HistoryAirQualityData){
				String month = mdt.substring(4,6);
				String day = mdt.substring(6);
				if(dt == Integer.valueOf(day)){
					time = today;
				}else{
					time = month + "." + day;
				}
			}else{
				
				String hour = mdt.substring(8, 10);
				if(ht == Integer.valueOf(hour)) time = now;
				else time = hour+":00";
			}
			Dot dot1;
			dot1 = new Dot(dd.pm25, time, grayColor, grayColorDok);
			dotData5.add(dot1);
			if(param4.Max<dd.pm25){
				param4.Max = dd.pm25;
			}
			if(param4.Min>dd.pm25){
				param4.Min = dd.pm25;
			}

		}
		param4.lines.add(dotData5);
		param4.name = this.mActivity.getString(R.string.pm25);
		params.add(param4);
		// The mode passed here is 1 if any entry was hourly and 0 otherwise, and the click
		// listener reads it back.
		mCurveView.setDotData(params, ((onlyOneTempline) ? 1 : 0));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * A null result is ignored, leaving the overlay as it was. A retCode of 0 counts as success;
	 * any other code shows the generic failure hint.
	 */
	@Override
	public void onExcuteFinished(BasicResult result) {
		if(result != null){
			BasicResult basicResult = null;
			if(result != null && result.retCode == 0){
				ArrayList<HistoryAirQualityHourData> dataForShow = null;
				// Any successful result that is not a daily result is cast to the hourly result
				// type.
				if(result instanceof GetHistoryAirData.HistoryAirDataResult){
					basicResult = result;	
					GetHistoryAirData.HistoryAirDataResult historyAirDataResult = (GetHistoryAirData.HistoryAirDataResult)basicResult;
					dataForShow = historyAirDataResult.dataList;
				}
				else {
					basicResult = result;	
					GetHistoryAirHourData.HistoryAirHourDataResult historyAirDataResult = (GetHistoryAirHourData.HistoryAirHourDataResult)basicResult;
					dataForShow = historyAirDataResult.dataList;
				}
				final ArrayList<HistoryAirQualityHourData> finalDataList = dataForShow;
				GetInstantAirData getAirDataOperate = new GetInstantAirData(mMac);
				// operateSync blocks the thread delivering this callback until the instant reading
				// returns. The cast requires an InstantAirDataResult or null.
				final GetInstantAirData.InstantAirDataResult instantAirDataResult = (GetInstantAirData.InstantAirDataResult)getAirDataOperate.operateSync();
				if(!mActivity.isFinishing()){
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// An empty or null list hides only the bar and shows the no-data hint.
							// Otherwise the charts are drawn, and the rank comes from the instant
							// reading, or is 0 when that reading has no data.
							if(finalDataList != null && finalDataList.size() > 0){

								setData(finalDataList);
								if(instantAirDataResult != null && instantAirDataResult.data != null){
									setIndexRank(instantAirDataResult.data.rank);
								}
								else {
									setIndexRank(0);
								}
								mProgressPart.setVisibility(View.GONE);
							}else{
								mProgressBar.setVisibility(View.GONE);
								mTvHint.setText(R.string.refresh_failed_no_data);
							}
						}
					});
				}
				return;
			}
			// Reached only for a nonzero retCode. The UI is not touched once the activity is
			// finishing.
			if(!mActivity.isFinishing())
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mProgressBar.setVisibility(View.GONE);
					mTvHint.setText(R.string.refresh_failed);
				}
			});
		}
		
	}

	/**
	 * Every error code gets the same failure hint. The overlay stays visible with its bar hidden.
	 */
	@Override
	public void onHttpErr(int errCode) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
				mTvHint.setText(R.string.refresh_failed);
			}
		});
	}

}
