/*
 * Runs the account sign-up screen. It checks the username (a phone number) and the password fields
 * in a fixed order and shows the first failure in a popup. Only when every check passes does it
 * send the registration request through ServerHelper, behind a cancelable progress dialog. The
 * server callback uses the texts captured during validation; on success it saves them with
 * LoginInfoStoreHelper and opens MobileActivateActivity before closing. The isDestroyed and
 * isOperationCancel flags are shared between the UI and that callback, so a late reply does no UI
 * work on a destroyed screen and does nothing after the user cancels.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.utils.Util;

public class RegisterActivity extends BaseActivity {
	private EditText mUsername;
	private EditText mPassword;
	private EditText mPwCheck;
	private Button mRegisterButton;
	private CheckBox mRegCheckBox;
	private TextView mRegCheckText;
	private ImageButton mUserProtacal;
	private View mBack;
	/**
	 * Filled in by validateUsername and registerAccount; the server callback and
	 * saveUserNameAndPassword read these copies rather than the edit texts.
	 */
	private String mUsernameText;
	private String mPasswordText;
	/**
	 * Serves as the request code, the expected result code and the protocolCode extra for the
	 * user-agreement screen.
	 */
	private final static int PROTOCOL = 100;

	/**
	 * Set to 1 when the username matches the phone-number pattern and to 0 on a format error; only
	 * 1 leads to the mobile activation screen after registering.
	 */
	private int registerModeCode = 0;
	/**
	 * Set in onDestroy and checked before any UI work triggered by the asynchronous server reply,
	 * which can arrive after the screen is gone.
	 */
	private boolean isDestroyed = false;
	/**
	 * Reset on each submit and set when the progress dialog is cancelled; the reply is then
	 * ignored apart from closing the dialog.
	 */
	private boolean isOperationCancel = false;
	private final FocusClickListner mFocusClickListner = new FocusClickListner();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isDestroyed = false;
		setContentView(R.layout.activity_register);
		mBack = (View)findViewById(R.id.btn_back);
		mUsername = (EditText)findViewById(R.id.username);
		// Validates as soon as the username field loses focus, so a format error shows before
		// register is pressed.
		mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					validateUsername();
				}
			}
		});

		mPassword = (EditText)findViewById(R.id.password);
		mPwCheck = (EditText)findViewById(R.id.checkPassword);
		mRegCheckBox = (CheckBox)findViewById(R.id.checkBox);
		mRegCheckBox.setButtonDrawable(R.drawable.checkbox_reg);
		mRegCheckText = (TextView)findViewById(R.id.checkText);
		mUserProtacal = (ImageButton)findViewById(R.id.gotoXieyiButton);
		mRegCheckText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,UserProtocolActivity.class);
				intent.putExtra("protocolCode", PROTOCOL);
				RegisterActivity.this.startActivityForResult(intent, PROTOCOL);
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRegisterButton = (Button)findViewById(R.id.registerButton);
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerAccount();
			}
		});
		
		mRegCheckBox.setChecked(true);
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The box is ticked only when the result carries the same PROTOCOL code and a true
    	// protocol extra; a false or missing extra leaves it as it was and never unchecks it.
    	if (requestCode == PROTOCOL && resultCode == PROTOCOL) {
    		boolean isSelected = data.getBooleanExtra("protocol", false);
    		if (isSelected){
    			mRegCheckBox.setChecked(isSelected);
    		}
    	}
    }
	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
	}

	private void saveUserNameAndPassword() {
		LoginInfoStoreHelper.saveLoginId(this, mUsernameText);
		LoginInfoStoreHelper.savePassword(this, mPasswordText);
	}
	/**
	 * Used as the confirm action of username error popups, so the cursor returns to the username
	 * field.
	 */
	class FocusClickListner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			mUsername.requestFocus();
		}
		
	}
	private boolean validateUsername() {
		boolean f = false;
		// The checks run in this order and stop at the first failure: spaces, then empty, then
		// phone format. For example, "a b" reports the space error even though it is also not a
		// phone number.
		mUsernameText = mUsername.getText().toString();
		//空格检查
		if (mUsernameText.contains(" ")) {
			showWithDialog(R.string.username_containt_null,mFocusClickListner);
			return f;
		}
		else {
			//非空检查
			if (TextUtils.isEmpty(mUsernameText)) {
				showWithDialog(R.string.username_is_empty,mFocusClickListner);
				return f;
			}
			else {//格式判断
				if (Util.isMatchedPhoneNumber(mUsernameText)) {
					registerModeCode = 1;
					return true;
				} else {
					registerModeCode = 0;
					showWithDialog(R.string.username_format_error,mFocusClickListner);
					return f;
				}
			}
		}
	}
	
	//点击注册按钮后弹出注册逻辑
	private void registerAccount() {
		isOperationCancel = false;
		if(validateUsername()){
			// The password checks follow in order: spaces, empty, format, empty confirmation,
			// mismatch, unchecked agreement, then no network (getNetworFlg returning -1). The
			// first check that fails shows its popup, and nothing is sent.
			mPasswordText = mPassword.getText().toString();
			String mChekPwText = mPwCheck.getText().toString();
			//判断是否带空格
			if (mPasswordText.contains(" ")) {
				showWithDialog(R.string.password_containt_null);
			}
			else{
				//判断密码是否为空
				if (TextUtils.isEmpty(mPasswordText)) {
					showWithDialog(R.string.password_is_empty);
					//判断密码是否合法
				}else if (!Util.isMatchedPhonePassword(mPasswordText)) {
					showWithDialog(R.string.password_format_error);
					//判断确认密码是否为空
				}else if (TextUtils.isEmpty(mChekPwText)) {
					showWithDialog(R.string.reset_confirm_password_number_null);
					return;
					//判断密码与确认密码是否一致
				}else if (!mPasswordText.equals(mChekPwText)) {
					showWithDialog(R.string.password_not_the_same_error);
					return;
					//判断是否选择了用户协议
				}else if (!mRegCheckBox.isChecked()) {
					showWithDialog(R.string.is_select_user_protocol);
					return;
				}else if(-1 == Util.getNetworFlg(this)){
					showWithDialog(R.string.net_error);
				}
				else {
					// Cancelling the progress dialog marks the operation as cancelled and asks
					// ServerHelper to stop the current request.
					Dialog dialog = NewDialogHelper.showProgressDialog(this, null,
							R.string.hint_now_register);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

						@Override
						public void onCancel(DialogInterface dialog) {
							isOperationCancel = true;
							ServerHelper.cancelCurrentOperation();
						}
						
					});
					ServerHelper.accountRegiser(mUsernameText, mPasswordText, 
							new ServerHelper.OnRequestCompletedListener() {
								
								@Override
								public void onRequestCompleted(int code,
										ReturnDataConvertHelper.ReturnInfo returnInfo, String retString) {
									// The dismissal is posted through runOnUiThread, so the
									// callback itself need not run on the UI thread.
									if(!isDestroyed){
										RegisterActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												NewDialogHelper.dismissLastShownProgressDialog();
											}
										});
									}
									if(isOperationCancel) return;
									if (code == 200) {
										// HTTP 200 with retCode 0 means success. The credentials
										// are saved even if the screen is already destroyed, but
										// navigation happens only while it is alive.
										if (returnInfo.retCode == 0) {

											saveUserNameAndPassword();
											if(!isDestroyed){
												if(registerModeCode == 1){
													Intent registerIntent = new Intent(RegisterActivity.this, 
															MobileActivateActivity.class);
													registerIntent.putExtra("isGetCode", true);
													registerIntent.putExtra("username", mUsernameText);
													registerIntent.putExtra("password", mPasswordText);
													startActivity(registerIntent);
												}
												finish();
												
											}
										}else {
											// -1 means the code has no local message, so the
											// server's own retInfo text is shown instead.
											int resId = Util.getErrStringByErrCode(returnInfo.retCode);
											//服务器返回错误码错误时，展现给用户服务器返回的字符串
											if(resId == -1){
												showWithDialog(returnInfo.retInfo);
											}else{
												showWithDialog(resId);
											}
									
										}
									}else {
										// Any status other than 200 shows the server_error text
										// with the numeric code appended; for example, 500 gives
										// that text followed by "500".
										showWithDialog(getResources().getString(R.string.server_error) + code);
									}
								}
							});//ServerHelper.accountRegiser()
				}
			}
		}//validateUsername
	}

	/**
	 * All three overloads skip the popup once the screen is destroyed and post it to the UI
	 * thread, so they can be called from the server callback.
	 */
	private void showWithDialog(final int resId) {
		if(!isDestroyed){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(RegisterActivity.this, null, resId,true, null, null);
				}
			});
		}
	}
	private void showWithDialog(final int resId,final View.OnClickListener yesClickListener) {
		if(!isDestroyed){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(RegisterActivity.this, null, resId,true, yesClickListener, null);
				}
			});
		}
	}
	/**
	 * Passes the literal message with -1 as the resource id; this is the form used for
	 * server-supplied text.
	 */
	private void showWithDialog(final String message) {
		if(!isDestroyed){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewDialogHelper.showPopupDialog(RegisterActivity.this, message, -1,true, null, null);
				}
			});
		}
	}
}
