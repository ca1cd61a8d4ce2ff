/*
 * Lets the user choose the current city, either by typing a name or by tapping a location reported
 * by the GPS singleton. Typed text, on every edit and on the search button, is matched through
 * CityDatabaseHelper.getCitysMostLike into mCities, which the anonymous adapter reads to fill the
 * list. onCreate registers mOnReceiveLocationListener before calling startBaiduLocate, and that
 * listener fills the tip and location views that the location row's click handler later reads.
 * Choosing a row or the located city goes through setCurrentCity, which updates the selected flag
 * in the database before the activity finishes.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.talderel.wonderweather.util.GPS;

import java.util.List;
import java.util.Locale;

public class CityLocateActivity extends BaseActivity {
	
	private  View mLocateLayout;
	private  TextView mLocateTipTextView;
	private  ImageButton mButtonSearch;
	private  Button mButtonCancel;
	private  EditText mCityInfo;
	private  ListView mCityList;
    private TextView mLocateTextView;
	private List<City> mCities;
	CityDatabaseHelper mCityDatabaseHelper;
	private Resources mResources;

	/**
	 * Builds rows straight from mCities; getCount reports zero while no search has run, so getView
	 * is only asked for positions that exist in the list.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mCities != null ? mCities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, so padding, colour and size are set only when
			// a new TextView is created.
			if (convertView == null) {
				TextView textView = new TextView(CityLocateActivity.this);
				textView.setPadding(60, 50, 60, 50);
				textView.setTextColor(mResources.getColor(R.color.login_text_color));
				textView.setTextSize(18);
				convertView = textView;
			}
			TextView textView = (TextView) convertView;
			City city = mCities.get(position);
			Locale locale = Locale.getDefault();
			// Only the exact zh_CN and plain zh locales show Chinese names; any other locale,
			// including other Chinese regions, falls through to the English fields.
			if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)) {
				textView.setText(city.cityNameCn + ","+ city.provinceCn);
			} else {
				textView.setText(city.cityNameEn + ","+ city.provinceEn);
			}
			return convertView;
		}
	};
	
	GPS.OnReceiveLocationListener mOnReceiveLocationListener = new GPS.OnReceiveLocationListener() {

		@Override
		public void onTimeOut(long locationTime) {

		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

		@Override
		public void onReceiveLocation(final BDLocation location) {
			// Location callbacks may arrive off the main thread, so the view updates are posted to
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null result and an empty city name both leave the location text empty,
					// which also makes the location row's click handler do nothing.
					if(location == null)
					{
						mLocateTextView.setText("");
						mLocateTipTextView.setText(R.string.locate_tip4);
					}
					else
					{
						String city = location.getCity();
						Log.d("BaiduLocate", "定位城市为：" + city);
						mLocateTipTextView.setText(R.string.locate_tip1);
						mLocateTextView.setText(TextUtils.isEmpty(city)?"":city);
						if(TextUtils.isEmpty(city))
						{
							mLocateTextView.setText("");
							mLocateTipTextView.setText(R.string.locate_tip4);
						}
						//不需要继续定位时停止定位
						GPS.getInstance().stopLocation();
					}
				}
			});
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_locate);
		mCityDatabaseHelper = new CityDatabaseHelper(this);
		mResources = getResources();
		mButtonSearch = (ImageButton) findViewById(R.id.buttonSearch);
		mButtonCancel = (Button) findViewById(R.id.buttonCancel);
		mCityInfo = (EditText) findViewById(R.id.editCity);
		mLocateTipTextView = (TextView) findViewById(R.id.cur_locate_tip_tv);
		mLocateTextView = (TextView) findViewById(R.id.cur_locate_tv);
		mLocateLayout = findViewById(R.id.cur_locate_layout);
		mCityList = (ListView) findViewById(R.id.cityList);
		mCityList.setAdapter(mListAdapter);
		mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// mCities is the list the adapter last drew, so the clicked position indexes the
				// same entry.
				setCurrentCity(mCities.get(position));
				finish();
			}
		});
		mButtonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityDatabaseHelper base = new CityDatabaseHelper(
						CityLocateActivity.this);
				// The results replace mCities even when they are empty; the toast only reports
				// that, and the notify call below still refreshes the list to show nothing.
				mCities = base.getCitysMostLike(mCityInfo.getEditableText()
						.toString().trim());
				if (mCities == null || mCities.isEmpty()) {
					Toast.makeText(CityLocateActivity.this,
							R.string.search_no_result, Toast.LENGTH_SHORT)
							.show();
				}
				mListAdapter.notifyDataSetChanged();
			}
		});
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // When no city is selected at cancel time, the city with this fixed ID is marked
				 // selected if the database holds it, so leaving does not end with an empty
				 // selection.
				 if(mCityDatabaseHelper.getCitysSelected()==null)
		         {
		           City city=mCityDatabaseHelper.getCityByID("101010100");
		           if(city !=null)
		          {
		        	 mCityDatabaseHelper.updateCityInfo(city,true);
		          }
		         }
				finish();
			}
		});
		mCityInfo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs a fresh lookup after every edit, so the list follows the text without
				// pressing search.
				CityDatabaseHelper base = new CityDatabaseHelper(
						CityLocateActivity.this);
				mCities = base.getCitysMostLike(s.toString().trim());
				mListAdapter.notifyDataSetChanged();
			}
		});
		mCityList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) CityLocateActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false lets the list still handle the touch for scrolling and item
				// clicks after the keyboard is hidden.
				return false;
			}
		});
		mLocateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence cityStr = mLocateTextView
						.getText();
				if (!TextUtils.isEmpty(cityStr)) {
					CityDatabaseHelper base = new CityDatabaseHelper(
							CityLocateActivity.this);
					 String locCity=cityStr.toString();
					
					// Searches with the reported name minus its last character; for a
					// three-character name, substring(0, 2) keeps the first two. Only the first
					// match is taken.
					mCities = base.getCitysMostLike(locCity.trim().substring(0, locCity.length()-1));
					if (mCities != null && mCities.size() > 0) {
						setCurrentCity(mCities.get(0));
						finish();
					}
				}
			}

		});
		// The listener is set before the request below is started.
		GPS.getInstance().setOnReceiveLocationListener(mOnReceiveLocationListener);
		startBaiduLocate();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//activity销毁时停止GPS定位，清除所有监听
		GPS.getInstance().resetGPS();
	}

	/**
	 * Clears the selected flag on whichever city getCitysSelected returns, then sets it on the
	 * chosen one; with no earlier selection only the second update runs.
	 */
	private void setCurrentCity(City city) {
		CityDatabaseHelper base = new CityDatabaseHelper(this);
		City oldCity = base.getCitysSelected();
		if (oldCity != null) {
			base.updateCityInfo(oldCity, false);
		}
		base.updateCityInfo(city, true);
	}
	
	/** 启动百度定位**/
	private void startBaiduLocate(){
		// The tip and location text are reset after requesting, showing the in-progress tip until
		// the listener overwrites them.
		GPS.getInstance().getLocation(false);
		mLocateTipTextView.setText(R.string.locate_tip3);
		mLocateTextView.setText("");
	}
}
