/*
 * Builds the left sliding menu attached to MainActivity, which lists the user's current cities
 * under a header with add, edit and finish buttons, plus buttons that open index selection, about
 * and feedback screens. The adapter, list view and activity sit in static fields, so the static
 * refresh() and the nested adapter's delete dialog reach the most recently built instance. Edit
 * mode is a flag inside the adapter; each change of it is paired with swapping the edit and finish
 * buttons and calling notifyDataSetChanged so the rows redraw. Touches on the menu are fed to a
 * GestureDetector whose fling callback closes the menu, and tapping a city hands it to the
 * observer and closes the menu. Deleting a city goes through a confirmation dialog, then either
 * sends the user to add a city or makes the first remaining city current.
 */
package com.talderel.wonderweather.navigation.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.controls.UHWeatherImageView;
import com.talderel.wonderweather.index.ChoseIndexActivity;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.data.UHWeather;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.addcity.AddCityActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class LeftView implements SlidingMenu.OnOpenedListener, View.OnTouchListener, GestureDetector.OnGestureListener {
	
	private static final String TAG = "LeftView";
	/**
	 * Shared by every instance and replaced by each construction; refresh() and the adapter's
	 * dialog code read these instead of an instance reference.
	 */
	static LeftViewCityItemAdapter mAdapter;
	static ListView mListView;
	private View mContent;

	private UHCityChangedObserver mObserver;
	static  MainActivity mActivity;
	private ImageButton mEditButton;

	private ImageButton mfinishButton;
	private Button mAddIndexButton;
	private Button mAboutButton;
	private Button mFeedButton;
	public SlidingMenu mMenu;
	private GestureDetector mDetector;

	public LeftView(MainActivity activity) {
		mActivity = activity;
		mMenu = new SlidingMenu(activity);
		mMenu.setMode(SlidingMenu.LEFT);
		// With touch mode NONE the menu cannot be dragged open over the content, so it opens only
		// through show().
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mMenu.setShadowWidthRes(R.dimen.shadow_width);
		mMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mMenu.setFadeDegree(0.35f);
		mMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		mMenu.setOnOpenedListener(this);
		// Closing always leaves edit mode. This runs only after the constructor has assigned
		// mEditButton and mfinishButton further down.
		mMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				
				mAdapter.setEditing(false);
				mAdapter.notifyDataSetChanged();
				mEditButton.setVisibility(View.VISIBLE);
				mfinishButton.setVisibility(View.GONE);
			}

			});
		LayoutInflater inflater = activity.getLayoutInflater();
		View tmpView = inflater.inflate(R.layout.left_menu, null, false);
		mMenu.setMenu(tmpView);
		mListView = (ListView)tmpView.findViewById(R.id.left_view_city_list);
		mContent = tmpView.findViewById(R.id.left_menu_content);
		
		mContent.setOnTouchListener(this);
		mListView.setOnTouchListener(this);
		// Inflated against the list so it gets list layout params but is not attached yet;
		// addHeaderView below attaches it and shifts every city's list position up by one.
		View headerView = inflater.inflate(R.layout.left_menu_header, mListView, false);
		ImageButton addCityButton = (ImageButton)headerView.findViewById(R.id.left_menu_add_city);
		addCityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				mAdapter.setEditing(false);
				mAdapter.notifyDataSetChanged();
				mEditButton.setVisibility(View.VISIBLE);
				mfinishButton.setVisibility(View.GONE);
				// When the manager reports room for another city, request code 2 is passed both as
				// an intent extra and as the result code; otherwise only a toast is shown.
				if(UHCityManager.getInstance().hasCityCapacity()){
					Intent intent = new Intent(mActivity, AddCityActivity.class);
					intent.putExtra("REQUEST_CODE", 2);
					mActivity.startActivityForResult(intent, 2);
					
				}else{
					Toast.makeText(mActivity, R.string.city_capacity_is_full, Toast.LENGTH_SHORT).show();				
				}
			}
			
		});
		mEditButton = (ImageButton)headerView.findViewById(R.id.left_menu_edit);
		mEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mAdapter.setEditing(true);
				mEditButton.setVisibility(View.GONE);
				 mfinishButton.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
			
		});
		 mfinishButton = (ImageButton)headerView.findViewById(R.id.left_menu_edit_finish);
			mfinishButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					mEditButton.setVisibility(View.VISIBLE);
					 mfinishButton.setVisibility(View.GONE);
					mAdapter.setEditing(false);
					mAdapter.notifyDataSetChanged();
				}
				
			});
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headerView);
		mAdapter = new LeftViewCityItemAdapter(activity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				
				// No redraw is requested here; close() below leads to the closed listener, which
				// redraws the rows out of edit mode.
				mAdapter.setEditing(false);
				if(mObserver != null) {
					Log.d(TAG, "onitemclick index = "+index+"  "+id);
					// the header view occupies position 0
					mObserver.onCityChanged((UHCurrentCity)(mAdapter.getItem(index-1)));
				}
				LeftView.this.close();
						
			}
			
		});
		// Fills the adapter with the manager's current city list once; later changes show up only
		// after notifyDataSetChanged.
		mAdapter.setData(UHCityManager.getInstance().getCurrentCityList());
		mAdapter.notifyDataSetChanged();
		
		// The detector reports back to this object's OnGestureListener methods, of which only
		// onFling acts.
		mDetector = new GestureDetector(this);
		
		mAddIndexButton = (Button)tmpView.findViewById(R.id.add_index);
		
		
	 	mAddIndexButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent i1 = new Intent(mActivity,ChoseIndexActivity.class);
				for(int ii = 0;ii<mActivity.indexFlags.length; ii++){
					Log.i("MyListViewBase", "index="+mActivity.indexFlags[ii]);
				}
				// Sends MainActivity's index flag array to the chooser and expects a result under
				// request code 100.
				i1.putExtra("indexflags", mActivity.indexFlags);
				mActivity.startActivityForResult(i1, 100);
				
			}
		});		
		 mAboutButton = (Button)tmpView.findViewById(R.id.about);
	 	mAboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "about");	 
				mAdapter.setEditing(false);
				mEditButton.setVisibility(View.VISIBLE);
				 mfinishButton.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged(); 
				Intent intent = new Intent();
				// The about and feedback screens are started by class name through an explicit
				// component, not through a class literal.
				intent.setClassName(mActivity.getPackageName(), "com.talderel.wonderweather.navigation.addcity.UHAboutActivity");
				mActivity.startActivity(intent);
				
			}
		});	
		 mFeedButton = (Button)tmpView.findViewById(R.id.feed_back);
	 	mFeedButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "mFeedButton");	 
				mAdapter.setEditing(false);
				mEditButton.setVisibility(View.VISIBLE);
				 mfinishButton.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.setClassName(mActivity.getPackageName(), "com.talderel.wonderweather.navigation.addcity.UHFeedBackActivity");
				mActivity.startActivity(intent);
				
			}
		});			
	}

	public void close() {
		mMenu.showContent(true);
	}
	
	/**
	 * Redraws on open so rows show any weather or city changes made while the menu was hidden.
	 */
	public void show() {
		mMenu.showMenu();
		mAdapter.notifyDataSetChanged();
	}
	public void enableMenu() {
	}
	
	public void disableMenu() {
	}

	@Override
	public void onOpened() {
		Log.i(TAG, "onOpen");	 
	}

	public void setObserver(UHCityChangedObserver observer) {
		mObserver = observer;
	}
	
	/**
	 * Works only after a LeftView has been constructed, since mAdapter is set in the constructor.
	 */
	public static void refresh() {
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adapter over the current city list; mIsEditing switches each row between a weather icon and
	 * a delete button.
	 */
	static class LeftViewCityItemAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<UHCurrentCity> mCities;
		private boolean mIsEditing;
		
		public LeftViewCityItemAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// With no data set the list shows only the header.
			return mCities != null ? mCities.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			Log.d(TAG, "adapter count = "+mCities.size()+"   posttion = "+position);
			return mCities != null ? mCities.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so item clicks go by position, not id.
			return 0;
		}

		/**
		 * The delete listener captures this call's position, which is why a recycled row gets a
		 * new listener on every bind instead of keeping the one from its first position.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			
			if(view == null) {
				LayoutInflater inflator = ((Activity)mContext).getLayoutInflater();
				view = inflator.inflate(R.layout.left_view_item, viewgroup, false);
				ImageButton removeButton = (ImageButton)view.findViewById(R.id.current_city_list_delete);
				
				removeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						showRemoveDialog(position);
					}
					
				});
			}else{
				// recycled row: rebind the delete button to the new position
				ImageButton removeButton = (ImageButton)view.findViewById(R.id.current_city_list_delete);
				removeButton.setOnClickListener(null);
				removeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						showRemoveDialog(position);
					}
					
				});
				
			}
			
			UHCurrentCity currentCity = mCities.get(position);
			TextView cityName = (TextView)view.findViewById(R.id.left_view_item_city_name);
			String strCityName = null;
			if(currentCity.getCity() != null) {
				strCityName = currentCity.getCity().getCityName();
				
				// Matching is by name only; when the search returns two or more cities, a name
				// like "X" becomes "X(P)" where P is the province found for this city's ID, unless
				// that province is empty.
				ArrayList<UHCity> cities = UHCityManager.getInstance().searchCities(strCityName);

				// several cities share the name: append the province to tell them apart
				if(cities.size() > 1) {
					String province = UHCityManager.getInstance().getProvinceById(currentCity.getCity().getID());
					if(!TextUtils.isEmpty(province))
						strCityName += "(" + province + ")";
				}
			}
			if(strCityName != null)
				cityName.setText(strCityName);
			Log.d(TAG, "current city list "+position+"city name = "+currentCity.getCity().getCityName());
			UHWeather weather = currentCity.getWeather();
			TextView lowTemperature = (TextView)view.findViewById(R.id.left_view_temperature_low);
			TextView highTemperature = (TextView)view.findViewById(R.id.left_view_temperature_high);
			ImageView lowDegree = (ImageView)view.findViewById(R.id.left_view_temperature_degree_left);
			ImageView highDegree = (ImageView)view.findViewById(R.id.left_view_temperature_degree_right);
			if(weather != null) {
				boolean hasLowTemperature = false;
				boolean hasHighTemperature = false;
				// A temperature counts as missing when it is null or the literal text "null".
				if(weather.getLowestTemperature() != null && !"null".equals(weather.getLowestTemperature())) hasLowTemperature = true;
				if(weather.getHighestTemperature() != null && !"null".equals(weather.getHighestTemperature())) hasHighTemperature = true;

				// For example low "3" and high "12" show as "3" and "-12" with both degree marks;
				// only a low of "3" shows "3" and "-" with the right mark hidden; only a high
				// shows blanks, then "-12".
				if(hasLowTemperature && hasHighTemperature) {
					lowTemperature.setText(weather.getLowestTemperature());
					highTemperature.setText("-" + weather.getHighestTemperature());
					lowDegree.setVisibility(View.VISIBLE);
					highDegree.setVisibility(View.VISIBLE);
				}else if(hasLowTemperature && !hasHighTemperature) {
					lowTemperature.setText(weather.getLowestTemperature());
					highTemperature.setText("-");
					lowDegree.setVisibility(View.VISIBLE);
					highDegree.setVisibility(View.INVISIBLE);					
				}else if(!hasLowTemperature && hasHighTemperature) {
					lowTemperature.setText("    ");
					highTemperature.setText("-" + weather.getHighestTemperature());
					lowDegree.setVisibility(View.INVISIBLE);
					highDegree.setVisibility(View.VISIBLE);
				}else {
					lowTemperature.setText("    ");
					highTemperature.setText("-    ");
					lowDegree.setVisibility(View.INVISIBLE);
					highDegree.setVisibility(View.INVISIBLE);

				}
			}
			ImageButton removeButton = (ImageButton)view.findViewById(R.id.current_city_list_delete);
			UHWeatherImageView weatherImageView = (UHWeatherImageView)view.findViewById(R.id.current_city_list_weather);
			// The weather code is set before the visibility choice below, so the icon is ready
			// when editing ends.
			if(weather != null) {
				weatherImageView.setWeatherCode(weather.getWeatherCode());
			}
			// In edit mode the delete button takes the icon's place; otherwise the icon is shown
			// only with a weather code and kept INVISIBLE, so it still holds its space, when there
			// is none.
			if(mIsEditing) {
				removeButton.setVisibility(View.VISIBLE);
				weatherImageView.setVisibility(View.GONE);
			}else {
				removeButton.setVisibility(View.GONE);
				weatherImageView.setVisibility(weather != null && weather.getWeatherCode() != null ? View.VISIBLE : View.INVISIBLE);
			}
			return view;
		}

		/**
		 * Keeps the given list as the adapter's data and logs each city.
		 */
		public void setData(ArrayList<UHCurrentCity> currentCities) {
			mCities = currentCities;
			for(UHCurrentCity city : currentCities)
				Log.d("po", city.toString());
		}

		public void setEditing(Boolean isEditing) {
			mIsEditing = isEditing;
		}
		
		/**
		 * Positions at or past the list size show no dialog. The confirmation text embeds the
		 * city's name in quotes.
		 */
		final void showRemoveDialog(final int position) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.alert);
			Log.i("showRemoveDialog", "position="+position+"||mCities.size()="+mCities.size());
			if(position<mCities.size()){
				UHCurrentCity currentCity = mCities.get(position);
				String text = mContext.getString(R.string.remove_city_confirm) + "\"" + currentCity.getCity().getCityName() +  "\"吗?";
				builder.setMessage(text);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The city at the captured position is removed through the
								// manager, which is then asked whether any city remains.
								UHCityManager.getInstance().removeCurrentCity(mCities.get(position));
								if(UHCityManager.getInstance().hasNoCity()) {
									Intent intent = new Intent(mContext, AddCityActivity.class);
									// With no city left the user is sent to add one under request
									// code 1.
									intent.putExtra("REQUEST_CODE", 1);
									((Activity)mContext).startActivityForResult(intent, 1);
								}else {

									// Otherwise the first remaining entry of the adapter's list
									// becomes MainActivity's current city, and its data and views
									// are refreshed.
									mActivity.mCurrentCity = mCities.get(0);
									UHCityManager.getInstance().setCurrentCity(mActivity.mCurrentCity);
									mActivity.refreshData(mActivity.mCurrentCity);
									mActivity.refresh();
								}

								// Redraws the list, and setting the adapter again rebuilds all
								// rows.
								refresh();
								mListView.setAdapter(mAdapter);
							}
							
						});

					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.create().show();	
			}
			
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		// Returning false here does not stop the detector from receiving later events, because
		// onTouch feeds it every event directly.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		// Any mostly horizontal fling with horizontal speed under 200 px/s closes the menu. That
		// covers every leftward fling, such as -800, and slow rightward ones, such as 150. A fling
		// at 500 leaves the menu open.
		if (velocityX < 200 && Math.abs(velocityX) > Math.abs(velocityY)) {
			close();
			return false;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		mDetector.onTouchEvent(arg1);
		
		return false;
	}
}
