/*
 * Collects the verification code sent to a phone number, activates the account with it, then
 * stores the credentials and opens GetDevicesActivity. onCreate reads the phone number, password
 * and isGetCode flag from the launching intent. init then either returns to login, or builds the
 * screen and starts the 60-second resend countdown, requesting a code first when none was
 * requested before. The countdown timer, the counter view and the isDestroyed flag are shared by
 * the timer callbacks, the server listeners and the click handler, and UI changes from listeners
 * are posted through runOnUiThread.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.ToastHelper;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;

public class MobileActivateActivity extends BaseActivity implements View.OnClickListener {

  private EditText mActiveCode;

  private View mBack;

  private TextView mSecondConter;

  private Button mobileActivateOK;

  /**
   * Read from the "password" extra; it is only stored and forwarded after a successful activation.
   */
  private String password;

  /**
   * Read from the "username" extra; a null value makes init return to the login screen without
   * building any views.
   */
  private String phoneNumber;

  // The valued used for check whether account is registered successfully
  public final static String REGISTER_SUCCESS_FLAG = "REGISTER_SUCCESS_FLAG";

  /**
   * Created in init with a 60000 ms total and 1000 ms ticks, only when a phone number is present.
   */
  private MyCount countDownTimer;

  /**
   * Set in onDestroy so that dialogs requested by late server callbacks are not posted to a
   * finished activity.
   */
  private boolean isDestroyed = false;

  /**
   * True when a code was already requested before this screen opened; init then only starts the
   * countdown and sends no new request.
   */
  private boolean isGetCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isDestroyed = false;
    setContentView(R.layout.mobile_activate_page);
    Intent intent = getIntent();
    phoneNumber = intent.getStringExtra("username");
    password = intent.getStringExtra("password");
    isGetCode = intent.getBooleanExtra("isGetCode", false);

    init();
  }

  @Override
  protected void onDestroy() {
    // Set before cancelling the timer so that any callback arriving afterwards sees the activity
    // as gone.
    isDestroyed = true;
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onDestroy();
  }

  private void init() {
    if (phoneNumber == null) {
      AirBoxApplication.gotoLoginActivity(this);
    } else {
      TextView lableTitp = (TextView) findViewById(R.id.label_send_active_code);
      // Label text is instructcontent1, the phone number and instructcontent2, then a blank line
      // and instructcontent3.
      String line1 =
          new StringBuilder(getString(R.string.instructcontent1)).append(phoneNumber).append(getString(R.string.instructcontent2)).toString();
      String line2 = getString(R.string.instructcontent3);
      lableTitp.setText(new StringBuilder(line1).append("\n\n").append(line2).toString());
      mBack = findViewById(R.id.btn_back);
      mActiveCode = (EditText) findViewById(R.id.active_code);
      mActiveCode.setHintTextColor(getResources().getColor(R.color.gray));
      mSecondConter = (TextView) findViewById(R.id.second_conter);
      mSecondConter.setTypeface(HomeActivity.numberTypeface);

      mBack.setOnClickListener(this);
      mSecondConter.setOnClickListener(this);
      mSecondConter.setBackgroundColor(Color.alpha(200));
      // The counter stays unclickable until onTimerFinished enables it, so a resend is impossible
      // while the first countdown runs.
      mSecondConter.setClickable(false);
      mSecondConter.setFocusable(false);
      // With these values the label counts down once per second from the first tick until
      // onFinish, for example 59 then 58.
      countDownTimer = new MyCount(60000, 1000);
      if (isGetCode) {
        countDownTimer.start();
      } else {
        getCodeFromServer2();
      }

      mobileActivateOK = (Button) findViewById(R.id.button_ok);
      mobileActivateOK.setOnClickListener(this);
    }
  }

  /**
   * Drives the counter label while a resend is blocked; isDoing is what onClick checks before
   * allowing another code request.
   */
  public class MyCount extends CountDownTimer {
    private String secondUnit;

    private boolean isDoing = false;

    /**
     * Both sizes are read once when the timer is built: size1 while counting, size2 for the resend
     * label.
     */
    float size1 = getResources().getDimension(R.dimen.reg_second_conter_textSize1);

    float size2 = getResources().getDimension(R.dimen.reg_second_conter_textSize2);

    public MyCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      secondUnit = getResources().getString(R.string.second);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Integer division truncates, so 45500 ms remaining shows as 45 followed by the seconds
      // unit.
      String time = String.valueOf(millisUntilFinished / 1000);
      mSecondConter.setText(new StringBuilder(time).append(secondUnit).toString());
      mSecondConter.setTextColor(Color.GRAY);
      mSecondConter.setTextSize(size1);
      mSecondConter.setBackgroundResource(R.drawable.reg_code_get_timing_bg);
      mSecondConter.setClickable(false);
      // isDoing becomes true on the first tick, not when start() is called.
      isDoing = true;
    }

    @Override
    public void onFinish() {
      isDoing = false;
      onTimerFinished();
    }

    public boolean isDoing() {
      return isDoing;
    }
  }

  /**
   * Restores the clickable resend label. It is called from onFinish and also right after cancel(),
   * because a cancelled CountDownTimer never calls onFinish. It reads countDownTimer.size2, so the
   * timer must exist.
   */
  private void onTimerFinished() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mSecondConter.setText(getResources().getString(R.string.getcaptchaagain));
        mSecondConter.setTextColor(Color.WHITE);
        mSecondConter.setTextSize(countDownTimer.size2);
        mSecondConter.setBackgroundResource(R.drawable.reg_code_get_bg);
        mSecondConter.setClickable(true);
        mSecondConter.setFocusable(true);
        // Needed on the cancel path, which skips MyCount.onFinish, so onClick would otherwise keep
        // refusing a resend.
        countDownTimer.isDoing = false;
      }
    });
  }

  /**
   * Posted to the UI thread because server listeners also call it.
   */
  private void showProgressDialog(final String message, final int mesId) {
    if (!isDestroyed) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          NewDialogHelper.showProgressDialog(MobileActivateActivity.this, message, mesId);
        }
      });
    }
  }

  private void hideProgressDialog() {
    if (!isDestroyed) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          NewDialogHelper.dismissLastShownProgressDialog();
        }
      });
    }
  }

  private void showToast(int mesId) {
    ToastHelper.showToast(this, mesId);
  }

  private void showToast(String text) {
    ToastHelper.showToast(this, text);
  }

  private void showWithDialog(final int resId) {
    if (!isDestroyed) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          NewDialogHelper.showPopupDialog(MobileActivateActivity.this, null, resId, true, null, null);
        }
      });
    }
  }

  private void showWithDialog(final String text) {
    if (!isDestroyed) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // -1 is passed as the resource id when the message is given as text.
          NewDialogHelper.showPopupDialog(MobileActivateActivity.this, text, -1, true, null, null);
        }
      });
    }
  }

  /**
   * Sends the phone number and the entered code. The activation counts as a success only when the
   * status is 200, returnInfo is non-null and retCode is 0.
   */
  private void accountActivate() {
    showProgressDialog(null, R.string.hint_activate_account);
    String code = mActiveCode.getText().toString();
    ServerHelper.accountActivate(phoneNumber, code, new ServerHelper.OnRequestCompletedListener() {
      @Override
      public void onRequestCompleted(int statusCode, ReturnDataConvertHelper.ReturnInfo returnInfo, String message) {
        hideProgressDialog();

        boolean isSuccess = false;

        if (statusCode == 200 && returnInfo != null) {
          if (returnInfo.retCode == 0) {
            isSuccess = true;
          }
        }

        // Copied into a final local so that the anonymous Runnables can read it.
        final boolean success = isSuccess;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isDestroyed) {
              if (success) {
                // On success the countdown is stopped and the label reset, since no further code
                // is needed.
                countDownTimer.cancel();
                mActiveCode.setText("");
                onTimerFinished();
              }
              NewDialogHelper.showActivateResultDialog(MobileActivateActivity.this, success, new Runnable() {
                @Override
                public void run() {
                  // Credentials are saved and GetDevicesActivity is started only once the result
                  // dialog runs this callback, and this screen then finishes.
                  if (success) {
                    LoginInfoStoreHelper.saveLoginId(MobileActivateActivity.this, phoneNumber);
                    LoginInfoStoreHelper.savePassword(MobileActivateActivity.this, password);
                    Intent intent = new Intent(MobileActivateActivity.this, GetDevicesActivity.class);
                    intent.putExtra(REGISTER_SUCCESS_FLAG, success);
                    intent.putExtra("mUsername", phoneNumber);
                    intent.putExtra("mPassword", password);
                    // The same credentials go under both the mUsername/mPassword keys and the
                    // LOCAL_LOGIN_CHECK_PARAM keys.
                    intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[0], phoneNumber);
                    intent.putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[1], password);
                    startActivity(intent);
                    finish();
                  }
                }
              });
            }
          }
        });
      }
    });
  }

  /**
   * Resend path used by the counter click. It confirms success with a dialog and leaves starting
   * the timer to onClick. On any failure it stops and resets the counter so the user can retry at
   * once.
   */
  private void getCodeFromServer() {
    showProgressDialog(null, R.string.hint_get_code);
    ServerHelper.getCode(phoneNumber, new ServerHelper.OnRequestCompletedListener() {
      @Override
      public void onRequestCompleted(final int statusCode, final ReturnDataConvertHelper.ReturnInfo returnInfo, String message) {
        hideProgressDialog();

        if (statusCode == 200 && returnInfo != null) {
          if (returnInfo.retCode == 0) {
            showWithDialog(getString(R.string.code_send_tip));
          } else {
            if (countDownTimer != null) {
              countDownTimer.cancel();
              onTimerFinished();
            }
            // The retCode is shown in parentheses after the failure text, for example "(3)".
            showWithDialog(getString(R.string.code_get_failed) + "(" + returnInfo.retCode + ")");
          }
        } else {
          if (countDownTimer != null) {
            countDownTimer.cancel();
            onTimerFinished();
          }
          // For a non-200 status the raw status code is appended to the server_error text, for
          // example 500.
          showWithDialog(new StringBuilder(getResources().getString(R.string.server_error)).append(statusCode).toString());
        }

      }
    });
  }

  // Requests the code on first entry; only failures are reported to the user.
  private void getCodeFromServer2() {
    showProgressDialog(null, R.string.hint_get_code);
    // The countdown starts before the request, so it runs while the response is pending and is
    // rolled back on failure.
    if (countDownTimer != null) {
      countDownTimer.start();
    }
    ServerHelper.getCode(phoneNumber, new ServerHelper.OnRequestCompletedListener() {
      @Override
      public void onRequestCompleted(int statusCode, ReturnDataConvertHelper.ReturnInfo returnInfo, String message) {
        hideProgressDialog();

        if (statusCode == 200 && returnInfo != null) {
          // A retCode of 0 shows nothing here, because the running countdown already signals that
          // a code was sent.
          if (returnInfo.retCode != 0) {
            if (countDownTimer != null) {
              countDownTimer.cancel();
              onTimerFinished();
            }
            showWithDialog(getString(R.string.code_get_failed) + "(" + returnInfo.retCode + ")");
          }
        } else {
          if (countDownTimer != null) {
            countDownTimer.cancel();
            onTimerFinished();
          }
          showWithDialog(new StringBuilder(getResources().getString(R.string.server_error)).append(statusCode).toString());
        }

      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A resend is allowed only while the countdown is not running.
    if (id == R.id.second_conter && !countDownTimer.isDoing()) {
      getCodeFromServer();
      if (countDownTimer != null) {
        countDownTimer.start();
      }

    } else if (id == R.id.button_ok) {
      // An empty field shows a dialog instead of sending a request; text made only of spaces still
      // goes to accountActivate.
      if ("".equals(mActiveCode.getText().toString())) {
        showWithDialog(R.string.captcha_is_empty);
      } else {
        accountActivate();
      }
    } else if (id == R.id.btn_back) {
      onBackPressed();
    }
  }

  @Override
  public void onBackPressed() {
    // Back stops the countdown, logs out and opens the login screen before the default back
    // handling closes this one.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    LoginInfo.logout();
    AirBoxApplication.gotoLoginActivity(this);
    super.onBackPressed();
  }
}
