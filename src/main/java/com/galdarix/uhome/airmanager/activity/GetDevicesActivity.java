/*
 * Shows a spinning progress screen while it signs the user in and loads their devices, then moves
 * to the home screen, the device-setup screen or an error dialog. With username and password
 * extras it logs in to the server, stores the credentials, token and PMS data, then checks
 * activation; without them it checks activation straight away if a network is present. An
 * activated user triggers a device fetch, and for each device its IR devices are listed, their
 * code files downloaded or version-checked, and AC/AP bindings written through DBHelper. Server or
 * network failures fall back to localLogin, which matches intent extras against stored credentials
 * and loads the cached device list.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.AppManager;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.hongwai.ParseJsonToHongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.CheckIRCodeVersion;
import com.galdarix.uhome.airmanager.server.CheckUserActivateOperator;
import com.galdarix.uhome.airmanager.server.GetIRCodeFile;
import com.galdarix.uhome.airmanager.server.GetIRDevices;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.Util;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

/**
 * 获取用户设备activity
 * 
 */
public class GetDevicesActivity extends BaseActivity {
	private static String TAG = "GetDevicesActivity";
	/**
	 * Shortest time in milliseconds the whole flow may take; the fetch callback sleeps off the
	 * rest, e.g. with 1200 ms elapsed it sleeps 800 ms.
	 */
	private static final int MIN_OPT_MILLIS = 2000;
	/**
	 * Intent extra keys that localLogin reads: index 0 is the name, index 1 the password.
	 */
	public static final String[] LOCAL_LOGIN_CHECK_PARAM = { "localParamName", "localParamPassword" };

	/**
	 * Set on back press; the login and device-fetch callbacks test it so that results arriving
	 * after the user left do nothing.
	 */
	private boolean isOperationCancel = false;

	/**
	 * Taken in onCreate and used by the fetch callback to measure how long the flow has run.
	 */
	private long startMillis = 0;
	/**
	 * Static, so a value set before launch holds for every instance until changed; when true,
	 * gotoHomeActivity stores the auto-login setting.
	 */
	private static boolean isAutoLogin = false;

	private TextView mTextView;
	private ImageView imageViewProgress;
	public static void setAutoLoginCheck(boolean check) {
		isAutoLogin = check;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startMillis = System.currentTimeMillis();
		setContentView(R.layout.activity_get_devices);

		initView();
		// Starts in online mode; only loadLocalDevice turns this on, and only when a cached device
		// list loads.
		DeviceManager.getInstance().setLocalNet(false);
		Intent mIntent = this.getIntent();

		// 在线登录
		if (mIntent != null && mIntent.getStringExtra("mUsername") != null
				&& mIntent.getStringExtra("mPassword") != null) {

			Log.i(TAG, "start login server");
			login(mIntent.getStringExtra("mUsername"),
					mIntent.getStringExtra("mPassword"));
		} else {
			// A result of -1 is treated as no network, which ends in the net_error dialog.
			if (Util.getNetworFlg(this) != -1) {
				mTextView.setText(getString(R.string.get_device_list));
				 // Without credentials this relies on LoginInfo already holding a user, since
				 // checkUserActivate reads its userId.
				 checkUserActivate();
			} else {
				showWithDialog(R.string.net_error);
			}
		}
	}

	private void initView() {
		mTextView = (TextView) findViewById(R.id.tvGetDevice);
		imageViewProgress = (ImageView) findViewById(R.id.imageViewProgress);
		mTextView.setText(getString(R.string.hint_now_login));
		rotate();
	}

	public void onBackPressed() {
		// 退出应用注意下一些数据如何处理
		LoginInfo.logout();
		isOperationCancel = true;
		super.onBackPressed();
	}

	private void login(String username, String password) {
		final String mUsernameText = username;
		final String mPasswordText = password;
		Log.i(TAG, "mUsernameText=" + mUsernameText);
		Log.i(TAG, "mPasswordText=***");

		// 请求在线登录
		ServerHelper.accountLogin(0,
				mUsernameText, mPasswordText, null, null,
				new ServerHelper.OnRequestCompletedListener() {

					@Override
					public void onRequestCompleted(int code, ReturnDataConvertHelper.ReturnInfo info,
							String rtJasonStr) {
						// A response that arrives after back press is ignored.
						if (!isOperationCancel) {
							// A non-200 code or a missing info object means the server could not
							// be used, so the offline path is tried instead.
							if (!(code == 200 && info != null)) {
								localLogin();
								return;
							} else {
								Log.d(TAG, "returnInfo : " + info.toString());
								Log.i(TAG, "code == 200 && returnInfo != null"
										+ (info.retCode == 0) + "||"
										+ rtJasonStr);
							}

							// Only retCode 0 with a body counts as a successful login; the parsed
							// LoginInfo gets the token and the typed credentials before anything
							// is stored.
							if (info.retCode == 0 && rtJasonStr != null) {
								LoginInfo linfo = ReturnDataConvertHelper
										.getLoginInfo(rtJasonStr);
								if (linfo != null) {									
									linfo.accessToken = info.retAccessToken;
									linfo.userName = mUsernameText;
									linfo.password = mPasswordText;
									linfo.isLogin = true;
									saveUserNameAndPassword(mUsernameText,mPasswordText);
									saveUserIdAndToken(linfo.accessToken,linfo.user.userId);
									ServerHelper.GetPMSOperationV2 getpms = new ServerHelper.GetPMSOperationV2(linfo.user.userId);
									ServerHelper.RequestReturn pmsrr = getpms.executeSync();
									// PMS data must arrive with code 200 before the activation
									// check; any other outcome shows the timeout dialog, whose
									// confirm button logs out and finishes.
									if (pmsrr != null && pmsrr.code == 200)
									{
										LoginInfoStoreHelper.saveLoginId(GetDevicesActivity.this, mUsernameText);
										LoginInfoStoreHelper.savePassword(GetDevicesActivity.this,
												mPasswordText);
										ReturnDataConvertHelper.setLoginInfoFromRet(linfo, pmsrr.retString);
										savePMSRet(pmsrr.retString);
										Log.i(TAG, "ReturnDataConvertHelper.setLoginInfoFromRet");
										 checkUserActivate();

									}
									else
									{
										//获取PMSId失败
										showWithDialog(getString(R.string.server_timeout));
									}
								}
							} else if (info != null
									&& (info.retCode == 22108 || info.retCode == 22820 )) { 
								// Codes 22108 and 22820 have their own messages; any other code
								// shows the generic error with the code appended, e.g. retCode 5
								// gives the message followed by "5".
								int msgid = Util
										.getErrStringByErrCode(info.retCode);
								String msg = getResources().getString(
										msgid);
								showWithDialog(msg);
							} else {
								String msg = getResources().getString(
										R.string.login_server_error);
								showWithDialog(msg + info.retCode);
							}
						}
					}
				});
	}

	private void saveUserNameAndPassword(String username,String password)
	{
		LoginInfoStoreHelper.saveLoginId(GetDevicesActivity.this, username);
		LoginInfoStoreHelper.savePassword(GetDevicesActivity.this, password);
	}
	private void saveUserIdAndToken(String token , String userId){
		Log.d(TAG, "save token :***,userId:" + userId
				+ ",time:" + System.currentTimeMillis());

		LoginInfoStoreHelper.saveTokenAndUserID(GetDevicesActivity.this,
				token, userId);

	}
	private void savePMSRet(String PMSRet)
	{
		Log.d(TAG, "save PMSRet :" + PMSRet);
		LoginInfoStoreHelper.savePMSRet(GetDevicesActivity.this, PMSRet);
	}
	private void rotate() {
        // 10800 degrees over 60 seconds is 30 turns per minute; the linear interpolator keeps the
        // speed even and the repeat count keeps it spinning.
        RotateAnimation animation = new RotateAnimation(0, 3600 * 3,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(60 * 1000);
        animation.setRepeatCount(Integer.MAX_VALUE);
        animation.setInterpolator(new LinearInterpolator());

        imageViewProgress.startAnimation(animation);
    }
	// 查询用户设备
	private void getDevicesFromServer() {
		if (!isOperationCancel) {
			Log.i(TAG, "getDevicesFromServer");
			RemoteDeviceFetchHelper.getRemoteDevices(this,
					new RemoteDeviceFetchHelper.OnRemoteDeviceFetchListener() {															 //获取服务器设备

						@Override
						public void onRemoteDeviceFetchhFinished(
								boolean isFetchSuccess,
								final List<ReturnDataConvertHelper.DeviceInfo> remoteDevices) {

							if (!isOperationCancel) {
								// Network is checked again after the fetch; if it is gone the
								// net_error dialog is shown instead of falling back to offline
								// login.
								if (-1 == Util.getNetworFlg(GetDevicesActivity.this))
									showWithDialog(R.string.net_error);
								else {
									long endMillis = System.currentTimeMillis();
									long optMills = endMillis - startMillis;
									// 保证整个过程至少持续 MIN_OPT_MILLIS
									if (optMills < MIN_OPT_MILLIS) {
										try {
											// Pads the flow so the progress screen shows for at
											// least MIN_OPT_MILLIS before moving on.
											Thread.sleep(MIN_OPT_MILLIS - optMills);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									if (isFetchSuccess) {
										// 服务器数据不为空(多个设备)
										if (remoteDevices != null
												&& remoteDevices.size() > 0) {
											Log.d(TAG, "gotoHomeActivity");
											Log.d(TAG, "checkHasBindingFromServer");
											// Each device gets its binding refresh and IR code
											// download requests started, and gotoHomeActivity is
											// called once the loop has started them all.
											for (int i = 0; i < remoteDevices
													.size(); i++) {
												checkHasBindingFromServer(remoteDevices.get(i).mac);
												AirBoxIRDeviceHelper.downUserIrCode(GetDevicesActivity.this,remoteDevices.get(i).mac, null);
											}

											gotoHomeActivity();
											USDKHelper.getInstance(
													GetDevicesActivity.this)
													.remoteLoginSDK(null);
										}
										// 服务器设备为空
										else {
											// A successful fetch with no devices sends the user to
											// device setup.
											gotoEasyLinkActivity();
										}
									} else {
										// A failed fetch falls back to the offline path.
										localLogin();
									}
								}
							}
						}
					});
		}
	}

	/**
	 * 本地登录逻辑
	 */
	private void localLogin() {
		Log.d(TAG, "本地登录，离线模式");
		// 判断本地是否保存了改用户的信息
		// 如果能从本地获得用户信息，则加载本地保存的设备信息
		Intent intent = getIntent();
		// These extras are separate from mUsername and mPassword; the launcher must set them for
		// offline login to work.
		String name = intent.getStringExtra(LOCAL_LOGIN_CHECK_PARAM[0]);
		String pwd = intent.getStringExtra(LOCAL_LOGIN_CHECK_PARAM[1]);
		Log.d(TAG, "name:" + name + ",pwd:***");
		// If either extra is empty only a log line is written, and the screen stays on its
		// progress view.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			String localName = LoginInfoStoreHelper.getLoginId(this);
			String localPwd = LoginInfoStoreHelper.getPassword(this);
			Log.d(TAG, "localName:" + localName + ",localPwd:***");
			if (name.equals(localName) && pwd.equals(localPwd)) {
				// 本地登录成功
				if (loadLocalDevice()
						&& DeviceManager.getInstance().getDeviceList().size() > 0) {
					gotoHomeActivity();
				}else{
					//登录的时候是否需要判断一下,用户是否有绑定设备
					LoginInfo.logout();
					showWithDialog(R.string.local_login_fail_2);
					Log.d(TAG, "本地登录失败:帐号没有绑定小Ａ");
				}
			} else {
				showWithDialog(R.string.local_login_fail_1);
				Log.d(TAG, "本地登录失败:用户名密码不匹配");
			}
		} else {
			Log.d(TAG, "impossibility execute here!!!");
		}
	}

	private boolean loadLocalDevice() {
		boolean ret = false;
		// The cached device list is keyed by the stored login id.
		String id = LoginInfoStoreHelper.getLoginId(this);
		String localDeviceListString = DeviceManager
				.getRemoteDeviceFromLocal(this, id);
		Log.d(TAG, "loadLocalDevice : " + localDeviceListString);
		// An empty cache returns false and leaves the local-net flag off.
		if (!TextUtils.isEmpty(localDeviceListString)) {
			ret = true;
			// parse to remoteConfig
			RemoteDeviceFetchHelper.mapRemote2LocalDevice(this,
					localDeviceListString);
			USDKHelper.getInstance(this).remoteLoginSDK(null);

			/**
			 * 加载本地设备成功后，将文件缓存中保存的设备状态、扩展信息加载到DeviceManager等
			 */
			USDKHelper.getInstance(getApplicationContext())
					.setDeviceListChangeHandler();
		}
		DeviceManager.getInstance().setLocalNet(ret);
		return ret;
	}

	private void checkHasBindingFromServer(final String airMac) {
		if (airMac != null) {
			// The box is registered and its old binding cleared before being refilled from the
			// server's IR device list.
			DBHelper.addAirBox(airMac);
			DBHelper.clearBindInfor(airMac);
			GetIRDevices gird = new GetIRDevices(airMac);
			gird.operate(new BasicOperate.OnOperateExcuteEndListener() {
				@Override
				public void onHttpErr(int errCode) {
				}

				@Override
				public void onExcuteFinished(BasicResult result) {
					if (result != null) {
						GetIRDevices.IRDevicesResult r = (GetIRDevices.IRDevicesResult) result;
						HongwaiHelper waiHelper = HongwaiHelper
								.getInstance(getApplicationContext());
						if (r.irDeviceList != null && r.irDeviceList.size() > 0) {
							for (int i = 0; i < r.irDeviceList.size(); i++) {
								IRDevice dev = r.irDeviceList.get(i);
								// hasOrder gives the stored code version or null; null means a
								// full download, otherwise the server version is checked first.
								String orderversion = waiHelper.hasOrder(
										dev.brand, dev.devType, dev.devModel);
								if (orderversion == null) {
									downLoadIrCode(airMac, dev);
								} else {
									chechIrCodeVersion(airMac, dev,
											orderversion);
								}
								// Only AC and AP devices are bound, each stored as its JSON text;
								// other types are skipped.
								if (dev != null && dev.devType.equals("AC")) {
									DBHelper.bindACDevice(airMac, dev
											.toJsonObject().toString());
								} else if (dev != null
										&& dev.devType.equals("AP")) {
									DBHelper.bindAPDevice(airMac, dev
											.toJsonObject().toString());
								}
							}
						}
					}
				}
			});
		}
	}

	private void chechIrCodeVersion(final String airMac,
			final IRDevice dev, final String version) {
		CheckIRCodeVersion cicv = new CheckIRCodeVersion(airMac,
				dev, version);
		cicv.operate(new BasicOperate.OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(int errCode) {
			}

			@Override
			public void onExcuteFinished(BasicResult result) {
				if (result != null) {
					CheckIRCodeVersion.IrCodeVersionResult r = (CheckIRCodeVersion.IrCodeVersionResult) result;
					if (r != null
							&& r.version != null
							&& r.version.compareToIgnoreCase(version) > 0) {
						downLoadIrCode(airMac, dev);
					}
				}
			}
		});
	}

	private void downLoadIrCode(String mac, final IRDevice dev) {
		GetIRCodeFile air = new GetIRCodeFile(mac, dev);
		air.operate(new BasicOperate.OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(int errCode) {
			}

			@Override
			public void onExcuteFinished(BasicResult result) {
				if (result != null) {
					final GetIRCodeFile.IRCodeFileResult r = (GetIRCodeFile.IRCodeFileResult) result;
					if (r != null && r.codeFile != null) {
						List<HongwaiOrder> orderList = ParseJsonToHongwaiOrder
								.parse(r.codeFile);
						if (orderList != null) {
							HongwaiHelper waiHelper = HongwaiHelper
									.getInstance(getApplicationContext());
							// The stored version is read again when the file arrives, to choose
							// between insert and update.
							String oldver = waiHelper.hasOrder(dev.brand,
									dev.devType, dev.devModel);
							if (oldver == null) {
								waiHelper.insertOrder(orderList);
							} else {
								waiHelper.updateOrder(orderList);
							}
						}
					}

				}
			}
		});
	}

	/**
	 * Dialog for resource messages; closing it in any way finishes the activity.
	 */
	private void showWithDialog(final int resId) {
		Log.i(TAG, "showWithDialog(final int resId) =" + resId);
		if (!this.isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(
							GetDevicesActivity.this, null, resId, true, null,
							null).setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							GetDevicesActivity.this.finish();
						}
					});
				}
			});
		}
	}

	/**
	 * Dialog for text messages; it cannot be cancelled, so the confirm button, which logs out and
	 * finishes, is the only way out.
	 */
	private void showWithDialog(final String message) {
		Log.i(TAG, "showWithDialog(final String message) =" + message);
		if (!this.isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked again because the activity may start finishing between posting and
					// running this.
					if (!GetDevicesActivity.this.isFinishing())
						NewDialogHelper.showPopupDialog(GetDevicesActivity.this, message,
								-1 , true, mComfirmListener, null).setCancelable(false);
				}
			});
		}
	}

	private View.OnClickListener mComfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginInfo.logout();
			GetDevicesActivity.this.finish();
		}
	};

	/**
	 * 进入EasyLink界面
	 */
	private void gotoEasyLinkActivity() {
		// Does nothing once finishing; the next screen is started before AppManager's tracked
		// activities are finished.
		if (!isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(GetDevicesActivity.this,
							EasyLinkActivity.class);
					intent.putExtra("fastconfig_ret_flag", true);
					startActivity(intent);
					AppManager.getAppManager().finishAllActivity();
				}
			});
		}
	}

	/**
	 * 进入HomeActivity界面
	 */
	private void gotoHomeActivity() {
		// Same order as gotoEasyLinkActivity: the auto-login setting is saved first, then
		// HomeActivity starts, then AppManager's tracked activities are finished.
		if (!isFinishing()) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAutoLogin) {
						LoginInfoStoreHelper.saveAutoLogin(GetDevicesActivity.this, true);
					}
					startActivity(new Intent(GetDevicesActivity.this,
							HomeActivity.class));
					AppManager.getAppManager().finishAllActivity();
				}
			});
		}
	}

	private void checkUserActivate() {
		Log.i(TAG, "checkUserActivate");
		LoginInfo loginInfo = LoginInfo.getLoginInfo();
		// Needs LoginInfo to hold a user; both entry paths reach here only with that expected.
		CheckUserActivateOperator operator = new CheckUserActivateOperator(
				loginInfo.user.userId);
		operator.operate(new BasicOperate.OnOperateExcuteEndListener() {

			@Override
			public void onExcuteFinished(BasicResult result) {
				CheckUserActivateOperator.CheckActivateResult caResult = (CheckUserActivateOperator.CheckActivateResult) result;
				if (caResult != null) {
					if (caResult.retCode == 0) {
						// Activated users get the device-list handler set, then the label change
						// and the fetch run on the UI thread.
						if (caResult.isActivated()) {
							USDKHelper.getInstance(
									GetDevicesActivity.this
											.getApplicationContext())
									.setDeviceListChangeHandler();
							// 已经激活
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mTextView
											.setText(getResources()
													.getString(
															R.string.get_device_list));
									getDevicesFromServer();
								}
							});

						} else {
							// 未激活
							LoginInfoStoreHelper.saveAutoLogin(
									GetDevicesActivity.this, false);
							Intent mobileActivateIntent = new Intent(
									GetDevicesActivity.this,
									MobileActivateActivity.class);
							mobileActivateIntent.putExtra("isGetCode", false);
							mobileActivateIntent.putExtra("username",
									LoginInfo.getLoginInfo().userName);
							mobileActivateIntent.putExtra("password",
									LoginInfo.getLoginInfo().password);
							startActivity(mobileActivateIntent);
						}
					} else {
						int resId = Util.getErrStringByErrCode(caResult.retCode);
						// -1 means Util has no message for the code, so the server's own retInfo
						// text is shown.
						if(resId==-1){
							showWithDialog(caResult.retInfo);
						}else{
							showWithDialog(getString(resId));
						}
					}
				}
			}

			@Override
			public void onHttpErr(int errCode) {
				Log.i(TAG, "checkUserActivate errCode :" + errCode);
				// An HTTP error during the activation check falls back to offline login.
				localLogin();
			}
		});

	}

}
