/*
 * Shown when loading devices has failed, it offers a retry that relaunches GetDevicesActivity and
 * closes this screen, or a cancel that hands control to AirBoxApplication.gotoLoginActivity.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;

/**
 * 获取用户设备失败界面
 * 
 */
public class GetDevicesFailedActivity extends BaseActivity {
	private static String TAG = "GetDevicesFailedActivity";
	private Button buttonReConnect;
	private Button buttonCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_devices_failed);

		buttonReConnect = (Button) findViewById(R.id.buttonReConnect);
		buttonReConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "reConnect");
				gotoGetDevicesActivity();
			}
		});

		buttonCancel = (Button) findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "cancel");
				AirBoxApplication.gotoLoginActivity(GetDevicesFailedActivity.this);
			}
		});

	}

	private void gotoGetDevicesActivity() {
		// The retry intent carries no credentials, so GetDevicesActivity skips server login and
		// goes straight to the activation check when a network is present.
		startActivity(new Intent(GetDevicesFailedActivity.this,
				GetDevicesActivity.class));
		GetDevicesFailedActivity.this.finish();
	}

}
