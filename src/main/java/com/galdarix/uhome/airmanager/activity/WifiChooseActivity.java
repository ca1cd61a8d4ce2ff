/*
 * Lets the user pick a Wi-Fi network from the system's latest scan results and connect to it.
 * Tapping a row switches to the password form, while a row's own button first tries a password
 * saved for that SSID and only asks for one if none is stored. Both paths end in
 * connectToThisWifi, which hides the keyboard, shows a progress dialog and calls
 * APConnectHelper.connectToAP. On success the password is saved for the SSID and the screen
 * closes; on failure the progress dialog is dismissed and the current view stays.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.adapter.WifiScanResultAdapter;
import com.galdarix.uhome.airmanager.datastore.WifiPasswordHelper;
import com.galdarix.uhome.airmanager.helper.APConnectHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;

import java.util.List;

public class WifiChooseActivity extends BaseActivity {

	private ListView mWifiListView;
	private EditText mPasswordEdit;
	private  ViewStub mWifiPasswordEditView;
	private List<ScanResult> mScanResults;
	private ScanResult mSelectedScanResult;
	private String mPasswdText;
	private WifiScanResultAdapter mWifiListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_choose);
		mWifiPasswordEditView = (ViewStub)findViewById(R.id.wifiPasword);
		// The stub is inflated up front so that the password field exists for findViewById below.
		// Later setVisibility calls on the stub apply to the inflated layout.
		mWifiPasswordEditView.inflate();
		mWifiListView = (ListView) findViewById(R.id.wifiList);
		mPasswordEdit = (EditText) findViewById(R.id.password);	
		setButtons();
		searchAndDisplayWifis();
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch(id){
		// Only id 0 yields a dialog; any other id returns null.
		case 0:
				dialog = NewDialogHelper.getProgressDialog(this, null);	
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {		
	}
	
	private void setButtons(){
		findViewById(R.id.buttonLink).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The typed password is trimmed; an empty field yields an empty string rather than
				// null.
				mPasswdText = mPasswordEdit.getEditableText().toString().trim();
				connectToThisWifi();
			}
		});
	}
	
	private void searchAndDisplayWifis(){
		mWifiListView.setVisibility(View.VISIBLE);
		mWifiPasswordEditView.setVisibility(View.GONE);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// getScanResults returns the results of the last completed scan and does not start a new
		// one.
		mScanResults = wifiManager.getScanResults();
		mWifiListAdapter = new WifiScanResultAdapter(this, mScanResults);
		mWifiListView.setAdapter(mWifiListAdapter);
		mWifiListView.setOnItemClickListener(mOnItemClickListener);
		mWifiListAdapter.setOnButtonClickListener(mOnClickListener);
		mWifiListAdapter.notifyDataSetChanged();
	}
	
	private void enterPassword(){
		mWifiListView.setVisibility(View.GONE);
		mWifiPasswordEditView.setVisibility(View.VISIBLE);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row position indexes the same list that the adapter was built from.
			mSelectedScanResult = mScanResults.get(position);
			enterPassword();
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the button's view id is the scan result position
			int id = v.getId();
			mSelectedScanResult = mScanResults.get(id);
			// A null result means no password is saved for this SSID, so the user is asked for
			// one.
			mPasswdText = WifiPasswordHelper.getPassword(WifiChooseActivity.this, mSelectedScanResult.SSID);
			if(mPasswdText != null){
				connectToThisWifi();
			}else{
				enterPassword();
			}
		}
	};
	
	private void connectToThisWifi(){
		hideSoftInput();;
		// Without a selected network, only the keyboard is hidden and nothing is attempted.
		if(mSelectedScanResult != null){
			showProgressDialog();
			APConnectHelper.connectToAP(this, mSelectedScanResult, mPasswdText, false, new APConnectHelper.APConnectListener() {		
				@Override
				public void connectFinished(boolean connectSuccess) {
					// The progress dialog is dismissed whatever the outcome, so a failed attempt
					// leaves the user on the same view to retry.
					hideProgressDialog();
					if(connectSuccess){
						// The password is saved only after a successful connection, so the
						// saved-password button on a row only ever reuses a password that has
						// worked.
						WifiPasswordHelper.savePassword(WifiChooseActivity.this, mSelectedScanResult.SSID, mPasswdText);
						runOnUiThread(new Runnable() {						
							@Override
							public void run() {
								finish();
							}
						});
					}
				}
			});
		}
	}
	
	private void showProgressDialog(){
		NewDialogHelper.showProgressDialog(this);
	}
	
	private void hideProgressDialog(){
		NewDialogHelper.hideProgressDialog(this);
	}
	
	private void hideSoftInput(){
		InputMethodManager input = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		// getCurrentFocus is null when no view has focus, and there is then no window token to
		// hide the keyboard from.
		if(input != null && focusView != null)
			input.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
