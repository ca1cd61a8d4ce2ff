/*
 * Shows a settings screen where a switch turns ringing on or off and two rows open the system
 * ringtone picker for push and alarm sounds, with the chosen URIs stored through InforDBHelper.
 * onCreate loads a string array whose first entry is the screen title, and the adapter turns the
 * remaining entries into one switch row and button rows. A row click and an arrow-button click
 * both reach onClick with the row position. onClick does nothing while ringing is off and
 * otherwise calls pickRingTone, and onActivityResult saves the picked URI under the matching
 * request code.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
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
import com.galdarix.uhome.airmanager.activity.BaseActivity;
import com.galdarix.uhome.airmanager.view.NewSwitch14;

import java.util.Arrays;
import java.util.List;

/** 
 * 铃声设置
 */ 
public class InforSetRinging extends BaseActivity {

	private static final String TAG = "inforR";
	/**
	 * Request codes let onActivityResult tell which picker returned; row 1 uses the push code and
	 * row 2 the alarm code, so a code does not equal its row position.
	 */
	private static final int REQUEST_CODE_PICK_RINGTONE_ALRAM = 1;
	private static final int REQUEST_CODE_PICK_RINGTONE_PUSH = 2;
	
	private ListView mListView = null;
	/**
	 * Filled from the setting_info_set_ringing array: index 0 is the screen title, index 1 the
	 * switch label, and indexes from 2 on the button rows.
	 */
	private List<String> mItems = null;
	private LayoutInflater mLayoutInflater;
	
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			onClick(position);
		}
		
	};
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// The title entry is not a row, so an array of four strings gives three rows: the
			// switch at 0 and buttons at 1 and 2, each showing mItems.get(position + 1).
			return mItems == null ? 0 : mItems.size() - 1;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from handing a recycled switch row to a button position
			// or the reverse, which the holder casts in getView depend on.
			return 2;
		};
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (position == 0) {
					convertView = mLayoutInflater.inflate(R.layout.list_item_setting_switch, null);
					SwitchViewHolder holder = new SwitchViewHolder();
					holder.itemName = (TextView) convertView
							.findViewById(R.id.textName);
					holder.switcher = (NewSwitch14) convertView
							.findViewById(R.id.switcher);
					holder.switcher.setChecked(InforDBHelper.isRingOn());
					holder.switcher
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									InforDBHelper.setRingOn(isChecked);
									// Redrawing the list makes the button rows switch between the
									// enabled and dimmed look right after the toggle.
									notifyDataSetChanged();
								}
							});
					convertView.setTag(holder);
				} else {
					convertView = mLayoutInflater.inflate(R.layout.list_item_setting_button, null);
					ButtonViewHolder holder = new ButtonViewHolder();
					holder.itemName = (TextView) convertView
							.findViewById(R.id.textName);
					holder.imageButton = (ImageButton) convertView
							.findViewById(R.id.imageButton);
					convertView.setTag(holder);
				}
			}
			if (position == 0) {
				SwitchViewHolder holder = (SwitchViewHolder) convertView
						.getTag();
				holder.itemName.setText(mItems.get(1));
				convertView.setClickable(true);
			} else {
				ButtonViewHolder holder = (ButtonViewHolder) convertView
						.getTag();
				holder.itemName.setText(mItems.get(position + 1));
				holder.imageButton.setImageResource(R.drawable.setting_arrow);
				// The id is set to the row position so that mOnButtonClickListener can pass
				// v.getId() to onClick as if the row had been clicked.
				holder.imageButton.setId(position);
				int argb;
				// Only the alpha of the default text color changes, 255 when ringing is on and 150
				// when it is off; red, green and blue are kept.
				int color = holder.itemName.getTextColors().getDefaultColor();
				if (InforDBHelper.isRingOn()) {
					argb = Color.argb(255, Color.red(color),
							Color.green(color), Color.blue(color));
					// With ringing on, the row is left non-clickable so the ListView's item click
					// can reach onClick. With it off, the row is made clickable and the arrow
					// loses its listener.
					convertView.setClickable(false);
					holder.imageButton.setOnClickListener(mOnButtonClickListener);
					holder.itemName.setTextColor(argb);
					holder.imageButton.setAlpha(255);
				} else {
					argb = Color.argb(150, Color.red(color), Color.green(color),
							Color.blue(color));
					convertView.setClickable(true);
					holder.imageButton.setOnClickListener(null);
					holder.itemName.setTextColor(argb);
					holder.imageButton.setAlpha(130);
				}
			}
			return convertView;
		}
	};
	private final View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InforSetRinging.this.onClick(v.getId());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mItems = Arrays.asList(getResources().getStringArray(
				R.array.setting_info_set_ringing));
		mLayoutInflater = LayoutInflater.from(this);
		((TextView) findViewById(R.id.textTitle)).setText(mItems.get(0));
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Acts only while ringing is on: position 1 opens the push picker, position 2 the alarm
	 * picker, and any other value, such as the switch row 0, is ignored.
	 */
	private void onClick(int id) {
		if (InforDBHelper.isRingOn()) {
			switch (id) {
			case 1:
				pickRingTone(REQUEST_CODE_PICK_RINGTONE_PUSH);
				break;
			case 2:
				pickRingTone(REQUEST_CODE_PICK_RINGTONE_ALRAM);
				break;
			}
		}
	}
	
	/**
	 * The picker opens on the stored URI for the chosen kind, or on the system default URI for its
	 * type when nothing is stored; the default entry is offered and silent is not.
	 */
	private void pickRingTone(int requestCode) {
		String title;
		String uriDb;
		Uri ringtoneUri;
		int type;
		if (REQUEST_CODE_PICK_RINGTONE_ALRAM == requestCode) {
			title = getResources().getString(R.string.info_center_message_ringing_alarm);
			type = RingtoneManager.TYPE_ALARM;
			uriDb = InforDBHelper.getAlarmRing();
			if (uriDb == null) {
				ringtoneUri = RingtoneManager.getDefaultUri(type);
			} else {
				ringtoneUri = Uri.parse(uriDb);
			}
		} else {
			title = getResources().getString(R.string.info_center_message_ringing_push);
			uriDb = InforDBHelper.getPushRing();
			type = RingtoneManager.TYPE_NOTIFICATION;
			if (uriDb == null) {
				ringtoneUri = RingtoneManager.getDefaultUri(type);
			} else {
				ringtoneUri = Uri.parse(uriDb);
			}
		}
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Fills in only the ring URIs that are still unset, using the current system default for
	 * alarms and for notifications; a kind with no system default stays unset.
	 */
	public static void setDefaultRingtone(Context context) {
		if (InforDBHelper.getAlarmRing() == null) {
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
			if (defaultUri != null) {
				InforDBHelper.setAlarmRing(defaultUri.toString());
			}
		}
		if (InforDBHelper.getPushRing() == null) {
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			if (defaultUri != null) {
				InforDBHelper.setPushRing(defaultUri.toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri pickedUri;
			switch (requestCode) {
			case REQUEST_CODE_PICK_RINGTONE_ALRAM:
				pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// When the picker returns no URI, the literal string "null" is stored. Since that
				// string is not null, pickRingTone parses it instead of using the default, and
				// setDefaultRingtone leaves it in place.
				InforDBHelper.setAlarmRing(pickedUri == null ? "null" : pickedUri.toString());
				Log.d(TAG, "Alarm uri: " + pickedUri);
				break;
			case REQUEST_CODE_PICK_RINGTONE_PUSH:
				pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				InforDBHelper.setPushRing(pickedUri == null ? "null" : pickedUri.toString());
				Log.d(TAG, "Push uri: " + pickedUri);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}
	
	private class ButtonViewHolder {
		TextView itemName;
		ImageButton imageButton;
	}

	private class SwitchViewHolder {
		TextView itemName;
		NewSwitch14 switcher;
	}

}
