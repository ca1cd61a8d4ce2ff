/*
 * Application subclass whose onCreate runs once per process and wires app-wide services: it
 * records the screen size, configures the Umeng push agent, starts GPS, and registers callbacks
 * with the AirBoxListenerMgr singleton so code holding that manager can ask about city changes,
 * dialogs, network type and login state. Incoming push notifications are stored as records in the
 * information database before being shown. Tapping a notification brings the app's current top
 * activity forward, or else starts the welcome screen. Static helpers clear the activity stack
 * through AppManager and open the login or welcome screen on the UI thread. An uncaught-exception
 * handler logs the stack trace and then exits the app.
 */
package com.galdarix.uhome.airmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.galdarix.uhome.airmanager.activity.LoginActivity;
import com.galdarix.uhome.airmanager.activity.WelcomeActivity;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforService;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.utils.Util;
import com.talderel.airboxlistener.AirBoxListenerMgr;
import com.talderel.wonderweather.UHWeatherApplication;
import com.talderel.wonderweather.util.GPS;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AirBoxApplication extends UHWeatherApplication
{
    /**
     * Screen width and height in pixels, set once by initDisplay during onCreate; both stay zero
     * until then and are not refreshed on rotation.
     */
    public static int sWindowWidth;
    public static int sWindowHeight;

    /**
     * Intent extra key: gotoLoginActivityByLogout puts it as boolean true, while gotoLoginActivity
     * leaves it out.
     */
    public static final String LOGIN_BY_EXIT = "LOGIN_BY_EXIT";


    /**
     * Returns the instance saved in onCreate; this is null if called before the Application's
     * onCreate has run.
     */
    public static AirBoxApplication getInstance()
    {
        return mAirBoxApplication;
    }

    private static AirBoxApplication mAirBoxApplication;
    /**
     * Handler bound to the main looper, used by the push message handler to run the click report
     * on the main thread.
     */
    private Handler mHandler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mHandler = new Handler(getMainLooper());
        // Must be assigned before initDisplay and initUmeng run, because initDisplay reads it
        // through getInstance() and initUmeng reads the field directly.
        mAirBoxApplication = this;
        initDisplay();
        initUmeng();
        GPS.getInstance().initGPS(getApplicationContext());
        setCityChengedListener();
        setShowDialogListener();
        setOnNetTypeChangeListener();
        setOnLoginStatusChangedListener();
        /* 注册未处理异常处理器 */
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.d("AirBox", "uncaughtException");
                Log.d("AirBox", exception(ex));;
                Log.d("AirBox", "uncaughtException",ex.getCause());;
                /* 程序异常后退出应用 */
                AppManager.getAppManager().AppExit();
            }
        });
    }

    /** 把未处理异常信息转换为字符串 */
    public static String exception(Throwable t) {
        // Prints the full stack trace, causes included, into an in-memory buffer and returns it as
        // text; res stays null if anything throws before toString succeeds.
        String res = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            t.printStackTrace(new PrintStream(baos));
            res = baos.toString();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Registers a handler for city changes that looks up the incoming area id in the city database
     * and marks that city as selected, so only real changes cause a database write.
     */
    void setCityChengedListener()
    {
        AirBoxListenerMgr.get().registCityChangeLintener(new AirBoxListenerMgr.CityChangeLintener()
        {
            @Override
            public void onCityChenged(String areaId, String cityName)
            {
                CityDatabaseHelper cityDB = new CityDatabaseHelper(getApplicationContext());
                City curCity = cityDB.getCityByID(areaId);
                City orgCity = cityDB.getCitysSelected();
                // An unknown area id (curCity null) is ignored. For example, with city A selected,
                // an incoming A does nothing, while an incoming B that exists in the table calls
                // updateCityInfo(B, true); if no city is selected yet, any known city is written.
                if (curCity != null && (orgCity == null || !TextUtils.equals(curCity.cityId, orgCity.cityId)))
                {
                    cityDB.updateCityInfo(curCity, true);
                }
            }
        });
    }

    /**
     * Lets AirBoxListenerMgr callers show a popup on a given activity. A null or finishing
     * activity is skipped so no dialog is attached to a window that is going away, and any
     * exception while building the dialog is only logged.
     */
    void setShowDialogListener()
    {
        AirBoxListenerMgr.get().setShowDialogInterface(new AirBoxListenerMgr.ShowDialogInterface()
        {
            @Override
            public void showDialog(Activity activity, String msgStr, int msgInt, View.OnClickListener ok, View.OnClickListener cancel)
            {
                try
                {
                    if (activity == null || activity.isFinishing())
                    {
                        return;
                    }
                    NewDialogHelper.showPopupDialog(activity, msgStr, msgInt, false, ok, null);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each callback re-reads the current state on every call instead of caching it.
     */
    void setOnNetTypeChangeListener()
    {
        AirBoxListenerMgr.get().registOnNetTypeChangeListener(new AirBoxListenerMgr.OnNetTypeChangeListener()
        {
            @Override
            public boolean isWiFiConnected()
            {
                // Any network flag other than -1 counts as Wi-Fi connected; -1 is the only value
                // treated as not connected.
                return Util.getNetworFlg(getApplicationContext()) != -1;
            }

            @Override
            public boolean isLocalNet()
            {
                return DeviceManager.getInstance().isLocalNet();
            }

            @Override
            public boolean hasVirtualDevice()
            {
                return DeviceManager.getInstance().hasVirtualDevice();
            }
        });
    }

    /**
     * Delegates to LoginInfo, so each call reflects the login state at that moment.
     */
    void setOnLoginStatusChangedListener()
    {
        AirBoxListenerMgr.get().registOnLoginStatusChangedListener(new AirBoxListenerMgr.OnLoginStatusChangedListener()
        {
            @Override
            public boolean isLogin()
            {
                return LoginInfo.isLogin();
            }
        });
    }

    public static String TAG_U = "Umeng";

    // 友盟推送消息处理类
    private void initUmeng()
    {
        PushAgent mPushAgent = PushAgent.getInstance(mAirBoxApplication);
        mPushAgent.setDebugMode(false);
        UmengMessageHandler messageHandler = new UmengMessageHandler()
        {
            // Custom messages are only logged and reported as clicked; the report is posted
            // through mHandler so that it runs on the main thread.
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg)
            {
                Log.d(TAG_U, "received dealWithCustomMessage:" + msg.getRaw().toString());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance(mAirBoxApplication).trackMsgClick(msg);
                    }
                });
            }

            // Every notification is first saved as an information record. The record takes the
            // push title and text, today's date formatted as yyyy-MM-dd, and fixed "00" codes in
            // the other fields; the base class then builds the notification that is shown.
            @Override
            public Notification getNotification(Context context, UMessage msg)
            {
                Log.d(TAG_U, "getNotification:" + msg.getRaw().toString());
                InforService.InforBean infor = new InforService.InforBean();
                infor.messageId = "00";
                infor.messageType = "00";
                infor.messageFrom = "00";
                // SimpleDateFormat uses the device's default time zone, so the stored date is the
                // local calendar day.
                infor.messageDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                infor.title = msg.title;
                infor.type = "00";
                infor.content = msg.text;
                infor.msgtype = 0;
                infor.msg = "00";
                infor.devMac = "0000000";
                InforDBHelper.insertInforBean(infor);
                return super.getNotification(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        /**
         * 自定义行为的回调处理
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {

            }

            // On a notification tap, scans up to 100 running tasks for the first one whose base
            // and top activities both belong to this package. If one is found, its top activity is
            // relaunched with REORDER_TO_FRONT so the existing instance comes forward instead of
            // being recreated. Otherwise WelcomeActivity is started.
            @Override
            public void launchApp(Context context, UMessage arg1) {
                try
                {
                    String topClassName = null;
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Deprecated on newer Android versions, where it may return only this app's
                    // own tasks; the loop still works there because it only matches this package.
                    List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                    for (ActivityManager.RunningTaskInfo ti : list)
                    {
                        if (ti.topActivity.getPackageName().equals(getPackageName()) && ti.baseActivity.getPackageName().equals(getPackageName()))
                        {
                            topClassName = ti.topActivity.getClassName();
                            break;
                        }
                    }
                    // Empty when no task of this package was found, meaning the app has no
                    // activity running.
                    if (!TextUtils.isEmpty(topClassName))
                    {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.LAUNCHER");
                        intent.setComponent(new ComponentName(context, Class.forName(topClassName)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        // NEW_TASK is required because startActivity is called on the Application,
                        // not on an Activity; the same applies to the WelcomeActivity branch
                        // below.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(getApplication(), WelcomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                }
            };
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Runs once from onCreate and depends on the instance already being assigned; the sizes come
     * from the default display in pixels.
     */
    private static void initDisplay()
    {
        WindowManager wm = (WindowManager) getInstance().getSystemService(WINDOW_SERVICE);
        sWindowWidth = wm.getDefaultDisplay().getWidth();
        sWindowHeight = wm.getDefaultDisplay().getHeight();

    }

    /**
     * On the given activity's UI thread, finishes every activity tracked by AppManager and then
     * starts LoginActivity from the passed activity with LOGIN_BY_EXIT set to true.
     */
    public static void gotoLoginActivityByLogout(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra(LOGIN_BY_EXIT, true);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Same sequence as gotoLoginActivityByLogout, but without the LOGIN_BY_EXIT extra.
     */
    public static void gotoLoginActivity(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
    }
    /**
     * Same sequence again, ending at WelcomeActivity.
     */
    public static void gotoWelcomeActivity(final Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppManager.getAppManager().finishAllActivity();
                Intent intent = new Intent();
                intent.setClass(activity, WelcomeActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private static class PushMessage
    {
        String type;
        String business;

        void display()
        {
            if (TextUtils.equals(type, "01"))
            {

            }
        }
    }

    private static class PushParser
    {
        private static final String BIT2_00 = "00";
        private static final String BIT2_01 = "01";
        private static final String BIT4_00 = "00";
        private static final String BIT4_01 = "01";
        private static final String BIT4_02 = "02";

        private static final String BIT7_021 = "021";
        private static final String BIT7_030 = "030";
        private static final String BIT7_031 = "031";
        private static final String BIT7_000 = "000";
        private static final String BIT7_025 = "025";

        private static PushMessage parser(String msg)
        {
            if (TextUtils.isEmpty(msg) || msg.length() < 9)
            {
                return null;
            }
            if (!TextUtils.equals(msg.substring(0, 2), BIT2_00))
            {
                return null;
            }
            PushMessage message = new PushMessage();
            message.type = msg.substring(3, 4);
            message.business = msg.substring(7, 9);

            if (message.business.contains(BIT7_021) || message.business.contains(BIT7_030) || message.business.contains(BIT7_031))
            {
                message = null;
            }
            return message;
        }
    }
}
