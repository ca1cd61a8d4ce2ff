/*
 * Runs an Android screen flow that binds an infrared-controlled air conditioner or air purifier to
 * the device at position mIndex in DeviceManager's list. mStep picks one of the numbered screens
 * built in setStep. Server callbacks, device callbacks, mHandler messages and button clicks change
 * screens through safeSetStep, which moves to the UI thread and does nothing once the activity is
 * destroyed. On the automatic path the device enters IR study mode, the server matches the
 * received code, the code file is downloaded, one of its codes is sent to the device and the user
 * confirms the result. On the manual path the user picks a brand from a server list, and the flow
 * tries that brand's models one by one. A confirmed result is registered on the server and stored
 * locally by binding().
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.database.DatabaseHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.device.DeviceManager.OnExcuteOrderCompletedListener;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.hongwai.ParseJsonToHongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate.OnOperateExcuteEndListener;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.BindIRDevice;
import com.galdarix.uhome.airmanager.server.GetIRCodeFile;
import com.galdarix.uhome.airmanager.server.GetIRCodeFile.IRCodeFileResult;
import com.galdarix.uhome.airmanager.server.GetIRDevices;
import com.galdarix.uhome.airmanager.server.GetIrDeviceModelList;
import com.galdarix.uhome.airmanager.server.GetIrDeviceModelList.IrDeviceModelListResult;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.MatchIRCodeFileByIRCode;
import com.galdarix.uhome.airmanager.server.MatchIRCodeFileByIRCode.MathchIRCodeFileResult;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.server.SetAMMode;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceIRStudyListener;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.view.CircleView;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Also the listener for the order sent in validationIrCode. onExcuteSuccess and onExcuteFailed
 * near the end let the CircleView stop and record the outcome in its tag, which step 102 reads.
 */
public class IRStudySelfActivity extends BaseActivity implements OnExcuteOrderCompletedListener {

	/**
	 * Records the layout id so mAutoExitStudyMode can tell whether the step 1 study layout is
	 * still on screen. gotoDeviceSelectListLayout swaps the layout without changing mStep, so
	 * mStep alone cannot tell.
	 */
	@Override
    public void setContentView(int layoutResID) {
	    super.setContentView(layoutResID);
	    mContentViewId = layoutResID;
    }

	/**
	 * Back cancels both pending timeouts so neither runs after the user leaves, and asks the
	 * device to leave study mode before finishing. Every other key returns false without calling
	 * the superclass method.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				mHandler.removeCallbacks(mAutoExitStudyMode, null);
				mHandler.removeCallbacks(mManualCallBack, null);
				stopStudy();
				finish();
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Milliseconds the study screen waits for a learned code before mAutoExitStudyMode reports
	 * failure.
	 */
	private static final int START_TIME_OUT = 29000;
	/**
	 * onDestroy sets this first. safeSetStep, the dialog helpers and gotoCtrlActivity check it, so
	 * UI work queued by late callbacks is dropped.
	 */
	private boolean isDestroy = false;
	/**
	 * Position of the target device in DeviceManager's list. Most uses check it against the list
	 * size first; startStudy and stopStudy rely on their try block instead.
	 */
	private int mIndex = 0;
	private String mMac = null;
	/**
	 * Current screen number for setStep, 0 before the first step. Steps 1 to 14, 101 and 102 have
	 * screens; setStep finishes the activity for any other value.
	 */
	private int mStep = 0;
	/**
	 * Index of the model being tried within the chosen brand's list. mDwonloadListener sets it to
	 * 0 and next() advances it.
	 */
	private int mIrSelectIndex = 0;
	/**
	 * Read from KEY_DEV_TYPE. isAc treats only 0 as AC.
	 */
	private int mDevType = 0;
	/**
	 * The download screens' cancel button sets this, and entering step 3 or 10 clears it. The
	 * download callbacks and mHandler check it so that a late result does not change the step.
	 */
	private boolean mDownloadCancle = false;
	/**
	 * The step 101 cancel button sets this, and entering step 101 clears it. It stops
	 * validationIrCode from sending and stops the circle's finish and step 102's delayed move from
	 * changing the step.
	 */
	private boolean mSendPowerButtonCancle = false;
	/**
	 * Orders parsed from the last downloaded code file, or null after a failed download. Step 101
	 * sends one of them and binding() stores them.
	 */
	private List<HongwaiOrder> mOrderList = null;
	/**
	 * Holds -1 until the first setContentView call.
	 */
	private int mContentViewId = -1;
	/**
	 * Created with the activity on the main thread, so its messages run there. A what 1 message
	 * carries a progress value in arg1 and an optional ProgressBar in obj; a what 2 message
	 * reports a failed download.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					ProgressBar pb = (ProgressBar) msg.obj;
					pb.setProgress(msg.arg1);
				}

				// Only the 100 message, which follows a successful parse, changes the step. From
				// either download screen (3 on the automatic path, 10 on the manual one) it goes
				// to step 101. The 80 message only moves the bar.
				if (msg.arg1 == 100 && mStep == 3) {
					if (!mDownloadCancle) {
						safeSetStep(101);
					}
				} else if (msg.arg1 == 100 && mStep == 10) {
					if (!mDownloadCancle) {
						safeSetStep(101);
					}
				}

				break;
			// A failed code file or a failed parse shows the retry screen on step 4, unless the
			// user has cancelled.
			case 2:
				if (!mDownloadCancle) {
					safeSetStep(4);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Order chosen by the two getPowerON methods. When it is set, binding() copies its mode,
	 * temperature, wind speed and health state into the user's air mode.
	 */
	private HongwaiOrder mPowerOnOrder = null;
	/**
	 * validationIrCode posts this with a 10 s delay. If neither device callback has removed it by
	 * then and the flow is still on step 101 or 102, it forces the failure path so the circle can
	 * stop. This also covers the case where no order was sent at all.
	 */
	public Runnable mManualCallBack = new Runnable() {
		@Override
		public void run() {
			if (mStep == 101 || mStep == 102) {
				onExcuteFailed(uSDKErrorConst.RET_USDK_OTHER);
			}
		}
	};
	
	/**
	 * True on the automatic study path and false once the user is in manual selection. It picks
	 * the title and decides where a cancel or a failed send leads: step 6, or the list or step 11.
	 */
	private boolean isSmartMatch = false;
	/**
	 * Called when the device reports a learned IR code. Before anything else it unregisters the
	 * listener, cancels the auto-exit timeout and leaves study mode.
	 */
	private final OnDeviceIRStudyListener mOnDeviceIRStudyListener = new OnDeviceIRStudyListener() {

		@Override
		public void onIRCodeRecieved(final String deviceMac, final String irCode) {

			Log.d("study", "onIRCodeRecieved, will exit study mode and Mac: " + deviceMac + "  irCode:" + irCode);

			USDKHandler.getInstance().unregisterDeviceIRStudyListener();
			mHandler.removeCallbacks(mAutoExitStudyMode, null);
			stopStudy();

			// A code that arrives after the flow has left steps 1 and 2 is ignored. Otherwise the
			// spinner is shown and, 2 s later, the server is asked to match the code against AC or
			// AP code files, chosen by device type.
			if (mStep == 1 || mStep == 2) {
				safeSetStep(2);

				final Runnable action = new Runnable() {
					@Override
					public void run() {
						MatchIRCodeFileByIRCode match = new MatchIRCodeFileByIRCode(deviceMac, irCode, isAc() ? "AC" : "AP");
						match.operate(new OnOperateExcuteEndListener() {

							@Override
							public void onHttpErr(final int errCode) {
								Log.d("study", "match fail: net error: " + errCode + "  goto step 6");
								safeSetStep(6);
							}

							@Override
							public void onExcuteFinished(final BasicResult result) {
								if (result != null) {
									final MathchIRCodeFileResult irfile = (MathchIRCodeFileResult) result;
									IRDevice irDevice = irfile.toIRDevice();
									// A match becomes mCurSelectDev and starts the download on
									// step 3. An HTTP error, a null result or a result without a
									// device falls back to the manual prompt on step 6.
									if (irDevice != null) {
										Log.d("study", "match successful: " + irDevice.toString());
										mCurSelectDev = irDevice;
										safeSetStep(3);
									} else {
										Log.d("study", "match fail: goto step 6");
										safeSetStep(6);
									}
								} else {
									safeSetStep(6);
								}
							}
						});
					}
				};

				mHandler.postDelayed(action, 2000);
			}
		}
	};
	/**
	 * Gives up waiting for a learned code after START_TIME_OUT (29 s). It acts only while still at
	 * step 1 with the study layout shown, or at the step 2 spinner reached by the next-step button,
	 * so it does nothing once the user has moved to any other screen.
	 */
	private Runnable mAutoExitStudyMode = new Runnable() {
		@Override
		public void run() {
			if ((mStep == 1 && mContentViewId == R.layout.ir_study_self1) || mStep == 2) {
				startStudyModeFail(R.string.start_learn_fail_received_null);
			}
		}
	};
	/**
	 * Retries leaving study mode after each failure. mStopCount goes 0, 1, 2, 3 over three
	 * retries, so at most four attempts run before the count is reset and the failure is only
	 * logged.
	 */
	private OnExcuteOrderCompletedListener mStopIRStudyListener = new OnExcuteOrderCompletedListener() {
		@Override
		public void onExcuteSuccess() {
			mStopCount = 0;
			Log.d("study", "exit study mode successful");
		}

		@Override
		public void onExcuteFailed(uSDKErrorConst errorCode) {
			if (mStopCount < 3) {
				mStopCount++;
				stopStudy();
			} else {
				mStopCount = 0;
				Log.d("study", "exit study mode Failed : " + errorCode);
			}
		}
	};
	/**
	 * Uses the same retry count for entering study mode. After the fourth failure the flow moves
	 * to the manual prompt on step 6.
	 */
	private OnExcuteOrderCompletedListener mStartIRStudyListener = new OnExcuteOrderCompletedListener() {
		@Override
		public void onExcuteSuccess() {
			mStudyCount = 0;
			Log.d("study", "start study mode successful, listening...");
		}

		@Override
		public void onExcuteFailed(uSDKErrorConst errorCode) {
			if (mStudyCount < 3) {
				mStudyCount++;
				startStudy();
			} else {
				mStudyCount = 0;
				safeSetStep(6);
				Log.d("study", "start study mode Failed, goto step 6 : " + errorCode);
			}
		}
	};
	private int mStudyCount = 0;
	private int mStopCount = 0;
	/**
	 * Set on step 101. Its Boolean tag holds the send result that step 102 reads.
	 */
	private CircleView mCircleView = null;
	/**
	 * A missing KEY_DEV_TYPE extra also reads as 0, so the flow defaults to AC.
	 */
	private boolean isAc() {
		return mDevType == 0;
	}

	/**
	 * For AC, checkSmallLoop on the device index decides the start: true enters IR study on step
	 * 1, false shows the not-same-Wi-Fi screen. AP skips study and opens the brand list directly.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroy = false;
		isSmartMatch = true;
		this.mIndex = getIntent().getIntExtra(DeviceManager.KEY_INDEX, 0);
		this.mMac = getIntent().getStringExtra(DeviceManager.KEY_AIR_MAC);
		this.mDevType = getIntent().getIntExtra(KEY_DEV_TYPE, 0);

		if (isAc()) {
			// 小循环
			boolean flag = AirBoxIRDeviceHelper.checkSmallLoop(mIndex);
			if (flag) {
				safeSetStep(1);
			} else {
				notSameWifiPatch();
			}
		} else {
			isSmartMatch = false;
			gotoDeviceSelectListLayout();
		}
	}

	/**
	 * Reuses the study layout without entering study mode or changing mStep, so no timeout is
	 * posted, and its one button leads to manual selection. isSmartMatch is cleared before
	 * setMTitle because the title depends on it.
	 */
	private void notSameWifiPatch() {
		setContentView(R.layout.ir_study_self1);
		isSmartMatch = false;
		setMTitle();
		setMText(R.id.ir_bind_label1, R.string.binding_lable1_notSameWIFIPatch);
		setMText(R.id.ir_bind_label2, R.string.binding_lable2_notSameWIFIPatch);

		ImageView iv = (ImageView) findViewById(R.id.binding_anim1);
		final AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
		animationDrawable.start();

		Button manual_bind = (Button) findViewById(R.id.ir_study_no_remote_control_machine);
		manual_bind.setText(R.string.binding_manual_bind_machine);
		manual_bind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				animationDrawable.stop();
				isSmartMatch = false;
				gotoDeviceSelectListLayout();
			}
		});
	}

	/**
	 * Fetches the code file for irdev from the server for the current device and reports through
	 * mHandler. It sends 80 when the response arrives, then either 100 two seconds after a
	 * successful parse (what 1) or a what 2 failure two seconds later. A bad index or a null irdev
	 * goes straight to step 4. progressBar may be null, as when called from downlaodAllAC.
	 */
	private void downLoadIrCode(final IRDevice irdev, final ProgressBar progressBar) {
		final DeviceManager dm = DeviceManager.getInstance();
		if (mIndex >= dm.getDeviceList().size() || mIndex < 0 || irdev == null) {
			safeSetStep(4);
		} else {
			if (!mDownloadCancle) {
				Device device = dm.getDeviceList().get(mIndex);
				GetIRCodeFile operate = new GetIRCodeFile(device.mac, irdev);
				operate.operate(new OnOperateExcuteEndListener() {
					@Override
					public void onHttpErr(final int errCode) {
						if (!mDownloadCancle) {
							safeSetStep(4);
						}
					}

					@Override
					public void onExcuteFinished(final BasicResult result) {
						if (!mDownloadCancle) {
							Message msg1 = mHandler.obtainMessage();
							msg1.what = 1;
							msg1.arg1 = 80;
							msg1.obj = progressBar;
							msg1.sendToTarget();

							if (result == null) {
								if (mDownloadCancle) {
									mHandler.removeMessages(1);
								} else {
								    IRStudySelfActivity.this.safeSetStep(4);
								}
							} else {
								IRCodeFileResult r = (IRCodeFileResult) result;
								// Only retCode 0 with a non-null code file gets parsed. Any other
								// result, like a null parse, clears mOrderList and queues the what
								// 2 failure.
								if (r != null && r.codeFile != null && r.retCode == 0) {

									List<HongwaiOrder> orderList = ParseJsonToHongwaiOrder.parse(r.codeFile);
									if (orderList != null) {
										Message msg = mHandler.obtainMessage();
										msg.what = 1;
										msg.arg1 = 100;
										msg.obj = progressBar;
										mOrderList = orderList;
										// Queued with a 2 s delay. The flag is checked again right
										// after, so a cancel made since the first check removes
										// this message along with any other pending what 1
										// message.
										mHandler.sendMessageDelayed(msg, 2000);
										// 在发送数据的时候
										if (mDownloadCancle) {
											mHandler.removeMessages(1);
										}
									} else {
										Message msg = mHandler.obtainMessage();
										msg.what = 2;
										mOrderList = null;
										mHandler.sendMessageDelayed(msg, 2000);
										// 在发送数据的时候
										if (mDownloadCancle) {
											mHandler.removeMessages(2);
										}
									}

								} else {
									Message msg = mHandler.obtainMessage();
									msg.what = 2;
									mOrderList = null;
									mHandler.sendMessageDelayed(msg, 2000);
									// 在发送数据的时候
									if (mDownloadCancle) {
										mHandler.removeMessages(2);
									}
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Returns null for a null list or when no order matches. In that case mPowerOnOrder stays as
	 * validationIrCode reset it.
	 */
	private String getPowerONCodeByACMode(final List<HongwaiOrder> orderList) {
		String code = null;
		if (orderList != null) {
			for (final HongwaiOrder hongwaiOrder : orderList) {
				// Only an order whose power and mode both equal these exact strings counts; the
				// first one in list order wins and becomes mPowerOnOrder.
				if (hongwaiOrder.power.equals("20e00E") && hongwaiOrder.mode.equals("30e0M0")) {
					code = hongwaiOrder.code;
					mPowerOnOrder = hongwaiOrder;
					break;
				}
			}
		}
		return code;
	}

	/**
	 * Picks a power-on code by priority: a 24-degree order with the given wind speed and mode
	 * stops the scan at once, otherwise a 25-degree one, otherwise the first other power-on order.
	 * mPowerOnOrder is set to the order whose code is returned. For example, with orders [other A,
	 * 25-degree B, other C] the code returned is B's, and mPowerOnOrder is B.
	 */
	private String getPowerONCode(final List<HongwaiOrder> orderList) {
		String code1 = null, code2 = null, code3 = null;
		if (orderList != null) {
			for (final HongwaiOrder hongwaiOrder : orderList) {
				// Orders that lack power, mode, temperature or wind speed, or whose power value
				// differs, are skipped entirely.
				if (hongwaiOrder.power != null && hongwaiOrder.mode != null && hongwaiOrder.power.equals("20e00E")
				        && hongwaiOrder.temperature != null && hongwaiOrder.windSpeed != null) {

					if (hongwaiOrder.temperature.equals("24") && hongwaiOrder.windSpeed.equals("30e0W6")
					        && hongwaiOrder.mode.equals("30e0M1")) {
						// level 1 ,最佳开机码 24度
						code1 = hongwaiOrder.code;
						mPowerOnOrder = hongwaiOrder;
						break;
					} else if (hongwaiOrder.temperature.equals("25") && hongwaiOrder.windSpeed.equals("30e0W6")
					        && hongwaiOrder.mode.equals("30e0M1")) {
						// level 2 , 25度
						code2 = hongwaiOrder.code;
						mPowerOnOrder = hongwaiOrder;
					} else {
						// level 3 , 一条开机码
						if (code3 == null) {
							code3 = hongwaiOrder.code;
							if (code2 == null) {
								mPowerOnOrder = hongwaiOrder;
							}
						}
					}
				}
			}
		}

		String ret = null;
		if (code1 != null) {
			ret = code1;
		} else if (code2 != null) {
			ret = code2;
		} else {
			ret = code3;
		}

		return ret;
	}

	/**
	 * Picks an order code, trying the AC-mode lookup first and then the priority search, and sends
	 * it to the device as one attribute, with this activity as the listener. The 10 s watchdog is
	 * posted even when nothing was sent (no uDevice or no code), so step 101 still ends through
	 * onExcuteFailed. A bad index or a null list returns before any of this.
	 */
	private void validationIrCode(final List<HongwaiOrder> orderList) {
		final DeviceManager dm = DeviceManager.getInstance();
		if (mIndex < 0 || mIndex >= dm.getDeviceList().size()) {
			return;
		}
		if (orderList != null) {
			Device device = dm.getDeviceList().get(mIndex);

			// Reset so that an order from an earlier download cannot reach binding() when nothing
			// matches now.
			mPowerOnOrder = null;
			String orderCode = getPowerONCodeByACMode(orderList);
			if (orderCode == null) {
				orderCode = getPowerONCode(orderList);
			}

			if (!mSendPowerButtonCancle) {
				if (device.uDevice != null && orderCode != null) {
					ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
					uSDKDeviceAttribute attr = new uSDKDeviceAttribute("60w0ZT", orderCode);
					attrlist.add(attr);
					dm.sendOrder(device, attrlist, this);
				}
				mHandler.postDelayed(mManualCallBack, 10 * 1000);
			}
		}
	}

	/**
	 * Registers mCurSelectDev with the server for the current device. On retCode 0 it stores the
	 * downloaded orders and the binding locally. If an order was picked, it then pushes a user air
	 * mode built from that order with a synchronous SetAMMode call before opening the control
	 * screen. retCode 10107 goes to updateRemoteDevice, which ends in the already-bound popup; any
	 * other result only hides the dialog.
	 */
	private void binding() {
		showProgressDialog(null, R.string.hint_bind_device);

		final DeviceManager dm = DeviceManager.getInstance();
		if (mIndex >= dm.getDeviceList().size() || mIndex < 0 || mCurSelectDev == null) {
			hideProgressDialog();
		} else {
			final Device device = dm.getDeviceList().get(mIndex);
			final BindIRDevice operate = new BindIRDevice(device.mac, mCurSelectDev);
			operate.operate(new OnOperateExcuteEndListener() {
				@Override
				public void onHttpErr(final int errCode) {
					IRStudySelfActivity.this.hideProgressDialog();
				}

				@Override
				public void onExcuteFinished(final BasicResult result) {
					if (result != null && result.retCode == 0) {

						Log.d("deviceMap", "server binding successful... ");

						// Bounds and selection are checked again inside the callback before use.
						DeviceManager dm = DeviceManager.getInstance();
						if (mIndex >= dm.getDeviceList().size() || mIndex < 0 || mCurSelectDev == null) {
							hideProgressDialog();
						} else {

							insertDB(mOrderList);

							Device d = dm.getDeviceList().get(mIndex);

							if (mCurSelectDev.devType.equals("AC")) {
								DBHelper.bindACDevice(d.mac, mCurSelectDev.toJsonObject().toString());
							} else {
								DBHelper.bindAPDevice(d.mac, mCurSelectDev.toJsonObject().toString());
							}

							if (mPowerOnOrder != null) {
								UserAirMode userMode = d.getUserAirMode();
								if (mCurSelectDev.devType.equals("AC")) {
									// For AC, the mode, temperature and wind speed come from the
									// picked order. The temperature must be an integer string or
									// parseInt throws. Health is on or off from the order's state,
									// or none when hasHealthy returns false. AP sets only its
									// on/off field.
									userMode.acmode = mPowerOnOrder.mode;

									userMode.onoff = "20e00E";

									userMode.mode = 0;
									userMode.temperature = Integer.parseInt(mPowerOnOrder.temperature);
									userMode.time = "9999";
									userMode.windspeed = mPowerOnOrder.windSpeed;
									boolean healthFlag = AirBoxIRDeviceHelper.hasHealthy(IRStudySelfActivity.this,
											mCurSelectDev);
									String health = Boolean.parseBoolean(mPowerOnOrder.healthyState) ? "on" : "off";
									if (!healthFlag) {
										health = "none";
									}
									userMode.healthy = health;
								} else if (mCurSelectDev.devType.equals("AP")) {
									userMode.apOnoff = "20e00E";
								}
								SetAMMode setAMMode = new SetAMMode(d.mac, userMode);
								setAMMode.operateSync();
							}

							hideProgressDialog();

							gotoCtrlActivity();
						}
					} else if (result != null && result.retCode == 10107) {
						Log.d("deviceMap", "设备已经绑定");
						updateRemoteDevice();
					} else {
						hideProgressDialog();
						Log.d("deviceMap", "server binding fail...");
					}
				}
			});
		}
	}

	/**
	 * Runs on ServerHelper's executor and reloads every device's IR bindings from the server. Each
	 * device's local bindings are cleared and rebuilt from the returned AC and AP entries, and a
	 * null response stops the loop, leaving later devices untouched. It then hides the progress
	 * dialog that binding() left open and shows the already-bound popup, whose button finishes the
	 * activity.
	 */
	private void updateRemoteDevice() {
		final List<Device> remoteDevices = DeviceManager.getInstance().getDeviceList();
		if (null != remoteDevices && remoteDevices.size() > 0) {
			ServerHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
				    final LoginInfo loginInfo = LoginInfo.getLoginInfo();
				    if (loginInfo != null) {
    					for (final Device deviceInfo : remoteDevices) {
    						final GetIRDevices operate = new GetIRDevices(deviceInfo.mac);

    						final GetIRDevices.IRDevicesResult r = (GetIRDevices.IRDevicesResult) operate.operateSync();
    						if (r != null) {
    							final ArrayList<IRDevice> irDevices = r.irDeviceList;
    							DBHelper.clearBindInfor(deviceInfo.mac);
    							// A null list leaves this device with its bindings cleared and
    							// none added.
    							if (irDevices == null) {
    								continue;
    							}

    							for (final IRDevice irdev : irDevices) {
    								if (irdev.devType.equals("AC")) {
    									DBHelper.bindACDevice(deviceInfo.mac, irdev.toJsonObject().toString());
    								} else if (irdev.devType.equals("AP")) {
    									DBHelper.bindAPDevice(deviceInfo.mac, irdev.toJsonObject().toString());
    								}
    							}
    						} else {
    							break;
    						}
    					}
    				}

					hideProgressDialog();
					if (!isDestroy) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								int titleRes = isAc() ? R.string.binding_already_binding_ac
										: R.string.binding_already_binding_ap;
								NewDialogHelper.showPopupDialog(IRStudySelfActivity.this, null, titleRes, true,
										new OnClickListener() {

											@Override
											public void onClick(final View v) {

												finish();
											}
										}, null);
							}
						});
					}

				}
			});
		} else {
			hideProgressDialog();
		}
	}

	/**
	 * Shows mesId through NewDialogHelper on the UI thread, unless the activity is destroyed.
	 */
	private void showProgressDialog(final String message, final int mesId) {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.showProgressDialog(IRStudySelfActivity.this, null, mesId);
				}
			});
		}
	}

	/**
	 * Dismisses the dialog NewDialogHelper reports as last shown. Skipped after onDestroy.
	 */
	private void hideProgressDialog() {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}

	/**
	 * The title depends on both the device type and isSmartMatch, so callers set isSmartMatch
	 * before calling this.
	 */
	private void setMTitle() {
		TextView tv_title = (TextView) findViewById(R.id.binding_flow_titile);
		if (isAc()) {
			if (isSmartMatch)
				tv_title.setText(R.string.binding_ac_title);
			else
				tv_title.setText(R.string.binding_ac_title_hand);
		} else {
			if (isSmartMatch)
				tv_title.setText(R.string.binding_ap_title);
			else
				tv_title.setText(R.string.binding_ap_title_hand);
		}
	}

	private void setMText(final int resId, final int strid) {
		final TextView tv_title = (TextView) findViewById(resId);
		tv_title.setText(strid);
	}

	private void setMImageViewSrc(final int resId, final int drawableId) {
		final ImageView im = (ImageView) findViewById(resId);
		im.setImageResource(drawableId);
	}

	/**
	 * Shows texId in a popup, and dismissing it restarts study. mStep is zeroed first because
	 * setStep ignores a request for the current step, so step 1 would not run again while it is
	 * current.
	 */
	private void startStudyModeFail(final int texId) {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Dialog dialog = NewDialogHelper.showPopupDialog(IRStudySelfActivity.this, null, texId, true, null, null);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(final DialogInterface dialog) {
							mStep = 0;
							safeSetStep(1);
						}
					});
				}
			});
		}
	}

	/**
	 * Asks DeviceManager to leave IR study mode for the device at mIndex. An out-of-range index
	 * throws inside the try and is only printed. Results go to mStopIRStudyListener, which calls
	 * back here to retry.
	 */
	private void stopStudy() {
		try {
			List<Device> lsit = DeviceManager.getInstance().getDeviceList();
			DeviceManager.getInstance().stopIRStudy(lsit.get(mIndex), mStopIRStudyListener);

			Log.d("study", "exit study count:" + mStopCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters IR study mode the same way. mStartIRStudyListener calls this again after a failure.
	 */
	private void startStudy() {
		try {
			List<Device> lsit = DeviceManager.getInstance().getDeviceList();
			DeviceManager.getInstance().startIRStudy(lsit.get(mIndex), mStartIRStudyListener);

			Log.d("study", "start study count:" + mStudyCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs setStep on the UI thread because callers include server and device callbacks. It does
	 * nothing once the activity is destroyed.
	 */
	private void safeSetStep(final int step) {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setStep(step);
				}
			});
		}
	}

	/**
	 * Each case inflates a fresh layout and wires its buttons. A request for the step already
	 * current is ignored, which startStudyModeFail works around by zeroing mStep.
	 */
	private void setStep(final int step) {
		if (mStep != step) {
			mStep = step;

			switch (mStep) {
			case 1: {
				// Step 1 registers the code listener, enters study mode and arms the 29 s
				// auto-exit. Its next-step button only shows the step 2 spinner; the listener
				// keeps waiting.
				setContentView(R.layout.ir_study_self1);
				isSmartMatch = true;
				USDKHandler.getInstance().registerDeviceIRStudyListener(mOnDeviceIRStudyListener);
				startStudy();
				mHandler.postDelayed(mAutoExitStudyMode, START_TIME_OUT);
				setMTitle();
				if (isAc()) {
					setMText(R.id.ir_bind_label1, R.string.binding_lable1_study_ac);
					setMText(R.id.ir_bind_label2, R.string.binding_lable2_study_ac);
				} else {
					setMText(R.id.ir_bind_label1, R.string.binding_lable1_ap);
					setMText(R.id.ir_bind_label2, R.string.binding_lable2_ap);
				}

				ImageView iv = (ImageView) findViewById(R.id.binding_anim1);
				final AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
				animationDrawable.start();

				Button nextStep = (Button) findViewById(R.id.bind_next_step);
				nextStep.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						animationDrawable.stop();
						safeSetStep(2);
					}
				});

				// Going manual leaves study mode but keeps mStep at 1. mAutoExitStudyMode also
				// checks mContentViewId, so it does not fire on the list screen.
				Button manual_bind = (Button) findViewById(R.id.ir_study_no_remote_control_machine);
				manual_bind.setText(R.string.binding_study_no_remote_control_machine);
				manual_bind.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						animationDrawable.stop();
						stopStudy();
						isSmartMatch = false;
						gotoDeviceSelectListLayout();
					}
				});
				break;
			}
			// Step 2 is a waiting spinner: 30 turns over 60 s at a linear rate, repeated. The code
			// listener, mAutoExitStudyMode or a study-start failure moves the flow on.
			case 2: {
				setContentView(R.layout.ir_study_self2);
				setMTitle();

				ImageView im = (ImageView) findViewById(R.id.binding_progress);
				RotateAnimation rotate = new RotateAnimation(0, 360 * 30, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(1000 * 60);
				rotate.setRepeatCount(Integer.MAX_VALUE);
				rotate.setInterpolator(new LinearInterpolator());
				im.startAnimation(rotate);
				break;
			}
			// Step 3 downloads the matched device's code file on the automatic path, with the bar
			// starting at 50. mDownloadCancle is cleared before the download starts because
			// downLoadIrCode and mHandler check it. Cancel goes to step 6 on the automatic path
			// and straight to the list otherwise.
			case 3: {
				mDownloadCancle = false;
				setContentView(R.layout.ir_study_self3);
				setMTitle();
				TextView tv_label = (TextView) findViewById(R.id.binding_download_label);
				tv_label.setText(R.string.binding_lable_loading);
				Button cancel = (Button) findViewById(R.id.download_cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						mDownloadCancle = true;
						if (isSmartMatch) {
							isSmartMatch = false;
							safeSetStep(6);
						} else {
							gotoDeviceSelectListLayout();
						}
					}
				});
				ProgressBar pb = (ProgressBar) findViewById(R.id.binding_load_progress);
				pb.setProgress(50);
				downLoadIrCode(mCurSelectDev, pb);
				break;
			}
			// Retry re-enters step 3 even when the failed download started from step 10.
			case 4: {
				setContentView(R.layout.ir_study_self4_fail);
				setMTitle();
				Button retry = (Button) findViewById(R.id.binding_retry);
				Button giveup = (Button) findViewById(R.id.binding_giveup);
				retry.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
					    IRStudySelfActivity.this.safeSetStep(3);
					}
				});
				giveup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						finish();
					}
				});
				break;
			}
			// Its button opens the control screen without a server binding.
			case 5: {
				setContentView(R.layout.ir_study_self5_success);
				setMTitle();
				Button complete = (Button) findViewById(R.id.bind_complete);
				complete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						gotoCtrlActivity();
					}
				});
				break;
			}
			// Yes opens the brand list; no finishes the activity.
			case 6: {
				setContentView(R.layout.ir_manual_binding1);
				isSmartMatch = false;
				setMTitle();
				Button bt_yes = (Button) findViewById(R.id.binding_manual_yes);
				bt_yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						gotoDeviceSelectListLayout();
					}
				});
				Button bt_no = (Button) findViewById(R.id.binding_manual_no);
				bt_no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						finish();
					}
				});

				break;
			}
			// Instruction screen whose button leads to the question on step 8.
			case 7: {
				setContentView(R.layout.ir_manual_binding2);
				setMTitle();
				if (isAc()) {
					setMText(R.id.ir_bind_lebel1, R.string.binding_lable1_ac);
					setMText(R.id.ir_bind_lebel2, R.string.binding_lable2_ac);
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_binding_manual_ac);
				} else {
					setMText(R.id.ir_bind_lebel1, R.string.binding_lable1_ap);
					setMText(R.id.ir_bind_lebel2, R.string.binding_lable2_ap);
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_binding_manaul_ap_1);
				}

				ImageView iv = (ImageView) findViewById(R.id.binding_anim1);
				final AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
				animationDrawable.start();

				Button nextStep = (Button) findViewById(R.id.bind_manual_next_step);
				nextStep.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						animationDrawable.stop();
						safeSetStep(8);
					}
				});
				break;
			}
			// Yes opens the brand list; no goes to step 9, whose button returns here.
			case 8: {
				setContentView(R.layout.ir_manual_binding3);
				setMTitle();
				if (isAc()) {
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_ac_power_on);
					setMText(R.id.binding_label_ac_tip, R.string.binding_manual_label_is_power_on);
				} else {
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_ap_power_on);
					setMText(R.id.binding_label_ac_tip, R.string.binding_manual_ap_label_is_power_on);
				}

				Button bt_yes = (Button) findViewById(R.id.binding_manual_yes);
				bt_yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						gotoDeviceSelectListLayout();
					}
				});
				Button bt_no = (Button) findViewById(R.id.binding_manual_no);
				bt_no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						safeSetStep(9);
					}
				});

				break;
			}
			case 9: {
				setContentView(R.layout.ir_manual_binding4);
				setMTitle();
				if (isAc()) {
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_binding_manual_ac);
				} else {
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_binding_manaul_ap_1);
				}
				Button nextStep = (Button) findViewById(R.id.bind_manual_next_step);
				nextStep.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						safeSetStep(8);
					}
				});
				break;
			}
			// Same download as step 3, for a model picked from the list. The label shows type,
			// brand and model name joined without separators, or nothing when no device is
			// selected.
			case 10: {
				setContentView(R.layout.ir_study_self3);
				setMTitle();
				mDownloadCancle = false;
				String strLoading1 = getString(R.string.binding_manual_lable_loading_part1);
				String strLoading2 = getString(R.string.binding_manual_lable_loading_part2);
				String devName = mCurSelectDev == null ? ""
						: new StringBuilder().append(mCurSelectDev.devTypeName).append(mCurSelectDev.brandName)
								.append(mCurSelectDev.devModelName).toString();
				TextView tv_label = (TextView) findViewById(R.id.binding_download_label);
				tv_label.setText(new StringBuilder().append(strLoading1).append(devName).append(strLoading2).toString());
				Button cancel = (Button) findViewById(R.id.download_cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						mDownloadCancle = true;
						if (isSmartMatch) {
							isSmartMatch = false;
							safeSetStep(6);
						} else {
							gotoDeviceSelectListLayout();
						}
					}
				});
				ProgressBar pb = (ProgressBar) findViewById(R.id.binding_load_progress);
				pb.setProgress(50);
				downLoadIrCode(mCurSelectDev, pb);
				break;
			}
			// Asks the user to confirm the result of the sent code. Yes goes to step 12 to bind.
			// No ends at step 6 on the automatic path, or tries the brand's next model through
			// next() on the manual one.
			case 11: {
				setContentView(R.layout.ir_manual_binding3);
				setMTitle();
				if (isAc()) {
					setMText(R.id.binding_label_ac_tip, R.string.binding_manual_label_is_ring);
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_ac_power_on);
				} else {
					setMText(R.id.binding_label_ac_tip, R.string.binding_manual_ap_label_is_ring);
					setMImageViewSrc(R.id.ir_bind_image_type, R.drawable.ir_ap_power_on);
				}

				Button bt_yes = (Button) findViewById(R.id.binding_manual_yes);
				bt_yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						safeSetStep(12);
					}
				});
				Button bt_no = (Button) findViewById(R.id.binding_manual_no);
				bt_no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (isSmartMatch) {
							safeSetStep(6);
						} else {
							next();

						}
					}
				});

				break;
			}
			// Unlike step 5, the button here runs binding(), which opens the control screen only
			// after the server accepts.
			case 12: {
				setContentView(R.layout.ir_study_self5_success);
				setMTitle();
				Button complete = (Button) findViewById(R.id.bind_complete);
				complete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						IRStudySelfActivity.this.binding();
					}
				});
				break;
			}
			// Failure screen. Learn opens IRStudySelfActivity2 with the same index and MAC, the
			// second button finishes, and report goes to step 14.
			case 13: {
				setContentView(R.layout.ir_manual_binding6_fail);
				setMTitle();
				TextView tip = (TextView) findViewById(R.id.binding_label_ac_tip);
				if (isAc()) {
					tip.setText(R.string.ac_bind_fail);
				} else {
					tip.setText(R.string.ap_bind_fail);
				}

				Button learn = (Button) findViewById(R.id.binding_manual_ir_learn);
				learn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						Intent intent = new Intent(IRStudySelfActivity.this, IRStudySelfActivity2.class);
						intent.putExtra(DeviceManager.KEY_INDEX, IRStudySelfActivity.this.mIndex);
						intent.putExtra(DeviceManager.KEY_AIR_MAC, IRStudySelfActivity.this.mMac);
						startActivity(intent);
						finish();
					}
				});

				Button iknow = (Button) findViewById(R.id.binding_btn_fail_ikown);
				iknow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						finish();
					}
				});
				Button report = (Button) findViewById(R.id.binding_btn_fail_report);
				report.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						safeSetStep(14);

					}
				});

				break;
			}
			// Finishes and opens FeedbackActivity with bind_into set to true.
			case 14:
			    finish();
				Intent intent = new Intent(this, FeedbackActivity.class);
				intent.putExtra("bind_into", true);
				startActivity(intent);
				break;
			// Sends the chosen order and runs the circle. The finish listener and validationIrCode
			// both read mSendPowerButtonCancle, so it is reset before either runs. The circle's
			// finish leads to step 102.
			case 101: {
				mSendPowerButtonCancle = false;
				setContentView(R.layout.ir_manual_binding201);
				setMTitle();
				mCircleView = (CircleView) findViewById(R.id.ir_bind_send_power_button_img);
				mCircleView.setOnFinishListener(new CircleView.OnFinishListener() {
					@Override
					public void onFinish() {
						if (!mSendPowerButtonCancle) {
							safeSetStep(102);
						}
					}
				});

				validationIrCode(mOrderList);

				Button cancel = (Button) findViewById(R.id.ir_bind_sendPowerButton);
				findViewById(R.id.rl_101_102).setVisibility(View.VISIBLE);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						mSendPowerButtonCancle = true;
						if (isSmartMatch) {
							isSmartMatch = false;
							safeSetStep(6);
						} else {
							gotoDeviceSelectListLayout();
						}
					}
				});
				break;
			}
			// Keeps the step 101 layout, hides rl_101_102 and shows the result that
			// onExcuteSuccess or onExcuteFailed stored in the circle's tag, which must already
			// hold a Boolean. One second later success goes to step 11. Failure goes to step 6 on
			// the automatic path and to step 11 on the manual one, so the user still confirms
			// there.
			case 102: {
				findViewById(R.id.rl_101_102).setVisibility(View.GONE);
				boolean isSuccess = (Boolean) mCircleView.getTag();
				int resId = isSuccess ? R.string.binding_ac_send_success : R.string.binding_ac_send_fail;
				TextView tv = (TextView) findViewById(R.id.binding_label_ac_tip);
				tv.setText(resId);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mSendPowerButtonCancle) {
							boolean isSuccess = (Boolean) mCircleView.getTag();
							if (isSuccess) {
								safeSetStep(11);
							} else {
								if (isSmartMatch) {
                                    safeSetStep(6);
								} else {
								    safeSetStep(11);
								}
							}
						}
					}
				}, 1000);
				break;
			}
			default:
				finish();
			}
		}
	}

	/**
	 * Selection in the brand list, with -1 meaning nothing chosen. getChildView marks the radio of
	 * the matching row.
	 */
	private int mGroupPosition = -1;
	private int mChildPosition = -1;
	/**
	 * Device being tried: set by a server match, a brand tap or next(), then downloaded, bound and
	 * passed to the control screen.
	 */
	private IRDevice mCurSelectDev = null;

	// select androidDeviceType layout

	private void next() {
		// Tries the next model of the selected brand. Example: a brand with three models starts at
		// index 0; two calls move to 1 and then 2, and a third makes the index 3, past the end, so
		// step 13 is shown. A bad group index returns without any change.
		if (mGroupPosition < 0 || mGroupPosition >= mLevel1List.size()) {
			return;
		}
		String key = mLevel1List.get(mGroupPosition);
		if (key == null) {
			safeSetStep(13);
			return;
		}
		ArrayList<IRDevice> values = mIRDevicesMap.get(key);
		if (values == null) {
			safeSetStep(13);
			return;
		}
		mIrSelectIndex++;
		if (mIrSelectIndex <= 0 || mIrSelectIndex >= values.size()) {
			safeSetStep(13);
			return;
		} else {
			mCurSelectDev = values.get(mIrSelectIndex);
		}
		safeSetStep(10);
	}

	private void gotoDeviceSelectListLayout() {
		// Shows the brand list. It replaces the map and the brand list with empty ones before
		// wiring the adapter, then loads the list from the server. mStep is left unchanged.
		setContentView(R.layout.ir_manual_binding5_select_ac);
		TextView title = (TextView) findViewById(R.id.binding_flow_titile);
		if (isAc()) {
			title.setText(R.string.binding_manual_select_ac_title);
		} else {
			title.setText(R.string.binding_manual_select_ap_title);
		}

		this.mIRDevicesMap = new HashMap<String, ArrayList<IRDevice>>();
		this.mLevel1List = new ArrayList<String>();
		mLayoutInflater = LayoutInflater.from(this);
		mListView = (ExpandableListView) findViewById(R.id.listView);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(mListAdapter);
		mListView.setGroupIndicator(null);

		getSupportDevicesList(this.mIndex);// 显示厂商

		Button cancel = (Button) findViewById(R.id.binding_manual_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		Button no_find = (Button) findViewById(R.id.binding_manual_not_find);
		no_find.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				safeSetStep(13);
			}
		});

	}

	private void getSupportDevicesList(final int index) {

	    // Requests the model list, passing the app version. Without a login token it returns
	    // silently and the list stays empty. An HTTP error or a result without a list shows a
	    // popup that finishes the activity; a null result only hides the dialog.
	    LoginInfo info = LoginInfo.getLoginInfo();
		if (info == null || info.accessToken == null) {
			return;
		}

		showProgressDialog(null, R.string.hint_network_opt);

		GetIrDeviceModelList operate = new GetIrDeviceModelList(Util.getVersion(IRStudySelfActivity.this));
		operate.operate(new OnOperateExcuteEndListener() {
			@Override
			public void onHttpErr(final int errCode) {
				hideProgressDialog();
				showGetIRDevFail();
			}

			@Override
			public void onExcuteFinished(final BasicResult result) {
				if (result == null) {
					hideProgressDialog();
				} else {
					IRStudySelfActivity.this.hideProgressDialog();
					final IrDeviceModelListResult r = (IrDeviceModelListResult) result;
					if (r != null && r.irDeviceList != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IRStudySelfActivity.this.initDeviceMap(r.irDeviceList);
							}
						});
					} else {
						IRStudySelfActivity.this.showGetIRDevFail();
					}
				}
			}
		});
	}

	private void showGetIRDevFail() {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(IRStudySelfActivity.this, null,
							R.string.get_bind_device_list_failed, true, new OnClickListener() {

								@Override
								public void onClick(final View v) {
									IRStudySelfActivity.this.finish();
								}
							}, null);
				}
			});
		}
	}

	private void initDeviceMap(final ArrayList<IRDevice> irList) {
		// Groups models by brand, keeps brands in first-seen order and skips the other device
		// type. Example on AC: [X AC a, Y AC b, Z AP c, X AC d] gives brands [X, Y], with X mapped
		// to [a, d] and Y to [b]. Group 0 is then expanded.
		mLevel1List.clear();
		mIRDevicesMap.clear();
		for (int i = 0; i < irList.size(); i++) {
			IRDevice dev = irList.get(i);
			if (isAc() && dev.devType.equals("AP")) {
				continue;
			} else if (!isAc() && dev.devType.equals("AC")) {
				continue;
			}

			if (!isHasSame(dev.brandName)) {
				ArrayList<IRDevice> devList = new ArrayList<IRDevice>();
				mLevel1List.add(dev.brandName);
				devList.add(dev);
				mIRDevicesMap.put(dev.brandName, devList);
			} else {
				ArrayList<IRDevice> devList = mIRDevicesMap.get(dev.brandName);
				devList.add(dev);
				mIRDevicesMap.put(dev.brandName, devList);
			}
		}

		Log.d("deviceMap", "support device list :" + mIRDevicesMap.size());

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
					mListView.expandGroup(0);
				}
			}
		});

	}

	private ExpandableListView mListView;
	private Map<String, ArrayList<IRDevice>> mIRDevicesMap;
	private List<String> mLevel1List;
	private static final String TAG = "deviceMap";

	private boolean isHasSame(final String dev) {
		boolean isHas = false;
		for (String s : mLevel1List) {
			if (s.equals(dev)) {
				isHas = true;
				break;
			}
		}

		return isHas;
	}

	private static final boolean DEBUG = true;

	/**
	 * View holders kept in each row's tag so reused rows skip findViewById.
	 */
	private class Level1Holder {
		TextView itemName;
		Button itemIcon;
	}

	private class Level2Holder {
		TextView itemName;
		ImageButton itemRadio;
	}

	/**
	 * Group and child position stored on a row's radio button. It is rewritten on each bind, so a
	 * reused row reports its current position.
	 */
	private class PositionInfo {
		public PositionInfo(final int first, final int second) {
			this.first = first;
			this.second = second;
		}

		public int first;
		public int second;
	}

	private LayoutInflater mLayoutInflater;

	/**
	 * Groups are the brands in mLevel1List. getChildrenCount returns 0, so model rows are never
	 * shown, and a brand is chosen only through its right-hand button.
	 */
	private final BaseExpandableListAdapter mListAdapter = new BaseExpandableListAdapter() {

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
			Level1Holder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.ir_device_item_level1, null);
				holder = new Level1Holder();
				holder.itemName = (TextView) convertView.findViewById(R.id.device_item_level1);
				holder.itemIcon = (Button) convertView.findViewById(R.id.device_item_level1_right);
				holder.itemIcon.setOnClickListener(mDwonloadListener);
				convertView.setTag(holder);
			}
			holder = (Level1Holder) convertView.getTag();
			holder.itemName.setText(mLevel1List.get(groupPosition));

			// The group index on the button lets mDwonloadListener find which brand was tapped.
			holder.itemIcon.setTag(groupPosition);
			convertView.setPadding(0, 40, 40, 40);
			return convertView;
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return mLevel1List == null ? 0 : mLevel1List.size();
		}

		@Override
		public Object getGroup(final int groupPosition) {
			return mLevel1List == null ? Integer.valueOf(0) : mLevel1List.get(groupPosition);
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
				View convertView, final ViewGroup parent) {
			Level2Holder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.ir_device_item_level2, null);
				holder = new Level2Holder();
				holder.itemName = (TextView) convertView.findViewById(R.id.device_item_level2);
				holder.itemRadio = (ImageButton) convertView.findViewById(R.id.device_radio_button);
				convertView.setOnClickListener(mOnClickListener);
				holder.itemRadio.setTag(new PositionInfo(groupPosition, childPosition));
				convertView.setTag(holder);
			}

			holder = (Level2Holder) convertView.getTag();
			PositionInfo info = (PositionInfo) holder.itemRadio.getTag();
			info.first = groupPosition;
			info.second = childPosition;
			holder.itemRadio.setTag(info);

			if (info.first == mGroupPosition && info.second == mChildPosition) {
				holder.itemRadio.setBackgroundResource(R.drawable.ir_dev_radio_pressed);
			} else {
				holder.itemRadio.setBackgroundResource(R.drawable.ir_dev_radio_normal);
			}

			IRDevice mIRDevice = (IRDevice) getChild(groupPosition, childPosition);
			if (mIRDevice != null) {
				holder.itemName
						.setText(new StringBuilder().append(mIRDevice.devModelName).append("_").append(mIRDevice.devTypeName)
								.toString());
			}
			return convertView;
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			// Example: group 2, child 3 gives id 23.
			return groupPosition * 10 + childPosition;
		}

		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			// Returns null for a position outside the brand list or outside the brand's models,
			// and callers such as mDwonloadListener pass that on as a null selection.
			if (groupPosition < 0 || groupPosition >= mLevel1List.size()) {
				return null;
			}

			String key = mLevel1List.get(groupPosition);
			ArrayList<IRDevice> values = mIRDevicesMap.get(key);

			if (values == null || childPosition < 0 || childPosition >= values.size()) {
				return null;
			}

			IRDevice mIRDevice = values.get(childPosition);
			return mIRDevice;
		}
	};

	/**
	 * Tapping a brand selects its first model and downloads it on step 10. A brand with no models
	 * gives a null selection, and downLoadIrCode then shows step 4.
	 */
	private final View.OnClickListener mDwonloadListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			mGroupPosition = ((Integer) v.getTag()).intValue();
			mChildPosition = 0;// 默认第一个
			mCurSelectDev = (IRDevice) mListAdapter.getChild(mGroupPosition, mChildPosition);

			if (DEBUG && mCurSelectDev != null) {
				Log.d("irdevice", "select ir device is : " + mCurSelectDev.toString());
			}

			mIrSelectIndex = mChildPosition;
			safeSetStep(10);

		}
	};

	/**
	 * Records the tapped row's position and redraws the list so only that row's radio shows as
	 * pressed.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			Level2Holder holder = (Level2Holder) v.getTag();
			PositionInfo info = (PositionInfo) holder.itemRadio.getTag();
			if (DEBUG) {
				Log.d("radiobtn", "groupPosition:" + info.first + "  childPosition:" + info.second);
			}
			mGroupPosition = info.first;
			mChildPosition = info.second;
			mListAdapter.notifyDataSetChanged();

		}
	};

	// select androidDeviceType layout end

	private void gotoCtrlActivity() {
		// Does nothing without a selected device. With KEY_FROM true it first opens
		// ControlActivity with the index and the device; in both cases it finishes unless
		// destroyed.
		if (mCurSelectDev != null) {
			// 为true时进入控制界面
			boolean isCtrl = getIntent().getBooleanExtra(KEY_FROM, false);
			if (!isDestroy) {
				if (isCtrl) {
					Intent intent = new Intent(IRStudySelfActivity.this, ControlActivity.class);
					intent.putExtra(DeviceManager.KEY_INDEX, mIndex);
					intent.putExtra(DeviceManager.KEY_IR_DEVICE, mCurSelectDev);
					startActivity(intent);
				}
				finish();
			}
		}
	}

	/**
	 * Intent extra read into mDevType. DEV_TYPE_AC and DEV_TYPE_AP below are its two values.
	 */
	public static final String KEY_DEV_TYPE = "keyDeviceType";

	public static final int DEV_TYPE_AC = 0;

	public static final int DEV_TYPE_AP = 1;

	public static final String KEY_FROM = "keyJumpFrom";

	/**
	 * isDestroy is set first so callbacks still in flight drop their UI work. The code listener is
	 * removed and study mode is left in case the flow never got past step 1.
	 */
	@Override
	protected void onDestroy() {
		isDestroy = true;
		USDKHandler.getInstance().unregisterDeviceIRStudyListener();
		stopStudy();
		super.onDestroy();
		finish();
	}

	@Override
	public void onExcuteSuccess() {
		Log.d("deviceMap", "onExcuteSuccess");
		mHandler.removeCallbacks(mManualCallBack, null);
		if (!isDestroy) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCircleView != null) {
						mCircleView.canStop(true);
						mCircleView.setTag(true);
					}
				}
			});
		}
	}

	@Override
	public void onExcuteFailed(final uSDKErrorConst errorCode) {
		Log.d("deviceMap", "onExcuteFailed");
		mHandler.removeCallbacks(mManualCallBack, null);
		if (!isDestroy) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (errorCode == uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR) {
						IRStudySelfActivity.this.showDialog(1059);
					} else {
						Log.d("deviceMap", "sdk exe errorCode fail : " + String.valueOf(errorCode));
						if (mCircleView != null) {
							mCircleView.canStop(true);
							mCircleView.setTag(false);
						}
					}
				}
			});
		}
	}

	/**
	 * Builds the offline popup requested by showDialog(1059); any other id gives null.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 1059:
			dialog = NewDialogHelper.showPopupDialog(this, null, R.string.err_message_device_not_online, true,
					new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							finish();
						}
					}, null);

			break;
		}
		return dialog;
	}

	/**
	 * Starts a code-file download with no progress bar for every model in the loaded map, then
	 * calls copyDB.
	 */
	public void downlaodAllAC() {
		if (mIRDevicesMap != null) {
			for (Entry<String, ArrayList<IRDevice>> item : mIRDevicesMap.entrySet()) {
				ArrayList<IRDevice> list = item.getValue();
				for (IRDevice irDevice : list) {
					downLoadIrCode(irDevice, null);
					Log.d(TAG, "download ir code : " + irDevice.brandName + "_" + irDevice.devModelName);
				}
			}
			DatabaseHelper.copyDB();
		}
	}

	/**
	 * Updates the stored orders when hasOrder finds an entry for the selected brand, type and
	 * model, and inserts them otherwise. Nothing happens without a selection.
	 */
	public void insertDB(final List<HongwaiOrder> orderList) {
		HongwaiHelper hwHelper = HongwaiHelper.getInstance(this);
		if (mCurSelectDev != null) {
			String oldver = hwHelper.hasOrder(mCurSelectDev.brand, mCurSelectDev.devType, mCurSelectDev.devModel);
			if (oldver == null) {
				hwHelper.insertOrder(orderList);
			} else {
				hwHelper.updateOrder(orderList);
			}
		}
	}
}
