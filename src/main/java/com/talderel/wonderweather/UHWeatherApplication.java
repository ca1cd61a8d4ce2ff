/*
 * Sets up shared state at process start, tracks open activities so exit() can finish them, and
 * records whether a device is bound. onCreate registers the application with AirBoxListenerMgr as
 * the device-list listener, so setBinded calls from other modules land in mDeviceFlag, which
 * hasBindDevice reads back.
 */
package com.talderel.wonderweather;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.talderel.airboxlistener.AirBoxListenerMgr;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.util.DeviceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class UHWeatherApplication extends FrontiaApplication implements AirBoxListenerMgr.DeviceListChangedListener {
    private static UHWeatherApplication mInstance = null;

    public static Typeface typeface = null;
    private List<Activity> mActivityList = new LinkedList<Activity>();
    private boolean mDeviceFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the rest of setup, so code reached from UHCityManager.init or
        // from the preference setup can already get it through getApplication.
        mInstance = this;
        UHCityManager.init(this);
        Log.i("UHWeatherApplication", "onCreate()");
        com.talderel.wonderweather.util.SharedPreferencesHelper.initSharedPreferences(this);
        AirBoxListenerMgr.get().registDeviceListChangedListener(this);

        // Loaded once per process into a static field shared by all views; it stays null until
        // onCreate has run.
        typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("UHWeatherApplication", "onConfigurationChanged()");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("UHWeatherApplication", "onTerminate()");
    }

    public static UHWeatherApplication getApplication() {
        // If called before onCreate has set the instance, this creates a bare object that has not
        // gone through onCreate.
        if (mInstance == null) mInstance = new UHWeatherApplication();
        return mInstance;
    }
    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * Removes the activity from tracking and also finishes it; a null argument does nothing.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            mActivityList.remove(activity);
            activity.finish();
        }
    }

    /**
     * Finishes each tracked activity and prints any failure instead of rethrowing it. The finally
     * block then tells the analytics agent the process is ending and exits the VM, so the process
     * ends even when finishing throws.
     */
    public void exit() {
        Log.i("TimeService", "exit()");
        try {
            for (Activity activity : mActivityList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MobclickAgent.onKillProcess(this);
            System.exit(0);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i("UHWeatherApplication", "onLowMemory()");
        System.gc();
    }

    public DeviceHelper getDeviceHelper() {
        return DeviceHelper.getInstance(this);
    }

    public boolean hasBindDevice() {
        return mDeviceFlag;
    }

    @Override
    public void setBinded(boolean flag) {
        mDeviceFlag = flag;
    }
}
