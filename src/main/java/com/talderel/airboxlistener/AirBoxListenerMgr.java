/*
 * Acts as a process-wide hub that lets separate modules work together without direct references.
 * One side installs providers for network type, login state, device binding and dialog display,
 * and the other side queries them through this object. City changes fan out to any number of
 * registered listeners, while the net, login, device and dialog slots each hold a single object
 * that every registration replaces. Query methods return false whenever their provider slot is
 * empty, so callers get a default before any provider is installed. WeatherNofityParam carries one
 * weather snapshot between components as a Parcelable.
 */
package com.talderel.airboxlistener;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AirBoxListenerMgr {
    /**
     * Created lazily by get() and stays null until the first call.
     */
    private static AirBoxListenerMgr sAirBoxListenerMgr = null;

    private OnNetTypeChangeListener mOnNetTypeChangeListener = null;
    private OnLoginStatusChangedListener mOnLoginStatusChangedListener = null;
    private DeviceListChangedListener mDeviceListChangedListener = null;

    /**
     * writeToParcel and createFromParcel must keep the same field order, because Parcel data
     * carries no field names and any mismatch would shift every later value into the wrong field.
     */
    public static class WeatherNofityParam implements Parcelable{
        public static final String ACTION = "WeatherNofityParam";
        public static final String KEY = "WeatherNofityParamKey";

        public String tempValue;//温度数值
        public String tempRange;//温度范围
        public String weatherDesc;//天气描述
        public String windDesc;   //风向描述
        public String windLevel;  //风级描述
        public String cityName;   //城市名称
        public String pm25Value;  //pm2.5数值
        public String pm25Desc;   //pm2.5描述
        public int weatherIcon;       //天气图标

        @Override
        public String toString() {
            return "WeatherNofityParam [tempValue=" + tempValue
                    + ", tempRange=" + tempRange + ", weatherDesc="
                    + weatherDesc + ", windLevel=" + windLevel + ", windDesc="
                    + windDesc + ", cityName=" + cityName + ", pm25Value="
                    + pm25Value + ", pm25Desc=" + pm25Desc + ", weatherIcon="
                    + weatherIcon + "]";
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tempValue);
            dest.writeString(tempRange);
            dest.writeString(weatherDesc);
            dest.writeString(windDesc);
            dest.writeString(windLevel);
            dest.writeString(cityName);
            dest.writeString(pm25Value);
            dest.writeString(pm25Desc);
            dest.writeInt(weatherIcon);
        }

        /**
         * The Android Parcelable machinery looks up this static field to rebuild instances, and it
         * fills a fresh object field by field.
         */
        public static final Parcelable.Creator<WeatherNofityParam> CREATOR = new Parcelable.Creator<WeatherNofityParam>(){

            @Override
            public WeatherNofityParam createFromParcel(Parcel source) {
                WeatherNofityParam item = new WeatherNofityParam();
                item.tempValue = source.readString();
                item.tempRange = source.readString();
                item.weatherDesc = source.readString();
                item.windDesc = source.readString();
                item.windLevel = source.readString();
                item.cityName = source.readString();
                item.pm25Value = source.readString();
                item.pm25Desc = source.readString();
                item.weatherIcon = source.readInt();
                return item;
            }

            @Override
            public WeatherNofityParam[] newArray(int size) {
                return new WeatherNofityParam[size];
            }

        };

    }


    public static interface CityChangeLintener {
        public void onCityChenged(String areaId, String cityName);
    }

    /**
     * Registry for city-change listeners, separate from the single-slot listeners above.
     */
    private List<CityChangeLintener> mCityChangeLintener = new ArrayList<CityChangeLintener>();

    private ShowDialogInterface mShowDialogInterface = null;

    /**
     * contains() compares with equals, so registering the same listener twice is a no-op and one
     * unregister call removes it.
     */
    public void registCityChangeLintener(CityChangeLintener l) {
        if (!mCityChangeLintener.contains(l)) {
            mCityChangeLintener.add(l);
        }
    }

    public void unregistCityChangeLintener(CityChangeLintener l) {
        mCityChangeLintener.remove(l);
    }

    /**
     * A later registration replaces the earlier provider, and passing null clears the slot so the
     * network queries fall back to false.
     */
    public void registOnNetTypeChangeListener(OnNetTypeChangeListener l) {
        mOnNetTypeChangeListener = l;
    }

    public void registOnLoginStatusChangedListener(OnLoginStatusChangedListener l) {
        mOnLoginStatusChangedListener = l;
    }

    public void registDeviceListChangedListener(DeviceListChangedListener l) {
        mDeviceListChangedListener = l;
    }

    /**
     * Lets other code push the bound state to the installed listener; returns null if none was
     * registered.
     */
    public DeviceListChangedListener getDeviceListChangedListener() {
        return mDeviceListChangedListener;
    }

    private AirBoxListenerMgr() {

    }

    /**
     * synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized AirBoxListenerMgr get() {
        if (sAirBoxListenerMgr == null) {
            sAirBoxListenerMgr = new AirBoxListenerMgr();
        }
        return sAirBoxListenerMgr;
    }

    /**
     * 通过已设置的ShowDialogInterface展示对话框
     * @param activity
     * @param msgID
     * @param onClickListener
     */
    public void showDialog(Activity activity, int msgID, final View.OnClickListener onClickListener) {
        // Does nothing when no dialog provider is installed; otherwise it passes no title and no
        // cancel handler, so only the OK listener reaches the dialog.
        if (mShowDialogInterface != null) {
            mShowDialogInterface.showDialog(activity, null, msgID, onClickListener, null);
        }
    }

    public static interface ShowDialogInterface {
        public void showDialog(Activity activity, String title, int msgID, View.OnClickListener onOkClickListener, View.OnClickListener onCancelClickListener);
    }

    public void setShowDialogInterface(ShowDialogInterface showDialogInterface) {
        mShowDialogInterface = showDialogInterface;
    }

    /**
     * Calls listeners in registration order on the caller's thread. A listener must not register
     * or unregister during the callback, because the for-each iterator over the ArrayList would
     * then throw ConcurrentModificationException.
     */
    public void notifyCityChenged(String areaId, String cityName) {
        for (CityChangeLintener l : mCityChangeLintener) {
            l.onCityChenged(areaId, cityName);
        }
    }

    /**
     * All three network queries read the same provider; without one they report not local, no
     * Wi-Fi and no virtual device.
     */
    public boolean isLocalNet() {
        return mOnNetTypeChangeListener != null ? mOnNetTypeChangeListener.isLocalNet() : false;
    }

    public boolean isWiFiConnected() {
        return mOnNetTypeChangeListener != null ? mOnNetTypeChangeListener.isWiFiConnected() : false;
    }

    public boolean hasVirtualDevice() {
        return mOnNetTypeChangeListener != null ? mOnNetTypeChangeListener.hasVirtualDevice() : false;
    }

    /**
     * Reports logged out when no login provider is installed.
     */
    public boolean isLogin() {
        return mOnLoginStatusChangedListener != null ? mOnLoginStatusChangedListener.isLogin() : false;
    }

    public static interface OnNetTypeChangeListener {
        public boolean isLocalNet();
        public boolean isWiFiConnected();
        public boolean hasVirtualDevice();
    }

    public static interface OnLoginStatusChangedListener {
        public boolean isLogin();
    }

    /**
     * UHWeatherApplication implements this and registers itself in its onCreate, so setBinded
     * updates its stored flag.
     */
    public static interface DeviceListChangedListener {
        public void setBinded(boolean flag);
    }

}
