/*
 * Drives the air box's infrared features. It checks whether an AC or AP IR device is bound to a
 * device and opens the binding, learning or control screens. It fetches IR code files and
 * user-learned codes from the server into the local HongwaiHelper store, and it reports whether
 * devices are online. Server calls finish in listener callbacks, so UI work is posted with
 * runOnUiThread. The "UserIRCode" preference records whether the last user-code download
 * succeeded, and learnModeLogic reads it to decide whether to download again before opening the
 * code list.
 */
package com.galdarix.uhome.airmanager.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.ControlActivity;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.activity.IRStudySelfActivity;
import com.galdarix.uhome.airmanager.activity.UserIRCodeListActivity;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.hongwai.ParseJsonToHongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.GetIRCodeFile;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.SetAMMode;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.server.UserIRCodeDownload;

import java.util.List;

public class AirBoxIRDeviceHelper {
	
	/**
	 * Returns false and opens the binding page with type 1 when no AP device is bound; callers
	 * should stop their flow on false.
	 */
	public static boolean checkBindAP(Activity activity,Device device){
		if(device.getApDevice() == null){
			jump2IrBindPage(activity, device.mac,1,false);
			return false;
		}
		return true;
	}
	
	/**
	 * Same as checkBindAP, but for the AC device and with type 0.
	 */
	public static boolean checkBindAC(Activity activity,Device device){
		if(device.getAcDevice() == null){
			jump2IrBindPage(activity, device.mac,0,false);
			return false;
		}
		return true;
	}
	
	/**
	 * hasOrder returns a version string, or null when no order is stored for this brand, type and
	 * model.
	 */
	public static boolean checkIRCode(Activity activity,IRDevice dev){
		HongwaiHelper waiHelper = HongwaiHelper.getInstance(activity);
		String oldver =waiHelper.hasOrder(dev.brand,dev.devType, dev.devModel);
		if(oldver == null){
			return false;
		}
		return true;
	}
	
	/**
	 *  学习模式的逻辑处理
	 */
	public static void learnModeLogic(final Activity activity,final String mac){
		// Deferred so that it can run either right away or after a download completes.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, UserIRCodeListActivity.class);
				intent.putExtra(DeviceManager.KEY_AIR_MAC, mac);
				activity.startActivity(intent);
			}
		};
		// While the stored flag is false (nothing downloaded yet, or the last download failed), it
		// downloads first and opens the list only on success. Otherwise it opens the list at once.
		if(!checkNeedUpdateUserIRCode(activity)){
			downUserIrCode(activity, mac, action);
		}else{
			action.run();
		}
	}
	
	
	/**
	 *  手动遥控的逻辑处理
	 */
	public static void manualModeLogic(Activity activity,String mac){
		boolean bool = DBHelper.isBindingDevice(mac);
		// For unbound devices it shows the type dialog with the learning option, and isCtrl true
		// is passed on as keyJumpFrom.
		if(!bool){
			showIRTypeSelectDialog(activity, mac,true,true);
		}else{
			// The AC device is preferred; the AP device is used only when no AC device is bound.
			IRDevice dev = DBHelper.getACIRDevice(mac);
			if(dev == null){
				dev = DBHelper.getAPIRDevice(mac);
			}
			
			DeviceManager deviceManager = DeviceManager.getInstance();
			int index = deviceManager.getDeviceIndex(mac);
			Intent it = new Intent(activity,ControlActivity.class);
			it.putExtra(DeviceManager.KEY_INDEX,index );
			it.putExtra(DeviceManager.KEY_IR_DEVICE,dev );
			activity.startActivity(it);
		}
	}
	
	/**
	 *  智能调教的逻辑处理
	 */
	public static void smartModeLogic(final Activity activity,final Device device,final Runnable action){
		final String mac = device.mac;
		boolean bool = DBHelper.isBindingDevice(mac);
		// A bound device gets the follow-up action on the UI thread; an unbound one gets the type
		// dialog without the learning option.
		if(bool){
			setSmartModeStateL(activity,action);
		}else{
			showIRTypeSelectDialog(activity, mac,false,false);
		}
			
	}
	
	/**
	 *  在UI线程中执行智能调教的后续操作
	 */
	private static void setSmartModeStateL(Activity activity,Runnable action){
		activity.runOnUiThread(action);
	}
	
	
	/**
	 *  设置智能调教模式
	 */
	private static void setSmartModeState(final Activity activity,final boolean isOn,final Device device,
			final Runnable action){
		
		// Works on a copy of the current mode and sends the values 1 or 3 and "9999" as they
		// stand.
		final UserAirMode userMode = new UserAirMode(device.getUserAirMode());
		userMode.mode =  isOn?1:3;
		userMode.time ="9999";
		
		SetAMMode setAMMode = new SetAMMode(device.mac,userMode);
		
		setAMMode.operate(new BasicOperate.OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(int errCode) {
				 // For a virtual device, even an HTTP error stores the mode locally and runs the
				 // action.
				 if(device.isVitualDevice && action !=null){
					 device.setUserAirMode(userMode);
					activity.runOnUiThread(action);
				}else{
					showSetSmartModeDialog(activity,R.string.set_ac_smart_mode_fail);
				}
			}
			
			@Override
			public void onExcuteFinished(BasicResult result) {
				// Only retCode 0 counts as success; the local mode changes only then or for a
				// virtual device.
				if(result != null && result.retCode ==0){
					device.setUserAirMode(userMode);
					if(action != null)
						activity.runOnUiThread(action);
				}else{
					if(device.isVitualDevice && action !=null){
						device.setUserAirMode(userMode);
						activity.runOnUiThread(action);
					}else{
						showSetSmartModeDialog(activity,R.string.set_ac_smart_mode_fail);
					}
				}
			}
		});
	}
	
	
	/**
	 * 红外绑定页面
	 */
	public static void jump2IrBindPage(Activity activity, String airMac,int type,boolean stayDest) {
		try {
			DeviceManager deviceManager = DeviceManager.getInstance();
			int index = deviceManager.getDeviceIndex(airMac);
			Intent irIntent;
			irIntent = new Intent(activity, IRStudySelfActivity.class);
			irIntent.putExtra(DeviceManager.KEY_INDEX, index);
			irIntent.putExtra(DeviceManager.KEY_AIR_MAC, airMac);
			// Type 0 means AC and 1 means AP, matching checkBindAC, checkBindAP and the select
			// dialog.
			irIntent.putExtra("keyDeviceType", type);
			irIntent.putExtra("keyJumpFrom", stayDest);
			activity.startActivity(irIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 空调或空盒选择的dialog
	 */
	public static void  showIRTypeSelectDialog(final Activity activity, final String airMac,
			final boolean isShowStudy,final boolean isCtrl) {
		// Skipped when the activity is finishing; the dialog is built on the UI thread because
		// callers may be in network callbacks.
		if(!activity.isFinishing()){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showDeviceSelectDialog(activity,isShowStudy, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.select_ac:
								jump2IrBindPage(activity, airMac,0,isCtrl);
								break;
							case R.id.select_ap:
								jump2IrBindPage(activity, airMac,1,isCtrl);
								break;
							case R.id.select_study:
								learnModeLogic(activity, airMac);
								break;
							default:
								break;
							}
						}
					});
				}
			});
		}
	}
	
	
	/**
	 * 智能调教设置失败提示
	 */
	private static void showSetSmartModeDialog(final Activity activity,final int id){
		// The cast requires callers to pass a HomeActivity.
		if(!((HomeActivity)activity).isActivityDestroyed() ){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(activity, null, id, true, null, null);
				}
			});
		}
	}
	
	
	/**
	 * 后台下载红外数据
	 */
	public static void downLoadIrCodeBackground(final Activity activity,final String airMac,final IRDevice dev ,final Runnable action){
		GetIRCodeFile operate = new GetIRCodeFile(airMac,dev);
		operate.operate(new BasicOperate.OnOperateExcuteEndListener() {
			// HTTP errors are ignored, and the action does not run.
			@Override
			public void onHttpErr(int errCode) {
				
			}
			@Override
			public void onExcuteFinished(BasicResult result) {
				if (result != null) {
					GetIRCodeFile.IRCodeFileResult codeResult = (GetIRCodeFile.IRCodeFileResult) result;
					if (codeResult != null && codeResult.codeFile != null) {
						List<HongwaiOrder> orderList =ParseJsonToHongwaiOrder.parse(codeResult.codeFile);
						if(orderList !=null){
							HongwaiHelper waiHelper = HongwaiHelper.getInstance(activity);
							// Updates an existing order, otherwise inserts it. The action runs
							// whenever codeFile is non-null, even if parsing returned null.
							String oldver =waiHelper.hasOrder(dev.brand,dev.devType, dev.devModel);
							if(oldver == null){
								waiHelper.insertOrder(orderList);
							}else{
								waiHelper.updateOrder(orderList);
							}
						}
						activity.runOnUiThread(action);
					}
				}
			}
		});
	}
	
	
	/**
	 * 设备是否在线
	 */
	public static boolean isOnLine(String mac) {
		// Online means the Device has a non-null uDevice. Any exception during lookup, including a
		// null device, counts as offline.
		boolean flag = true;
		try {
			DeviceManager deviceManager = DeviceManager.getInstance();
			Device device = deviceManager.getDevice(mac);
			if (device.uDevice == null) {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 设备是否在线
	 */
	public static boolean isOnLine(int index) {
		boolean flag = true;
		try {
			DeviceManager deviceManager = DeviceManager.getInstance();
			List<Device> deviceList = deviceManager.getDeviceList();
			// An index out of range throws and is reported as offline.
			Device device = deviceList.get(index);
			if (device.uDevice == null) {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	

	
	/**
	 * 下载空盒用户自定义红外数据
	 */
	public static void downUserIrCode(final Activity activity,final String mac,final Runnable action){  
		final HongwaiHelper hwHelper = HongwaiHelper.getInstance(activity);
		String version = hwHelper.getOldestVersion(mac);
		// The request always carries version "0"; the stored oldest version is read but replaced.
		version = "0";
		UserIRCodeDownload download = new UserIRCodeDownload(mac, version);
		download.operate(new BasicOperate.OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(int errCode) {
				setNeedUpdateUserIRCode(activity, false);
				showToast(activity);
			}
			@Override
			public void onExcuteFinished(BasicResult result) {
				if(result != null && result.retCode ==0){
					UserIRCodeDownload.UserIRCodeDownloadResult ret = (UserIRCodeDownload.UserIRCodeDownloadResult)result;
					Log.d("usercode",mac +"  ret.result : " + ret.result + "  ret.codeList.size :" + (ret.codeList!=null?ret.codeList.size():null));
				
					// A true result replaces all user codes for this mac with the returned list. A
					// false result with an empty list clears them, and with a null list leaves
					// them unchanged.
					if(ret.result){
						boolean flag1 = hwHelper.clearUserIRCode(mac);
						boolean flag2 = hwHelper.insertUserIrColde(ret.codeList);
						Log.d("usercode","clearUserIRCode :" + flag1 + "  insertUserIrColde :" + flag2);
					}else{
						//返回数据为空，清除初始模板
						if(ret.codeList !=null && ret.codeList.size()==0){
							boolean flag1 = hwHelper.clearUserIRCode(mac);
							Log.d("usercode","clearUserIRCode :" + flag1);
						}
					}
					
					// The action is skipped when the activity is finishing, but the success flag
					// is still set.
					if(!activity.isFinishing() && action != null){
						activity.runOnUiThread(action);
					}
					setNeedUpdateUserIRCode(activity, true);
				}else{
					// A non-zero retCode, a null result or an HTTP error sets the flag false, so
					// the next learnModeLogic downloads again.
					setNeedUpdateUserIRCode(activity, false);
					showToast(activity);
				}
			}
		});
	}
	
	/**
	 * 更新失败提示
	 */
	private static void showToast(final Activity activity){
		// The failure toast is shown only on HomeActivity.
		if(activity instanceof HomeActivity){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.update_fail, 0).show();
				}
			});
		}
	}
	
	
	/**
	 * 更新空盒用户自定义码的标志
	 */
	private static void setNeedUpdateUserIRCode(final Activity activity,final boolean successful) {
		SharedPreferences spf = activity.getSharedPreferences("UserIRCode", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the callback returns.
		spf.edit().putBoolean("successful", successful).commit();
	}
	
	
	/**
	 * 检查空盒用户自定义码的标志
	 */
	private static boolean checkNeedUpdateUserIRCode(final Activity activity) {
		SharedPreferences spf = activity.getSharedPreferences("UserIRCode", Context.MODE_PRIVATE);
		// Defaults to false, so the first call to learnModeLogic triggers a download.
		boolean b = spf.getBoolean("successful",false);
		return b;
	}
	
	
	public static boolean checkSmallLoop(int index){
		try {
			DeviceManager dm = DeviceManager.getInstance();
			// A missing device or any exception yields false.
			Device dev = dm.getDevice(index);
			if(dev !=null){
				return dev.isSmallLoop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns true only when an AC device is bound and the store reports a health function for its
	 * brand, type and model.
	 */
	public static boolean isHasHealthy(Context ctx,Device dev){
		boolean b = false;
		if(dev != null){
			IRDevice irDevice = dev.getAcDevice();
			HongwaiHelper whelper = HongwaiHelper.getInstance(ctx);
			if(irDevice != null && whelper.hasHealthy(irDevice.brand, irDevice.devType, irDevice.devModel)){
				b = true;
			}
		}
		return b;
	}

	/**
	 * Same check for a given IR device; null gives false.
	 */
	public static boolean hasHealthy(Context ctx,IRDevice irDevice){
		HongwaiHelper whelper = HongwaiHelper.getInstance(ctx);
		if(irDevice != null && whelper.hasHealthy(irDevice.brand,irDevice.devType, irDevice.devModel)){
			return true;
		}
		return false;
	}
}
