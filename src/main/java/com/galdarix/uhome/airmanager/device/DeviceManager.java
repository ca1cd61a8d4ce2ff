/*
 * Keeps one shared list of bound devices, rebuilt from server device info, and sends every device
 * command through it. setRemoteDevices replaces the Device objects, subscribes their macs to uSDK
 * notifications on the USDKHandler handler, attaches the global state listeners and carries each
 * device's air mode over from the previous list. updateByRemoteDevices only swaps the node of
 * devices already listed, so it expects setRemoteDevices to have run first. Commands queue on one
 * single-thread executor, so they run one at a time in submission order off the caller's thread
 * and report through OnExcuteOrderCompletedListener. Raw device JSON per login id is kept in
 * SharedPreferences.
 */
package com.galdarix.uhome.airmanager.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.helper.ToastHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceListChangedListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKNotificationCenter;
import com.talderel.airboxlistener.AirBoxListenerMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceManager implements OnDeviceListChangedListener
{
    private static final String TAG = "DeviceManager";
    private static final boolean DEBUG = true;
    
    private static final String REMOTE_DEVICE = "remoteDevice";

    /**
     * Created eagerly when the class loads; getInstance only returns it, and the private
     * constructor stops other instances.
     */
    private static DeviceManager mInstance = new DeviceManager();
    public static String KEY_INDEX = "index";
    public static String KEY_AIR_MAC = "deviceMac";
    public static String KEY_IR_DEVICE = "irdevice";

    /**
     * Created lazily by the first command method that needs it; being single-threaded, queued
     * commands never overlap and finish in the order they were submitted.
     */
    private ExecutorService mOrderExecutor;
    
    /**
     * Only stored and returned here; nothing in this class reads it to choose behaviour.
     */
    private boolean isLocalNet = false;
    // 联网设备CacheList 
    private final List<Device> mDeviceList = Collections.synchronizedList(new ArrayList<Device>());
    /**
     * Snapshot of the device list taken at the start of setRemoteDevices, read only by searchCache
     * to carry the previous air mode onto the new Device objects.
     */
    private final List<Device> mDeviceCacheList = Collections.synchronizedList(new ArrayList<Device>());

    // 监听设备状态变化
    private List<Device.OnStateChangeListener> mStateChangeListener = new ArrayList<Device.OnStateChangeListener>();

    
    private DeviceManager()
    {
    }

    public synchronized static DeviceManager getInstance()
    {
        return mInstance;
    }

    /**
     * @Description 刷新设备列表（登陆、解绑、切换调用）
     * @param mRemotelist
     */
    public synchronized void setRemoteDevices(List<ReturnDataConvertHelper.DeviceInfo> mRemotelist)
    {
        // A null list leaves devices, subscriptions and bound state untouched, while an empty list
        // clears the devices, skips subscribing and reports the box as unbound.
        if (mRemotelist != null)
        {
            // The snapshot must be taken before mDeviceList is cleared, or the mode restore below
            // would find nothing.
            mDeviceCacheList.clear();
            mDeviceCacheList.addAll(mDeviceList);
            
            mDeviceList.clear();

            if (DEBUG)
            {
                Log.d(TAG, "==============设定设备列表==============");
            }
            
            ArrayList<String> deviceMacList = new ArrayList<String>();
            for (ReturnDataConvertHelper.DeviceInfo deviceInfo : mRemotelist)
            {
                // Each entry becomes a brand-new Device, so listeners held by the old objects are
                // dropped, and two entries with the same mac both end up in the list.
                mDeviceList.add(new Device(deviceInfo));
                deviceMacList.add(deviceInfo.mac);
                
                if (DEBUG)
                {
                    Log.d(TAG, deviceInfo.name + "\t" + deviceInfo.mac + "\t"
                            + (deviceInfo.localDevice == null ? "不在线" : "在线"));
                }
            }
            
            //注册设备订阅
            USDKHandler usdkHandler = USDKHandler.getInstance();
            if (deviceMacList.size() > 0)
            {
                Handler handler = usdkHandler.getHandler();
                // Every listed mac is subscribed, online or not, unlike updateByRemoteDevices,
                // which subscribes only devices with a local node.
                uSDKErrorConst error = uSDKNotificationCenter.defaultCenter().subscribeDevice(handler, deviceMacList);
                uSDKNotificationCenter.defaultCenter().subscribeBusissnessMessage(handler);
                Log.d(TAG, "subscribeDevice : " + error.toString());
                for (int i = 0; i < deviceMacList.size(); i++)
                {
                    Log.d(TAG, "subscribeDevice mac : " + deviceMacList.get(i));
                }
            }
            
            //注册设备状态监听
            usdkHandler.clearDeviceStatusChangedListener();
            // The new Device objects start without listeners, so each is registered with the
            // handler by mac and given every global state listener again.
            for (Device device : mDeviceList)
            {
                usdkHandler.registerDeviceStatusChangedListener(device.mac, device);
                for (Device.OnStateChangeListener l : mStateChangeListener)
                {
                    device.registerStateChangeListener(l);
                }

                // 保留之前设置的模式
                UserAirMode tmode = device.getUserAirMode();
                // Only the mode field is copied, onto the new device's own UserAirMode, and only
                // when both sides have one; for example, if mac AA had mode X before and the
                // server now reports mode Y, AA keeps X while its other fields come from the
                // server.
                Device cache = searchCache(device.mac);
                if (cache != null && tmode != null && cache.getUserAirMode() != null)
                {
                    tmode.mode = cache.getUserAirMode().mode;
                    device.setUserAirMode(tmode);
                }
            }
            
            //更新绑定状态
            notifyAirBoxListenerMgr();
        }
    }
    
    private Device searchCache(String mac)
    {
        // Returns the first cached device whose mac matches; TextUtils.equals compares null macs
        // without throwing.
        for (Device device : mDeviceCacheList)
        {
            if (TextUtils.equals(mac, device.mac))
                return device;
        }
        
        return null;
    }

    /**
     * 绑定、解绑设备时通知AirBoxListenerMgr设备绑定状态
     */
    private void notifyAirBoxListenerMgr()
    {
        // Bound means at least one device is listed, so the virtual device also counts as bound.
        AirBoxListenerMgr.get().getDeviceListChangedListener().setBinded(mDeviceList.size() > 0);
    }
    
    public void notifyAirBoxListenerMgrExit()
    {
        // Clears only the list; the cache snapshot and the uSDK subscriptions stay as they are.
        mDeviceList.clear();
        AirBoxListenerMgr.get().getDeviceListChangedListener().setBinded(false);
    }
    
    /**绑定虚拟设备*/
    private void buildVirtualDevice()
    {
        // The virtual device has no uSDK node and a fixed mac, and all its readings are set
        // directly rather than reported by hardware.
        Device device = new Device();
        device.isVitualDevice = true;
        device.mac = "00000000";
        device.name = AirBoxApplication.getApplication().getString(R.string.virtual_device_name);
        device.uDevice = null;
        device.version = "20140909";
        device.advice = "Air is good!";
        device.setPm25ValueSource("50");
        device.setTempSource(617.0);
        device.setHumiditySource(500.0);
        device.setTypeId("101c120024000810140d00118003944600000000000000000000000000000000");
        device.setVocSource("30w001");
        device.setVolume(Volume.DEFAULT);
        
        // The air-conditioner and purifier remotes are written to the database under the virtual
        // mac and then read back, so the device gets the same IRDevice records a real binding
        // would store.
        DBHelper.bindACDevice(device.mac, "{\"brand\":\"HAIER\",\"devTypeName\":\"空调\",\"devType\":\"AC\",\"devModelName\":\"Casarte\\/YR-H\\/HA\\/HB\\/HE系列\",\"devModel\":\"Casarte\\/YR-H\\/HA\\/HB\\/HE\",\"brandName\":\"海尔\"}");
        DBHelper.bindAPDevice(device.mac, "{\"brand\":\"HAIER\",\"devTypeName\":\"空气净化器\",\"devType\":\"AP\",\"devModelName\":\"KJ-FC200\\/CA\",\"devModel\":\"KJ-FC200\\/CA\",\"brandName\":\"海尔\"}");
        device.setAcDevice(DBHelper.getACIRDevice(device.mac));
        device.setApDevice(DBHelper.getAPIRDevice(device.mac));
        
        // Appends without clearing; checkVirtualDevive clears first so the virtual device ends up
        // as the only entry.
        mDeviceList.add(device);
        notifyAirBoxListenerMgr();
    }
    
    /**是否含有虚拟设备*/
    public boolean hasVirtualDevice()
    {
        // Detection relies on the isVitualDevice flag, not on the placeholder mac.
        for (Device device : mDeviceList)
        {
            if (device.isVitualDevice) return true;
        }
        
        return false;
    }
    
    /**再来一个虚拟设备*/
    public void checkVirtualDevive()
    {
        mDeviceList.clear();
        buildVirtualDevice();
    }
    
    /**
     * 只更新设备节点信息。<br/>
     * 从服务器获取到的设备列表信息只包括设备的基本信息。此函数仅更新uSDKDeviceNode信息
     * 
     * @param mRemotelist
     */
    public synchronized void updateByRemoteDevices(List<ReturnDataConvertHelper.DeviceInfo> mRemotelist)
    {
        if (mRemotelist != null)
        {
            try
            {
                // Indexed by mac so each listed device is matched in one lookup; if the server
                // sends a mac twice, the later entry wins.
                Map<String, ReturnDataConvertHelper.DeviceInfo> deviceMap = new HashMap<String, ReturnDataConvertHelper.DeviceInfo>();
                
                if (DEBUG)
                {
                    Log.d(TAG, "==============更新设备状态==============");
                }
                
                //注册设备订阅
                ArrayList<String> deviceMacList = new ArrayList<String>();

                for (ReturnDataConvertHelper.DeviceInfo deviceInfo : mRemotelist)
                {
                    deviceMap.put(deviceInfo.mac, deviceInfo);
                    // Only devices that currently have a local node are subscribed.
                    if (deviceInfo.localDevice != null)
                    {
                        deviceMacList.add(deviceInfo.mac);
                    }
                    
                    if (DEBUG)
                    {
                        Log.d(TAG, deviceInfo.name + "\t" + deviceInfo.mac + "\t"
                                + (deviceInfo.localDevice == null ? "不在线" : "在线"));
                    }
                }

                //更新节点信息
                for (Device device : mDeviceList)
                {
                    // A device missing from mRemotelist makes get return null and is left as it is.
                    ReturnDataConvertHelper.DeviceInfo info = deviceMap.get(device.mac);
                    if (info != null)
                    {
                        // The node is replaced even when info.localDevice is null, so a device
                        // reported offline loses its previous node.
                        device.setUsdkDevice(info.localDevice);
                    }
                }
                
                // With no online device no subscription call is made at all.
                if (deviceMacList.size() > 0)
                {
                    uSDKErrorConst error;
                    USDKHandler usdkHandler = USDKHandler.getInstance();
                    Handler handler = usdkHandler.getHandler();
                    error = uSDKNotificationCenter.defaultCenter().subscribeDevice(handler, deviceMacList);
                    uSDKNotificationCenter.defaultCenter().subscribeBusissnessMessage(handler);
                    Log.d(TAG, "subscribeDevice : " + error.toString());
                    for (int i = 0; i < deviceMacList.size(); i++)
                    {
                        Log.d(TAG, "subscribeDevice mac : " + deviceMacList.get(i));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取联网设备列表
     */
    public synchronized List<Device> getDeviceList()
    {
        // Returns the live synchronized list, not a copy; callers that iterate it must hold its
        // lock, as Collections.synchronizedList requires.
        return mDeviceList;
    }

    /**
     * 获取设备
     * @param index
     */
    public synchronized Device getDevice(int index)
    {
        try
        {
            // An index outside 0..size-1 yields null instead of an exception.
            if (index >= 0 && index < mDeviceList.size())
            {
                return mDeviceList.get(index);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * 获取设备序号
     * @param mac
     */
    public synchronized int getDeviceIndex(String mac)
    {
        // Returns the position of the first device with this mac, or -1 for a null mac or no
        // match.
        if (mac != null)
        {
            for (int i = 0; i < mDeviceList.size(); i++)
            {
                if (mDeviceList.get(i).mac.equals(mac))
                    return i;
            }
        }
        
        return -1;
    }

    /**
     * 获取设备
     * @param mac
     */
    public synchronized Device getDevice(String mac)
    {
        if (mac != null)
        {
            for (int i = 0; i < mDeviceList.size(); i++)
            {
                if (mDeviceList.get(i).mac.equals(mac))
                    return mDeviceList.get(i);
            }
        }
        
        return null;
    }

    /**
     * 注册设备状态变化监听器
     * @param listener
     */
    public void registerDeviceStateChangeListener(Device.OnStateChangeListener listener)
    {
        synchronized (this)
        {
        // The listener is stored once, so setRemoteDevices can attach it to devices created later.
        if (!mStateChangeListener.contains(listener))
        {
            mStateChangeListener.add(listener);
        }
        
        // Holds the list's own lock while iterating, as a synchronized list needs, and
        // re-registers every global listener on every current device, not only the new one.
        synchronized (mDeviceList)
        {
        for (Device device : mDeviceList)
        {
            for (Device.OnStateChangeListener l : mStateChangeListener)
            {
                device.registerStateChangeListener(l);
            }
        }
        }
        }
    }

    /**
     * 删除设备状态变化监听器
     * @param listener
     */
    public void removeDeviceStateChangeListener(Device.OnStateChangeListener listener)
    {
        // A null listener is ignored; removing it from the global list keeps later
        // setRemoteDevices calls from attaching it again.
        if (listener != null)
        {
            for (Device device : mDeviceList)
            {
                device.unregisterStateChangeListener(listener);
            }
            mStateChangeListener.remove(listener);
        }
    }

    /**
     * 设置MoodChangeListener
     */
    public void setOnMoodChangedListener(Device.OnMoodChangedListener listener)
    {
        // Applied only to devices listed now; the listener is not stored, so devices created by a
        // later setRemoteDevices do not receive it.
        for (Device device : mDeviceList)
        {
            device.setOnMoodChangedListener(listener);
        }
    }

    /**
     * 取消MoodChangeListener
     */
    public void removeOnMoodChangedListener(Device.OnMoodChangedListener listener)
    {
        for (Device device : mDeviceList)
        {
            device.removeOnMoodChangedListener(listener);
        }
    }

    /**
     * 发送联网设备命令
     * @param device
     * @param attrlist
     * @param listener
     */
    public void sendOrder(final Device device, final ArrayList<uSDKDeviceAttribute> attrlist,
            final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        // After a shutdown the command is dropped silently and the listener is never called.
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            if (DEBUG)
            {
                Log.d(TAG, "Order excuter is terminated");
            }
            return;
        }
        
        // The task runs on the executor thread, so listener callbacks arrive on that thread, not
        // the caller's.
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                // A null device is checked inside the task, so the executor is still created and
                // the listener is never called.
                if (device == null)
                {
                    Log.d(TAG, "sendOrder() # device is null");
                    return;
                }
                
                uSDKErrorConst result;
                
                long startTime = System.currentTimeMillis();
                // Blocks the executor thread until the device answers; the elapsed time is only
                // logged.
                result = device.sendOrder(attrlist);
                long endTime = System.currentTimeMillis();
                Log.d(TAG, "命令执行时间：" + (endTime - startTime));
                
                if (listener != null)
                {
                    // Any result other than RET_USDK_OK is passed to onExcuteFailed unchanged.
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
        
    }

    /**刷新设备*/
    public void refreshDeviceState(final Device device,
            final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            if (DEBUG)
            {
                Log.d(TAG, "Order excuter is terminated");
            }
            return;
        }
        
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (device == null)
                {
                    Log.d(TAG, "sendOrder() # device is null");
                    return;
                }
                
                uSDKErrorConst result;
                
                // Same queue, null check and result mapping as sendOrder, but asks the device to
                // refresh its state.
                result = device.refreshState();
                
                if (listener != null)
                {
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
        
    }

    /**
     * @Description 发送红外码
     * @param activity
     * @param device
     * @param temp
     * @param windSpeed
     * @param listener
     */
    public void sendHongwaiOrder(final Activity activity, final Device device, final String temp, final String windSpeed,
            final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            if (DEBUG)
            {
                Log.d(TAG, "Order excuter is terminated");
            }
            return;
        }
        
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (device == null)
                {
                    Log.d(TAG, "sendHongwaiOrder() # device is null");
                    return;
                }
                          
                // Brand, type, model, mode and power are fixed here rather than taken from an
                // IRDevice; only temperature and wind speed come from the caller.
                HongwaiOrder order = new HongwaiOrder("Haier", "1", "1234", "0001");
                order.temperature = temp;
                order.windSpeed =	windSpeed;
                order.mode = "30e0M1";
                order.power = "20e00E";

                uSDKErrorConst result;
                result = device.sendHongwaiOrder(activity, order);
                if (listener != null)
                {
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
    }

    /**
     * 发送关空调命令
     * @param activity
     * @param device
     * @param irDevice
     * @param listener
     */
    public void sendPowerOffOrder(Activity activity, Device device, IRDevice irDevice,
            OnExcuteOrderCompletedListener listener)
    {
        // Code lookup runs on the caller's thread; only the final send goes through the executor
        // via sendOrder.
        HongwaiOrder order = new HongwaiOrder(irDevice.brand, irDevice.devType, irDevice.devModel);
        HongwaiHelper helper = HongwaiHelper.getInstance(activity);
        
        order.power = "20e00F";
        order.mode = "30e0M0";
        // The first lookup is keyed on a specific AC mode, and its result's code is read directly.
        String ircode = helper.getCodeACPowerByAcMode(order).code;
        
        if (DEBUG)
        {
            Log.d(TAG, "send power off order : " + ircode);
        }
        
        // When that lookup yields no code, the brand-level power code is used instead, leaving
        // order itself unchanged.
        if (ircode == null)
        {
            HongwaiOrder powerOrder = helper.getCodeACPower(order);
            if (powerOrder != null)
            {
                ircode = powerOrder.code;
            }
        }
        
        // With no code, a toast is shown and nothing is sent, so the listener is never called.
        if (TextUtils.isEmpty(ircode))
        {
            ToastHelper.showToast(activity, R.string.no_such_ir);
            return;
        }
        
        // 发送至设备
        ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
        // The IR code is sent as the value of a single device attribute and queued through
        // sendOrder.
        uSDKDeviceAttribute attribute = new uSDKDeviceAttribute("60w0ZT", ircode);
        attrlist.add(attribute);
        sendOrder(device, attrlist, listener);
    }

    /**
     * 发送开空调命令
     * @param activity
     * @param device
     * @param irDevice
     * @param temp
     * @param windSpeed
     * @param acMode
     * @param healthy
     * @param listener
     */
    public HongwaiOrder sendPowerOnOrder(Activity activity, Device device, IRDevice irDevice, String temp, String windSpeed,
            String acMode, String healthy, OnExcuteOrderCompletedListener listener)
    {
        HongwaiOrder order = new HongwaiOrder(irDevice.brand, irDevice.devType, irDevice.devModel);
        HongwaiHelper helper = HongwaiHelper.getInstance(activity);

        String ircode = null;
        
        //1、开机码需标识特定工作模式
        order.mode = "30e0M0";
        order.power = "20e00E";
        // Step 1 uses a power code tied to a specific working mode, ignoring the caller's
        // settings.
        ircode = helper.getCodeACPowerByAcMode(order).code;
        
        if (DEBUG)
        {
            Log.d(TAG, "send power on order : " + ircode);
        }
        
        // Steps 2 to 4 run only while no code has been found, each reusing and overwriting the
        // same order.
        if (TextUtils.isEmpty(ircode))
        {
            //2、获取匹配当前风速、温度、健康状态的开机码
            order.temperature = temp;
            order.windSpeed = windSpeed;
            order.mode = acMode;
            order.power = "20e00E";
            order.healthyState = healthy;
            ircode = helper.getCode(order);
            
            if (TextUtils.isEmpty(ircode))
            {
                //3、使用默认温度及其他模式获取
                order.temperature = "24";
                order.mode = "30e0M2";
                ircode = helper.getCode(order);
                
                if (TextUtils.isEmpty(ircode))
                {
                    order.mode = "30e0M3";
                    ircode = helper.getCode(order);
                    
                    if (TextUtils.isEmpty(ircode))
                    {
                        //4、根据品牌获取开机码
                        order = helper.getCodeACPower(order);
                        if (order != null)
                        {
                            ircode = order.code;
                        }
                    }
                }        
            }
        }
        
        // With no code from any step, a toast is shown, null is returned and the listener is never
        // called.
        if (TextUtils.isEmpty(ircode))
        {
            ToastHelper.showToast(activity, R.string.no_such_ir);
            return null;
        }
        
        // 发送至设备
        ArrayList<uSDKDeviceAttribute> attrlist = new ArrayList<uSDKDeviceAttribute>();
        uSDKDeviceAttribute attribute = new uSDKDeviceAttribute("60w0ZT", ircode);
        attrlist.add(attribute);
        sendOrder(device, attrlist, listener);

        // Returns the order whose fields produced the code; for example, if step 1 finds nothing
        // and step 2 succeeds with temp "26", the returned order carries temperature 26 and the
        // caller's acMode.
        return order;
    }

    /**
     * 发送红外命令
     * @param activity 
     * @param device 设备
     * @param irDevice 遥控器
     * @param temp 温度
     * @param windSpeed 风速
     * @param acMode 模式
     * @param healthy 健康开关状态
     * @param listener
     */
    public void sendHongwaiOrder(final Activity activity, final Device device, final IRDevice irDevice, final String temp, final String windSpeed,
            final String acMode, final String healthy, final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            if (DEBUG)
            {
                Log.d(TAG, "Order excuter is terminated");
            }

            return;
        }
        
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                // Both the device and the remote are checked inside the task, so the listener is
                // never called if either is null.
                if (device == null || irDevice == null)
                {
                    Log.d(TAG, "sendHongwaiOrder() # device or irDevice is null");
                    
                    return;
                }
                
                // Unlike sendPowerOnOrder there is no fallback chain: the order carries the
                // remote's identity, the caller's settings and the same power value
                // sendPowerOnOrder uses.
                HongwaiOrder order = new HongwaiOrder(irDevice.brand, irDevice.devType, irDevice.devModel);
                
                order.temperature = temp;
                order.windSpeed =	windSpeed;
                order.mode = acMode;
                order.power = "20e00E";
                order.healthyState = healthy;
                
                long startTime = System.currentTimeMillis();    
                uSDKErrorConst result = device.sendHongwaiOrder(activity, order);
                long endTime = System.currentTimeMillis();
                Log.d(TAG, "命令执行时间：" + (endTime - startTime));
                if (listener != null)
                {
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
    }

    /**进入学习模式*/
    public void startIRStudy(Device device, final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            if (DEBUG)
            {
                Log.d(TAG, "Order excuter is terminated");
            }
            return;
        }
        
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (device == null)
                {
                    Log.d(TAG, "sendOrder() # device is null");
                    return;
                }
                
                uSDKErrorConst result;
                // Same queue, null check and result mapping as sendOrder, for starting IR learning
                // on the device.
                result = device.startIRStudy();
                if (listener != null)
                {
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
        
    }
    
    /**退出学习模式*/
    public void stopIRStudy(Device device, final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            if (DEBUG)
            {
                Log.d(TAG, "Order excuter is terminated");
            }
            return;
        }
        
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (device == null)
                {
                    Log.d(TAG, "sendOrder() # device is null");
                    return;
                }
                
                uSDKErrorConst result;
                // Same pattern as startIRStudy, for leaving IR learning.
                result = device.stopIRStudy();
                if (listener != null)
                {
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
    }
    
    /**音量调节*/
    public void sendVolumeCtrlCMD(final Device device, final int level, final OnExcuteOrderCompletedListener listener)
    {
        if (mOrderExecutor == null)
        {
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        // Unlike the other command methods, a shut-down executor is replaced by a new one, so a
        // volume command is never dropped.
        if (mOrderExecutor.isShutdown() || mOrderExecutor.isTerminated())
        {
            mOrderExecutor = null;
            mOrderExecutor = Executors.newSingleThreadExecutor();
        }
        
        mOrderExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (device == null)
                {
                    Log.d(TAG, "sendOrder() # device is null");
                    return;
                }
                
                // The virtual device has no hardware, so the level is only stored locally and
                // success is reported at once.
                if (device.isVitualDevice)
                {
                    device.setVolume(level);
                    if (listener != null)
                    {
                        listener.onExcuteSuccess();
                    }
                    return;
                }
                
                uSDKErrorConst result;
                result = device.sendVolumeCtrlCMD(level);
                if (listener != null)
                {
                    if (result != uSDKErrorConst.RET_USDK_OK)
                    {
                        listener.onExcuteFailed(result);
                        Log.d(TAG, "sendVolumeCtrlCMD # " + result);
                    }
                    else
                    {
                        listener.onExcuteSuccess();
                    }
                }
            }
        });
    }
    
    /**设备列表改变回调*/
    @Override
    public void onDeviceListChanged(List<uSDKDevice> devices)
    {
    }

    /**
     * 发送命令执行结果监听器
     */
    public static interface OnExcuteOrderCompletedListener
    {
        /**
         * Called on the executor thread when the device returns RET_USDK_OK.
         */
        public void onExcuteSuccess();

        /**
         * Receives the device's own error code; neither callback runs when the device is null, the
         * executor is shut down or no IR code is found.
         */
        public void onExcuteFailed(uSDKErrorConst err);
    }

    /**
     * 设备状态变化后更新页面UI的监听器
     */
    public static interface OnDeviceListChangeUIListener
    {
        public void onDeviceListChanged();
    }
    
    public void setLocalNet(boolean b)
    {
        isLocalNet = b;
    }
    
    public boolean isLocalNet()
    {
        return isLocalNet;
    }
    
    public static String getRemoteDeviceFromLocal(Context c, String loginId)
    {
    	// Reads the string saved under loginId in a private preferences file, returning null if
    	// none was saved.
    	SharedPreferences spf = c.getSharedPreferences(REMOTE_DEVICE, Context.MODE_PRIVATE);
    	String content = spf.getString(loginId, null);
    	
    	Log.d("dev", "getRemoteDeviceFromLocal loginId: " + loginId + "  content: " + content);
    	
    	return content;
    }

    public static void setRemoteDeviceToLocal(Context c, String loginId, String content)
    {
    	Log.d("dev", "setRemoteDeviceToLocal loginId: " + loginId + "  content: " + content);
    	
    	SharedPreferences spf = c.getSharedPreferences(REMOTE_DEVICE, Context.MODE_PRIVATE);
    	
    	// Overwrites any earlier value for the login; commit writes synchronously and blocks the
    	// calling thread.
    	spf.edit().putString(loginId, content).commit();
    }
}
