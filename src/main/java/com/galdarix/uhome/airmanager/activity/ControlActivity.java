/*
 * Runs the control screen for one air-conditioner device and its purifier, picked by index from
 * DeviceManager's device list. Six Value objects hold the screen state, and ControlUIHelper2 reads
 * and writes them through the getters and setters. The values are saved per mode through
 * ControlInfoDao on stop, on back and on each mode change. Infrared orders go out through
 * DeviceManager with one shared result listener. A success pushes the state to the server as the
 * 小A mode when not on the local network. A failure opens a dialog that either resends the order or
 * rolls back the state, using mWhatChanged.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.ControlInfoDao;
import com.galdarix.uhome.airmanager.device.AcMode;
import com.galdarix.uhome.airmanager.device.AcModeSmart;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.device.Healthy;
import com.galdarix.uhome.airmanager.device.JinghuaqiState;
import com.galdarix.uhome.airmanager.device.Mode;
import com.galdarix.uhome.airmanager.device.Temperature;
import com.galdarix.uhome.airmanager.device.Value;
import com.galdarix.uhome.airmanager.device.WindSpeed;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.ControlUIHelper2;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.SharedPreferencesHelper;
import com.galdarix.uhome.airmanager.helper.ToastHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetAMMode;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.SetAMMode;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;

public class ControlActivity extends BaseActivity implements
		View.OnClickListener,Device.OnStateChangeListener {

	public static final String TAG = "ControlActivity";
	/**
	 * Gates only the debug log lines inside the order result listener.
	 */
	private static final boolean DEBUG = true;

	private ControlUIHelper2 mUIHelper2;
	
	private Temperature mTemperature;
	private WindSpeed mWindSpeed;
	private Mode mMode;
	private JinghuaqiState mJinghuaqiState;
	private AcModeSmart mAcMode;
	private Healthy mHealthy;
	
	/**
	 * Kind of the last order sent, read by reSendOrder and rollBackUI when an order fails;
	 * sendPowerOrder, sendJinghuaqiHongwai and setWhatChanged set it.
	 */
	private WhatChanged mWhatChanged = WhatChanged.NOTHING;
	private Device mDevice;
	/**
	 * Position in DeviceManager's device list taken from the intent; sendJinghuaqiHongwai uses it
	 * to fetch the device again.
	 */
	private int mDeviceIndex;
	private Handler mHandler;
	/**
	 * Set in onDestroy and checked before network callbacks post dialogs or UI updates.
	 */
	private boolean isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_control_layout);
		isDestory = false;
		mHandler = new Handler();

		// Mode must be built first, because its defaults seed the wind speed, temperature and AC
		// mode values below.
		mMode = new Mode(this.getResources());
		mWindSpeed = new WindSpeed(this.getResources(), mMode.getDefaultWindSpeed());
		mTemperature = new Temperature(this.getResources(), mMode.getDefaultTemp());
		mJinghuaqiState = new JinghuaqiState(this.getResources());
		mAcMode = new AcModeSmart(this.getResources(), mMode.getDefaultAcMode());
		mHealthy = new Healthy(this.getResources());
		// A missing extra gives index 0; a bad index or a wrong element type throws here and is
		// caught, leaving mDevice null so the activity finishes just below.
		try {
			Intent intent = getIntent();
			mDeviceIndex = intent.getIntExtra(DeviceManager.KEY_INDEX, 0);
			mDevice = (Device) DeviceManager.getInstance().getDeviceList().get(mDeviceIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDevice == null) {
			finish();
			return;
		}
		updateIRDevice();
		mUIHelper2 = new ControlUIHelper2(this);
		// The value 1 stands for off, so the purifier and healthy option start off; the setters
		// below map on to 0.
		mJinghuaqiState.setValue(1);
		mHealthy.setValue(1);
		// Posted to the main thread's queue, so the UI is filled only after onCreate has returned.
		mHandler.post(new Runnable() {		
			@Override
			public void run() {
				mUIHelper2.setControlUI();				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		DeviceManager manager = DeviceManager.getInstance();
		// The listener is registered here and removed in onStop, so temperature updates only
		// arrive while the screen is visible.
		manager.registerDeviceStateChangeListener(this);
		updateIRDevice();
		
		mUIHelper2.checkHealthyItem();
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Fetches the saved 小A mode from the server on each resume, behind a progress
				// dialog.
				refreshAMMode();
			}
		});

		// The flag is cleared before the dialog is shown, so the guide appears once per screen
		// tag.
		if (SharedPreferencesHelper.getGuideLineStatus(this, TAG)) {
			SharedPreferencesHelper.setGuideLineStatus(this, TAG, false);
			// 引导页对话框
			showTipsDialog(1113);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stores the values under the mode that is current now.
		saveControlInfo(true);

		DeviceManager manager = DeviceManager.getInstance();
		manager.removeDeviceStateChangeListener(this);
	}


	@Override
	protected void onDestroy() {
		isDestory = true;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		saveControlInfo(true);
	}

	@Override
	public void onClick(View v) {
		// Every view that uses this listener must carry a Value as its tag, or the cast or the
		// call fails.
		Value value = (Value) v.getTag();
		value.decrease();
	}


	/** 对UHOME红外设备的操作 **/
	private void updateIRDevice() {
		mDevice.updateIRDevice();
	}

	public boolean isVirtualDevice() {
		return mDevice != null ? mDevice.isVitualDevice : false;
	}

	public Handler getHandler() {
		return mHandler;
	}

	private void showProgressDialog(final String message, final int mesId) {
		// runOnUiThread lets network callbacks call this, and the flag keeps a dialog off an
		// activity that is already destroyed.
		if (!isDestory) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NewDialogHelper.showProgressDialog(ControlActivity.this, message, mesId);
				}
			});
			
		}
	}

	private void hideProgressDialog() {
		if (!isDestory) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}
	
	
	public Temperature getACTemperature() {
		return mTemperature;
	}

	public AcMode getACMode() {
		return mAcMode;
	}

	public WindSpeed getACWindSpeed() {
		return mWindSpeed;
	}	
	
	public JinghuaqiState getJinghuaqiState() {
		return mJinghuaqiState;
	}

	public Healthy getHealthy() {
		return mHealthy;
	}

	public Mode getMode() {
		return mMode;
	}

	public Device getDevice() {
		return mDevice;
	}

	public int getDeviceIndex() {
		return mDeviceIndex;
	}
	
	public boolean isApPowerOn() {		
		return mJinghuaqiState.status();
	}
	
	public void setJinghuaqiState(boolean isOn) {
		// Keeps the inverted encoding of the Value objects: true stores 0, false stores 1.
		mJinghuaqiState.setValue(isOn ? 0 : 1);
	}

	public void setHealthy(boolean isOn) {
		mHealthy.setValue(isOn ? 0 : 1);
	}

	public void setWhatChanged(WhatChanged what){
		mWhatChanged = what;
	}

	public void onModeChanged(){
		// The outgoing values are saved under mMode.oldValue(), since mMode already holds the new
		// mode. The saved row for the new mode is then loaded. For example, a switch from mode 0
		// to mode 1 saves the screen under 0 and shows row 1.
		ControlInfoDao mDao = ControlInfoDao.getInstance(this);
		saveControlInfo(false);
		ControlInfo currentinfo = mDao.getControlInfoByMode(mMode.value());
		// With no saved row for this mode, the mode defaults are used. jinghuaState and healthy
		// then start off (stored as 1).
		if (currentinfo == null) {
			currentinfo = new ControlInfo();
			currentinfo.setTempetature(mMode.getDefaultTemp());
			currentinfo.setWind(mMode.getDefaultWindSpeed());
			currentinfo.setAcModel(mMode.getDefaultAcMode());
			currentinfo.setJinghuaState(1);
			currentinfo.setHealthy(1);
		}
		mTemperature.setValue(currentinfo.getTempetature());
		mWindSpeed.setValue(currentinfo.getWind());
		mJinghuaqiState.setValue(currentinfo.getJinghuaState());
		mHealthy.setValue(currentinfo.getHealthy());
		mAcMode.setValue(currentinfo.getAcModel());
		mUIHelper2.setControlUI();
	}

	private void saveControlInfo(boolean isCurrentMode) {
		ControlInfoDao mDao = ControlInfoDao.getInstance(this);
		ControlInfo oldInfo = new ControlInfo();
		// Only onModeChanged passes false, because by then mMode.value() is the new mode.
		oldInfo.setMode(isCurrentMode?mMode.value():mMode.oldValue());
		oldInfo.setTempetature(mTemperature.value());
		oldInfo.setWind(mWindSpeed.value());
		oldInfo.setJinghuaState(mJinghuaqiState.value());
		oldInfo.setHealthy(mHealthy.value());
		oldInfo.setAcModel(mAcMode.value());
		mDao.saveControlInfo(oldInfo);
	}

	/** 对小A模式的操作 **/
	// 设置小A
	public void setAMMode() {
		DeviceManager devMgr = DeviceManager.getInstance();
		// The server sync is skipped entirely on the local network.
		if(!devMgr.isLocalNet()) {
			UserAirMode mode = new UserAirMode(mDevice.getUserAirMode());
			mode.mode = mMode.value();
			if(mUIHelper2.isTimeLimitOn() && mUIHelper2.isACPowerOn()) {
				try {
					// The timer text is parsed as "hours:minutes"; a parse failure is caught and
					// leaves mode.time as built.
					String[] timeParts = mUIHelper2.getTimerValue().split(":");
					int hour = Integer.valueOf(timeParts[0]);
					int minute = Integer.valueOf(timeParts[1]);
					//T06:00 等价于 T5:60
					if(minute >= 60) {
						hour = hour + 1;
						minute = 0;
						if (hour>12) {
							hour = 12;
						}
					}
					mode.time = String.format("%02d%02d", hour, minute);				
				} catch (Exception e) {	
					e.printStackTrace();
				} 
			} else {
				// "9999" is sent when the timer is off or the AC is off.
				mode.time = "9999";
			}
			// Each power flag is sent as one of two fixed codes, chosen by the on or off state.
			mode.apOnoff = isApPowerOn() ? "20e00E" : "20e00F";
			mode.acmode = mAcMode.valueCode();
			mode.onoff = mUIHelper2.isACPowerOn() ? "20e00E" : "20e00F"; 
			mode.temperature = mTemperature.value();
			mode.windspeed = mWindSpeed.valueCode();
			//查询 设备是否有健康选项
			mode.healthy = AirBoxIRDeviceHelper.isHasHealthy(this, mDevice) ? ((mHealthy.status()) ? "on" : "off") : "none";
			//更新mDevice里面的设备状态
			mDevice.setUserAirMode(mode);	
			SetAMMode operate = new SetAMMode(mDevice.mac, mode);
			operate.operate(new BasicOperate.OnOperateExcuteEndListener() {				
				@Override
				public void onHttpErr(int errCode) {
					Log.e(TAG, "error:" + errCode);
					showToast();
				}

				@Override
				public void onExcuteFinished(BasicResult result) {
					if(result != null){
						// A non-zero retCode shows the sync-failed toast; a null result shows
						// nothing.
						if(result.retCode == 0){
							Log.d(TAG, "小A模式设置成功 mac = " + mDevice.mac);
							
						}else{
							showToast();
						}
					}
				}
			});
		}
	}
	
	// 刷新mode
	private void refreshAMMode() {
		DeviceManager devMgr = DeviceManager.getInstance();
		if(!devMgr.isLocalNet()) {
			// The progress dialog is hidden at the start of both callbacks.
			showProgressDialog(null,R.string.hint_sync);
			GetAMMode operate = new GetAMMode(mDevice.mac);
			operate.operate(new BasicOperate.OnOperateExcuteEndListener() {				
				@Override
				public void onHttpErr(int errCode) {
					hideProgressDialog();
					showToast();
				}
				
				@Override
				public void onExcuteFinished(final BasicResult result) {
					hideProgressDialog();
					if(result == null){
						showToast();		
					}										
					else {
						final GetAMMode.AMModeResult r = (GetAMMode.AMModeResult) result;
						if(r != null && r.retCode == 0){
							// The mode from the server is applied only while the activity is alive
							// and not finishing.
							if (!isDestory && !isFinishing()) {
								runOnUiThread(new Runnable() {								
									@Override
									public void run() {
										mUIHelper2.setModeInfo(r.mode);
									}
								});
							}									
						} else {
							showToast();
						}
					}
				}
			});
		}
	}
	
	private void showToast() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ControlActivity.this, R.string.hint_sync_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/** 发送红外命令 **/	
	// 开关机
	public void sendPowerOrder(boolean isDeviceOn) {
		// Does nothing for virtual devices or devices without an AC part.
		if(mDevice.getAcDevice() != null && !isVirtualDevice()) {
			// Recorded before sending, so a failure dialog knows which order to resend or roll
			// back.
			mWhatChanged = WhatChanged.POWER;	
			DeviceManager manager = DeviceManager.getInstance();
			if (isDeviceOn) {
				// The returned order holds the values actually used. When it is non-null they are
				// copied into a UserAirMode and shown in the UI; a healthyState of "T" maps to on
				// and anything else to off.
				HongwaiOrder order = manager.sendPowerOnOrder(this, mDevice, mDevice.getAcDevice(), mTemperature.valueCode(), mWindSpeed.valueCode(),
									mAcMode.valueCode(), mHealthy.valueCode(),mOrderResultListener);
				//更新mDevice里面的设备状态
				if(order != null){
					UserAirMode mode = new UserAirMode(mDevice.getUserAirMode());
					mode.acmode = order.mode;
					mode.mode = mMode.value();
					mode.temperature = Integer.parseInt(order.temperature);
					mode.windspeed = order.windSpeed;
					mode.onoff = order.power;
					mode.apOnoff = mJinghuaqiState.valueCode();
					
					mode.healthy = order.healthyState.equals("T") ? "on" : "off";
					mUIHelper2.setModeInfo(mode);
				}
			} else {
				manager.sendPowerOffOrder(this, mDevice, mDevice.getAcDevice(), mOrderResultListener);									
			}
		}
	}
	// 红外
	public void sendHongwaiOrder() {
		// The AC order goes out only when the mode value is 0, a real AC device exists and the
		// device is not virtual; otherwise it returns silently.
		if ((mMode.value() != 0) || 
				(mDevice.getAcDevice() == null) || isVirtualDevice()) {
			return;
		}
		DeviceManager deviceManager = DeviceManager.getInstance();
		
		Log.d(TAG, "发送红外acMode---->" + mAcMode.valueCode());
		deviceManager.sendHongwaiOrder(this, mDevice, mDevice.getAcDevice(), 
				mTemperature.valueCode(), 
				mWindSpeed.valueCode(),
				 mAcMode.valueCode(),
				mHealthy.valueCode(),
				mOrderResultListener);
	}
	
	// 净化器
	public void sendJinghuaqiHongwai(IRDevice dev){
		// Any progress dialog is dismissed first, even when nothing is sent.
		hideProgressDialog();
		DeviceManager manager = DeviceManager.getInstance();
		// The index is checked again because the device list may have shrunk since onCreate.
		if( mDeviceIndex < manager.getDeviceList().size() && mDeviceIndex>=0) {
			if(dev == null || (isVirtualDevice())){
				return;
			}
			Device device = (Device) manager.getDeviceList().get(mDeviceIndex);
			mWhatChanged = WhatChanged.JINGHUAQI;	
			//发送净化器命令
			HongwaiOrder order = new HongwaiOrder(dev.brand, dev.devType, dev.devModel);
			// The power code follows the purifier state, which the caller has already switched.
			if(isApPowerOn()){
				order.power = "20e00E";
			}else{
				order.power = "20e00F";
			}
			String ircode = HongwaiHelper.getInstance(getApplication()).getCode(order);
			// 空红外处理
			if (TextUtils.isEmpty(ircode)) {
				rollBackUI();
				ToastHelper.showToast(this, R.string.no_such_ir);
				return;
			}
			if(device.uDevice != null && ircode != null){
         		ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();      	  
           		// The whole infrared code goes as the value of a single device attribute.
           		uSDKDeviceAttribute attribute = new uSDKDeviceAttribute("60w0ZT",ircode);
           		attrlist.add(attribute);
           		manager.sendOrder(device, attrlist, mOrderResultListener);
			}
		}
	}

	/** 发送红外命令结果的监听 **/
	DeviceManager.OnExcuteOrderCompletedListener mOrderResultListener = new DeviceManager.OnExcuteOrderCompletedListener() {

		// Shared by every order sent from here. Success syncs the 小A mode to the server; failure
		// offers a retry or rollback dialog, or an offline dialog.
		@Override
		public void onExcuteSuccess() {
			//设置小A模式
			setAMMode();
			if (DEBUG) Log.d(TAG, "红外执行成功");
		}

		@Override
		public void onExcuteFailed(final uSDKErrorConst errorCode) {
			if (DEBUG) Log.d(TAG, "红外执行失败," + errorCode);
			//发送命令失败之后，提示
			if (!isDestory && !isFinishing()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						// For an offline device, the dialog's button closes the screen. Any other
						// error gets the resend and cancel dialog.
						if (errorCode ==  uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR) {
							// 设备不在线
							showTipsDialog(1059);
						} else {
							// 发送命令失败
							showTipsDialog(1058);
						}
					}
				});
				
			}
			
		}
	};
	
	//用于保存上一个操作，控制失败时重发或恢复
	public enum WhatChanged {
		/**
		 * Only the most recent change is remembered, so only the last failed order can be resent
		 * or undone.
		 */
		NOTHING,	//什么都没干
		POWER,		//空调开关机
		TEMP,		//调温
		WIND_SPEED,	//风速
		JINGHUAQI,	//净化器	
		AC_MODE,    //空调模式
		HEALTHY		//健康
	}
	
	//重新发送上一个操作的命令
	private void reSendOrder() {
		// All four kinds resend the full AC order, because one order carries temperature, wind, AC
		// mode and healthy together.
		if (mWhatChanged == WhatChanged.TEMP ||
			mWhatChanged == WhatChanged.WIND_SPEED ||
			mWhatChanged == WhatChanged.AC_MODE||
			mWhatChanged == WhatChanged.HEALTHY  ) {
			sendHongwaiOrder();
		} else if (mWhatChanged == WhatChanged.JINGHUAQI) {
			sendJinghuaqiHongwai(mDevice.getApDevice());
		} else if (mWhatChanged == WhatChanged.POWER) {
			// Resends using the UI's current power flag, which still shows the state the user
			// asked for.
			sendPowerOrder(mUIHelper2.isACPowerOn());
		}
	}
	
	//恢复上一个操作的状态
	private void rollBackUI() {
		if (mWhatChanged == WhatChanged.TEMP) {
			mTemperature.rollBack();
			mUIHelper2.setControlUI();
		} else if (mWhatChanged == WhatChanged.WIND_SPEED) {
			mWindSpeed.rollBack();
			mUIHelper2.setControlUI();
		} else if (mWhatChanged == WhatChanged.JINGHUAQI) {
			mJinghuaqiState.rollBack();
			mUIHelper2.apPowerFlagSwitcher();
		} else if (mWhatChanged == WhatChanged.POWER) {
			// Flips the power switch flag back; if the AC now shows off, the server is told of
			// that state.
			mUIHelper2.acPowerFlagSwitcher();
			//空调处于关机状态时同步小A模式
			if(!mUIHelper2.isACPowerOn()){
				setAMMode();
			}
		} else if (mWhatChanged == WhatChanged.AC_MODE) {
			
			mAcMode.rollBack();
			mUIHelper2.setControlUI();
		} else if (mWhatChanged == WhatChanged.HEALTHY) {
			mHealthy.rollBack();
			mUIHelper2.setHealthyUI();
		}
	}
	
	private void showTipsDialog(final int id) {
		//这里先判断一下
		if(!isFinishing()){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					// The ids used are 1058 for a failed order, 1059 for an offline device and
					// 1113 for the guide image.
					switch (id) {
					case 1058: // 发送命令失败
						NewDialogHelper.getPopupDialog(ControlActivity.this, null, R.string.send_order_failed,
								R.string.send_order_again, R.string.cancel,
								new View.OnClickListener() {					
									@Override
									public void onClick(View v) {
										//重新发送之前失败的命令
										reSendOrder();	
									}
								}, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										rollBackUI();
									}
								}).show();
						
						break;
					case 1059: // 设备不在线
						NewDialogHelper.showPopupDialog(ControlActivity.this, null, R.string.err_message_device_not_online,
								true, new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ControlActivity.this.finish();
									}
								}, null);
						
						break;
					case 1113: // 引导页
						NewDialogHelper.getGuideLineDialog(ControlActivity.this,
								R.drawable.guideline_control).show();
						break;
					default:
						break;
					}
				}
			});
			
		}
	}
	
	
	@Override
	public void onStateChange(final Device device) {
		// Only state changes whose mac matches this screen's device update the current
		// temperature.
		if (device != null && mDevice !=null&& device.mac != null && device.mac.equals(mDevice.mac)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mUIHelper2.setCurrTemp(mDevice.getTemp());
				}
			});
		}
	}
	
	//处理 定时 switcher
	public boolean isTimeLimitOn(){
		return mUIHelper2.isTimeLimitOn();
	}
	
	public void setTimeLimitOn(boolean b){
		if(b){
			mUIHelper2.turnOnTimeLimit();
		}else{
			mUIHelper2.turnOffTimeLimit(false);
		}
	}
	
	//处理 空调开关
	public boolean isDevicePowerOn(){
		return mUIHelper2.isACPowerOn();
	}
	
	public void setDevicePowerOn(boolean b){
	}
	
	/**
	 * A per-mode snapshot of the raw int values of the Value objects, saved and loaded through
	 * ControlInfoDao and keyed by mode.
	 */
	public static class ControlInfo{
	
		private int mode ;
		private int tempetature ;
		private int wind;
		private int jinghuaState;
		private int acModel;
		private int healthy;
		
		public int getAcModel() {
			return acModel;
		}
		public int getHealthy() {
			return healthy;
		}
		public void setHealthy(int healthy) {
			this.healthy = healthy;
		}
		public void setAcModel(int acModel) {
			this.acModel = acModel;
		}

		public int getMode() {
			return mode;
		}
		public void setMode(int mode) {
			this.mode = mode;
		}
		public int getTempetature() {
			return tempetature;
		}
		public void setTempetature(int tempetature) {
			this.tempetature = tempetature;
		}
		public int getWind() {
			return wind;
		}
		public void setWind(int wind) {
			this.wind = wind;
		}
		public int getJinghuaState() {
			return jinghuaState;
		}
		public void setJinghuaState(int jinghuaState) {
			this.jinghuaState = jinghuaState;
		}
		
	}
}
