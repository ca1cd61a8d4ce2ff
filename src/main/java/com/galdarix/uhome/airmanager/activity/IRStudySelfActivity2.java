/*
 * Walks the user through teaching one device a new infrared command on three screens: a start
 * screen, a waiting screen while the device listens, and a screen to name and upload the received
 * code. Starting registers a code listener, arms a 29-second timer and sends the start-study
 * order; a received code cancels the timer and opens the naming screen. setContentView is
 * overridden to remember the current layout, which the timer checks before reporting that nothing
 * arrived. The named code is uploaded and cached locally, after which the user can learn another
 * key or open the command list.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.AirBoxIRDeviceHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.UserIRCodeUpload;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceIRStudyListener;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

import java.util.List;

public class IRStudySelfActivity2 extends BaseActivity {
	private static final String TAG = "learn";
	private static final boolean DEBUG = true;
	
	private static final int START_TIME_OUT = 29*1000;

	/**
	 * Position of the device in DeviceManager's list, resolved once from the MAC in onCreate; a
	 * negative or out-of-range value makes start and stop send nothing.
	 */
	private int mIndex = 0;

	private String mMac = null;
	/**
	 * Set in onDestroy so later callbacks skip showing dialogs on a closed activity.
	 */
	private boolean isDestroy = false;
	/**
	 * Raised by the timer so that a code arriving while the no-signal dialog is up is ignored;
	 * cleared when that dialog closes.
	 */
	private boolean isTimeout = false;
	private String mUserIrCode = null;
	/**
	 * Layout last passed to setContentView; -1 until step1 runs.
	 */
	private int mLayoutId = -1;
	private Handler mHander = new Handler();
	
	private Runnable mAutoExitStudyMode = new Runnable() {
		@Override
		public void run() {
			// Acts only if no code has arrived and the waiting screen is still showing, so a timer
			// left pending after another step does nothing.
			if(mUserIrCode == null && mLayoutId == R.layout.ir_learn_2){
				isTimeout = true;
				startStudyModeFail(R.string.start_learn_fail_received_null);
			}
		}
	};

	private OnDeviceIRStudyListener mOnDeviceIRStudyListener = new OnDeviceIRStudyListener() {

		@Override
		public void onIRCodeRecieved(String deviceMac, String irCode) {
			if (DEBUG)
				Log.d(TAG, "onIRCodeRecieved :  " + deviceMac + "  code : " + irCode);
			// Cancels the timer and drops the listener first, so neither fires again for this
			// code.
			mHander.removeCallbacks(mAutoExitStudyMode, null);
			USDKHandler.getInstance().unregisterDeviceIRStudyListener();
			if(!isTimeout){
				mUserIrCode = irCode;
				step3();
			}
		}
	};

	private DeviceManager.OnExcuteOrderCompletedListener mStopIRStudyListener = new DeviceManager.OnExcuteOrderCompletedListener() {

		@Override
		public void onExcuteSuccess() {
			if (DEBUG) {
				Log.d(TAG, "exit study mode successful");
			}
		}

		@Override
		public void onExcuteFailed(uSDKErrorConst error) {
			// Counts 0, 1 and 2 each trigger one more stop, so at most four stop orders go out per
			// reset; after that the failure is only logged.
			if (mStopCount < 3) {
				mStopCount++;
				stopStudy();
			} else {
				if (DEBUG) {
					Log.d(TAG, "exit study mode Failed");
				}
			}
		}
	};

	private DeviceManager.OnExcuteOrderCompletedListener mStartIRStudyListener = new DeviceManager.OnExcuteOrderCompletedListener() {

		@Override
		public void onExcuteSuccess() {
			if (DEBUG) {
				Log.d(TAG, "start study mode Success,listenning...");
			}
		}

		@Override
		public void onExcuteFailed(uSDKErrorConst error) {
			// Same retry rule as stopping: once the first attempt and three retries fail, learning
			// is abandoned and the failure dialog is shown.
			if (mStudyCount < 3) {
				mStudyCount++;
				startStudy();
			} else {
				// 这里要解注册
				USDKHandler.getInstance().unregisterDeviceIRStudyListener();
				startStudyModeFail(R.string.start_learn_fail);
				mHander.removeCallbacks(mAutoExitStudyMode, null);
			}
		}
	};

	private int mStudyCount = 0;
	private int mStopCount = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		isDestroy = false;
		mMac = this.getIntent().getStringExtra(DeviceManager.KEY_AIR_MAC);
		mIndex = DeviceManager.getInstance().getDeviceIndex(mMac);
		step1();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Recorded before delegating so mAutoExitStudyMode can tell which step is on screen.
		mLayoutId = layoutResID;
		super.setContentView(layoutResID);
	}

	@Override
	protected void onDestroy() {
		isDestroy = true;
		// Cancels the timer, drops the listener and asks the device to leave study mode;
		// mStopCount is not reset here, so retries continue from its last value.
		mHander.removeCallbacks(mAutoExitStudyMode);
		USDKHandler.getInstance().unregisterDeviceIRStudyListener();
		stopStudy();
		super.onDestroy();
	}

	/**
	 * 学习模式启动失败
	 */
	private void startStudyModeFail(final int texId) {
		// Posts the dialog to the UI thread. Closing it after a no-signal timeout re-arms the
		// timer and keeps waiting, while any other failure resets the start counter and returns to
		// the start screen.
		if (!isDestroy) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(IRStudySelfActivity2.this, null, texId, true, null, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							//以下代码对话框隐藏的时候执行
							isTimeout = false;
							if(texId == R.string.start_learn_fail_received_null){
								mHander.postDelayed(mAutoExitStudyMode, START_TIME_OUT);
							}else{
								mStudyCount = 0;
								step1();
							}
						}
					});
				}
			});
		}
	}

	private void stopStudy() {
		try {
			List<Device> lsit = DeviceManager.getInstance().getDeviceList();
			// With no device at mIndex nothing is sent and no listener callback follows, so no
			// retry happens either.
			if (mIndex >= 0 && mIndex < lsit.size()) {
				DeviceManager.getInstance().stopIRStudy(lsit.get(mIndex), mStopIRStudyListener);
			}
			if (DEBUG) {
				Log.d(TAG, "exit study count:" + mStopCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startStudy() {
		try {
			List<Device> lsit = DeviceManager.getInstance().getDeviceList();
			if (mIndex >= 0 && mIndex < lsit.size()) {
				DeviceManager.getInstance().startIRStudy(lsit.get(mIndex), mStartIRStudyListener);
			}
			if (DEBUG) {
				Log.d(TAG, "start study count:" + mStudyCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveFinish() {
		// Tears down learning in this order: timer, listener, a stop order with a fresh retry
		// count, then the activity closes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mHander.removeCallbacks(mAutoExitStudyMode);
				USDKHandler.getInstance().unregisterDeviceIRStudyListener();
				mStopCount = 0;
				stopStudy();
				finish();
			}
		});
	}

	private void step1() {
		setContentView(R.layout.ir_learn_1);
		((TextView) findViewById(R.id.binding_flow_titile)).setText(R.string.ir_learn_title);
		((Button) findViewById(R.id.ir_learn2)).setOnClickListener(mFinishListener);
		((Button) findViewById(R.id.ir_learn1)).setText(R.string.ir_learn_btn_start);
		((Button) findViewById(R.id.ir_learn1)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Learning starts only if checkSmallLoop passes for this device; otherwise the
				// dialog's button closes the activity.
				if(AirBoxIRDeviceHelper.checkSmallLoop(mIndex)){
					// The waiting screen is set before the timer is armed, so mLayoutId already
					// matches ir_learn_2 when the timer fires.
					step2();
					USDKHandler.getInstance().registerDeviceIRStudyListener(mOnDeviceIRStudyListener);
					mHander.postDelayed(mAutoExitStudyMode, START_TIME_OUT);
					startStudy();
				} else {
					NewDialogHelper.showPopupDialog(IRStudySelfActivity2.this, null, R.string.ir_learn_prepare_tip18, true, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							saveFinish();
						}
					}, null);
				
				}
			}
		});
	}

	private void step2() {
		setContentView(R.layout.ir_learn_2);
		
		((Button) findViewById(R.id.ir_learn1)).setVisibility(View.GONE);
		ImageView imageView = (ImageView) findViewById(R.id.binding_anim1);
		final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
		animationDrawable.start();
		((TextView) findViewById(R.id.binding_flow_titile)).setText(R.string.ir_learn_title);
		((Button) findViewById(R.id.ir_learn2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animationDrawable.stop();
				saveFinish();
			}
		});
	}

	private TextView mTextViewTip1 = null;
	private TextView mTextViewTip2 = null;
	private EditText mEditText = null;
	private Button btnLeanr1 = null;
	private Button btnLeanr2 = null;
	/**
	 * False while naming (step3AView) and true after a successful upload (step3BView);
	 * mStep3Listener maps the two buttons differently in each state.
	 */
	private boolean bflag = false;

	private void step3() {
	    runOnUiThread(new Runnable() {
	        
            @Override
            public void run() {
                // Goes through the overridden setContentView, so mLayoutId leaves ir_learn_2 and
                // any pending timer does nothing.
                IRStudySelfActivity2.this.setContentView(R.layout.ir_learn_3);
                ((TextView) findViewById(R.id.binding_flow_titile)).setText(R.string.ir_learn_title);
                mTextViewTip1 = (TextView) findViewById(R.id.ir_learn_tip1);
                mTextViewTip2 = (TextView) findViewById(R.id.ir_learn_tip2);
                mEditText = (EditText) findViewById(R.id.ir_command_name);
                btnLeanr1 = (Button) findViewById(R.id.ir_learn1);
                btnLeanr2 = (Button) findViewById(R.id.ir_learn2);
                btnLeanr1.setOnClickListener(mStep3Listener);
                btnLeanr2.setOnClickListener(mStep3Listener);
                step3AView();
                
            }
        });
	}

	private View.OnClickListener mStep3Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// After an upload, the first button opens the command list and the second starts
			// another round; while naming, the first stores the code and the second opens the
			// list.
			if (bflag == true) {
				if (id == R.id.ir_learn1) {
					myCommand();
				} else {
					continueStudy();
				}
			} else {
				if (id == R.id.ir_learn1) {
					storeCommand();
				} else {
					myCommand();
				}
			}
		}
	};

	private void step3AView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bflag = false;
				mEditText.setVisibility(View.VISIBLE);
				mTextViewTip1.setText(R.string.ir_learn_prepare_tip8);
				mTextViewTip2.setText(R.string.ir_learn_prepare_tip5);
				btnLeanr1.setText(R.string.ir_learn_btn_store_command);
				btnLeanr2.setText(R.string.ir_learn_btn_cancel_study);
			}
		});
	}

	private void step3BView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bflag = true;
				mEditText.setVisibility(View.GONE);
				mTextViewTip1.setText(R.string.ir_learn_prepare_tip9);
				mTextViewTip2.setText(R.string.ir_learn_prepare_tip7);
				btnLeanr1.setText(R.string.ir_learn_btn_complete);
				btnLeanr2.setText(R.string.ir_learn_btn_learn_continue);
			}
		});
	}

	private void continueStudy() {
		// Counters and the previous code are cleared so the new round gets fresh retries and the
		// timer sees no code yet.
		mStudyCount = 0;
		mStopCount = 0;
		mUserIrCode = null;
		USDKHandler.getInstance().registerDeviceIRStudyListener(mOnDeviceIRStudyListener);
		startStudy();
		step2();
		mHander.postDelayed(mAutoExitStudyMode, START_TIME_OUT);
	}

	private View.OnClickListener mFinishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IRStudySelfActivity2.this.finish();
		}
	};

	private void hideProgressDialog() {
		// Skipped after onDestroy; otherwise the dismissal runs on the UI thread.
		if (!isDestroy) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.dismissLastShownProgressDialog();
				}
			});
		}
	}

	private void storeCommand() {
		String t = mEditText.getText().toString();
		// While the activity is alive, a blank name, a code not yet received, a name rejected by
		// Util.isSpecialString or one already stored for this MAC each shows a dialog and uploads
		// nothing.
		final String name = t == null ? t : t.trim();
		if ((!isDestroy && TextUtils.isEmpty(name)) || mUserIrCode == null) {
			NewDialogHelper.showPopupDialog(this, null, R.string.ir_learn_prepare_tip10, true, null, null);
		} else if(!isDestroy && Util.isSpecialString(name)){
			NewDialogHelper.showPopupDialog(this, null, R.string.ir_learn_prepare_tip17, true, null, null);
		} else {
			final HongwaiHelper hwHelper = HongwaiHelper.getInstance(getApplicationContext());
			if (!isDestroy) {
				if (hwHelper.isExist(mMac, name)) {
					NewDialogHelper.showPopupDialog(this, null, R.string.ir_learn_prepare_tip12, true, null, null);
					return;
				}
				// hideProgressDialog closes this in both upload callbacks.
				NewDialogHelper.showProgressDialog(this, null, R.string.hint_network_opt);
			}

			final UserIRCodeUpload reg = new UserIRCodeUpload(mMac, mUserIrCode, name);
			reg.operate(new BasicOperate.OnOperateExcuteEndListener() {
				@Override
				public void onHttpErr(int error) {
					hideProgressDialog();
					showUploadFialDialog();
				}

				@Override
				public void onExcuteFinished(BasicResult result) {
					hideProgressDialog();
					if (result != null && result.retCode == 0) {
						UserIRCodeUpload.UserIRCodeUploadResult userRet = (UserIRCodeUpload.UserIRCodeUploadResult) result;
						//1.数据库有对应名字的码
						HongwaiOrder.UserIRCode userIrCode = hwHelper.getUserIRCode(mMac, name);
						// The code returned by the server replaces the learned one before it is
						// cached.
						mUserIrCode = userRet.irCode;
						// A local entry for this name whose irCode differs from the returned
						// irvserion is updated; in every other case a new entry, including
						// keyCode, is inserted.
						if (userIrCode != null && userRet.irvserion.compareTo(userIrCode.irCode) != 0) {
							hwHelper.updateUserIrCode(mMac, name, mUserIrCode, userRet.irvserion);
							//2.数据库有对应名字的码，但版本不同， 需要更新本地缓存
						} else {
							hwHelper.insertUserIrCode(mMac, name, mUserIrCode, userRet.irvserion, userRet.keyCode);
						}
						// Only retCode 0 reaches the after-upload buttons; an HTTP error or any
						// other result shows the upload-failure dialog instead.
						step3BView();
					} else {
						showUploadFialDialog();
					}
				}
			});
		}
	}

	private void showUploadFialDialog() {
		if (!isDestroy) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(IRStudySelfActivity2.this, null, R.string.ir_learn_prepare_tip14, true, null, null);
				}
			});
		}
	}

	private void myCommand() {
		// Passes both index and MAC to the list screen and finishes this one, so going back does
		// not return to learning.
		Intent intent = new Intent(this, UserIRCodeListActivity.class);
		intent.putExtra(DeviceManager.KEY_INDEX, mIndex);
		intent.putExtra(DeviceManager.KEY_AIR_MAC, mMac);
		startActivity(intent);
		finish();
	}
}
