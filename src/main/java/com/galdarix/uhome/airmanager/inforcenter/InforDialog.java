/*
 * Translucent activity that builds a dialog through DialogHelper for one message taken from the
 * "keyInforBean" extra. When a built dialog is dismissed, or an information or alarm message
 * yields no dialog, it broadcasts ACTION_NEXT and finishes. onCreate registers a receiver for
 * ACTION_CLOSE before building the dialog, and onDestroy unregisters it and dismisses any dialog
 * still showing. That receiver cancels the dialog only when the broadcast's device MAC equals the
 * current message's, which also leads to ACTION_NEXT through the dismiss listener.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.galdarix.uhome.airmanager.activity.BaseActivity;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.DialogHelper;

/**
 * Info dialog
 * 
 */
public class InforDialog extends BaseActivity {

    private static final String TAG = "inforDD";
    private Dialog mDialog = null;
    /**
     * The message read from the launching intent; the close receiver compares its devMac.
     */
    private InforService.SDKInforBean mBean = null;
    private CloseDialogReceiver mCloseReceiver;
    /**
     * Created during field initialization on the main thread, so runnables posted to it run there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Translucent); // 透明
        mCloseReceiver = new CloseDialogReceiver();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取开启此Activity中的intent的数据
        mBean = (InforService.SDKInforBean) getIntent().getParcelableExtra("keyInforBean");

        // Registered on every creation, which keeps the unconditional unregister in onDestroy
        // paired with it.
        registerReceiver(mCloseReceiver, new IntentFilter("com.galdarix.uhome.airmanager.ACTION_CLOSE"));
        showDialog();
    }

    /**
     * For information messages of mInforType 2, littleTypeString selects the dialog: "00" uses the
     * four-argument newInforDialog and "02" the five-argument one, which the logs call one- and
     * two-button dialogs. An empty or any other value builds none and sends ACTION_NEXT straight
     * away. Other information types always use the four-argument form.
     */
    private void showDialog() {
        if (mBean != null) {
            if (mBean instanceof InforService.InforBean) {
                InforService.InforBean inforBean = (InforService.InforBean) mBean;
                if (inforBean.mInforType == 2) {
                    if (!TextUtils.isEmpty(inforBean.littleTypeString)) {
                        if (TextUtils.equals("00", inforBean.littleTypeString)) {
                            Log.d(TAG, "inforDD : show one button dialog.");
                            mDialog = DialogHelper.newInforDialog(this, inforBean.title,
                                    inforBean.content, null);
                        } else if (TextUtils.equals("02", inforBean.littleTypeString)) {
                            mDialog = DialogHelper.newInforDialog(this, inforBean.title,
                                    inforBean.content, null, null);
                            Log.d(TAG, "inforDD : show two button dialog.");
                        }
                        // hideTime_diaLog is in seconds, multiplied by 1000 for postDelayed's
                        // milliseconds; for example, 5 closes the dialog after 5000 ms, and that
                        // dismissal then sends ACTION_NEXT through the dismiss listener. A value
                        // of 0 means no automatic close.
                        if (inforBean.hideTime_diaLog != 0) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Skips the dismissal once the activity is finishing;
                                            // a dialog already dismissed or cleared is also left
                                            // alone.
                                            if (!isFinishing()) {
                                                if (mDialog != null && mDialog.isShowing()) {
                                                    mDialog.dismiss();
                                                    mDialog = null;
                                                }
                                            }
                                        }
                                    });
                                }
                            }, inforBean.hideTime_diaLog * 1000);
                        }
                    }
                    // Reached when littleTypeString is empty or not one of the two known values;
                    // the activity passes the queue on and finishes.
                    if (mDialog == null) {
                        sendNextBroadcast();
                    }
                } else {
                    mDialog = DialogHelper.newInforDialog(this, inforBean.title,
                            inforBean.content, null);
                }
            } else if (mBean instanceof InforService.AlarmBean) {
                InforService.AlarmBean msg = (InforService.AlarmBean) mBean;
                DeviceManager localDeviceManager = DeviceManager.getInstance();
                Device device = localDeviceManager.getDevice(msg.devMac);
                // The alarm template for mMsgId gets the device name substituted only when both
                // the template and the name exist; otherwise it is shown unformatted.
                String title = InforService.getAlarmMsgById(msg.mMsgId);
                if (title != null && device != null && device.name != null) {
                    title = String.format(title, device.name);
                }
                // With an empty alarm text no dialog is created; ACTION_NEXT is sent and the
                // activity finishes, so the queue moves on.
                if (TextUtils.isEmpty(title)) {
                    sendNextBroadcast();
                    return;
                }
                // The button only finishes the activity; onDestroy then dismisses the dialog, and
                // its dismiss listener sends ACTION_NEXT.
                mDialog = DialogHelper.newAlarmDialog(this, title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            // Attached after every branch, so the timeout, the button through onDestroy, and the
            // ACTION_CLOSE cancel all end in ACTION_NEXT.
            if (mDialog != null) {
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sendNextBroadcast();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The dismissal below fires the dismiss listener, so ACTION_NEXT is still sent when the
        // activity is destroyed with its dialog open.
        unregisterReceiver(mCloseReceiver);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    /**
     * ACTION_NEXT carries no extras; it only signals that this activity is done with its message.
     */
    private void sendNextBroadcast() {
        Intent intent = new Intent("com.galdarix.uhome.airmanager.ACTION_NEXT");
        sendBroadcast(intent);
        finish();
        Log.d(TAG, "send a Broadcast to show next msg ");
    }

    /**
     * A receiver registered without a Handler runs on the main thread, so runOnUiThread inside it
     * executes immediately.
     */
    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String mac = intent.getStringExtra("keyDeviceMac");
            // Reacts only when the broadcast names the device of the current message; cancel also
            // triggers the dismiss listener, which sends ACTION_NEXT.
            if ("com.galdarix.uhome.airmanager.ACTION_CLOSE".equals(intent.getAction())
                    && mac.equals(mBean.devMac)) {
                Log.d(TAG, " receive close Dialog intent");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.cancel();
                            mDialog = null;
                        }
                    }
                });
            }
        }
    }
}
