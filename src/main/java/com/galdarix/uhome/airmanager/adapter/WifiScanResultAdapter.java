/*
 * Shows Wi-Fi scan results, one row per ScanResult, with the network name and a button whose image
 * depends on whether a password is stored for that SSID. Each row's button gets its position as
 * its id, plus the one click listener set through setOnButtonClickListener, so the listener can
 * tell which network was tapped from the view id. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.galdarix.uhome.airmanager.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.WifiPasswordHelper;

import java.util.List;

public class WifiScanResultAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ScanResult> mScanResults = null;
	private View.OnClickListener mClickListener;
	private Context mContext;

	public WifiScanResultAdapter(Context context, List<ScanResult> infos) {
		mInflater = LayoutInflater.from(context);
		mScanResults = infos;
		mContext = context;
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		this.mClickListener = listener;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return mScanResults != null ? mScanResults.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mScanResults.get(position);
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

		String ssislName = null;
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

		ScanResult info = mScanResults.get(position);
		ssislName = info.SSID;
		
		holder.mSSIDName.setText(ssislName);
		// The click listener reads this id to find the tapped position in the list.
		holder.mWifiButton.setId(position);
		
		// A stored password for the SSID selects the one-key image; otherwise the lock image is
		// shown.
		if (WifiPasswordHelper.getPassword(mContext, info.SSID) != null) {
			holder.mWifiButton.setImageResource(R.drawable.wifi_onekey);
		} else {
			holder.mWifiButton.setImageResource(R.drawable.wifi_lock);
		}

		// Set again on every bind, so a listener registered after rows already exist takes effect
		// once they are redrawn.
		holder.mWifiButton.setOnClickListener(mClickListener);
		
		return convertView;
	}

}
