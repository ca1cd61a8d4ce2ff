/*
 * Android service that runs the upgrade download and mirrors its progress in a single notification
 * with id 100. Each start builds a new DownloadTaskManager, starts it and queues an
 * AppUpgradeTask. The task's messages come back to mHandler on the main thread. START creates the
 * notification and DOWNLOADING moves its bar. FINISH stops the manager, makes a tap on the
 * notification start NoticationInstallApkService, and launches the install at once. FAIL cancels
 * the notification, while CONTECT_FAIL only stops the manager.
 */
package com.galdarix.uhome.airmanager.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.utils.Util;

public class DownLoadService extends Service {

    /**
     * Message.what codes shared with AppUpgradeTask, which sends START, DOWNLOADING, FINISH and
     * CONTECT_FAIL.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_FINISH = 2;
    public static final int DOWNLOAD_FAIL = 3;
    public static final int DOWNLOAD_CONTECT_FAIL = 5;
    public static final String KEY_APK_NAME = "key_apk_name";
    private DownloadTaskManager mDownloadTaskManager;

    private Notification mNotification = null;
    private static final int NOTIFICATION_ID = 100;
    private NotificationManager mNotificationManager = null;

    private String apkName;

    private int mProgress = 0;

    private Binder serviceBinder = new DownLoadServiceBinder();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    creatNotification();
                    // The task's file name goes into the second text view.
                    mNotification.contentView.setTextViewText(R.id.textView2, (String) msg.obj);
                    mNotification.contentView
                            .setTextViewText(R.id.textView1, getResources().getString(R.string.begin_loading) + mProgress
                                    + "%");
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                    break;
                case DOWNLOADING:
                    // arg1 holds the percent computed by the task.
                    updateProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadTaskManager.stop();

                    apkName = (String) msg.obj;

                    Intent intent = new Intent(getApplicationContext(), NoticationInstallApkService.class);
                    intent.putExtra(KEY_APK_NAME, apkName);
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent, so a
                    // tap carries the latest file path.
                    PendingIntent pendingintent = PendingIntent.getService(DownLoadService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Relies on DOWNLOAD_START having created mNotification.
                    mNotification.contentIntent = pendingintent;
                    mNotificationManager.notify(NOTIFICATION_ID, mNotification);

                    Util.installApk(DownLoadService.this, apkName);
                    break;
                case DOWNLOAD_FAIL:
                    mDownloadTaskManager.stop();
                    cancelProgressBar();
                    break;
                case DOWNLOAD_CONTECT_FAIL:
                    // Falls through to default and leaves the notification as it was.
                    mDownloadTaskManager.stop();
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Each start creates a fresh manager in place of any previous one.
        String apkUrl = intent.getStringExtra(AppUpgradeTask.APP_UPGRADE_URL);
        String version = intent.getStringExtra(AppUpgradeTask.APP_UPGRADE_VERSION);
        mDownloadTaskManager = new DownloadTaskManager(0, 0, true);
        mDownloadTaskManager.start();
        mDownloadTaskManager.addAsyncTask(new AppUpgradeTask(apkUrl, mHandler, version));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void creatNotification() {
        // Built fresh on every DOWNLOAD_START with a custom layout. FLAG_AUTO_CANCEL removes it
        // when it is tapped.
        mNotification = new Notification(R.drawable.dialog_btn_bg_normal, getResources().getString(R.string.app_downloading),
                System.currentTimeMillis());
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews remoteViews = new RemoteViews(getApplication().getPackageName(), R.layout.service_download);
        mNotification.contentView = remoteViews;
        mNotification.contentView.setProgressBar(R.id.progressBar1, 100, 0, false);
        mNotification.contentView.setTextViewText(R.id.textView1, getResources().getString(R.string.begin_loading) + mProgress + "%");
    }

    private void updateProgress(int data) {
        // Folds values above 100 to their remainder. For example, 150 gives s=1 and data 50, 250
        // gives s=2 and also 50, and exactly 100 is kept.
        int s = data / 100;
        if (data > 100 && s >= 1) {
            data = data - s * 100;
        }

        mNotification.contentView.setProgressBar(R.id.progressBar1, 100, data, false);
        mNotification.contentView.setTextViewText(R.id.textView1, "下载中" + "\t" + data + "%");
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);

        // After folding, only 100 passes this test. It hides the bar and replaces the percent with
        // the finished text.
        if (data > 0 && data % 100 == 0) {
            mProgress = 0;
            mNotification.contentView.setProgressBar(R.id.progressBar1, 100, mProgress, false);
            mNotification.contentView.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
            mNotification.contentView.setTextViewText(R.id.textView1, getResources().getString(R.string.app_download_finish));
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }
    }

    /**
     * Lets bound clients in the same process reach the service instance.
     */
    public class DownLoadServiceBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * Acts only once a notification has been created, and sets the ticker text just before
     * cancelling.
     */
    public void cancelProgressBar() {
        if (mNotification != null) {
            mNotification.tickerText = getResources().getText(R.string.app_download_finish);
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }
}
