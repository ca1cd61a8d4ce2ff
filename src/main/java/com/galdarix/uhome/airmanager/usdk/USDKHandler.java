/*
 * Receives device notifications as Android messages on one background thread and passes each kind,
 * chosen by its message code, to the listener registered for it. The class is a lazily built
 * singleton: callers get the Handler from getHandler() and post messages to it. The handler
 * methods below unpack each payload and then call the listeners. Most listeners sit in single
 * fields that each register call overwrites, while status-change listeners are kept one per MAC in
 * a synchronized map. A list of recently bound MACs, which expires after ten minutes, filters one
 * alarm message out for those devices.
 */
package com.galdarix.uhome.airmanager.usdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceIRStudyListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceOnlineStatusChangedListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceReceiveAlarmListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceReceiveBusinessListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceStatusChangedListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnUSDKDeviceListChangedListener;
import com.galdarix.uhome.usdk.api.uSDKBusinessMessage;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKMessageTypeConst;
import com.galdarix.uhome.usdk.api.uSDKNotificationCenter;
import com.galdarix.uhome.usdk.api.uSDKTransparentMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
用于接收并处理底层返回的数据
 * 
 */
public class USDKHandler {
    /**
     * Also used as the name of the background HandlerThread.
     */
    private static final String TAG = "USDKHandler";
    private static final boolean DEBUG = true;

    /**
     * Set to null by destoryInstance, so the next getInstance call builds a new instance with a
     * fresh thread.
     */
    private static USDKHandler sInstance;

    /**
     * Each of these single-slot listeners is replaced by its register method and set to null by
     * its unregister method; each handler step checks for null before its call, except the
     * business path, which relies on the check at message 109.
     */
    private OnUSDKDeviceListChangedListener mUsdkDeviceListChangedListener = null;
    private OnDeviceOnlineStatusChangedListener mDeviceOnlineStatusChangedListener = null;
    private OnDeviceReceiveAlarmListener mDeviceReceiveAlarmListener = null;
    private OnDeviceReceiveBusinessListener mDeviceReceiveBusinessListener = null;
    private OnDeviceIRStudyListener mDeviceIRStudyListener = null;
    /**
     * MACs bound in the last ten minutes; reads and writes lock on the list itself because callers
     * and the handler thread both touch it.
     */
    private ArrayList<String> mNewBindDeviceMacList = new ArrayList<String>();

    private final HandlerThread mThread = new HandlerThread(TAG);
    private final Handler mHandler;
    /**
     * Holds one listener per MAC; a second registration for the same MAC replaces the first.
     */
    private final Map<String, OnDeviceStatusChangedListener> mDeviceStatusChangeListenerMap;

    private USDKHandler() {
        // The thread must be started before the Handler is built, because
        // HandlerThread.getLooper() returns null for a thread that has not started.
        mThread.start();
        mHandler = getHandlerInstanse();
        mDeviceStatusChangeListenerMap = Collections.synchronizedMap(new HashMap<String, OnDeviceStatusChangedListener>());
    }

    public static USDKHandler getInstance() {
        if (sInstance == null) {
            sInstance = new USDKHandler();
        }
        return sInstance;
    }

    /**
     * Quitting the looper discards queued messages, including pending ten-minute removals from
     * mNewBindDeviceMacList.
     */
    public static void destoryInstance() {
        if (sInstance != null) {
            sInstance.stopHandlerThread();
            sInstance = null;
        }
    }

    /**
     * Messages posted here are dispatched by their what code in getHandlerInstanse.
     */
    public Handler getHandler() {
        return mHandler;
    }

    private void stopHandlerThread() {
        if (mThread != null) {
            mThread.quit();
        }
    }

    /**
     * 
     * Description :清除监听状态改变的监听器
     */
    public void clearDeviceStatusChangedListener() {
        mDeviceStatusChangeListenerMap.clear();
    }

    /**
     * Empty MACs and MACs already in the list are ignored, so a repeat call within the window does
     * not restart the timer. After removal a new call adds the MAC again and starts a new delay.
     */
    public void addNewBindDeviceMac(final String mac) {
        synchronized (mNewBindDeviceMacList) {
        if (!TextUtils.isEmpty(mac) && (!mNewBindDeviceMacList.contains(mac))) {
            mNewBindDeviceMacList.add(mac);
            // 启动延迟，10分钟后从新绑定设备列表中移除
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    synchronized (mNewBindDeviceMacList) {
                        mNewBindDeviceMacList.remove(mac);
                    }
                }
            }, 10 * 60 * 1000);
        }
        }
    }

    /**
     * 
     * 注册新的监听
     * 
     * @param mac
     * @param listener
     */
    public void registerDeviceStatusChangedListener(String mac, OnDeviceStatusChangedListener listener) {
        // An empty MAC or a null listener leaves the map unchanged.
        if (!TextUtils.isEmpty(mac) && (listener != null)) {
            // 如果本地map中存在已经添加过的mac地址,则删除本地mac地址
            if (mDeviceStatusChangeListenerMap.containsKey(mac)) {
                mDeviceStatusChangeListenerMap.remove(mac);
            }

            // 添加新的mac地址对应的监听回调
            mDeviceStatusChangeListenerMap.put(mac, listener);
        }
    }

    /**
     * 
     * 注册设备在线状态变化监听
     * 
     * @param listener
     */
    public void registerDeviceOnlineStatusChangedListener(OnDeviceOnlineStatusChangedListener listener) {
        this.mDeviceOnlineStatusChangedListener = listener;
    }

    /**
     * 
     * 注销OnDeviceOnlineStatusChangedListener监听
     */
    public void unregisterDeviceOnlineStatusChangedListener() {
        this.mDeviceOnlineStatusChangedListener = null;
    }

    public void registerUSDKDeviceListChangedListener(OnUSDKDeviceListChangedListener listener) {
        this.mUsdkDeviceListChangedListener = listener;
    }

    public void unregisterUSDKDeviceListChangedListener() {
        this.mUsdkDeviceListChangedListener = null;
    }

    public void registerDeviceReceiveAlarmListener(OnDeviceReceiveAlarmListener l){
        this.mDeviceReceiveAlarmListener=l;

    }

    public void unregisterDeviceReceiveAlarmListener(){
        this.mDeviceReceiveAlarmListener=null;
    }


    public void registerDeviceReceiveBusinessListener(OnDeviceReceiveBusinessListener l){
        this.mDeviceReceiveBusinessListener=l;

    }

    public void unregisterDeviceReceiveBusinessListener(){
        this.mDeviceReceiveBusinessListener=null;
    }

    public void registerDeviceIRStudyListener(OnDeviceIRStudyListener l) {
        this.mDeviceIRStudyListener = l;
    }

    public void unregisterDeviceIRStudyListener() {
        this.mDeviceIRStudyListener = null;
    }


   /**
    * The payload maps each MAC to its attribute map. Each MAC that has a registered listener gets
    * only its own attributes, and MACs without a listener are skipped.
    */
   private void handleDeviceStatusChangeMessage(Object obj){
        HashMap<String,HashMap<String,uSDKDeviceAttribute> > statusMap=(HashMap<String,HashMap<String,uSDKDeviceAttribute> >) obj;

        if (statusMap != null) {
            Iterator<String> changedDevices = statusMap.keySet().iterator();
            if (changedDevices != null) {
                while (changedDevices.hasNext()) {
                    String mac = changedDevices.next();
                    if (mDeviceStatusChangeListenerMap.containsKey(mac)) {
                        OnDeviceStatusChangedListener lis = mDeviceStatusChangeListenerMap.get(mac);
                        if (lis != null) {
                            lis.onDeviceStatusChanged(statusMap.get(mac));
                        }
                    }
                }
            }
        }

 }

    private void  handleDeviceReceiveBusiness(Object obj){
        uSDKBusinessMessage msg=(uSDKBusinessMessage) obj;
        String deviceMacAdress=msg.getDeviceMac();
        byte[] byteArray=msg.getMessageContent();

        // The bytes are decoded with the platform default charset.
        String content=new String(byteArray);
        Log.d(TAG,"  has received Business msg ="+content);

        if((content!=null)&&(deviceMacAdress!=null)){
            mDeviceReceiveBusinessListener.onDeviceReceiveBusinessMessage(deviceMacAdress,content);
        }
    }


   /**
    * The payload maps each MAC to its alarms. Because message 105 reaches this method only while
    * an alarm listener is registered, the order below is also sent only in that case.
    */
   private void handleDeviceReceiveAlarm(Object obj){
       HashMap<String,ArrayList<uSDKDeviceAlarm>> mp=(HashMap<String,ArrayList<uSDKDeviceAlarm>>)obj;
       Iterator<Map.Entry<String,  ArrayList<uSDKDeviceAlarm> >> iter = mp.entrySet().iterator();


        if((mp!=null)&&(iter!=null)){
        while (iter.hasNext()) {
            Map.Entry<String,  ArrayList<uSDKDeviceAlarm> > entry =  iter.next();
             ArrayList<uSDKDeviceAlarm>  alarmArray = entry.getValue();

            // Each entry with a key and a list first has a one-attribute order sent to the device
            // that DeviceManager finds by MAC, before the listener is told.
            if((entry.getKey()!=null)&&(entry.getValue()!=null)) {
                        ArrayList<uSDKDeviceAttribute> list = new ArrayList<uSDKDeviceAttribute>();
                        uSDKDeviceAttribute attr = new uSDKDeviceAttribute("20w0ZX", null);
                        list.add(attr);
                        Device device = DeviceManager.getInstance().getDevice(entry.getKey());
                        DeviceManager.getInstance().sendOrder(device, list, null);

                        if((mDeviceReceiveAlarmListener!=null)&&(alarmArray!=null)){
                            // 新绑定的设备忽略"50w00d"告警
                            boolean isNewBind;
                            synchronized (mNewBindDeviceMacList) {
                                isNewBind = mNewBindDeviceMacList.contains(entry.getKey());
                            }
                            if (isNewBind) {
                                // Works on a copy so that removing from it while looping over the
                                // original list avoids a ConcurrentModificationException. Example:
                                // alarms [A, 50w00d, B] for a newly bound MAC reach the listener
                                // as [A, B].
                                ArrayList<uSDKDeviceAlarm> temp = new ArrayList<uSDKDeviceAlarm>(alarmArray);
                                for (uSDKDeviceAlarm alarm : alarmArray) {
                                    String alarmMsg=alarm.getAlarmMessage();
                                    if ("50w00d".equals(alarmMsg)) {
                                        temp.remove(alarm);
                                    }
                                }
                                alarmArray = temp;
                            }
                            mDeviceReceiveAlarmListener.onDeviceReceiveAlarm(entry.getKey(), alarmArray);
                        }
    }
            // Logs every entry, including the ones skipped above.
            Log.d(TAG,entry.getKey()+"  has received alarm  :"+entry.getValue());
        }
        }
}

/**
 * If the cast fails, the exception is printed and tMsg stays null, so the message is dropped.
 */
private void handleIRStudyMessage(Object object) {
        uSDKTransparentMessage tMsg = null;
        try {
            tMsg = (uSDKTransparentMessage) object;
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (tMsg != null) {
            uSDKMessageTypeConst tMsgType = tMsg.getMessageType();
            // Only infrared data messages are passed on; other transparent message types are
            // ignored.
            if(tMsgType == uSDKMessageTypeConst.MESSAGE_INFRARED_DATA)
            {
                String tMsgContent = tMsg.getMessageContent();

                String deviceMAC = tMsg.getDeviceMac();
                Log.d(TAG, "IRStudy::: deviceMAC = " + deviceMAC
                        + "; irCode = " + tMsgContent);
                if (mDeviceIRStudyListener != null) {
                    mDeviceIRStudyListener.onIRCodeRecieved(deviceMAC,tMsgContent);
                }
            }
        }
    }

/**
 * Bound to the background looper, so every listener callback runs on mThread and not on the main
 * thread; a listener that updates the UI must hand work over itself.
 */
private Handler getHandlerInstanse(){
        Handler handler=new Handler(mThread.getLooper()){
@Override
public void handleMessage(Message msg) {

        Log.d(TAG,"\u6536\u5230uSDKNotificationCenter\u7684\u6d88\u606f\uff0cmsgID = "+msg.what);
        switch(msg.what)
        {
        // The device list changed; no payload is read.
        case 101:
        if (mUsdkDeviceListChangedListener != null) {
        mUsdkDeviceListChangedListener.onUSDKDeviceListChanged();
        }
        break;
        // The payload maps MACs to online states and is passed on whole; a failed cast or a
        // listener exception is printed, not thrown.
        case 102:
        if (msg.obj != null) {

                try {
                @SuppressWarnings("unchecked")
                HashMap<String, uSDKDeviceStatusConst> mp = (HashMap<String, uSDKDeviceStatusConst>) msg.obj;
            if (mDeviceOnlineStatusChangedListener != null) {
                mDeviceOnlineStatusChangedListener.onDeviceOnlineStatusChanged(mp);
                }
                } catch (Exception e) {
                e.printStackTrace();
                }
            }

            break;
        // Alarms are handled only when a listener exists and a payload is present.
        case 105:
            if((mDeviceReceiveAlarmListener!=null)&&(msg.obj != null)){
            handleDeviceReceiveAlarm(msg.obj);
            }
        break;
        // Business messages are handled only when their listener is set, which the handler method
        // needs because it calls the listener without a check.
        case 109:
            if((mDeviceReceiveBusinessListener!=null)&&(msg.obj != null)){
                handleDeviceReceiveBusiness(msg.obj);
            }

            break;
        // The try also catches exceptions thrown by the per-MAC status listeners.
        case 103:
        if (msg.obj != null) {
        try {
            handleDeviceStatusChangeMessage(msg.obj);
            } catch (Exception e) {
            e.printStackTrace();
            }
            }
            break;

        // On unbind, the map values rather than the keys are collected and unsubscribed from
        // uSDKNotificationCenter. A null payload throws inside the try and is only printed.
        case 112:
            Log.d(TAG, "reveive device unbind message notify # and unSubscribeBusissnessMessage & Alarm ");
            try {
                @SuppressWarnings("unchecked")
                HashMap<String, String> mp = (HashMap<String, String>) msg.obj;
                Iterator<Map.Entry<String, String>> iter = mp.entrySet().iterator();
                List<String> airBoxMacList = new ArrayList<String>();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    Log.d(TAG, entry.getKey() + "  " + entry.getValue());
                    airBoxMacList.add(entry.getValue());
                }
                uSDKNotificationCenter.defaultCenter().unSubscribeDeviceMessage(airBoxMacList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;

        // Transparent messages go to the infrared learning handler. Codes with no case here are
        // ignored.
        case 106:
            // 处理透传消息
            if (msg.obj != null) {
                handleIRStudyMessage(msg.obj);
            }
            break;
        }

        }
        };

        return handler;
        }
        }
