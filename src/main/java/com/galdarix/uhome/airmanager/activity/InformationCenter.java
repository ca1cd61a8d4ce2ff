/*
 * Shows the information-center settings list. A string array supplies the screen title in entry 0
 * and the row labels after it. A two-type adapter draws row 0 as a switch tied to InforDBHelper's
 * disturb flag and each later row as a label with an arrow button. Row taps and arrow taps both
 * reach onClick with the row position, which opens the reminder list, the warning list or the
 * ringtone screen. While DeviceManager reports a virtual device, labels and arrows are faded, and
 * the switch and row actions only show a not-logged-in tip.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforListActivity;
import com.galdarix.uhome.airmanager.inforcenter.InforSetRinging;
import com.galdarix.uhome.airmanager.view.NewSwitch14;

import java.util.Arrays;
import java.util.List;

public class InformationCenter extends BaseActivity{
	private ListView mListView = null;
	/**
	 * Entries from R.array.setting_info_items. Index 0 is the screen title and index n+1 labels
	 * list row n, so the list shows one row fewer than the array holds.
	 */
	private List<String> mItems = null;
	/**
	 * Handles whole-row taps by passing the row position straight to onClick, so row positions
	 * double as action ids.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onClick(position);
		}
	};

	private LayoutInflater mLayoutInflater;
	
	private final BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {

			if (mItems == null) {
				return 0;
			}

			// The title entry is left out of the count: an array of 5 entries yields 4 rows, at
			// positions 0 to 3.
			return mItems.size()- 1;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public int getViewTypeCount() {

			// Two view types stop the ListView from handing a recycled button row to position 0,
			// or the switch row to any other position; either would break the holder casts below.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			if (position == 0) {
				return 0;
			}

			return 1;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		    final boolean virual = DeviceManager.getInstance().hasVirtualDevice();
			if (convertView == null) {
				if (position == 0) {
					convertView = mLayoutInflater.inflate(
							R.layout.list_item_setting_switch, null);
					SwitchViewHolder switchViewHolder = new SwitchViewHolder();

					switchViewHolder.itemName = (TextView) convertView
							.findViewById(R.id.textName);
					switchViewHolder.switcher = ((NewSwitch14) convertView
							.findViewById(R.id.switcher));
					// The checked state is loaded from InforDBHelper only when the switch row is
					// first inflated.
					switchViewHolder.switcher
					    .setChecked(InforDBHelper.isDisturb());
					switchViewHolder.switcher
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
								    // With a virtual device the new state is not stored; only the
								    // tip appears.
								    if(DeviceManager.getInstance().hasVirtualDevice()) {
								        showNotLoginTip();
								    }else{
								        // Stores the flag first, so WelcomeActivity.switchPush
								        // runs with the new value already saved, then redraws the
								        // list.
								        InforDBHelper.setDisturb(isChecked);
								        WelcomeActivity.switchPush();
								        notifyDataSetChanged();
								    }
								}
							});
					convertView.setTag(switchViewHolder);
				} else {
					convertView = mLayoutInflater.inflate(
							R.layout.list_item_setting_button, null);
					ButtonViewHolder buttonViewHolder = new ButtonViewHolder();
					buttonViewHolder.itemName = (TextView) convertView
							.findViewById(R.id.textName);
					buttonViewHolder.imageButton = (ImageButton) convertView
							.findViewById(R.id.imageButton);
					convertView.setTag(buttonViewHolder);
				}
			}

			if (position == 0) {
				SwitchViewHolder switchViewHolder = (SwitchViewHolder) convertView
						.getTag();
				// Row 0 always shows entry 1, the first entry after the title.
				switchViewHolder.itemName.setText(mItems.get(1));
				chechVirtualStatus(switchViewHolder.itemName);
				switchViewHolder.switcher.setRefersh(!virual);
			} else {

				ButtonViewHolder buttonViewHolder = (ButtonViewHolder) convertView
						.getTag();
				// Offset by one past the title: position 2 shows mItems.get(3).
				buttonViewHolder.itemName.setText(mItems.get(position+1));
				buttonViewHolder.imageButton
						.setImageResource(R.drawable.setting_arrow);
				// The arrow button's id carries the row position, so mOnButtonClickListener can
				// forward it to onClick just like a row tap.
				buttonViewHolder.imageButton.setId(position);
				buttonViewHolder.imageButton.setOnClickListener(mOnButtonClickListener);

				chechVirtualStatus(buttonViewHolder.itemName);
				chechVirtualStatus(buttonViewHolder.imageButton);
			}

			return convertView;
		}
	};
	/**
	 * 监听事件
	 */
	private final View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// v.getId() here is the position stored in getView, not a layout id.
			InformationCenter.this.onClick(v.getId());
		}
	};

	private class SwitchViewHolder {

		TextView itemName;
		NewSwitch14 switcher;
	}

	private class ButtonViewHolder {
		TextView itemName;
		ImageButton imageButton;
	}
	private final static String TAG = "inford";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);;
		mItems = Arrays.asList(getResources().getStringArray(
				R.array.setting_info_items));

		mLayoutInflater = LayoutInflater.from(this);
		
		TextView titleText = (TextView) findViewById(R.id.textTitle);
		titleText.setText(mItems.get(0));
		chechVirtualStatus(titleText);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		// A fully transparent selector, so tapping a row shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOnItemClickListener(mOnItemClickListener);
}
	
	/**
	 * Skips the dialog once the activity is finishing, since a popup needs a live window.
	 */
	private void showNotLoginTip(){
	    if (!isFinishing()) {
            NewDialogHelper.showPopupDialog(this, null,R.string.setting_not_login, true, null, null);
        }
	}
	/**
	 * Keeps the default text colour's RGB and changes only its alpha: 150 of 255 with a virtual
	 * device, opaque otherwise. For example, 0xFF336699 becomes 0x96336699.
	 */
	private void chechVirtualStatus(TextView tv){
		int color = tv.getTextColors().getDefaultColor(); 
		if(DeviceManager.getInstance().hasVirtualDevice()){
			tv.setTextColor(Color.argb(150, Color.red(color), Color.green(color), Color.blue(color)));
		}else{
			tv.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
		}
	}

	/**
	 * Fades the arrow button the same way, using alpha 130 of 255.
	 */
	private void chechVirtualStatus(ImageButton ib) {
		if (DeviceManager.getInstance().hasVirtualDevice()) {
			ib.setAlpha(130);
		} else {
			ib.setAlpha(255);
		}
	}
	private void onClick(int id) {
	    // Every action is blocked with the not-logged-in tip while a virtual device is present.
	    if(DeviceManager.getInstance().hasVirtualDevice()){
	        showNotLoginTip();
	    }else{
		switch (id) {
		case 1:{   // 提醒信息
		    Log.d(TAG, "提醒信息");
		    Intent intent = new Intent(InformationCenter.this, InforListActivity.class);
            intent.putExtra("keyInfoType", getString(R.string.info_center_message_remind));
            // msg_type 0 selects reminders; case 2 passes 1 for warnings, each with its own title
            // in keyInfoType.
            intent.putExtra("msg_type", 0);
            startActivity(intent);
			break;
		}
		case 2:{   //警告信息
		    Log.d(TAG, "警告信息");
			Intent intent = new Intent(InformationCenter.this, InforListActivity.class);
			intent.putExtra("keyInfoType", getString(R.string.alarm_dialog_title));
			intent.putExtra("msg_type", 1);
			startActivity(intent);
			break;
		}
		case 3:{     //设置铃声
			Intent intent = new Intent(InformationCenter.this, InforSetRinging.class);
			startActivity(intent);
			Log.d(TAG, "设置铃声信息");
			break;
		}
		// Position 0 is the switch row, so a tap on it lands here and does nothing.
		default:{

			break;
		}
		}
	    }
	}	

	@Override
	protected void onResume() {
	    super.onResume();
	    // Redraws every row after returning from another screen, so the faded or normal look
	    // follows the current virtual-device state.
	    mAdapter.notifyDataSetChanged();
	}

}
