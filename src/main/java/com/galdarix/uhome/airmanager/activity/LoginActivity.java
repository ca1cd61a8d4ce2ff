/*
 * Login screen for the account. initView wires the controls and restores the stored login id,
 * password and auto-login flag. showGuidViewOrLogin then either shows a one-time guide on first
 * run or, when auto-login is checked, rebuilds the session from stored token data and goes
 * straight to GetDevicesActivity. Manual login checks the username and password locally and hands
 * both to GetDevicesActivity, and a separate button enters HomeActivity without an account.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.SharedPreferencesHelper;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.usdk.api.uSDKManager;

public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private static String LOG_TAG = "LoginActivity";


    private EditText mUsername;
    private EditText mPassword;

    private TextView mForgetPw;
    private CheckBox mCheckBox;
    private Button mLogin;

    private String mUsernameText;
    private String mPasswordText;
    
    private final FocusClickListner mFocusClickListner = new FocusClickListner();
    /**
     * Set from the LOGIN_BY_EXIT extra. When true, token auto-login is skipped and, unless
     * auto-login was saved, the stored password is wiped.
     */
    private boolean isFromLoginBtn = false;
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // Must be read before initView, because restoreUserNameAndPassword inside it depends on
        // this flag.
        isFromLoginBtn = getIntent().getBooleanExtra("LOGIN_BY_EXIT", false);
        initView();
        // Runs after initView so the auto-login checkbox already holds its restored state.
        showGuidViewOrLogin();
    }

    @Override
    protected void onDestroy() {
        recycleViewBGId(R.id.login_bg);
        super.onDestroy();
    }
    
    private void initView(){
        findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        mCheckBox = (CheckBox) findViewById(R.id.autoLogin);
        mCheckBox.setButtonDrawable(R.drawable.checkbox);
        mCheckBox.setOnCheckedChangeListener(this);
        
        mUsername = (EditText) findViewById(R.id.username);
        mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean flag) {
                // Validation runs only when focus leaves the username field, and it may pop a
                // dialog.
                if (!flag) {
                    validateUsername();
                }
            }
        });
        
        mUsername.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the username also clears the password. mPassword is assigned before
                // restoreUserNameAndPassword first sets the username text, so it exists whenever
                // this fires.
                if(TextUtils.isEmpty(s)){
                    mPassword.setText("");
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });

        mPassword = (EditText) findViewById(R.id.password);
        
        // Must follow the lookups of mUsername, mPassword and mCheckBox; setting the checkbox
        // inside it also fires onCheckedChanged.
        restoreUserNameAndPassword();

        mForgetPw = (TextView) findViewById(R.id.forgetPassword);
        mLogin = (Button) findViewById(R.id.loginButton);
        mLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountLogin();
            }
        });

        mForgetPw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(LoginActivity.this,EmailWebView.class);
            	// Opens the password-recovery web page in EmailWebView.
            	intent.putExtra("url", "http://m.appvendor.example/ids/mobile/find-pwd-loginName.jsp");
            	startActivity(intent);
            }
        });
        
        Log.i(LOG_TAG, "usdk version :" + uSDKManager.getSingleInstance().getuSDKVersion());
        
        findViewById(R.id.see_first_btn).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Browses without an account: checks the virtual device and clears the
                // local-network flag before opening HomeActivity. finish drops the login screen
                // from the back stack.
                DeviceManager.getInstance().checkVirtualDevive();
                DeviceManager.getInstance().setLocalNet(false);
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
    /**
     * 第一次运行程序时，弹出操作指引
     */
    private final static String FIRST_TIME_LOGIN = "FIRST_TIME_LOGIN";
    private void showGuidViewOrLogin(){
        // The flag defaults to true, so a missing preference counts as first run. On that run no
        // auto-login is tried, even if the box is checked.
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(LoginActivity.this);
        boolean isFirstTime = sharedPreferences.getBoolean(FIRST_TIME_LOGIN, true);
        if(isFirstTime){
            NewDialogHelper.showGuideDialog(this);
            sharedPreferences.edit().putBoolean(FIRST_TIME_LOGIN, false).commit();
        }else{
            if(mCheckBox.isChecked()){
                showGetDeviceActivity();
            }
        }
    }

    private void showGetDeviceActivity() {
      // The short-circuit order matters: buildTokenLoginInfo fills the shared LoginInfo as a side
      // effect, so it runs only when not arriving from exit and a token is stored.
      if(!isFromLoginBtn && LoginInfoStoreHelper.getToken(getApplicationContext()) != null && 
            buildTokenLoginInfo() == true) {
          Intent intent = new Intent(this, GetDevicesActivity.class);
          intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[0], mUsernameText);
          intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[1], mPasswordText);
          startActivity(intent);
      }
    }
    
    private void accountLogin() {
        // Also refreshes mUsernameText, which the intent below sends.
        if (!validateUsername()) {
            return;
        }
        mPasswordText = mPassword.getText().toString();
        // Checks run in order and stop at the first failure: spaces, empty, format, then a network
        // flag of -1, each shown in its own dialog.
        if (mPasswordText.contains(" ")) {
            showWithDialog(R.string.password_containt_null);
            return;
        } else if (TextUtils.isEmpty(mPasswordText)) {
            showWithDialog(R.string.password_is_empty);
            return;
        } else if (!Util.isMatchedPhonePassword(mPasswordText)) {
            showWithDialog(R.string.password_format_error);
            return;
        } else if (-1 == Util.getNetworFlg(this)) {
            showWithDialog(R.string.net_error);
            return;
        }
        Intent intent = new Intent(this, GetDevicesActivity.class);
        
        // The credentials go under two key pairs; the auto-login path sends only the
        // LOCAL_LOGIN_CHECK_PARAM pair.
        intent.putExtra("mUsername", mUsernameText);
        intent.putExtra("mPassword", mPasswordText);
        intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[0], mUsernameText);
        intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[1], mPasswordText);
        startActivity(intent);
    }

    private void showWithDialog(int resId) {
        NewDialogHelper.showPopupDialog(this, null,resId, true, null, null);
    }
    
    /**
     * Variant whose confirm button runs the given listener; the username checks use it to put
     * focus back on the field.
     */
    private void showWithDialog(int resId, View.OnClickListener yesClickListener) {
        NewDialogHelper.showPopupDialog(this, null,resId, true, yesClickListener, null);
    }

    private void restoreUserNameAndPassword() {
        mUsernameText = LoginInfoStoreHelper.getLoginId(this);
        // Coming from exit with auto-login off, the password is cleared both on screen and in
        // storage; otherwise the stored password is shown.
        if(isFromLoginBtn && !LoginInfoStoreHelper.getAutoLogin(this)){
            mPasswordText = "";
            LoginInfoStoreHelper.savePassword(this, "");
        }else{
            mPasswordText = LoginInfoStoreHelper.getPassword(this);
        }
        mUsername.setText(mUsernameText);
        mPassword.setText(mPasswordText);

        // Fires onCheckedChanged, so the restored flag also reaches GetDevicesActivity.
        mCheckBox.setChecked(LoginInfoStoreHelper.getAutoLogin(this));
    }

    private boolean validateUsername() {
        // Copies the field into mUsernameText even when a later check fails.
        mUsernameText = mUsername.getText().toString();
        if (mUsernameText.contains(" ")) {
            showWithDialog(R.string.username_containt_null, mFocusClickListner);
            return false;
        } else if (TextUtils.isEmpty(mUsernameText)) {
            showWithDialog(R.string.username_is_empty, mFocusClickListner);
            return false;
        } else if (!Util.isMatchedPhoneNumber(mUsernameText)) {
            showWithDialog(R.string.username_format_error_login, mFocusClickListner);
            return false;
        }

        return true;
    }

    /**
     * Reads token, login id, password, user id and PMS ret from storage. If any is empty it
     * returns false and leaves LoginInfo untouched; for example, an empty token stops the loop at
     * i = 0. Otherwise it fills the shared LoginInfo, marks it logged in, applies the stored ret
     * and registers the device list change handler.
     */
    private boolean buildTokenLoginInfo() {
        boolean result = true;
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        String[] param = new String[5];
        param[0] = LoginInfoStoreHelper.getToken(LoginActivity.this);
        param[1] = LoginInfoStoreHelper.getLoginId(LoginActivity.this);
        param[2] = LoginInfoStoreHelper.getPassword(LoginActivity.this);
        param[3] = LoginInfoStoreHelper.getUserId(LoginActivity.this);
        param[4] = LoginInfoStoreHelper.getPMSRet(LoginActivity.this);
        for (int i = 0; i < param.length; i ++) {
            if(TextUtils.isEmpty(param[i])) {
                result = false;
                break;
            }
        }
        if(result) {
            loginInfo.accessToken = param[0];
            loginInfo.userName = param[1];
            loginInfo.password = param[2];
            loginInfo.user.userId = param[3];
            loginInfo.isLogin = true;
            ReturnDataConvertHelper.setLoginInfoFromRet(loginInfo, param[4]);
            // 建立token直接登录即相当于登录账号
            USDKHelper.getInstance(getApplicationContext()).setDeviceListChangeHandler();
        }
        // Token and password are logged as *** when present and blank when empty; the other values
        // are logged as stored.
        Log.d(LOG_TAG, "buildTokenLoginInfo:\n\ttoken:" + (TextUtils.isEmpty(param[0]) ? "" : "***")
                + "\n\tusername:" + param[1]
                + "\n\tpassword:" + (TextUtils.isEmpty(param[2]) ? "" : "***")
                + "\n\tuserid:" + param[3] + "\n\tret:" + param[4]);
        
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change is passed to GetDevicesActivity, but only unchecking is saved here.
        GetDevicesActivity.setAutoLoginCheck(isChecked);
        if(!isChecked){
            LoginInfoStoreHelper.saveAutoLogin(this, isChecked);
        }
    }

    /**
     * Confirm action for the username dialogs. It puts focus back on the username field, which
     * does not re-run validation, since that runs only on focus loss.
     */
    class FocusClickListner implements View.OnClickListener{

        @Override
        public void onClick(View arg0) {
            mUsername.requestFocus();
        }
        
    }
}
