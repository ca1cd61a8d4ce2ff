/*
 * Connects the phone's Wi-Fi to a given access point and waits until the connection is confirmed
 * or a 30-second window runs out. On failure it reconnects to the network that was active before.
 * connectToAPSync does the work on the calling thread, which is why it must not run on the UI
 * thread. connectToAP runs the same call on a new thread and reports the result through
 * APConnectListener.
 */
package com.galdarix.uhome.airmanager.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.galdarix.uhome.airmanager.utils.WifiManagerUtil;

public class APConnectHelper {
	
	/**
	 * Time budget in milliseconds. It is checked only between connection attempts, so one
	 * attempt's polling and sleeps can carry a run past it.
	 */
	private final static long TIME_OUT_INTERNAL = 30000;

	/**
	 * 连接AP,同步返回,注意不能在UI主线程中调用
	 */
	public static boolean connectToAPSync(Context context,ScanResult scanResult,String psd,boolean reLink){
		
		boolean isConnectSuccess = false;
		WifiManagerUtil wifiManagerUtil = WifiManagerUtil.getInstance(context.getApplicationContext());
		// Captured before the first attempt so the fallback at the end can return to it.
		ScanResult scanResultStored = wifiManagerUtil.getCurrentScanResult();			//未连接AP之前的wifi,如果连接超时,则重新设定之前的wifi
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState;
		
		long startTime = System.currentTimeMillis();
		do {
			boolean connectResult = wifiManagerUtil.connectWifi(scanResult, psd, reLink);
			if(connectResult) {
				// Each attempt polls up to three times, 2 s apart. It succeeds only when Wi-Fi is
				// CONNECTED and the current SSID equals the target's, so being connected to some
				// other network does not count.
				for(int i = 0;i <3 ;i++) {
					NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					wifiState = info.getState();
					if(wifiState ==  NetworkInfo.State.CONNECTED) {
						 ScanResult mScanResult = wifiManagerUtil.getCurrentScanResult();
						 if(mScanResult != null 
								 && scanResult!= null 
								 && TextUtils.equals(mScanResult.SSID, scanResult.SSID)) {
							 isConnectSuccess = true;
						 }
					}
					
					if(isConnectSuccess) {
						break;
					} else {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			}
			
			if(!isConnectSuccess) {
				// For example, after 29 s elapsed it sleeps 2 s and tries again; after 31 s it
				// gives up.
				if((System.currentTimeMillis() - startTime) <= TIME_OUT_INTERNAL) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			} else {
				break;
			}
			
		}while (!isConnectSuccess);
		
		if(!isConnectSuccess){
			// Reconnects to the network held before, passing no password.
			wifiManagerUtil.connectWifi(scanResultStored, null,false);			//连接AP失败或者超时,将wifi重设回连接AP之前的wifi
		}
		return isConnectSuccess;
	}
	
	public static void connectToAP(final Context context,final ScanResult scanResult,final String psd,final boolean reLink,
			final APConnectListener listener) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener is called on this worker thread, not on the UI thread.
				boolean isConnectSuccess = connectToAPSync(context, scanResult, psd,reLink);
				
				if (listener != null) {
					listener.connectFinished(isConnectSuccess);
				}
			}
		}).start();
	}


	/**
	 * 连接AP的回调
	 *
	 */
	public interface APConnectListener {
		
		/**
		 * 连接AP的回调函数
		 *
		 */
		public void connectFinished(boolean isSuccess);
	}
}
