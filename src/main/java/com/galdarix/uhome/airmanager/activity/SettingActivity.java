/*
 * Builds the settings list and routes taps to the sub-screens, the version check and logout.
 * onCreate picks which entries of the setting_items array to show, depending on whether
 * DeviceManager reports local-network mode or a virtual device, and stores them by display
 * position in mItemMap. The adapter draws those entries and gives each row the entry's original
 * array index as its view id; both click listeners pass that id to handleClickEvent. The last
 * position is drawn as the logout row. onResume reloads the selected city, so the first row's
 * label follows changes made in the city picker.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.service.NotifyService;
import com.galdarix.uhome.airmanager.upgrade.AppUpdate;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity {
	
    /**
     * These constants are positions in setting_items, not list positions; after filtering, rows
     * carry them as view ids.
     */
    private static final int INDEX_ADDCITY = 0;
    private static final int INDEX_NOTIFYSETTING = 1;
    private static final int INDEX_DEVICE_MANAGER = 2;
    private static final int INDEX_INFORMATION    = 3;
    private static final int INDEX_HELP_CENTER    = 4;
    private static final int INDEX_CHECK_VERSION  = 5;
    private static final int INDEX_FEEDBACK  = 6;
    private static final int INDEX_ATTENTION_US  = 7;
    /**
     * Public and static: cleared before a version check starts and set when back is pressed.
     */
    public static boolean isOperationCancel = false;
    private List<String> mAllItems;

    private LayoutInflater mLayoutInflater;
	private Handler mHandler;
	private City    mSelectedCity;
	private CityDatabaseHelper  mCityDatabaseHelper;
	private ListView mListView;
	private long checkClickTime;

	//本地网络模式和虚拟设备模式下隐藏的设置项
	private boolean[] isHideLocalNet = new boolean[]{true,true,false,false,true,true,true,true,false};
	/**
	 * In virtual mode only entry 1, the notification settings index, is hidden, so every later
	 * entry moves up one position.
	 */
	private boolean[] isHideVirtual = new boolean[]{false,true,false,false,false,false,false,false,false};
	private HashMap<Integer, String> mItemMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mAllItems = new ArrayList<String>();
		String[] items = getResources().getStringArray(R.array.setting_items);
		for (int i = 0; i < items.length; i++) {
			mAllItems.add(items[i]);
		}
		mItemMap = new HashMap<Integer, String>();
		boolean isLocalNet = DeviceManager.getInstance().isLocalNet();
		boolean isVirtual = DeviceManager.getInstance().hasVirtualDevice();
		// ii counts the kept entries, so the map keys stay consecutive display positions with no
		// gaps; getCount and getView rely on that.
		int ii = 0;
		if(isLocalNet){
			for(int i = 0;i< isHideLocalNet.length ;i++){
				if(!isHideLocalNet[i]){
					mItemMap.put(ii, items[i]);
					ii++;
				}
			}
		}else if(isVirtual){
			for(int i = 0;i< isHideLocalNet.length ;i++){
				if(!isHideVirtual[i]){
					mItemMap.put(ii, items[i]);
					ii++;
				}
			}			
		}else{
			for(int i = 0;i< items.length ;i++){
				mItemMap.put(i, items[i]);
			}
		}
		mListView = (ListView)findViewById(R.id.listView);
        mLayoutInflater = LayoutInflater.from(this);
        mListView.setAdapter(mAdapter);
        mCityDatabaseHelper = new CityDatabaseHelper(this);
        // A fully transparent selector removes the list's tap highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnItemClickListener(mOnItemClickListener);

        mHandler = new Handler();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so returning from the city picker shows the newly chosen city.
		mSelectedCity = mCityDatabaseHelper.getCitysSelected();
		mAdapter.notifyDataSetChanged();
	}	

    /**
     * Asks for confirmation, then marks the selected city as not selected in the database and
     * refreshes the list; the city row then falls back to the default city.
     */
    private void deleteCity() {
        NewDialogHelper.showPopupDialog(this, null, R.string.city_delete_hint, false,
        		new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mSelectedCity != null) {
			                mCityDatabaseHelper.updateCityInfo(mSelectedCity, false);
			                mSelectedCity = null;
			                mAdapter.notifyDataSetChanged();
			            }
					}}
        		, null);
    }

    /**
     * index is an original setting_items index taken from the row's view id, not the list
     * position. When a virtual device is present, the version check and feedback entries are
     * refused with a not-logged-in popup.
     */
    private void handleClickEvent(int index) {
    	boolean isVirtual = DeviceManager.getInstance().hasVirtualDevice();
    	switch (index) {
        case INDEX_ADDCITY:
        	enterCityLocate();
        	break;
        case INDEX_NOTIFYSETTING:
            enterNotify();
            break;
        case INDEX_DEVICE_MANAGER:
            enterDeviceManager();
            break;
        case INDEX_INFORMATION:
        	enterInformationCenter();
        	break;
        case INDEX_HELP_CENTER:
        	enterHelpCenter();
        	break;
        case INDEX_CHECK_VERSION:
        	if(isVirtual){
        		showNotLoginTip();
        	}else{
        		updateVersion();
        	}
        	break;   
        case INDEX_FEEDBACK:
        	if(isVirtual){
        		showNotLoginTip();
        	}else{
        		enterFeedBack();
        	}
        	break; 
        case INDEX_ATTENTION_US:
        	enterAttentionUs(); 
        	break;
        }
	}

    private void enterAttentionUs() {
    	Intent intent = new Intent(getApplicationContext(), AttentionActivity.class);
    	startActivity(intent);
	}

	private void enterHelpCenter() {
    	Intent intent = new Intent(this, HelpActivity.class);
    	startActivity(intent);
	}	
	    
    private void enterDeviceManager(){
    	Intent intent = new Intent(this, DeviceManagerActivity.class);
    	startActivity(intent);
    }

	/**
	 * Opens the city picker by explicit package and class name with request code 2, which is also
	 * passed as the REQUEST_CODE extra.
	 */
	private void enterCityLocate() {
		ComponentName com = new ComponentName("com.galdarix.uhome.airmanager", "com.talderel.wonderweather.navigation.addcity.AddCityActivity");
		Intent intent = new Intent();
		intent.setComponent(com);
		intent.putExtra("REQUEST_CODE", 2);
		startActivityForResult(intent,2);
	} 
	
    private void enterNotify() {
    	Intent intent = new Intent(this, NotificationSettingActivity.class);
    	startActivity(intent);
	}
    private void enterFeedBack() {
    	Intent intent = new Intent(this, FeedbackActivity.class);
    	startActivity(intent);
	}
    private void enterInformationCenter() {
        Intent intent = new Intent(this, InformationCenter.class);
        startActivity(intent);
    }
	/**
	 * Ignores a click within 800 ms of the last accepted one. With checkClickTime at 0 the first
	 * click passes; a second click at +500 ms is dropped, and one at +900 ms goes through.
	 */
	private void updateVersion() {
		long curtime = System.currentTimeMillis(); 
		if(curtime - checkClickTime <= 800){
			return;
		}
		checkClickTime = curtime;
		isOperationCancel = false;
		NewDialogHelper.showProgressDialog(this, null,
				R.string.setting_check_update_ing);
		AppUpdate.checkVersionUpdate(this, true);

	}

	private void showNotLoginTip(){
		// Skipped while finishing, so no popup is attached to a closing screen.
		if(!isFinishing()){
			NewDialogHelper.showPopupDialog(this, null,
					R.string.setting_not_login, true,null,null);
		}
	}
	
	private void logout() {
		NewDialogHelper.showPopupDialog(this, 
				null,  R.string.logout_confirm,
				false, new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// finish runs first. Every later step sits inside try, so a failure is
                    	// only printed, and finally sends the user to the login screen in every
                    	// case.
                    	try{
                    		finish();
                    		LoginInfo loginInfo = LoginInfo.getLoginInfo();

                    		// The server logout is sent only when a user id is known; the local
                    		// cleanup below runs either way.
                    		if(loginInfo!=null&&loginInfo.user!=null&&loginInfo.user.userId!=null){
                    			new ServerHelper.LogoutOperation(loginInfo.user.userId).execute(null);
                    		}
                    		NotifyService.cancelAllNotify(getApplicationContext());
                    		DeviceManager.getInstance().notifyAirBoxListenerMgrExit();
                    		DeviceManager.getInstance().getDeviceList().clear();
                    		
                    		USDKHelper.getInstance(SettingActivity.this).unregisterUSDKListener();
                    		GetDevicesActivity.setAutoLoginCheck(false);
                    		LoginInfo.logout();

                    	}catch(Exception e){
                    		e.printStackTrace();
                    	}finally{
                    		AirBoxApplication.gotoLoginActivityByLogout(SettingActivity.this);
                    	}
                    }
                },null);
    }

	 /**
	  * Row views are inflated without a parent. Logout-type views get no tag, so when such a view
	  * is recycled the null holder makes getView return it unchanged.
	  */
	 private BaseAdapter mAdapter = new BaseAdapter() {

	        @Override
	        public int getCount() {
	           return (mItemMap!=null)?mItemMap.size():0;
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
	        public int getViewTypeCount() {
	            return 2;
	        }
	        @Override
	        public int getItemViewType(int position) {
	            if(position == getCount() - 1)
	                return 1;
	            return 0;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
        		boolean isVirtual = DeviceManager.getInstance().hasVirtualDevice();
        		boolean isLocalNet = DeviceManager.getInstance().isLocalNet();

	            if (convertView == null) {
	                if (getItemViewType(position) == 1) {
	                    convertView = mLayoutInflater.inflate(R.layout.list_item_setting_exit, null);
	                    Button button = (Button) convertView.findViewById(R.id.btn_setting_exit);
	                	// In virtual mode the logout button is hidden, but the row still takes the
	                	// last position.
	                	if(isVirtual){
	                		button.setVisibility(View.GONE);
	                	}else{
	                		button.setVisibility(View.VISIBLE);
	                	}
	                    button.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            Log.e("SettingActivity", "logout");
	                            logout();
	                        }
	                    });
	                    return convertView;
	                } else if (getItemViewType(position) == 0) {
	                    convertView = mLayoutInflater.inflate(R.layout.list_item_setting_button, null);
	                    ButtonViewHolder holder = new ButtonViewHolder();
	                    holder.itemName = (TextView) convertView.findViewById(R.id.textName);
	                    holder.imageButton = (ImageButton) convertView.findViewById(R.id.imageButton);
	                    holder.imageTip = (ImageView) convertView.findViewById(R.id.newtip);
	                    convertView.setTag(holder);
	                }
	            }
	            ButtonViewHolder holder = (ButtonViewHolder) convertView.getTag();
	            if (holder != null) {
	            	// Only positions 0 to 7 are filled. The label is mapped back to its
	            	// setting_items index with indexOf, and that index becomes the id used by both
	            	// click listeners.
	            	if(position>=0&&position<=7){
		            	String string = mItemMap.get(position);
		                int index = mAllItems.indexOf(string);
		                convertView.setId(index);
		                holder.imageButton.setId(index);
		                // The city row appends the chosen city's name, in Chinese for the China or
		                // Chinese locale and in English otherwise; with no selection it falls back
		                // to the city stored under a fixed ID.
		                if (index == INDEX_ADDCITY) {
		                	Locale locale = Locale.getDefault();
		                	City city = null;
		                	if (mSelectedCity != null) {
		                		if(locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)){
		                			string += ":" + mSelectedCity.cityNameCn;
		                		}else {
		                			string += ":" + mSelectedCity.cityNameEn;
		                		}
		                		
		                	} else {
		                		city = mCityDatabaseHelper.getCityByID("101010100");
		                		if(locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE)){
		                			string += ":" + city.cityNameCn;
		                		}else {
		                			string += ":" + city.cityNameEn;
		                		}
		                	}
		                }
		                holder.itemName.setText(string);
		                holder.imageButton.setImageResource(R.drawable.setting_arrow);
		                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		                lp.setMargins(0, 0, 0, 0);
		                lp.weight = 1;
		                holder.itemName.setLayoutParams(lp);
		                // The new-item tip shows only on the notification entry (index 1), only
		                // outside virtual and local-network modes, and only while
		                // Util.isFirstNotify() is true.
		                if(isVirtual ||  isLocalNet || index != 1 || !Util.isFirstNotify()){
		                	holder.imageTip.setVisibility(View.GONE);
		                }else{
		                	holder.imageTip.setVisibility(View.VISIBLE);
		                }
		                // The default text color is saved so that enabled and disabled rows differ
		                // only in alpha: 255 versus 150 for the text, and 255 versus 130 for the
		                // arrow.
		                holder.setDefaultColor(holder.itemName.getTextColors().getDefaultColor());
		                // The version check and feedback entries are dimmed in virtual mode. They
		                // keep the click listener, so a tap still reaches handleClickEvent and
		                // shows the not-logged-in popup.
		                if((index!=INDEX_CHECK_VERSION&&index!=INDEX_FEEDBACK )||(!isVirtual)){
		                	holder.setEnable(mOnButtonClickListener);
		                }else{
		                	holder.setDisable(mOnButtonClickListener);
		                }
	            	}
	            }
	            return convertView;
	        }
	    };

	 private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	            int index = view.getId();
	            handleClickEvent(index);
	        }
	    };

	 
	@Override
	public void onBackPressed() {
		isOperationCancel = true;
		super.onBackPressed();
	}
	 private class ButtonViewHolder {
	        TextView itemName;
	        ImageButton imageButton;
	        ImageView imageTip;
	        int color;
	        private void setDefaultColor(int color){
	        	this.color = color;
	        }
	        private void setEnable(View.OnClickListener listener){
	        	itemName.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
	       	 	imageButton.setOnClickListener(listener);
	       	 	imageButton.setAlpha(255);
	        }
	        private void setDisable(View.OnClickListener listener){
	        	itemName.setTextColor(Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
	       	 	imageButton.setOnClickListener(listener);
	       	 	imageButton.setAlpha(130);
				
	        }
	    }
	    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        	// Uses the row's id, set to the setting_items index, rather than the position, so
	        	// a filtered list still dispatches to the right entry.
	        	handleClickEvent(view.getId());
	        	}
	    	};
}
