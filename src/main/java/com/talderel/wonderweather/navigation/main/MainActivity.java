/*
 * Shows the current city's weather and lets the user pull to refresh it, switch cities and pick
 * which weather indexes appear. onCreate restores the index choices, binds the views and then
 * either draws the cached city with refreshData and calls requestWeather, or opens AddCityActivity
 * when no city is set. Each weather result is copied into mCurrentCity, saved through
 * UHCityManager and redrawn by refreshData. refreshData sets the palette from the current
 * temperature, broadcasts a summary and rebuilds the index cards, which are revealed one by one
 * once scrolled into view. The side menu and the two horizontal scrollers share touches through
 * the listener callbacks near the end.
 */
package com.talderel.wonderweather.navigation.main;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderel.airboxlistener.AirBoxListenerMgr;
import com.talderel.wonderweather.R;
import com.talderel.wonderweather.controls.UHDayForecastView;
import com.talderel.wonderweather.controls.UHFeelTempIndexItemView;
import com.talderel.wonderweather.controls.UHHorizentalScrollView;
import com.talderel.wonderweather.controls.UHHourForecastView;
import com.talderel.wonderweather.controls.UHMainScrollView;
import com.talderel.wonderweather.controls.UHTemperatureDigitView;
import com.talderel.wonderweather.controls.UHWeatherImageView;
import com.talderel.wonderweather.controls.onHourScrollViewTouchListener;
import com.talderel.wonderweather.controls.onMainScrollListener;
import com.talderel.wonderweather.index.ChoseIndexActivity;
import com.talderel.wonderweather.model.api.WeatherApi;
import com.talderel.wonderweather.model.api.WeatherApiHandler;
import com.talderel.wonderweather.model.api.WeatherIndexApiHandler;
import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.data.UHWeatherIndex;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.addcity.AddCityActivity;
import com.talderel.wonderweather.navigation.base.UHAcitivity;
import com.talderel.wonderweather.util.WeatherImageUtils;
import com.talderel.wonderweather.view.FontTextView;
import com.talderel.wonderweather.view.Weather24View;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The sliding LeftView reports city picks through onCityChanged, the horizontal scrollers report
 * touches through onTouch(MotionEvent), and the menu asks onEventDetermined whether it may take a
 * gesture.
 */
public class MainActivity extends UHAcitivity implements UHCityChangedObserver, onHourScrollViewTouchListener, onSlidingMenuDeterminListener {

	private static final String TAG = "MainActivity";

	private UHWeatherImageView mWeatherImage;
	private UHTemperatureDigitView mCurrentTemperature;
	private TextView mWeatherText;
	private LinearLayout weather_divider;
	
	private PullToRefreshScrollView mRefreshView;
	private UHMainScrollView mScrollView;

	private IWXAPI wxApi;

	private TextView mCityName;

	private ImageView weatherDegreeBig;

	/**
	 * Each WeatherParam wraps one included layout made of an icon, a value and a caption; the four
	 * are bound in setupContent and filled in refreshData.
	 */
	WeatherParam mWParamFeel;

	WeatherParam mWParamHumi;

	WeatherParam mWParamWind;

	/**
	 * The five day-forecast views in screen order; refreshData fills them from get7DaysWeahter and
	 * stops at whichever list is shorter.
	 */
	private ArrayList<UHDayForecastView> mDayForeCastViews;

	private View mContent;

	private UHHorizentalScrollView m24HScrollView;
	private LinearLayout mHourForeCastContainer;
	/**
	 * Holds the 24 hour views built once in setupContent; the position in the list is also the
	 * hour of day passed to each view.
	 */
	private ArrayList<UHHourForecastView> mHourForeCastViews;
	/**
	 * These point at the views of the most recent index dialog and are reassigned on every click.
	 */
	private ImageView dialog_index_image;
	private TextView dialog_index_name;
	private TextView dialog_index_level;
	private TextView dialog_index_context;
	private UHHorizentalScrollView mHorizontalScrollView;

	private LinearLayout mLefttView;

	private LinearLayout mMiddleView;

	private LinearLayout mRightView;

	/**
	 * Rebuilt on every refreshData that has index data; list positions are the message codes the
	 * handler turns into reveal animations.
	 */
	private ArrayList<UHFeelTempIndexItemView> mIndexViews;

	/**
	 * The chart is built in code in onCreate, not inflated, so it stays null until then and
	 * refreshData checks for that.
	 */
	private Weather24View mChartView = null;
	private FontTextView mTempRangeView = null;

	WeatherParam mWParamPM25;

	UHCurrentCity mCurrentCity;

	/**
	 * Runs on the main thread: what -1 shows the pull-to-refresh state, and what 0 or more reveals
	 * the index card at that position.
	 */
	private Handler mHandler;
	/**
	 * Set by startRefresh and cleared by stopRefresh or a matching weather result; refresh()
	 * checks it so a request is not started twice.
	 */
	private boolean misRefreshing;
	private Context mContext;

	/**
	 * Scroll distance in pixels over which alpha grows from 0 to 1.
	 */
	private static final int TOP_HEIGHT = 300;

	/**
	 * Start Y of a drag in onTouch(View, MotionEvent); -9999 means no drag is tracked, and
	 * Float.MAX_VALUE means the pull has already passed its threshold.
	 */
	private float mStartY;

	private LeftView mLeftView;
	
	/**
	 * Guards the test-and-clear of mShouldShowIndexAnimation so each request to animate starts the
	 * staggered reveal at most once.
	 */
	private Object mlock = new Object();
	
	/**
	 * Set whenever new content arrives or the city changes; while true, refreshData hides the
	 * index cards and the next qualifying scroll reveals them and clears it.
	 */
	private boolean mShouldShowIndexAnimation;
	
	/**
	 * Starts at construction time, so clicks within the first 800 ms are ignored as well.
	 */
	private long mIndexLastClickTime = System.currentTimeMillis();

	private float alpha;
	/**
	 * Parallel arrays: indexFlags[i] tells whether the index named allIndexFlags[i] is shown, in
	 * the order used by the stored preference and by ChoseIndexActivity.
	 */
	public String allIndexFlags[];
	public boolean indexFlags[];
	
	/**
	 * Opens a centered dialog for the tapped index card and ignores taps that come within 800 ms
	 * of the last accepted one.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(checkIsCanClicked()){
				UHFeelTempIndexItemView view = (UHFeelTempIndexItemView)v;
				UHWeatherIndex index = view.getIndex();
				if(index!=null){
					// 创建对话框
					final Dialog dlg = new Dialog(mContext, R.style.dialogFeelStyle);	
					// 加载布局文件
					View layout = LayoutInflater.from(mContext).inflate(R.layout.feeltempindex_dialog, null);
					// 添加布局文件到 Dialog 对象
					dlg.setContentView(layout);
					// Width and height come from dimension resources; tapping outside the dialog
					// closes it.
					Window dialogWindow = dlg.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					lp.width=getResources().getDimensionPixelOffset(R.dimen.index_dialog_width);
					lp.height=getResources().getDimensionPixelOffset(R.dimen.index_dialog_height);
					dialogWindow.setAttributes(lp);
					dlg.setCanceledOnTouchOutside(true);	
					dlg.show();
					dialog_index_image = (ImageView) layout.findViewById(R.id.dialog_index_image);
					dialog_index_name = (TextView) layout.findViewById(R.id.dialog_index_name);
					dialog_index_level = (TextView) layout.findViewById(R.id.dialog_index_level);
					dialog_index_context = (TextView) layout.findViewById(R.id.dialog_index_context);
					dialog_index_image.setImageDrawable(WeatherImageUtils.getIndexDialogBitmap(index.getName(), mContext));
					dialog_index_name.setText(index.getName());
					dialog_index_level.setText(index.getLevel());
					Log.i("dialog_index_level", "index.getContent()="+index.getContent());
					// A content of null or the literal text "null" is shown as empty text.
					if(index.getContent()==null||"null".equals(index.getContent()))
						dialog_index_context.setText("");
					else
						dialog_index_context.setText(index.getContent());	
				}
			}
		}
	};

	/**
	 * Maps a temperature band key ("level1" to "level5") to a palette array filled in
	 * initBGColors.
	 */
	private Map<String, Integer[]> mBGColors = new HashMap<String, Integer[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setupContent and setMainBGColors, because getBGColors reads this map and
		// would return null for an empty one.
		initBGColors();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A message with what -1 comes from onActivityResult's one-second timer; any other
				// value is an index card position from startIndexAnimation, checked against the
				// current list because that list can be rebuilt in between.
				if (msg.what == -1) {
					mRefreshView.setRefreshing(true);
				} else if(mIndexViews != null){
					int index = msg.what;
					if (index >= 0 && index < mIndexViews.size()) {
						UHFeelTempIndexItemView view = mIndexViews.get(index);
						doIndexAnimation(view);
					}
				}
			}
		};
		mShouldPassEvent = true;
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);

		mContext = this;
		Log.d("abcdef", "onCreate");
		setContentView(R.layout.activity_main);

		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);
		// The handle registered here is released in onDestroy.
		boolean re = wxApi.registerApp("YOUR_WECHAT_APP_ID");
		Log.d("TAG", "re:" + re);
		// Index names in their stored order; a position in this array is the key used by
		// indexFlags and the preference string.
		allIndexFlags = new String[]{"空调开启指数","晨练指数","舒适度指数","穿衣指数","钓鱼指数","防晒指数","逛街指数","感冒指数","划船指数","交通指数","路况指数","晾晒指数","美发指数","啤酒指数","放风筝指数","空气污染扩散条件指数","化妆指数","旅游指数","紫外线强度指数","风寒指数","洗车指数","心情指数","运动指数","雨伞指数","中暑指数"};
		indexFlags = new boolean[allIndexFlags.length];
		// The preference holds values like "true#false#true" split on "#"; a missing key gives ""
		// and split returns a single empty element, so a length of 1 means nothing was stored.
		String[] tmpIndexFlags = getSharedPreference("indexflagskey");
		Log.i("tmpIndexFlags", "tmpIndexFlags.length=" + tmpIndexFlags.length);
		// With no stored choices the defaults apply, and nine of the 25 indexes are on.
		if(tmpIndexFlags.length==1){
			boolean[] defualtFlags = new boolean[25];
			defualtFlags[0] = true;
			defualtFlags[1] = false;
			defualtFlags[2] = true;
			defualtFlags[3] = true;
			defualtFlags[4] = false;
			defualtFlags[5] = false;
			defualtFlags[6] = true;
			defualtFlags[7] = true;
			defualtFlags[8] = false;
			defualtFlags[9] = false;
			defualtFlags[10] = false;
			defualtFlags[11] = false;
			defualtFlags[12] = false;
			defualtFlags[13] = false;
			defualtFlags[14] = false;
			defualtFlags[15] = false;
			defualtFlags[16] = false;
			defualtFlags[17] = true;
			defualtFlags[18] = true;
			defualtFlags[19] = false;
			defualtFlags[20] = false;
			defualtFlags[21] = false;
			defualtFlags[22] = true;
			defualtFlags[23] = true;
			defualtFlags[24] = false;
			for(int i=0;i<defualtFlags.length;i++)
				indexFlags[i] = defualtFlags[i];
		}else{
			// Elements that are neither "true" nor "false" leave the matching flag at its previous
			// value.
			for(int i=0;i<tmpIndexFlags.length;i++){
				if("true".equals(tmpIndexFlags[i]))
					indexFlags[i]=true;
				else if("false".equals(tmpIndexFlags[i]))
					indexFlags[i]=false;
			}
		}
		// Puts the enabled names on WeatherIndexApiHandler's static chosenIndexName before any
		// weather request in this method, in allIndexFlags order.
		ArrayList<String> chosenIndex = new ArrayList<String>();
		for(int i=0;i<indexFlags.length;i++)
			if(indexFlags[i])
				chosenIndex.add(allIndexFlags[i]);
		WeatherIndexApiHandler.chosenIndexName = chosenIndex;
		for(int i=0;i<indexFlags.length;i++){
			Log.i("tmpIndexFlags", "index="+indexFlags[i]);
		}
		
		mRefreshView = (PullToRefreshScrollView) findViewById(R.id.freshview);
		mScrollView = mRefreshView.getRefreshableView();
		// Each scroll updates alpha and, when the first index card is on screen, starts the
		// staggered reveal.
		mScrollView.setListener(new onMainScrollListener() {
			
			@Override
			public void onScroll(int l, int t) {
				int[] location1 = new int[2];
				mCityName.getLocationOnScreen(location1);  
				int x1 = location1[0];    
				int y1 = location1[1]-100;
				Log.i("onScroll", "x1="+x1+"||y1="+y1);
				// alpha is the scroll offset over TOP_HEIGHT capped at 1; for example a scrollY of
				// 150 gives 0.5 and a scrollY of 450 gives 1.
				alpha = (float) ((float)mScrollView.getScrollY()/(float)TOP_HEIGHT );
				Log.i("alpha", "mMainContainer.getTop()="+mScrollView.getScrollY());
				if(alpha > 1f){
					alpha = 1f;
				}

				int[] location = new int[2];
				mTempRangeView.getLocationOnScreen(location);  
				int x2 = location[0];    
				int y2 = location[1];
				WindowManager wm = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				
				
				int[] locationIndex = new int[2];
				if (mIndexViews != null && mIndexViews.size() != 0) {
					UHFeelTempIndexItemView index = mIndexViews.get(0);
					index.getLocationOnScreen(locationIndex);
					int xIndex = locationIndex[0];    
					int yIndex = locationIndex[1];
					// The reveal starts once the first card's top is more than 50 px above the
					// bottom of the display; startIndexAnimation makes later calls do nothing
					// until the flag is set again.
					if(height>yIndex+50){
						startIndexAnimation(); 
					}
				}
			}
		});
		mRefreshView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.loading_inside));
		// A pull-down fetches fresh data, and the result callback ends the refreshing state.
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<UHMainScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<UHMainScrollView> refreshView) {
				requestWeather();
			}
		});
		// mCurrentCity is not yet assigned at this point, so setupHeader leaves the city name
		// unset and refreshData fills it in later.
		setupHeader();

		// 初始化天气内容
		setupContent();

		setMainBGColors();

		mLeftView = new LeftView(this);
		mLeftView.setObserver(this);
		// Makes this activity the one that decides, in onEventDetermined, which gestures the menu
		// may take.
		mLeftView.mMenu.mViewAbove.mListener = MainActivity.this;
		mCurrentCity = UHCityManager.getInstance().getCurrentCity();
		if (mCurrentCity != null) {

			Log.d("MainActivity", mCurrentCity.toString());
			mShouldShowIndexAnimation = true;
			refreshData(mCurrentCity);
			requestWeather();

		} else {
			Log.d("MainActivity", "mCurrentCity is null");
			// Request code 0 marks this first-launch pick; onActivityResult finishes the activity
			// if it returns no data.
			Intent intent = new Intent(MainActivity.this, AddCityActivity.class);
			intent.putExtra("REQUEST_CODE", 0);
			startActivityForResult(intent, 0);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.content);
		mChartView = new Weather24View(this);
		
		// Wide enough for 23 columns of one fifth of the screen plus 100 px; for example a 1080 px
		// screen gives 216 * 23 + 100 = 5068 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width / 5 * 23 + 100, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;

		Resources r = getResources();
		layoutParams.bottomMargin = (int) r.getDimension(R.dimen.n_24h_scroll_marginBottom);
		layoutParams.topMargin = (int) r.getDimension(R.dimen.n_24h_scroll_marginTop);

		layout1.addView(mChartView, layoutParams);

		if (mCurrentCity != null) {
			// Index 3 of the palette is the same color used for the scroller background in
			// setMainBGColors.
			mChartView.setColor(getBGColors()[3]);
			mChartView.setInfo(mCurrentCity.getTodayWeather());
			mChartView.invalidate();
		}

		mShouldShowIndexAnimation = true;
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Calls isLogin on the AirBoxListenerMgr singleton when the activity is brought back with
		// a new intent; the result is not used.
		AirBoxListenerMgr.get().isLogin();
		
	}

	/**
	 * Reads the "#"-separated value under key from the private "indexflags" preferences; the
	 * result always has at least one element.
	 */
	private String[] getSharedPreference(String key) {
		final String regularEx = "#";
		String values = "";

		SharedPreferences pref = mContext.getSharedPreferences("indexflags", MODE_PRIVATE);
		values = pref.getString(key, "");
		return values.split(regularEx);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UHCurrentCity currtCity = UHCityManager.getInstance().getCurrentCity();
		// Refetches only when a city was already shown and the manager's current city has changed
		// since; the screen keeps the old data until the result arrives.
		if (mCurrentCity != null && !mCurrentCity.equals(currtCity)) {

			mCurrentCity = currtCity;
			requestWeather();

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the first-launch city pick; coming back with no data means no city was
		// chosen, so the activity closes.
		if (requestCode == 0 && data == null) {
			finish();
		}
		if (data != null) {
			final String id = data.getStringExtra("city_id");
			final String name = data.getStringExtra("city_name");
			
			// Code 100 and result 101 are the index chooser's reply; its flags replace indexFlags
			// element by element, up to the length of the returned array.
			if(requestCode==100 && resultCode==101){
				boolean[] tmpIndexFlags = data.getBooleanArrayExtra("city_indexflags");
				if(tmpIndexFlags!=null){
					for(int i=0;i<tmpIndexFlags.length;i++){
						indexFlags[i] = tmpIndexFlags[i];
					}
				}
			}
			
			Log.i("onActivityResult","onActivityResult");
			Log.d("MainActivity", "on city selected id = " + id + "  name=" + name);

			final ArrayList<UHCurrentCity> cityList = UHCityManager.getInstance().getCurrentCityList();
			
			Log.i("cityList","cityList="+cityList);

			// With no saved cities the weather panels are hidden until refreshData shows them
			// again.
			if (cityList == null || (cityList != null && cityList.size() == 0)) {

				Log.d("MainActivity", "on city selected id = " + id + "  name=" + name);
				hideImage();
				
			}

			if (id != null && id.length() > 0) {

				UHCity city = new UHCity();
				city.setID(id);
				city.setCityName(name);

				UHCurrentCity currentCity;
				// A city already in the manager is just made current; a new one replaces the whole
				// list, so the manager then holds only that city, and the listener manager is told
				// of the change.
				if (UHCityManager.getInstance().hasCity(city)) {
					currentCity = UHCityManager.getInstance().getCityByID(id);
					UHCityManager.getInstance().setCurrentCity(currentCity);
				} else {
					currentCity = new UHCurrentCity();
					currentCity.setCity(city);
					UHCityManager.getInstance().removeAllCity();
					UHCityManager.getInstance().addCurrentCity(currentCity);
					UHCityManager.getInstance().setCurrentCity(currentCity);
					AirBoxListenerMgr.get().notifyCityChenged(city.getID(), city.getCityName());
				}

				mCurrentCity = currentCity;
				mCityName.setText(currentCity.getCity().getCityName());
			}
			mLeftView.close();
			// After one second the handler gets what -1 and shows the pull-to-refresh state; the
			// message is obtained here and sent from the timer thread.
			Timer mTimer = new Timer();
			final Message message = Message.obtain();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					message.what = -1;
					mHandler.sendMessage(message);
				}
			}, 1000);
			mScrollView.scrollTo(0, 0);
		}
		// Set even when no data came back, so the next refreshData hides the index cards for
		// another reveal.
		mShouldShowIndexAnimation  = true;
	}


	/**
	 * Does nothing when there is no current city or city ID. A result for a different ID is
	 * dropped, for example after the user switched cities while the request was running.
	 */
	private void requestWeather() {
		String strCityID = null;
		if (mCurrentCity != null && mCurrentCity.getCity() != null) {
			strCityID = mCurrentCity.getCity().getID();
		}
		if (strCityID != null) {
			WeatherApi.requestWeather(strCityID, new WeatherApiHandler() {
				@Override
				protected void onResult(UHResult result, UHCurrentCity city) {

					// Runs for every result, even empty ones, so the pull-to-refresh indicator
					// always ends and the last update label shows the callback time.
					stopRefresh();
					Log.d("WeatherApimain", "some thing in  city is null");
					mRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(new Date().toLocaleString());
					mRefreshView.onRefreshComplete();
					if (city == null || city.getCity() == null || city.getCity().getID() == null
							|| city.getWeather() == null) {
						Log.d(TAG, "some thing in  city is null");
					} else {

						Log.d("wyh", "request weather result a=" + city.getCity().getID() + "  b="+ mCurrentCity.getCity().getID()+"--"+city.getWeather());
						if (city.getCity().getID().equals(mCurrentCity.getCity().getID())) {
							
							Log.i("jyk_MainActivity", city.toJsonString());
							// Fields are copied into the existing mCurrentCity object instead of
							// swapping in the result, so the UHCityManager reference stays the
							// same before saveCurrentCities writes it out.
							mCurrentCity.setCity(city.getCity());
							mCurrentCity.setUpdateTime(city.getUpdateTime());
							mCurrentCity.setWeather(city.getWeather());
							mCurrentCity.set7DaysWeahter(city.get7DaysWeahter());
							mCurrentCity.setTodayWeather(city.getTodayWeather());
							mCurrentCity.setWeatherIndexs(city.getWeatherIndexs());
							UHCityManager.getInstance().saveCurrentCities();
							refreshData(mCurrentCity);

							misRefreshing = false;
							// Tells other components that stored weather changed, after saving.
							Intent intent = new Intent("com.ts.action.UPDATE");
							sendBroadcast(intent);

						}
					}
				}
			});
		}
	}

	private void setupHeader() {
		ImageButton cityMenuButton = (ImageButton) findViewById(R.id.main_show_city_menu);
		// The city menu button closes this activity.
		cityMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton settingButton = (ImageButton) findViewById(R.id.main_share);
		// The share button launches a settings activity of another package through an explicit
		// component name.
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				ComponentName com = new ComponentName("com.galdarix.uhome.airmanager",
						"com.galdarix.uhome.airmanager.activity.SettingActivity");
				i.setComponent(com);
				startActivity(i);

			}
		});

		mCityName = (TextView) findViewById(R.id.main_city_name);
		String strCityName = null;
		if (mCurrentCity != null && mCurrentCity.getCity() != null) {
			strCityName = mCurrentCity.getCity().getCityName();
			// When more than one city has this name the province is added, for example
			// "Name(Province)", so namesakes can be told apart.
			if (UHCityManager.getInstance().searchCities(strCityName).size() > 1) {
				final String province = UHCityManager.getInstance().getProvinceById(mCurrentCity.getCity().getID());
				if (!TextUtils.isEmpty(province)) {
					strCityName = strCityName + "(" + province + ")";
				}

			}
		}
		if (strCityName != null) {
			mCityName.setText(strCityName);
		}

		
	}

	/**
	 * Hides the main panel, the scroll content and the 24-hour chart scroller; showImage reverses
	 * this once index data has been drawn.
	 */
	private void hideImage() {

		mContent.setVisibility(View.INVISIBLE);
		View scrollContent = findViewById(R.id.scroll_content);
		scrollContent.setVisibility(View.INVISIBLE);
		
		mHorizontalScrollView.setVisibility(View.INVISIBLE);
	}

	private void showImage() {
		mContent.setVisibility(View.VISIBLE);
		View scrollContent = findViewById(R.id.scroll_content);
		scrollContent.setVisibility(View.VISIBLE);
		mHorizontalScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the views refreshData fills, creates the 24 hour views and wires the index edit
	 * button; it runs once from onCreate.
	 */
	private void setupContent() {
		mWeatherImage = (UHWeatherImageView) findViewById(R.id.main_weather_imagea);
		mCurrentTemperature = (UHTemperatureDigitView) findViewById(R.id.main_current_temperaturea);
		mWeatherText = (FontTextView) findViewById(R.id.main_temperature_desa);
		weather_divider = (LinearLayout) findViewById(R.id.weather_divider);
		mTempRangeView = (FontTextView) findViewById(R.id.main_temperature_rangea);
		
		mHorizontalScrollView = (UHHorizentalScrollView) findViewById(R.id.content_scrollview);
		mHorizontalScrollView.setListener(this);

		weatherDegreeBig = (ImageView) findViewById(R.id.weather_degree_big);

		mWParamPM25 = new WeatherParam(findViewById(R.id.weather_pm25));
		mWParamFeel = new WeatherParam(findViewById(R.id.weather_bodytemp));
		mWParamHumi = new WeatherParam(findViewById(R.id.weather_humi));
		mWParamWind = new WeatherParam(findViewById(R.id.weather_wind));

		mWParamPM25.setIcon(R.drawable.icn_air);
		mWParamFeel.setIcon(R.drawable.icn_temp);
		mWParamHumi.setIcon(R.drawable.icn_humi);
		mWParamWind.setIcon(R.drawable.icn_wind);

		mDayForeCastViews = new ArrayList<UHDayForecastView>();
		UHDayForecastView view = (UHDayForecastView) findViewById(R.id.main_day_forecast_day1);
		mDayForeCastViews.add(view);
		UHDayForecastView view1 = (UHDayForecastView) findViewById(R.id.main_day_forecast_day2);
		mDayForeCastViews.add(view1);
		UHDayForecastView view2 = (UHDayForecastView) findViewById(R.id.main_day_forecast_day3);
		mDayForeCastViews.add(view2);
		UHDayForecastView view3 = (UHDayForecastView) findViewById(R.id.main_day_forecast_day4);
		mDayForeCastViews.add(view3);
		UHDayForecastView view4 = (UHDayForecastView) findViewById(R.id.main_day_forecast_day5);
		mDayForeCastViews.add(view4);
		mContent = findViewById(R.id.main_content);

		mContent.setFocusable(true);

		mContent.setClickable(true);
		mContent.setLongClickable(true);


		m24HScrollView = (UHHorizentalScrollView) findViewById(R.id.more_info);
		m24HScrollView.setListener(this);
		mHourForeCastContainer = (LinearLayout) findViewById(R.id.hour_forecast_container);
		mHourForeCastViews = new ArrayList<UHHourForecastView>();
		// Twenty-four hour views, one per hour of day; refreshData fills as many as the today list
		// holds.
		for (int j = 0; j < 24; j++) {
			UHHourForecastView tmp = new UHHourForecastView(mContext, null);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelSize(R.dimen.main_dayforcast_item_width),
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tmp.setLayoutParams(linearParams);
			tmp.setPadding(0, 20, 0, 20);
			mHourForeCastViews.add(tmp);
			mHourForeCastContainer.addView(tmp);
		}
		mLefttView = (LinearLayout) findViewById(R.id.feel_left_view);
		mMiddleView = (LinearLayout) findViewById(R.id.feel_middle_view);
		mRightView = (LinearLayout) findViewById(R.id.feel_right_view);

		// Opens the index chooser with the current flags under request code 100; onActivityResult
		// reads its reply.
		findViewById(R.id.edit_index_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, ChoseIndexActivity.class);
				for(int i=0;i<indexFlags.length;i++){
					Log.i("MyListViewBase", "index="+indexFlags[i]);

				}
				intent.putExtra("indexflags", indexFlags);
				startActivityForResult(intent,100);
			}
		});
	}

	/**
	 * Redraws every panel from currentCity: header, current values, day and hour forecasts, chart
	 * and index cards. The header name comes from mCurrentCity, while the weather comes from the
	 * argument. Every part it sets is also copied into a notification summary that is broadcast.
	 */
	public void refreshData(UHCurrentCity currentCity) {
		Log.i("refreshData","refreshData");

		if (currentCity == null) {
			return;
		}
		UHWeather weather = currentCity.getWeather();

		String strCityName = null;
		if (mCurrentCity != null && mCurrentCity.getCity() != null) {
			strCityName = mCurrentCity.getCity().getCityName();
			if (UHCityManager.getInstance().searchCities(strCityName).size() > 1) {
				final String province = UHCityManager.getInstance().getProvinceById(mCurrentCity.getCity().getID());
				if (!TextUtils.isEmpty(province)) {
					strCityName = strCityName + "(" + province + ")";
				}

			}
		}
		AirBoxListenerMgr.WeatherNofityParam weatherNofityParam = new AirBoxListenerMgr.WeatherNofityParam();
		if (strCityName != null) {
			mCityName.setText(strCityName);

			weatherNofityParam.cityName = strCityName;
		}
		
		if (weather != null) {
			
			mWeatherText.setText(weather.getWeatherName());
			weatherNofityParam.weatherDesc = weather.getWeatherName();

			ViewGroup.LayoutParams lp = weather_divider.getLayoutParams();

			// A current temperature of null, "null", "?" or "未知" counts as missing: the big number
			// and degree image are hidden and the divider gets a fixed height so the layout does
			// not collapse.
			if (weather.getCurrentTemperature() != null
					&& !"null".equals(weather.getCurrentTemperature())
					&& !"?".equals(weather.getCurrentTemperature())
					&& !"未知".equals(weather.getCurrentTemperature())) {

				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mCurrentTemperature.setTempature(weather.getCurrentTemperature());
				weatherNofityParam.tempValue = weather.getCurrentTemperature();

				weatherDegreeBig.setVisibility(View.VISIBLE);
			} else {

				lp.height =
						(int) getResources().getDimension(R.dimen.weather_big_teperatue_layout);

				mCurrentTemperature.setTempature(null);
				weatherDegreeBig.setVisibility(View.INVISIBLE);
			}

			// Low and high are checked separately, so the range uses the two-value, low-only or
			// high-only format, or "--" when neither is valid.
			boolean bValid1 =
										(weather.getLowestTemperature() != null && !"null".equals(weather
												.getLowestTemperature()));

			boolean bValid2 =
										(weather.getHighestTemperature() != null && !"null".equals(weather
												.getHighestTemperature()));

		
			if (bValid1 && bValid2) {
				mTempRangeView.setText(String.format(getResources().getString(
						R.string.temperature_format_double), weather.getLowestTemperature(),
						weather.getHighestTemperature()));
			} else if (bValid1 && !bValid2) {
				mTempRangeView.setText(String.format(getResources().getString(
						R.string.temperature_format_low), weather.getLowestTemperature()));
			} else if (!bValid1 && bValid2 ) {
				mTempRangeView.setText(String.format(getResources().getString(
						R.string.temperature_format_high), weather.getHighestTemperature()));
			} else {
				mTempRangeView.setText("--");
			}

			weatherNofityParam.tempRange = mTempRangeView.getText().toString();
					
			
			Log.i(TAG, "mCurrentTemperature=" + weather.getCurrentTemperature());
			Log.i(TAG, "mTemperatureLow=" + weather.getLowestTemperature());
			Log.i(TAG, "mTemperatureHigh=" + weather.getHighestTemperature());

			// pm2.5
			weatherNofityParam.pm25Value = weather.getPM25();
			setPm25Value(weather);

			// feel temperature
			setFtValue(weather);

			// 湿度
			if (weather.getHumidity() != null && !"null".equals(weather.getHumidity())
					&& !"?".equals(weather.getHumidity()) && !"未知".equals(weather.getHumidity())) {
				// Humidity digits are drawn at 1.3 times size and the percent suffix at normal
				// size; for "65" the first two characters are enlarged.
				final String text = weather.getHumidity() + getString(R.string.percentage);
				SpannableString msp = new SpannableString(text);
				msp.setSpan(new RelativeSizeSpan(1.3f), 0, weather.getHumidity().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				msp.setSpan(new RelativeSizeSpan(1.0f), weather.getHumidity().length(),
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mWParamHumi.setSpannableString(msp);

			} else {
				mWParamHumi.setValue("--");
			}

			mWParamHumi.setDesc(getString(R.string.humidity));

			mWeatherImage.setWeatherCode(weather.getWeatherCode());
			
			weatherNofityParam.weatherIcon = mWeatherImage.getWeatherIconId();
			
			// level stays -1 when the wind text is not an integer; the level suffix is only added
			// for integer values, otherwise tmpLevel becomes empty.
			int level = -1;
			try {
				level = Integer.parseInt(weather.getWind());
			} catch (Exception e) {

			}

			String tmpLevel = weather.getWind();

			if (level != -1) {
				tmpLevel += " " + getString(R.string.level);
			}else{

				tmpLevel = "";
			}
			String tmpString = weather.getWindDirection();
			
			// The "无持续风向" direction becomes "微风", and a null or "null" direction becomes "风力".
			if (tmpString != null && tmpString.equals("无持续风向")) {
				
				tmpString = "微风";

			} else if(tmpString == null || "null".equals(tmpString)){
				tmpString = "风力";
			}

			Log.i("tmpString1", "tmpString="+tmpString);
			Log.i("tmpString1", "tmpLevel="+tmpLevel);
			if (tmpString != null && tmpLevel != null && tmpString.equals(tmpLevel)) {

				mWParamWind.setValue("--");

			} else {
				try {
					// The number before the first space is enlarged 1.3 times and the rest shrunk
					// to 0.8; an empty tmpLevel has no space, so indexOf gives -1, setSpan throws
					// and the value falls back to "--".
					final SpannableString msp = new SpannableString(tmpLevel);
					msp.setSpan(new RelativeSizeSpan(1.3f), 0, tmpLevel.indexOf(" "),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(new RelativeSizeSpan(0.8f), tmpLevel.indexOf(" "),
							tmpLevel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					mWParamWind.setSpannableString(msp);
					weatherNofityParam.windLevel = tmpLevel;
				} catch (Exception e) {
					mWParamWind.setValue("--");
				}

			}
			weatherNofityParam.windDesc = tmpString;
			mWParamWind.setDesc(tmpString);

			// Runs after the new current temperature is set, so getBGColors chooses the palette
			// from this result.
			setMainBGColors();
			
			updateNotify(weatherNofityParam);
		}

		if (mDayForeCastViews != null && currentCity != null && currentCity.get7DaysWeahter() != null) {
			int pos = 0;
			for (pos = 0; pos < mDayForeCastViews.size(); pos++) {

				UHDayForecastView dfv = mDayForeCastViews.get(pos);
				if (pos < currentCity.get7DaysWeahter().size()) {
					dfv.setWeather(currentCity.get7DaysWeahter().get(pos));
					// The second day entry is treated as today: it gets the current-day style and
					// its day label goes in front of the city name.
					if (pos == 1) {
						dfv.setCurrentDay(true, getBGColors());
						String today = dfv.getToDay();
						if (today != null) {
							mCityName.setText(today + " " + mCityName.getText().toString());
						}
					} else {
						dfv.setCurrentDay(false, getBGColors());
					}
				} else {
					break;
				}
			}
		}

		if (mHourForeCastViews != null) {
			Calendar cal = Calendar.getInstance();
			int currenthour = cal.get(Calendar.HOUR_OF_DAY);
			int pos = 0;
			int step;
			if (currentCity.getTodayWeather() != null) {
				for (pos = 0; pos < mHourForeCastViews.size()
						&& pos < currentCity.getTodayWeather().size(); pos++) {
					UHHourForecastView hf = mHourForeCastViews.get(pos);
					hf.setWeather(currentCity.getTodayWeather().get(pos), pos);
					// The view for the current hour is highlighted and the scroller moves one
					// fifth of the screen less 4 px per hour; at 1080 px wide and hour 10 that is
					// 212 * 9 = 1908 px.
					if (pos == currenthour) {
						hf.setCurrentHour(true);
						step = getWindowManager().getDefaultDisplay().getWidth() / 5;
						m24HScrollView.scrollTo((step - 4) * (pos - 1), 0);
					} else {
						hf.setCurrentHour(false);
					}
				}
			}
		}
		if (mChartView != null) {
			mChartView.setColor(getBGColors()[3]);
			mChartView.setInfo(currentCity.getTodayWeather());
			mChartView.postInvalidate();
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕分辨率宽度
			Log.d("WIDTH", "screenWidth=" +screenWidth);
			final int step = screenWidth / 5;
			final Calendar cal = Calendar.getInstance();
			final int currenthour = cal.get(Calendar.HOUR_OF_DAY);
			// Scrolls the chart the same way, so the current hour sits near the left edge.
			mHorizontalScrollView.scrollTo((step - 4) * (currenthour - 1), 0);
		}

		Log.d("MainActivity", currentCity.toString());
		if (currentCity.getWeatherIndexs() != null) {
			int indexsize = currentCity.getWeatherIndexs().size();

			// Cards are rebuilt from scratch and dealt round-robin into three columns; with 7
			// indexes the left column gets 0, 3 and 6, the middle 1 and 4, and the right 2 and 5.
			mLefttView.removeAllViews();
			mMiddleView.removeAllViews();
			mRightView.removeAllViews();
			mIndexViews = new ArrayList<UHFeelTempIndexItemView>();
			for (int i = 0; i < indexsize; i++) {
				UHWeatherIndex index = currentCity.getWeatherIndexs().get(i);
				UHFeelTempIndexItemView child = new UHFeelTempIndexItemView(MainActivity.this);
				LinearLayout.LayoutParams paramsindex =
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsindex.setMargins(0, 0, 0, 20);
				if (i % 3 == 0) {
					mLefttView.addView(child, paramsindex);
				} else if (i % 3 == 1) {
					mMiddleView.addView(child, paramsindex);
				} else if (i % 3 == 2) {
					mRightView.addView(child, paramsindex);
				}
				child.setData(index, getBGColors());
				child.setOnClickListener(mOnClickListener);

				mIndexViews.add(child);
			}

			mScrollView.scrollTo(0, 0);
			
			// While a reveal is pending the new cards start invisible, and doIndexAnimation makes
			// each one visible as its message arrives.
			if(mShouldShowIndexAnimation){
				for(UHFeelTempIndexItemView view : mIndexViews){
					view.setVisibility(View.INVISIBLE);
				}
			}

			showImage();
		}

	}

	/**
	 * Broadcasts the summary under action "WeatherNofityParam" with extra key
	 * "WeatherNofityParamKey".
	 */
	private void updateNotify(AirBoxListenerMgr.WeatherNofityParam param) {
		Intent intent = new Intent("WeatherNofityParam");
		intent.putExtra("WeatherNofityParamKey", param);
		Log.d("NotifyService", "send sendBroadcast to updateNotify : " + param.toString());
		sendBroadcast(intent);
	}
	
	/**
	 * Returns true and restarts the window only when more than 800 ms have passed since the last
	 * accepted click.
	 */
	private boolean checkIsCanClicked(){
		boolean retval = false;
		if (System.currentTimeMillis() - mIndexLastClickTime > 800) {
			retval = true;
			mIndexLastClickTime = System.currentTimeMillis();
		}
		return retval;
	}

	private void backgroundBlurSetting(final Integer drawableID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				 BitmapFactory.decodeResource(getResources(), drawableID, options);

			}
		}).start();
	}
	
	/**
	 * Makes the card visible and attaches the index animation from resources.
	 */
	private void doIndexAnimation(UHFeelTempIndexItemView index) {
		final Animation animatorChild = AnimationUtils.loadAnimation(mContext, R.anim.index);
		index.setVisibility(View.VISIBLE);
		index.setAnimation(animatorChild);
	}

	/**
	 * The test-and-clear is done under mlock, so only the first call after the flag is set
	 * schedules the reveal.
	 */
	private void startIndexAnimation() {

		if (mIndexViews != null) {

			synchronized (mlock) {
				if(!mShouldShowIndexAnimation){
					return;
				}
				mShouldShowIndexAnimation = false;
			}
			Log.i("startIndexAnimation", "startIndexAnimation");
			
			// Card i is sent to the handler after i * 75 ms, for example the fourth card at 225
			// ms; each timer cancels itself after sending its one message.
			for (int i = 0; i < mIndexViews.size(); i++) {
				final Timer mTimer = new Timer();
				final Message message = Message.obtain();
				message.what = i;
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.i("startIndexAnimation", "run");
						mHandler.sendMessage(message);
						mTimer.cancel();
					}
				}, i * 75);
			}
		}
	}

	@Override
	public void onCityChanged(UHCurrentCity currentCity) {
		mCurrentCity = currentCity;
		UHCityManager.getInstance().addCurrentCity(currentCity);
		UHCityManager.getInstance().setCurrentCity(currentCity);
		mScrollView.scrollTo(0, 0);
		mShouldShowIndexAnimation = true;
		mRefreshView.setRefreshing(true);

	}

	public boolean onTouch(View v, MotionEvent event) {
		Log.d("onTouch1", "ontouch y = " + event.getY() + "    " + mStartY + "   " + event.getAction());

		// The first event after a reset records the start Y. A move more than 100 px below it
		// while the page is at the top sets mStartY to Float.MAX_VALUE, so the check stays false
		// until up or cancel resets it to -9999.
		if (mStartY == -9999) {
			mStartY = event.getY();
		} else {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				Log.d("onTouch1","ACTION_MOVE  "+(event.getY() - mStartY) +"   scrolloffset"+ mScrollView.getScrollY());
				if (event.getY() - mStartY > 100 && mScrollView.getScrollY() == 0) {
					Log.d("onTouch1"," do refresh");
					mStartY = Float.MAX_VALUE;
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			mStartY = -9999;
		}

		// Returns false so the touch is never consumed here.
		return false;
	}

	/**
	 * Starts a request only when none is marked as running.
	 */
	void refresh() {
		if (!misRefreshing) {
			startRefresh();
			requestWeather();
		}
	}

	/**
	 * An empty PM2.5 text shows "--"; otherwise the part before the first space is enlarged 1.5
	 * times and the rest shrunk to 0.8.
	 */
	private void setPm25Value(UHWeather weather) {
		final String pm25 = weather.getPM25();
		if ("".equals(pm25)) {
			mWParamPM25.setValue("--");
		} else {
			SpannableString msp = new SpannableString(pm25);
			msp.setSpan(new RelativeSizeSpan(1.5f), 0, pm25.indexOf(" "),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new RelativeSizeSpan(0.8f), pm25.indexOf(" "),
					pm25.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			mWParamPM25.setSpannableString(msp);
		}
		mWParamPM25.setDesc(getString(R.string.pm25));
	}

	private void setFtValue(UHWeather weather) {
		final String Ft = weather.getFeelTemperature();
		// The feel temperature gets the suffix resource unless it is null or the literal "null",
		// which show "--".
		if (Ft != null && (Ft == null || !Ft.equals("null"))) {
			mWParamFeel.setValue(Ft + getString(R.string.direction));
		} else {
			mWParamFeel.setValue("--");
		}

		mWParamFeel.setDesc(getString(R.string.feel_temprature));
	}

	private void startRefresh() {
		misRefreshing = true;
	}

	private void stopRefresh() {
		misRefreshing = false;
	}

	/**
	 * Touches on either horizontal scroller lock the side menu from down until up or cancel, so
	 * horizontal swipes do not open it.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		Log.d("touchevent", "main acitivity on touch" + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("touchevent", "disable");
			mLeftView.disableMenu();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d("touchevent", "enable");
			mLeftView.enableMenu();
		}
	}

	@Override
	public boolean onEventDetermined(MotionEvent ev) {

		int[] location = new int[2];
		Log.i("touchevent", "onEventDetermined");
		mHorizontalScrollView.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > x + mHorizontalScrollView.getWidth()
				|| ev.getY() < y || ev.getY() > y + mHorizontalScrollView.getHeight()) {
			return true;
		}
		return false;
	}

	boolean mShouldPassEvent;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wxApi.unregisterApp();
	}

	class WeatherParam {
		View mParent;
		ImageView mIcon;
		TextView mValue;
		TextView mDesc;

		/**
		 * Finds the icon, value and caption children inside the given layout at construction, so v
		 * must contain all three ids.
		 */
		WeatherParam(View v) {
			mParent = v;
			init();
		}

		void init() {
			mIcon = (ImageView) mParent.findViewById(R.id.new_iv_icon);
			mValue = (TextView) mParent.findViewById(R.id.new_tv_value);
			mDesc = (TextView) mParent.findViewById(R.id.new_tv_desc);
		}

		void setIcon(int res) {
			mIcon.setImageResource(res);
		}

		void setSpannableString(SpannableString s) {
			mValue.setText(s);
		}

		void setValue(String s) {
			mValue.setText(s);
		}

		void setDesc(String s) {
			mDesc.setText(s);
		}
	}

	/**
	 * Each palette holds six entries: [0] a drawable resource ID for the backgrounds, and [1] to
	 * [5] resolved color values; [2] and [5] are not read here.
	 */
	private void initBGColors() {
		mBGColors.clear();

		Resources r = getResources();

		mBGColors.put("level1", new Integer[] { R.drawable.icn_yellow,
				r.getColor(R.color.nmain_bg_level1_sec2a),
				r.getColor(R.color.nmain_bg_level1_sec2b),
				r.getColor(R.color.nmain_bg_level1_sec3),
				r.getColor(R.color.nmain_bg_level1_sec4a),
				r.getColor(R.color.nmain_bg_level1_sec4b), });
		
		mBGColors.put("level2", new Integer[] {
										R.drawable.icn_oreng,
										r.getColor(R.color.nmain_bg_level2_sec2a),
										r.getColor(R.color.nmain_bg_level2_sec2b),
										r.getColor(R.color.nmain_bg_level2_sec3),
										r.getColor(R.color.nmain_bg_level2_sec4a),
										r.getColor(R.color.nmain_bg_level2_sec4b), });
		
		mBGColors.put("level3", new Integer[] {
										R.drawable.icn_green,
										r.getColor(R.color.nmain_bg_level3_sec2a),
										r.getColor(R.color.nmain_bg_level3_sec2b),
										r.getColor(R.color.nmain_bg_level3_sec3),
										r.getColor(R.color.nmain_bg_level3_sec4a),
										r.getColor(R.color.nmain_bg_level3_sec4b), });
		
		mBGColors.put("level4", new Integer[] {
										R.drawable.icn_blue,
										r.getColor(R.color.nmain_bg_level4_sec2a),
										r.getColor(R.color.nmain_bg_level4_sec2b),
										r.getColor(R.color.nmain_bg_level4_sec3),
										r.getColor(R.color.nmain_bg_level4_sec4a),
										r.getColor(R.color.nmain_bg_level4_sec4b), });
		
		mBGColors.put("level5", new Integer[] {
										R.drawable.icn_purple,
										r.getColor(R.color.nmain_bg_level5_sec2a),
										r.getColor(R.color.nmain_bg_level5_sec2b),
										r.getColor(R.color.nmain_bg_level5_sec3),
										r.getColor(R.color.nmain_bg_level5_sec4a),
										r.getColor(R.color.nmain_bg_level5_sec4b), });
	}

	/**
	 * Chooses a band from the temperature shown in the big digit view: 35 and above is level2, 20
	 * to 34 level1, 5 to 19 level3, -10 to 4 level4, below -10 level5. For example 27 gives level1
	 * and -3 gives level4. Any parse failure, such as a missing temperature, gives level3.
	 */
	public Integer[] getBGColors() {

		Integer[] colors;
		try {
			String key = "level1";
			final int temp = Integer.parseInt(mCurrentTemperature.getTempature());

			if (temp >= 35) {
				key = "level2";
			}
			else if (temp < 35 && temp >= 20) {
				key = "level1";
			}
			else if (temp < 20 && temp >= 5) {
				key = "level3";
			}
			else if (temp < 5 && temp >= -10) {
				key = "level4";
			}
			else if (temp < -10) {
				key = "level5";
			}
			colors = mBGColors.get(key);
		} catch (Exception e) {
			colors = mBGColors.get("level3");
		}
		return colors;
	}

	/**
	 * 设置背景颜色.
	 */
	public void setMainBGColors() {
		Integer[] colors = getBGColors();
		
		// Uses palette entries 0, 1, 3 and 4, so it must run after initBGColors and after the view
		// tree is inflated.
		findViewById(R.id.main_background).setBackgroundResource(colors[0]);
		findViewById(R.id.layout_bg_top).setBackgroundResource(colors[0]);

		findViewById(R.id.scroll_content).setBackgroundColor(colors[1]);
		findViewById(R.id.content_scrollview).setBackgroundColor(colors[3]);

		findViewById(R.id.botton_layout_bg).setBackgroundColor(colors[4]);

	}

}
