/*
 * Uploads the saved app log for a device and shows its progress and outcome. onCreate puts the
 * layout into its loading state. A background thread then reads the log, Base64-encodes it and
 * sends it through LogUploadOperate with the intent's device id and the logged-in user id. The
 * server reply drives the UploadLogView, and the view's OnProcessListener later reports success or
 * failure, which swaps in the result panel. The callbacks post their view updates with
 * runOnUiThread, and each layout switch checks isFinishing first.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.server.BasicOperate;
import com.galdarix.uhome.airmanager.server.BasicResult;
import com.galdarix.uhome.airmanager.server.LogUploadOperate;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.utils.MyLog;
import com.galdarix.uhome.airmanager.view.UploadLogView;

public class LogUploadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartconfig_fail_log);
		setLoading();
		// Null if the caller gave no deviceId extra; it is passed to LogUploadOperate as is.
		final String deviceId = getIntent().getStringExtra("deviceId");
		final UploadLogView view=(UploadLogView)findViewById(R.id.uploadview);
		// The view reports the final outcome here; b picks the success or failure panel, and the
		// switch is posted to the UI thread.
		view.setOnProcessListener(new UploadLogView.OnProcessListener() {
			
			@Override
			public void onFinished(final boolean b) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						 if (b) {
							 setSuccess();
						} else {
							setFail();
						}
					}
				});
				
			}
		});
		new Thread(){
			@Override
			public void run() {
				String log = MyLog.readfile();
				// A missing log is uploaded as an empty string, so the size given to the view is
				// then 0.
				byte bytes[] = (log == null ? "" : log).getBytes();
				view.setSize(bytes.length);
				view.setStart();
				try {
					LogUploadOperate logUploadOperate = new LogUploadOperate(
							deviceId, LoginInfo.getLoginInfo().user.userId,
							new String(Base64.encode(bytes, Base64.DEFAULT),
									"UTF-8"));
					logUploadOperate
							.operate(new BasicOperate.OnOperateExcuteEndListener() {

								@Override
								public void onExcuteFinished(
										final BasicResult result) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// Only retCode 0 counts as success and calls
											// setPause(false); a null result or any other code
											// stops the view.
											if (result != null && result.retCode == 0) {
												view.setPause(Boolean.FALSE);
											} else {
												view.setStop();
											}
										}
									});
								}

								@Override
								public void onHttpErr(int errCode) {
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											view.setStop();
										}
									});
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							view.setStop();
						}
					});
				}
				
				
			}	
		}.start();


	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// During loading ir_learn1 reads Cancel, and after the result it reads Sure; either
			// way it closes the screen, like the back button.
			switch (v.getId()) {
			case R.id.ir_learn1:
			case R.id.btn_back:
				finish();
				break;
			// ir_learn2 is visible only after the result; it opens feedback and closes this screen
			// so back does not return here.
			case R.id.ir_learn2:
				startActivity(new Intent(getApplication(),
						FeedbackActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hides the result panel and the second button, labels the first button Cancel, and wires all
	 * three buttons to mOnClickListener. The result methods rely on this wiring and only relabel
	 * the buttons.
	 */
	private void setLoading() {
		if(!isFinishing()){
			findViewById(R.id.upload01).setVisibility(View.GONE);
			findViewById(R.id.uploadview).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
			findViewById(R.id.ir_learn2).setVisibility(View.INVISIBLE);
			findViewById(R.id.ir_learn2).setOnClickListener(mOnClickListener);
			((Button) findViewById(R.id.ir_learn1)).setText(R.string.cancel);
			((Button) findViewById(R.id.ir_learn1)).setOnClickListener(mOnClickListener);
			((TextView) findViewById(R.id.headerTitle))
					.setText(R.string.config_link_airbox);
		}
	}
	
	/**
	 * Shows the result panel with the success icon and texts; setFail differs only in its texts
	 * and icon.
	 */
	private void setSuccess(){
		if(!isFinishing()){
			findViewById(R.id.upload01).setVisibility(View.VISIBLE);
			findViewById(R.id.uploadview).setVisibility(View.GONE);
			findViewById(R.id.ir_learn1).setVisibility(View.VISIBLE);
			findViewById(R.id.ir_learn2).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ir_learn1)).setText(R.string.sure);
			((Button) findViewById(R.id.ir_learn2)).setText(R.string.button_feedback);
			((TextView) findViewById(R.id.log_tip2)).setText(R.string.upload_log_3);
			((TextView) findViewById(R.id.log_tip3)).setText(R.string.upload_log_5);
			((ImageView) findViewById(R.id.log_tip1))
			.setImageResource(R.drawable.ic_config_success);
		}
	}
	private void setFail() {
		if(!isFinishing()){
			findViewById(R.id.upload01).setVisibility(View.VISIBLE);
			findViewById(R.id.uploadview).setVisibility(View.GONE);
			findViewById(R.id.ir_learn1).setVisibility(View.VISIBLE);
			findViewById(R.id.ir_learn2).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.ir_learn1)).setText(R.string.sure);
			((Button) findViewById(R.id.ir_learn2)).setText(R.string.button_feedback);
			((TextView) findViewById(R.id.log_tip2)).setText(R.string.upload_log_4);
			((TextView) findViewById(R.id.log_tip3)).setText(R.string.upload_log_6);
			((ImageView) findViewById(R.id.log_tip1))
			.setImageResource(R.drawable.ic_config_fail);
		}
		
	}
}
