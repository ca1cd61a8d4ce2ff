/*
 * Long-lived Android service that starts the USDK SDK when it is created. On destroy it stops the
 * SDK and then calls USDKHandler.destoryInstance. On create it also fills the city database on a
 * separate thread, so the main thread does not wait for it.
 */
package com.galdarix.uhome.airmanager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;

public class USDKService extends Service {
	private final IBinder mBinder = new USDKServiceBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		USDKHelper.getInstance(this).startSDK(null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final CityDatabaseHelper helper = new CityDatabaseHelper(USDKService.this);
				helper.initDatabaseData();
				
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, even without a
		// new intent.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		USDKHelper.getInstance(USDKService.this).stopSDK(null);
		USDKHandler.destoryInstance();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class USDKServiceBinder extends Binder {
		USDKService getService() {
			return USDKService.this;
		}
	}
}
