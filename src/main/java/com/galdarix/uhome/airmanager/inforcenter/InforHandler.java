/*
 * Runs one worker thread that drains a priority queue of incoming alarm and push messages and
 * presents each as a dialog, a notification, a vibration or a ringtone. Producers call
 * addMsg2Queue from any thread, and run takes one message at a time and dispatches on mInforType.
 * When showMsg opens a dialog for a type 0 or 1 message, the loop blocks in waitDone until
 * setInforDone is called, either directly or through the ACTION_NEXT broadcast. So at most one
 * such dialog is pending at a time. The mInforDone flag, guarded by mLock, is the state shared
 * between the worker and those callers.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.AppManager;
import com.galdarix.uhome.airmanager.activity.LoginActivity;
import com.galdarix.uhome.airmanager.activity.MobileActivateActivity;
import com.galdarix.uhome.airmanager.activity.RegisterActivity;
import com.galdarix.uhome.airmanager.inforcenter.InforService.AlarmBean;
import com.galdarix.uhome.airmanager.inforcenter.InforService.InforBean;
import com.galdarix.uhome.airmanager.inforcenter.InforService.SDKInforBean;
import com.galdarix.uhome.airmanager.utils.Util;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

public class InforHandler extends Thread {
    private static final String TAG = "inforT";
    /**
     * Period in milliseconds between repeated push ringtones in dealPushMessage.
     */
    private static final int RING_PERIOD = 3000;
    public static final String PACKAGE_NAME_AIR_MANAGER = "com.galdarix.uhome.airmanager";
    /**
     * showMsg treats the app as foreground only when the top task's package is in this array.
     */
    public static final String[] HAIER_PACKAGES = {PACKAGE_NAME_AIR_MANAGER};

    private final Context mContext;
    private final InforDoneReceiver mDoneReceiver;
    /**
     * Ordered by SDKInforBean's natural ordering, so take returns the highest-priority message
     * rather than the oldest.
     */
    private final PriorityBlockingQueue<SDKInforBean> mMsgQueue;
    private final Object mLock = new Object();
    /**
     * Guarded by mLock; run clears it before each message and setInforDone sets it.
     */
    private boolean mInforDone = false;

    public InforHandler(Context context) {
        Log.i(TAG, "InforHandler thread is start.");
        mContext = context;
        mMsgQueue = new PriorityBlockingQueue<SDKInforBean>();
        mDoneReceiver = new InforDoneReceiver();
        // The receiver is registered here for the life of the context; the thread itself does
        // nothing until the caller starts it.
        mContext.registerReceiver(mDoneReceiver, new IntentFilter(
                "com.galdarix.uhome.airmanager.ACTION_NEXT"));
    }

    public void addMsg2Queue(SDKInforBean msg) {
        mMsgQueue.put(msg);
        Log.d(TAG, "receive infos report : " + msg.toString() + " ");
        Log.d(TAG, "there are : " + mMsgQueue.size() + " infors in queue");
        // Waking a thread blocked in waitDone does not end its wait, because that loop rechecks
        // mInforDone; a new message is only taken after the current one is done.
        synchronized (mLock) {
            mLock.notifyAll();
            State state = this.getState();
            Log.d(TAG, "addMsg2Queue state :[" + state + "]");
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                State state = this.getState();
                Log.d(TAG, "run state : [" + state + "]");
                Log.d(TAG, "Queue size : " + mMsgQueue.size());
                // Blocks until a message is available.
                SDKInforBean msg = mMsgQueue.take();
                Log.d(TAG, "msg.mInforType = " + msg.mInforType);
                synchronized (mLock) {
                    // Cleared before dispatch so a setInforDone left over from the previous
                    // message cannot end the next wait.
                    mInforDone = false;
                }
                boolean forground = false;
                // Types 0 and 1 both go through showMsg and differ only in the ringtone played.
                // Type 2 goes to dealPushMessage, which never reports a dialog, so the loop does
                // not wait for it. Other types are dropped.
                switch (msg.mInforType) {
                default:
                    break;
                case 0:
                    forground = showMsg(msg);
                    InforService.playRingtone(mContext, InforDBHelper
                            .getAlarmRing());
                    break;
                case 1:
                    forground = showMsg(msg);
                    InforService.playRingtone(mContext, InforDBHelper
                            .getPushRing());
                    break;
                case 2:
                    dealPushMessage(msg);
                    break;
                }

                // Only a dialog opened by showMsg blocks the queue; it is released when
                // ACTION_NEXT arrives or setInforDone is called.
                if (forground) {
                    waitDone();
                } else {
                    setInforDone();
                }
            } catch (Exception e){
                Log.d(TAG, Util.getExceptionMessage(e));
            }

        }
    }

    /**
     * Vibrates for every message. The result is true only when this app is on top and a dialog is
     * started; it is false when the current activity is null or is the login, register or activate
     * screen.
     */
    private boolean showMsg(SDKInforBean msg) {
        boolean isForground = false;
        String forgroundApp = getForegroundApp();
        for (String packageName : HAIER_PACKAGES) {
            if (packageName.equals(forgroundApp)) {
            	isForground = true;
            	break;
            }
        }

        InforService.vibration(mContext);
        if (isForground) {
            Activity currAct = AppManager.getAppManager().currentActivity();
            boolean isNotShowAlarmDialog = false;
            if (currAct instanceof LoginActivity
                    || currAct instanceof RegisterActivity
                    || currAct instanceof MobileActivateActivity) {
                isNotShowAlarmDialog = true;
            }
            if (currAct != null && !isNotShowAlarmDialog) {
                Intent intent = new Intent();
                intent.setClass(mContext, InforDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (msg instanceof AlarmBean) {
                    intent.putExtra("keyInforBean",
                            (AlarmBean) msg);
                } else if (msg instanceof InforBean) {
                    intent.putExtra("keyInforBean",
                            (InforBean) msg);
                }
                mContext.startActivity(intent);
                Log.d(TAG, "deal an alarm with dialog");
            } else {
                // A suppressed dialog is reported as not foreground, so run does not wait for a
                // dismissal that will not come.
                isForground = false;
            }
        } else {
            Log.d(TAG, "deal an alarm with notification");
            InforNotification notification = InforNotification.instance(mContext);
            notification.showNotification(msg);
        }

        return isForground;
    }

    /**
     * Handles type 2 messages, and only InforBean ones. Display and sound are each suppressed in
     * do-not-disturb mode unless that message's force flag for the channel is set.
     */
    private void dealPushMessage(SDKInforBean msg) {
        Activity currAct = AppManager.getAppManager().currentActivity();
        boolean isNotShowAlarmDialog = false;
        if (currAct instanceof LoginActivity
                || currAct instanceof RegisterActivity
                || currAct instanceof MobileActivateActivity) {
            isNotShowAlarmDialog = true;
        }

        if (msg instanceof InforBean) {
            InforBean inforBean = (InforBean) msg;
            // Example: with disturb mode on and isForce_diaLog false, notDisturb is true and
            // nothing is shown; with isForce_diaLog true the message is shown anyway.
            boolean notDisturb = InforDBHelper.isDisturb()&&(!inforBean.isForce_diaLog);
            if (!notDisturb) {
                // Little types "00" and "02" open a dialog, but only over a current activity that
                // is not a login, register or activate screen; otherwise they are dropped without
                // a notification.
                if (TextUtils.equals("00", inforBean.littleTypeString)|| TextUtils.equals("02", inforBean.littleTypeString)) {

                    if (currAct != null && !isNotShowAlarmDialog) {
                        Intent intent = new Intent(mContext, InforDialog.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (msg instanceof InforBean) {
                            intent.putExtra("keyInforBean",
                                    (InforBean) msg);
                        }
                        mContext.startActivity(intent);
                        Log.d(TAG, "deal sdk long message with dialog");
                    }


                } else if (TextUtils.equals("01", inforBean.littleTypeString)){
                    InforNotification notification = InforNotification.instance(mContext);
                    notification.showNotification(msg);
                } else {
                    Log.e(TAG, "inforBean type error:" + inforBean.littleTypeString);
                }
            }

            // Sound is decided separately from display, so a message can ring without being shown
            // or be shown silently.
            boolean soundDisturb = InforDBHelper.isDisturb()&&(!inforBean.isForce_sound);
            if (!soundDisturb) {//判断是否需要声音提示

                try {
                    final int times = inforBean.times_sound;
                    // Each push message gets its own Timer. The first ringtone plays at once, then
                    // again every RING_PERIOD ms, until the counter passes times_sound and the
                    // task cancels its timer.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        int cnt = 1;

                        @Override
                        public void run() {
                            if (cnt > times) {
                                timer.cancel();
                                timer.purge();
                            }
                            InforService.playRingtone(mContext, InforDBHelper
                                    .getPushRing());
                            cnt++;
                        }
                    }, 0, RING_PERIOD);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "times_sound : " + inforBean.times_sound);
                }
            }
        }
    }

    /**
     * Drops queued, not yet handled alarms for one device; InforBean entries with the same mac
     * stay queued, and a message already taken by run is not affected.
     */
    public void removeAlarms(String mac) {
        Iterator<SDKInforBean> iterator = mMsgQueue.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            SDKInforBean msg = iterator.next();
            if (msg.devMac.equals(mac) && (msg instanceof AlarmBean)) {
                iterator.remove();
                i++;
            }
        }
        Log.d(TAG, "receive alarm cancel: remove " + i + " alarms");
    }

    private String getForegroundApp() {
        ActivityManager manager = (ActivityManager) mContext
                .getSystemService(Activity.ACTIVITY_SERVICE);
        // getRunningTasks(1) limits the result to the topmost task, whose top activity's package
        // is returned.
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        ComponentName cn = info.topActivity;
        return cn.getPackageName();
    }

    /**
     * Releases a waitDone in progress, or marks the current message done ahead of time.
     */
    public void setInforDone() {
        synchronized (mLock) {
            mInforDone = true;
            mLock.notifyAll();
        }
    }

    /**
     * The flag is cleared before the message is handled, so only a setInforDone after that point
     * ends the wait.
     * An interrupt ends it early and the loop moves on.
     */
    private void waitDone() {
        try {
            synchronized (mLock) {
                while (!mInforDone) {
                    Log.d(TAG, "waitting for msg done");
                    mLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends the current dialog wait when ACTION_NEXT is broadcast; the action check repeats the
     * filter's.
     */
    private class InforDoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "receive a Broadcast to show next msg ");
            if ("com.galdarix.uhome.airmanager.ACTION_NEXT".equals(intent.getAction())) {
                setInforDone();
            }
        }
    }
}
