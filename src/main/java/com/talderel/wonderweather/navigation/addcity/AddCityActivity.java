/*
 * Lets the user pick the single city the app tracks: from a grid of recommended cities, from a
 * list filtered as they type, or by a location lookup. Typing swaps the grid for the search list.
 * Choosing a city in either view goes through citySelected, which checks the network, replaces the
 * stored cities with the chosen one through UHCityManager and finishes. A city whose ID is "-1"
 * starts location instead: it shows a progress dialog, starts a 20-second timer whose task posts
 * message 1 to mHandler, and requests GPS. WeatherLocationApi turns the GPS result into a city,
 * which goes back into citySelected, and whichever of the timeout or that result comes first stops
 * GPS and hides the dialog.
 */
package com.talderel.wonderweather.navigation.addcity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.talderel.airboxlistener.AirBoxListenerMgr;
import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.api.WeatherLocationApi;
import com.talderel.wonderweather.model.api.WeatherLocationApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.base.UHAcitivity;
import com.talderel.wonderweather.util.GPS;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @description 添加城市activity
 */
@SuppressLint("InlinedApi")
public class AddCityActivity extends UHAcitivity implements GPS.OnReceiveLocationListener, Handler.Callback{
	
	private static final String TAG = "AddCityActivity";
	private GridView mRecommendationCities;
	private RecommendationCityAdapter mRecommendationAdapter;
	private ListView mSearchresult;
	private SearchResultAdapter mSearchResultAdapter;
	/**
	 * Rows from the last search; after each search this list is never empty, because a placeholder
	 * row is added when nothing matches.
	 */
	private ArrayList<UHCity> mSearchResultData;

	private EditText mSearchBox;
	
	/** 当前activity对象 */
	private AddCityActivity mActivity;
	
	/** 菜单删除所有城市时请求码 */
	public static final int REQUEST_CODE_MENU_DELETE_ALL = 1;
	/** 菜单添加城市时请求码 */
	public static final int REQUEST_CODE_MENU_ADD = 2;
	/** 应用第一次打开时请求码 */
	public static final int REQUEST_CODE_APP_FIRST_IN = 0;
	/** 当前请求码 */
	private int mRequestCode = REQUEST_CODE_MENU_ADD;
	/** 接收请求码关键的key */
	public static final String REQUEST_CODE = "REQUEST_CODE";

	/**
	 * Reads the request code from the caller's intent before setup; a missing extra falls back to
	 * REQUEST_CODE_MENU_ADD.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_city);
		// 获取请求码
		mRequestCode = getIntent().getIntExtra(REQUEST_CODE, REQUEST_CODE_MENU_ADD);
		mActivity = this;

		setup();
	}
	
	/**
	 * Cancels only the pending timeout task; the Timer itself is cancelled in onDestroy, when a
	 * lookup ends or when the timeout fires.
	 */
	protected void onPause() {
		super.onPause();
		if (mtask != null) {
			mtask.cancel();
			mtask = null;
		}
	}

	/**
	 * Cancels the Timer's background thread so it schedules no further timeout tasks once the
	 * activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 获取网络是否已连接
	 * **/
	private boolean isConnectNet() {
		// The network counts as usable only when WiFi is connected and isLocalNet() is false; if
		// either check fails, citySelected shows a toast and stops.
		if (AirBoxListenerMgr.get().isLocalNet() || !AirBoxListenerMgr.get().isWiFiConnected()) {
			return false;
		}

		return true;
	}
	
	/**
	 * Created in setup, which runs on the main thread, so messages posted from the Timer's own
	 * thread are handled by handleMessage on the UI thread.
	 */
	private Handler mHandler;
	
	/**
	 * 
	 * @description 初始化布局
	 */
	private void setup() {
		
		mHandler = new Handler(this);
		

		// Any exception while finding or wiring the back button is caught and printed, so the rest
		// of the layout is still set up.
		try {
			Button backButton = (Button)findViewById(R.id.add_city_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AddCityActivity.this.onBackPressed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		mRecommendationCities = (GridView)findViewById(R.id.add_city_recommendation_cities);
		mRecommendationCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Log.d(TAG, "mRecommendationCities position =" + position);
				
				UHCity city = (UHCity)mRecommendationAdapter.getItem(position);

				Log.d(TAG, "city.toString =" + city.toString());
				citySelected(city);						
			}
		});

		mRecommendationAdapter = new RecommendationCityAdapter(this);
		// setData must run before setAdapter, because this adapter's getCount reads the list size
		// with no null check.
		mRecommendationAdapter.setData(UHCityManager.getInstance().getRecommendationCityList());
		mRecommendationCities.setAdapter(mRecommendationAdapter);
		mRecommendationAdapter.notifyDataSetChanged();
		
		// 设置搜索结果
		mSearchresult = (ListView)findViewById(R.id.add_city_search_result);
		mSearchResultAdapter = new SearchResultAdapter(this);
		mSearchresult.setAdapter(mSearchResultAdapter);
		
		mSearchresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Log.d(TAG, "mSearchresult position =" + position);
				
				UHCity city = (UHCity)mSearchResultAdapter.getItem(position);
				// The placeholder row added by the text watcher is not a real city, so tapping it
				// does nothing.
				if(!TextUtils.equals(city.getCityName(), "无结果"))
				{
					citySelected(city);					
				}
			}
		});
		// The search list starts hidden; the text watcher shows it only while the box holds at
		// least one character.
		mSearchresult.setVisibility(View.GONE);
		
		// 搜索框事件，输入时，更新搜索结果
		mSearchBox = (EditText)findViewById(R.id.add_city_search_box);
		mSearchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				if(keyword.length() > 0)
				{
					mSearchresult.setVisibility(View.VISIBLE);
					mRecommendationCities.setVisibility(View.GONE);
				}
				else
				{
					mSearchresult.setVisibility(View.GONE);
					mRecommendationCities.setVisibility(View.VISIBLE);
				}
				
				// The search also runs for an empty keyword; the list is hidden then, but it is
				// still refilled.
				mSearchResultData = UHCityManager.getInstance().searchCities(keyword);
						
				// A null or empty result becomes a one-row list holding a city named "无结果". The
				// click handler and SearchResultAdapter recognise this row only by that name.
				if(mSearchResultData == null || mSearchResultData.size() == 0)
				{
					if(mSearchResultData == null)
					{
						mSearchResultData = new ArrayList<UHCity>();
					}
					UHCity city = new UHCity();
					city.setCityName("无结果");
					mSearchResultData.add(city);
				}
				
				mSearchResultAdapter.setData(mSearchResultData);
				mSearchResultAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 
	 * @desction 推荐城市表Adapter
	 * 
	 */
	static class RecommendationCityAdapter extends BaseAdapter {
		
		private ArrayList<UHCity> mDatas;
		private Context mContext;
		private LayoutInflater mInflater;

		public RecommendationCityAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Throws if setData has not been called, since mDatas is read directly.
		 */
		@Override
		public int getCount() {
			Log.d(TAG, "getcount " + mDatas.size());
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			ViewHolder vh;
			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in a ViewHolder tag so reuse skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.city_gridlayout_item, null);

				vh = new ViewHolder();
				vh.textView = (TextView) convertView.findViewById(R.id.tv_cityname);
				vh.imageView = (ImageView) convertView.findViewById(R.id.img_checked);
				vh.locationImageView = (ImageView) convertView.findViewById(R.id.add_city_location);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Only the first recommendation shows the location icon. INVISIBLE keeps the icon's
			// space in the other cells, and both branches set visibility because a recycled view
			// may carry the previous state.
			if (pos == 0) {
				vh.locationImageView.setVisibility(View.VISIBLE);
			} else {
				vh.locationImageView.setVisibility(View.INVISIBLE);
			}
			vh.textView.setText(mDatas.get(pos).getCityName());
			

			// 是否有相同城市
			if(UHCityManager.getInstance().hasCity(mDatas.get(pos)))
			{
				// Both branches set the checkmark, because a recycled view may still show it from
				// a city already stored in UHCityManager.
				vh.imageView.setVisibility(View.VISIBLE);
				vh.imageView.setImageResource(R.drawable.checked);
			}
			else
			{
				vh.imageView.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		public void setData(ArrayList<UHCity> datas) {
			mDatas = datas;
		}

		class ViewHolder {
			public TextView textView;
			public ImageView imageView;
			public ImageView locationImageView;
		}
	}
	
	/**
	 * 
	 * @desction 搜索结果Adapter
	 * 
	 */
	static class SearchResultAdapter extends BaseAdapter {
		
		private ArrayList<UHCity> mDatas;
		private Context mContext;

		public SearchResultAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Unlike the recommendation adapter, this tolerates a null list, so the ListView can
			// hold it before the first search.
			return (mDatas != null) ? mDatas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (mDatas != null) ? mDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TextView textView;
			if (convertView == null) {
				// The row is built in code with grey 18 sp text, full width, a height of 100 px
				// and 48 px of left padding.
				textView = new TextView(mContext);
				textView.setTextColor(0xff999999);
				textView.setTextSize(18);

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100);
				textView.setLayoutParams(layoutParams);
				textView.setPadding(48, 8, 8, 8);
			} else {
				textView = (TextView) convertView;
			}
			
			UHCity city = mDatas.get(position);
			// The placeholder row shows only its name; real rows show the city name, " - ", then
			// the province name.
			if(TextUtils.equals(city.getCityName(), "无结果"))
			{
				textView.setText(mDatas.get(position).getCityName());						
			}
			else
			{
				textView.setText(mDatas.get(position).getCityName() + " - " +mDatas.get(position).getProvinceName() );			
			}
			return textView;
		}

		public void setData(ArrayList<UHCity> datas) {
			mDatas = datas;
		}

	}

	
	/**
	 * 
	 * @description 城市选择
	 * @param city
	 */
	private void citySelected(UHCity city) {
		// Acts on the chosen city or, for ID "-1", starts a location lookup whose result comes
		// back here as a real city. A null city does nothing, and with no network only a toast is
		// shown.
		Intent intent = new Intent();

		
		Log.e(TAG, "NET status:" + String.valueOf(isConnectNet()));
		if (!isConnectNet()) {
			Toast.makeText(mActivity, R.string.not_connect_net, Toast.LENGTH_SHORT).show();		
		} else {
			if (city != null) {
				intent.putExtra("city_id", city.getID());
				intent.putExtra("city_name", city.getCityName());
				// Listeners are notified before the ID is checked, so the "-1" entry is announced
				// as well.
				AirBoxListenerMgr.get().notifyCityChenged(city.getID(), city.getCityName());
				if (city.getID().equals("-1")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);

					// Location starts only when openNetworkSettings returns true.
					if (GPS.openNetworkSettings(AddCityActivity.this))
					{
						startGPS();
					}
					
				} else {
					UHCurrentCity currentCity = new UHCurrentCity();
					currentCity.setCity(city);
					// 只有一个城市，先删除所有、再添加
					UHCityManager.getInstance().removeAllCity();
					UHCityManager.getInstance().addCurrentCity(currentCity);
					UHCityManager.getInstance().setCurrentCity(currentCity);
					
					// Result code 0 with the ID and name extras is returned, whatever request code
					// started this screen.
					setResult(0, intent);
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
					finish();
				}
			}
		}
		
	}
	
	/**
	 * 
	 * @description 点击返回事件
	 */
	public void onBackPressed() {
		// With no current city and the activity not already finishing, a dialog asks first.
		// Confirming picks the recommendation at index 1 through citySelected, which still applies
		// the network check, and then finishes. Otherwise the screen just finishes.
		UHCityManager cityManager = UHCityManager.getInstance();
		UHCurrentCity curCity = cityManager.getCurrentCity();
		if (curCity == null && !this.isFinishing()) {
			AirBoxListenerMgr.get().showDialog(this,
					R.string.select_default_city, new View.OnClickListener() {

				public void onClick(View v) {

					UHCity city = null;
					if (mRecommendationAdapter != null) {
						city = (UHCity)mRecommendationAdapter.getItem(1);
						citySelected(city);
						finish();
					}

				}
			});
		} else {
			finish();
		}
	}

	/**
	 * 
	 * @description 返回时调用事件
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity only closes the progress dialog; request and result codes are
		// ignored.
		hideProgress();
	}
	
	private void startGPS()
	{
		// The task only posts message 1, so the toast and dialog work runs in handleMessage on the
		// UI thread, not on the Timer thread.
		mtask = new TimerTask() {
			@Override
			public void run() {
				Log.d(TAG, "time dotimeout");
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// Any earlier Timer is cancelled before it is replaced, so repeated lookups do not leave
		// extra timer threads running.
		if (timer != null) {
			timer.cancel();
		}
		// Daemon timer: the first timeout fires 20 * 1000 ms = 20 s after start and would repeat
		// every 20 s, but handleMessage cancels it on the first firing.
		timer = new Timer(true);
		timer.schedule(mtask, 20 * 1000, 20 * 1000);
		
		showProgress();
		GPS.getInstance().setOnReceiveLocationListener(this);
		GPS.getInstance().getLocation(true);
	}
	
	/**
	 * 
	 * ProgressDialog显示事件
	 */
	private void showProgress()
	{
		// The dialog is not cancelable (last argument false), so a Back press reaches the key
		// listener below, which is the only way out before the lookup ends.
		mProgressDialog = ProgressDialog.show(this, "提示", "正在获取地理位置信息...", true,false);   
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent) {
				if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0)
				{
					hideProgress();
				}
				
				// Returns false so the key event is not consumed after the dialog is hidden.
				return false;
			}
		});
	}
	
	/**
	 * 
	 * 隐藏ProgressDialog
	 */
	private void hideProgress()
	{
		// The null check makes repeated calls harmless. The timeout, the lookup callback and
		// onActivityResult can all call this method.
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private ProgressDialog mProgressDialog;
	private Timer timer;
	private TimerTask mtask;


	public void onTimeOut(long timeout){
	}

	/**
	 * 当前位置信息的回调
	 */
	@Override  
	public void onReceiveLocation(BDLocation location) 
	{
		// A null location ends in a toast only; the dialog and timer stay until the 20-second
		// timeout clears them.
		if(location == null)
		{
			Log.i("GPS","location failed, 定位失败");
			Toast.makeText(AddCityActivity.this, "定位失败", 3000).show();
		}
		else
		{
			Log.i("GPS", "location.getLatitude()=" + location.getLatitude());
			Log.i("GPS","location.getLongitude()=" + location.getLongitude());
			Log.i("GPS","location.getCity()=" + location.getCity());
			
			// Turns the coordinates into a city. The callback either reports failure or passes the
			// city to citySelected; in both cases it stops GPS, hides the dialog and cancels the
			// timer.
			WeatherLocationApi.request(location.getLatitude(),location.getLongitude(),
					new  WeatherLocationApiHandler() {
				
				@Override
				protected void onResult(UHResult result, UHCity city) {
					super.onResult(result, city);
					if(city == null)
					{
						Toast.makeText(AddCityActivity.this, "定位失败", 3000).show();
						GPS.getInstance().stopLocation();
						hideProgress();
						timer.cancel();
						
					}
					else
					{
						Log.i("GPS","city=" + city.getCityName());
						// 城市选择
						citySelected(city);	
						
						GPS.getInstance().stopLocation();
						hideProgress();
						timer.cancel();
					}
				}
			});
		}
	}
	
	@Override 
	public void onReceivePoi(BDLocation poiLocation) 
	{
		
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 is the timeout from startGPS. It cancels the task and timer so nothing fires
		// again, stops GPS and asks the user to pick a city by hand.
		if(msg.what == 1)
		{
			if (mtask != null) {
				mtask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
			hideProgress();
			GPS.getInstance().stopLocation();
			Toast.makeText(AddCityActivity.this, "定位失败，请手动选择城市", 0).show();

		}
		return false;
	}
}
