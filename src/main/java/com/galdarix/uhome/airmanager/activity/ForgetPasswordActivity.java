/*
 * A three-page password reset screen in which one button and one shared text field change role as
 * the user moves from page to page. The click listener validates the input for the current page in
 * mStep and, on success, moves mStep forward and calls setStep to show or hide views, move the
 * button and change its text and hint. Page one saves the phone number, which page two shows in
 * its label. The back key walks mStep down again, and finishing the activity sets a flag that
 * stops error dialogs.
 */
package com.galdarix.uhome.airmanager.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.utils.Util;

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * The same field takes the phone number on page one and the captcha on page two, so its text
     * is cleared when page two is shown.
     */
    private EditText mEditText;
    private Button button;
    private TextView mlable;
    private LinearLayout mLayoutNewPassWord1;
    private LinearLayout mLayoutNewPassWord2;
    private EditText mEditTextNewPassword;
    private EditText mEditTextNewPassword2;

    /**
     * Saved when page one passes validation and read only by setStep(2) to build the label text.
     */
    private String mPhoneNumber;

    /**
     * Set in onDestroy so showWithDialog stops posting dialogs once the activity is being torn
     * down.
     */
    private boolean isDestroy = false;
    /**
     * The current page, 1 to 3. The click listener and onKeyDown both change it, then call setStep
     * so the views match it.
     */
    private int mStep = 1;
    private static final String TAG = "reset";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDestroy = false;
        setContentView(R.layout.activity_forget_password);

        mEditText = (EditText) findViewById(R.id.input_phone_number);
        mlable = (TextView) findViewById(R.id.label_send_active_code);
        mLayoutNewPassWord1 = (LinearLayout) findViewById(R.id.new_pass_word);
        mLayoutNewPassWord2 = (LinearLayout) findViewById(R.id.new_pass_word_confirm);
        mEditTextNewPassword = (EditText) findViewById(R.id.edit_text_new_pass_word);
        mEditTextNewPassword2 = (EditText) findViewById(R.id.edit_text_new_pass_word_confirm);
        button = (Button) findViewById(R.id.forget_btn_1);

        setStep(1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mStep) {
                    case 1:
                        // The phone number is saved to the field before validation, so it holds
                        // even rejected input until a later valid press replaces it.
                        mPhoneNumber = mEditText.getText().toString();
                        if (TextUtils.isEmpty(mPhoneNumber)) {
                            showWithDialog(R.string.reset_phone_number_null);
                        } else if (!Util.isMatchedPhoneNumber(mPhoneNumber)) {
                            showWithDialog(R.string.reset_phone_number_error);
                        } else {
                            Log.d(TAG, "电话号码:" + mPhoneNumber);
                            mStep = 2;
                            setStep(mStep);
                        }
                        break;
                    case 2:
                        // Reads the same EditText as page one. setStep(2) emptied it, so only
                        // newly typed text counts here.
                        String captchaCode = mEditText.getText().toString();
                        if (TextUtils.isEmpty(captchaCode)) {
                            showWithDialog(R.string.reset_captcha_code_number_null);
                        } else {
                            Log.d(TAG, "验证码:" + captchaCode);
                            mStep = 3;
                            setStep(mStep);
                        }
                        break;
                    case 3:
                        String password = mEditTextNewPassword.getText().toString();
                        String password2 = mEditTextNewPassword2.getText().toString();
                        // The checks run in this order and only the first failure is shown. For
                        // example, "abc12" in both fields passes the match check but fails the
                        // length check at 5 characters.
                        if (TextUtils.isEmpty(password)) {
                            showWithDialog(R.string.reset_password_number_null);
                        } else if (TextUtils.isEmpty(password2)) {
                            showWithDialog(R.string.reset_confirm_password_number_null);
                        } else if (!password.equals(password2)) {
                            showWithDialog(R.string.reset_password_not_match);
                        } else if (password.length() < 6) {
                            showWithDialog(R.string.reset_password_length_error);
                        } else {
                            // Only a masked line is logged, so the password text never reaches the
                            // log.
                            Log.d(TAG, "新密码:******");
                        }
                        break;
                }
            }
        });
        }

        /**
         * Each case sets only the views it needs. The casts assume the button and the shared field
         * sit in a LinearLayout, and setMargins resets left, top and right from dimension
         * resources and sets the bottom to 0.
         */
        private void setStep ( int step){
            switch (step) {
                case 1:
                    mlable.setVisibility(View.GONE);
                    LinearLayout.LayoutParams buttonLpStep1 = (LinearLayout.LayoutParams) button.getLayoutParams();
                    int marginLeftRightStep1 = (int) getResources().getDimension(R.dimen.reg_button_ok_marginLeftRight);
                    int marginTopStep1 = (int) getResources().getDimension(R.dimen.reset_get_active_code_marginTop);
                    buttonLpStep1.setMargins(marginLeftRightStep1, marginTopStep1, marginLeftRightStep1, 0);
                    button.setLayoutParams(buttonLpStep1);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.reset_get_captcha);
                    mLayoutNewPassWord1.setVisibility(View.GONE);
                    mLayoutNewPassWord2.setVisibility(View.GONE);
                    LinearLayout.LayoutParams editTextLpStep1 = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
                    int marginLeftRightEditText1 = (int) getResources().getDimension(R.dimen.reg_button_ok_marginLeftRight);
                    int marginTopEditText1 = (int) getResources().getDimension(R.dimen.reset_input_phone_numberTop);
                    editTextLpStep1.setMargins(marginLeftRightEditText1, marginTopEditText1, marginLeftRightEditText1, 0);
                    mEditText.setVisibility(View.VISIBLE);
                    mEditText.setLayoutParams(editTextLpStep1);
                    mEditText.setHint(R.string.reset_for_input_phone_number_hint);
                    break;
                case 2:
                    mLayoutNewPassWord1.setVisibility(View.GONE);
                    mLayoutNewPassWord2.setVisibility(View.GONE);
                    mlable.setVisibility(View.VISIBLE);
                    // Builds the label as instructcontent1, a space, the saved phone number, a
                    // space and instructcontent2.
                    String str = (getResources().getString(R.string.instructcontent1) + " ") +
                            mPhoneNumber + " " +
                            getResources().getString(R.string.instructcontent2);
                    mlable.setText(str);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.reset_next_step);
                    LinearLayout.LayoutParams buttonLpStep2 = (LinearLayout.LayoutParams) button.getLayoutParams();
                    int marginLeftRightStep2 = (int) getResources().getDimension(R.dimen.reg_button_ok_marginLeftRight);
                    int marginTopStep2 = (int) getResources().getDimension(R.dimen.reset_input_phone_numberTop_2);
                    buttonLpStep2.setMargins(marginLeftRightStep2, marginTopStep2, marginLeftRightStep2, 0);
                    mEditText.setVisibility(View.VISIBLE);
                    button.setLayoutParams(buttonLpStep2);
                    // Clearing the field here stops the phone number from being read as the
                    // captcha on the next press.
                    mEditText.setText("");
                    mEditText.setHint(R.string.reset_for_input_captcha_hint);
                    break;
                case 3:
                    // Page three hides the shared field and uses the two password rows instead.
                    // Focus moves to the first of them.
                    mEditText.setVisibility(View.GONE);
                    mLayoutNewPassWord1.setVisibility(View.VISIBLE);
                    mLayoutNewPassWord2.setVisibility(View.VISIBLE);
                    mlable.setVisibility(View.GONE);
                    mEditTextNewPassword.requestFocus();
                    LinearLayout.LayoutParams buttonLpStep3 = (LinearLayout.LayoutParams) button.getLayoutParams();
                    int marginLeftRightStep3 = (int) getResources().getDimension(R.dimen.reg_button_ok_marginLeftRight);
                    int marginTopStep3 = (int) getResources().getDimension(R.dimen.reset_input3_bottun_marginTop);
                    buttonLpStep3.setMargins(marginLeftRightStep3, marginTopStep3, marginLeftRightStep3, 0);
                    button.setLayoutParams(buttonLpStep3);
                    button.setVisibility(View.VISIBLE);
                    button.setText(R.string.reset_submit);
                    break;
            }
        }

        @Override
        public boolean onKeyDown ( int keyCode, KeyEvent event){
            // Back steps one page down, for example from 3 to 2, which shows page two again and
            // clears its field. From page one, mStep becomes 0 and the activity finishes.
            // Returning true stops the default back handling from closing the screen on the other
            // pages.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mStep--;
                if(mStep < 1) {
                    this.finish();
                }else {
                    setStep(mStep);
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        private void getCaptcha () {

        }

        private void setPassword () {

        }

        /**
         * Posts the dialog through runOnUiThread, so callers off the UI thread can use it. Nothing
         * is shown once isDestroy is set.
         */
        private void showWithDialog ( final int resId){
            if (!isDestroy) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewDialogHelper.showPopupDialog(ForgetPasswordActivity.this, null, resId, true, null, null);
                    }
                });
            }
        }

        @Override
        protected void onDestroy () {
            // The flag is set before the superclass teardown runs, so any later showWithDialog
            // calls do nothing.
            isDestroy = true;
            super.onDestroy();
        }
    }
