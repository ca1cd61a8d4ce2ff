/*
 * Builds and clears status-bar notifications for alarms and information messages through one
 * lazily created instance. Every notification is posted with the device mac as its tag and the
 * fixed NOTIFICATION_ID, so each device has at most one notification and a newer message from the
 * same device replaces it. Tapping a notification opens InforDetailActivity with the message in
 * keyInforBean. An ACTION_CLOSE broadcast carrying keyDeviceMac goes to the receiver registered in
 * the constructor, which cancels that device's notification.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.inforcenter.InforService.AlarmBean;
import com.galdarix.uhome.airmanager.inforcenter.InforService.InforBean;
import com.galdarix.uhome.airmanager.inforcenter.InforService.SDKInforBean;

public class InforNotification {
    /**
     * Shared by all notifications; the mac tag is what tells them apart.
     */
    private static final int NOTIFICATION_ID = 4081;
    private static final String TAG = "inforN";

    private final NotificationManager mNotificationManager;
    private final CloseNotificationReceiver mCloseReceiver;
    private static InforNotification mInstance = null;
    private final Context mContext;

    private InforNotification(Context context) {
        mContext = context;
        mCloseReceiver = new CloseNotificationReceiver();
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mContext.registerReceiver(mCloseReceiver, new IntentFilter(
                "com.galdarix.uhome.airmanager.ACTION_CLOSE"));
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context from the first call
     * is kept and later arguments are ignored.
     */
    public static synchronized InforNotification instance(Context mContext) {
        if (mInstance == null) {
            mInstance = new InforNotification(mContext);
        }
        return mInstance;

    }

    private void unregisterReceiver() {
        mContext.unregisterReceiver(mCloseReceiver);
    }

    /**
     * The close receiver stays registered, so every later ACTION_CLOSE reaches this singleton too.
     */
    private void clearNotification(String mac) {
        // Cancels only the notification whose tag equals mac and whose id is NOTIFICATION_ID.
        mNotificationManager.cancel(mac, NOTIFICATION_ID);
    }

    /**
     * A null message does nothing; beans other than AlarmBean and InforBean are logged but not
     * posted.
     */
    public void showNotification(SDKInforBean msg) {
        if (msg != null) {
            Log.d(TAG, "show notification : " + msg.toString());
            // One intent is built here and used as the content intent for either bean type.
            android.content.Intent intent = new Intent(
                    "android.intent.action.VIEW");
            intent.setClass(mContext, InforDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须
            intent.putExtra("keyInforBean", msg);

            if (msg instanceof AlarmBean) {
                AlarmBean alarm = (AlarmBean) msg;
                // The request code is derived from devMac, the notification's tag, so each
                // device's notification keeps its own PendingIntent and keyInforBean extra.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        mContext).setSmallIcon(R.drawable.ic_notify)
                        .setContentTitle(mContext.getString(R.string.info_center_message_warning))
                        .setContentText(alarm.mMsgText).setContentIntent(
                                PendingIntent.getActivity(mContext, String.valueOf(msg.devMac).hashCode(),
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Notification notification = mBuilder.build();
                // Auto-cancel makes the notification disappear once it is tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(msg.devMac, NOTIFICATION_ID,
                        notification);
            } else if (msg instanceof InforBean) {
                // String.valueOf turns a null mac into "null", so the request code below is still
                // computed from its hashCode.
                InforBean infor = (InforBean) msg;
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        mContext).setSmallIcon(R.drawable.ic_notify)
                        .setContentTitle(infor.title)
                        .setContentText(infor.content).setContentIntent(
                                PendingIntent.getActivity(mContext, String.valueOf(msg.devMac).hashCode(),
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT));
                Notification notification = mBuilder.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(msg.devMac, NOTIFICATION_ID,
                        notification);
                // On API level 10 and below, the same tag and id are posted again with request
                // code 255, replacing the notification just shown.
                if(android.os.Build.VERSION.SDK_INT<=10) {
                    NotificationCompat.Builder mBuilderOfLowVer = new NotificationCompat.Builder(
                            mContext).setSmallIcon(R.drawable.ic_notify)
                            .setContentTitle(infor.title)
                            .setContentText(infor.content).setContentIntent(
                                    PendingIntent.getActivity(mContext, 255,
                                            intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    Notification mNotification = mBuilderOfLowVer.build();
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotificationManager.notify(msg.devMac, NOTIFICATION_ID,
                            mNotification);
                }
            }
        }
    }
    
    /**
     * Uses this singleton's hashCode as request code with FLAG_UPDATE_CURRENT, so repeated calls
     * update one shared PendingIntent's extra.
     */
    protected PendingIntent buildPIntent(AlarmBean ab) {
        Intent intent = new Intent(mContext, InforDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须
        intent.putExtra("keyInforBean", ab);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(mContext, hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
    
    /**
     * Receives ACTION_CLOSE, which InforListActivity sends when an alarm is deleted, and clears
     * the notification for the mac in keyDeviceMac.
     */
    private class CloseNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galdarix.uhome.airmanager.ACTION_CLOSE".equals(intent.getAction())) {
                String mac = intent
                        .getStringExtra("keyDeviceMac");
                clearNotification(mac);
                Log.d(TAG, "dismissed the notification : " + mac);
            }
        }
    }

}
