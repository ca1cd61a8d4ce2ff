/*
 * Shows access points reported as uSDKDeviceConfigInfoAP entries, one row per entry, with the SSID
 * and a button whose image depends on whether a password is saved for that SSID. Rows use the same
 * layout and ViewHolder pattern as the scan-result list, and each button carries its position as
 * its id so the shared click listener can find the tapped access point. Unlike the scan-result
 * adapter, this one needs a non-null list, because getCount reads its size directly.
 */
package com.galdarix.uhome.airmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.WifiPasswordHelper;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;

import java.util.List;

public class WifiServiceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount, getItem and getView all index it by position.
	 */
	private List<uSDKDeviceConfigInfoAP> mDeviceConfigInfos;
	private View.OnClickListener mClickListener;
	private Context mContext;

	public WifiServiceAdapter(Context context, List<uSDKDeviceConfigInfoAP> infoAPs) {
		mInflater = LayoutInflater.from(context);
		mDeviceConfigInfos = infoAPs;
		mContext = context;
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return mDeviceConfigInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceConfigInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView mSSIDName;
		public ImageView mWifiIcon;
		public ImageButton mWifiButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {

		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_wifi_item, null);

			holder.mSSIDName = (TextView) convertView.findViewById(R.id.ldw_wifiserver_name);
			holder.mWifiIcon = (ImageView) convertView.findViewById(R.id.ldw_wifi_icon);
			holder.mWifiButton = (ImageButton) convertView.findViewById(R.id.ldw_wifi_lock);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		uSDKDeviceConfigInfoAP info = mDeviceConfigInfos.get(position);
		String ssislName = info.getSsid();

		holder.mSSIDName.setText(ssislName);
		// The shared click listener uses this id as the index of the tapped entry.
		holder.mWifiButton.setId(position);
		// The saved password is looked up by SSID on each bind, so a newly saved password changes
		// the image once the row is redrawn.
		if (WifiPasswordHelper.getPassword(mContext, info.getSsid()) != null) {
			holder.mWifiButton.setImageResource(R.drawable.wifi_onekey);
		} else {
			holder.mWifiButton.setImageResource(R.drawable.wifi_lock);
		}

		holder.mWifiButton.setOnClickListener(mClickListener);
		
		return convertView;
	}

}
