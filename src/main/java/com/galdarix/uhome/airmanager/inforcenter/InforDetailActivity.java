/*
 * Shows one information-center message full screen. The message arrives as a parcelable under
 * "keyInforBean", with an optional "title" category, both when the activity is created and when a
 * new intent reaches the running activity. handleIntent picks the heading from the category, and
 * displayMessage fills the title, time and content according to the message's concrete type.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.BaseActivity;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;

public class InforDetailActivity extends BaseActivity {
    private TextView mActivityTitle;
    private TextView mMsgTitle;
    private TextView mMsgTime;
    private TextView mMsgContent;
    private static final String TAG = "InforDetail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_infocenter_detail);
        mActivityTitle = (TextView) findViewById(R.id.detail_title);
        mMsgTitle = (TextView) findViewById(R.id.lid_infoname);
        mMsgTime = (TextView) findViewById(R.id.lid_infotime);
        mMsgContent = (TextView) findViewById(R.id.lid_infocontent);
        // Reads the launching intent only after the views are bound, since handleIntent writes
        // into them.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent() still returns the old intent here, so the new one is passed in directly.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Without a message the method returns before changing anything, so on a new intent the
     * previous message stays on screen.
     */
    private void handleIntent(Intent intent) {
        InforService.SDKInforBean msg = (InforService.SDKInforBean) intent
                .getParcelableExtra("keyInforBean");
        String title = intent.getStringExtra("title");
        if (msg != null) {
            Log.d(TAG, "mac->" + msg.devMac);
        } else {
            return;
        }
        // A missing category becomes 'alarm', which matches none of the named cases and, like any
        // unknown value, shows the warning heading.
        if (title == null) {
            title = "alarm";
        }
        if (title.equals("subscription")) {
            mActivityTitle.setText(R.string.info_center_message_subscription);
        } else if (title.equals("marketing")) {
            mActivityTitle.setText(R.string.info_center_message_appreciation);
        } else if (title.equals("remind")) {
            mActivityTitle.setText(R.string.info_center_message_remind);
        } else {
            mActivityTitle.setText(R.string.info_center_message_warning);
        }
        displayMessage(msg);
    }

    /**
     * Information messages show their stored title, content and date. Alarm messages take their
     * title and a content template from InforService by mMsgId, and the device's name is put into
     * the template.
     */
    private void displayMessage(InforService.SDKInforBean message) {
        if (message != null) {
            if (message instanceof InforService.InforBean) {
                InforService.InforBean msg = (InforService.InforBean) message;
                mMsgTitle.setText(msg.title);
                mMsgContent.setText(msg.content);
                mMsgTime.setText(msg.messageDate);
            }
            if (message instanceof InforService.AlarmBean) {
                InforService.AlarmBean msg = (InforService.AlarmBean) message;
                String content = InforService.getAlarmMsgById(msg.mMsgId);
                DeviceManager localDeviceManager = DeviceManager
                        .getInstance();
                Device device = localDeviceManager
                        .getDevice(msg.devMac);
                String title = InforService.getAlarmTypeMsgById(msg.mMsgId);

                mMsgTitle.setText(title);

                mMsgTime.setText(msg.mTime);
                // If the template, the device or its name is missing, the stored alarm text is
                // shown instead.
                if (content != null && device != null && device.name != null) {
                    mMsgContent.setText(String.format(content, device.name));
                } else {
                    mMsgContent.setText(msg.mMsgText);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
