/*
 * Lets the user switch notifications on or off for the weather and for each known device, and pick
 * a notification background. The list's first row is the weather switch and row n (n ≥ 1) is
 * device n−1 from DeviceManager. Each switch's view ID is set to its row position so the one
 * shared checked-change listener can tell which row fired. Toggling writes the state through
 * InforDBHelper and sends a "notify_action" broadcast that adds or cancels the notification tagged
 * with WEATHER or the device MAC.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.galdarix.uhome.airmanager.service.NotifyService;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.view.NewSwitch14;

import java.util.List;

public class NotificationSettingActivity extends BaseActivity {

	/**
	 * Notification tag and database key for the weather row, used in place of a device MAC.
	 */
	public static final String WEATHER = "weather";
	
	private ListView mListView;
	private List<Device> mDevicesList;
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_gray:
			case R.id.select_write:
				// select_gray stores background 0 and select_write stores 1; any other view opens
				// the chooser dialog wired to this same listener, so a choice there comes back
				// here.
				chengeBackground(v.getId() == R.id.select_gray ? 0 : 1);
				break;
			default:
				NewDialogHelper.showChooseNotifyBackground(NotificationSettingActivity.this, mOnClickListener);
				break;
			}
		}
	};

	private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// getView sets each switch's ID to its row position, so the ID is the row.
			int pos = buttonView.getId();
			String devname = WEATHER;
			if (pos == 0) {
				devname = WEATHER;
				InforDBHelper.updateNotify(WEATHER, isChecked == true ? 1 : 0);
			} else {
				try {
					// Device rows start at 1, so row pos is device pos−1.
					Device dev = mDevicesList.get(pos - 1);
					devname = dev.mac;
					InforDBHelper.updateNotify(dev.mac, isChecked == true ? 1 : 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isChecked) {
				showNotify(devname);
			} else {
				cancelNotify(devname);
			}
		}
	};

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_setting_switch, null);
				SwitchViewHolder holder = new SwitchViewHolder();
				holder.itemName = (TextView) convertView.findViewById(R.id.textName);
				holder.switcher = (NewSwitch14) convertView.findViewById(R.id.switcher);
				convertView.setTag(holder);
			}
			SwitchViewHolder holder = (SwitchViewHolder) convertView.getTag();
			// Detached before setChecked so restoring a recycled row's saved state does not write
			// it back or send a broadcast.
			holder.switcher.setOnCheckedChangeListener(null);
			holder.switcher.setId(position);
			if (position == 0) {
				holder.itemName.setText(R.string.notify_weather);
				holder.switcher.setChecked(InforDBHelper.isNotifyOn(WEATHER));
			} else {
				try {
					Device dev = mDevicesList.get(position - 1);
					holder.itemName.setText(dev.name);
					holder.switcher.setChecked(InforDBHelper.isNotifyOn(dev.mac));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.switcher.setOnCheckedChangeListener(mOnCheckedChangeListener);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// One extra row for the weather; with no device list only the weather row is shown.
			return mDevicesList == null ? 1 : mDevicesList.size() + 1;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.textTitle)).setText(R.string.notify_title);
		initView();
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(0));
		// The adapter reads mDevicesList in getCount and getView rather than holding a copy.
		mDevicesList = DeviceManager.getInstance().getDeviceList();
		Util.setFirstNotify();
		NotifyService.syncNotifyWithDB(this);
	}

	private void initView() {
		View v = findViewById(R.id.list_header);
		// The header is hidden, though its click listeners are still set.
		v.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.textName);
		ImageView iv = (ImageView) findViewById(R.id.imageButton);
		v.setOnClickListener(mOnClickListener);
		iv.setOnClickListener(mOnClickListener);
		tv.setText(R.string.notify_bg_select);
		iv.setImageResource(R.drawable.setting_arrow);
	}

	private void chengeBackground(int i) {
		NotifyService.writeNotifyBG(i);
	}

	/**
	 * Broadcasts the add request with the row's tag; cancelNotify sends the same shape with
	 * "notify_cancel".
	 */
	private void showNotify(String devname) {
		Intent intent = new Intent("notify_action");
		intent.putExtra("notify_type", "notify_add");
		intent.putExtra("notify_tag", devname);
		sendBroadcast(intent);
	}

	private void cancelNotify(String devname) {
		Intent intent = new Intent("notify_action");
		intent.putExtra("notify_type", "notify_cancel");
		intent.putExtra("notify_tag", devname);
		sendBroadcast(intent);
	}

	private class SwitchViewHolder {
		TextView itemName;
		NewSwitch14 switcher;
	}

}
