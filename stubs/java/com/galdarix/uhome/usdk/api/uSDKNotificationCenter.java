// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): keeps the app's subscriptions;
// uSDKSimulator posts the SDK's messages to the handlers kept here:
// 101 list changed, 102 online status, 103 attributes, 105 alarms, 106 transparent data,
// 109 business message, 112 device unbound.
package com.galdarix.uhome.usdk.api;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class uSDKNotificationCenter {
    static final int MSG_DEVICE_LIST_CHANGED = 101;
    static final int MSG_DEVICE_ONLINE_CHANGED = 102;
    static final int MSG_DEVICE_ATTRIBUTE_CHANGED = 103;
    static final int MSG_DEVICE_ALARM = 105;
    static final int MSG_DEVICE_TRANSPARENT = 106;
    static final int MSG_BUSINESS = 109;
    static final int MSG_DEVICE_UNBIND = 112;

    private static final uSDKNotificationCenter sInstance = new uSDKNotificationCenter();

    private final Set<Handler> mListHandlers = new HashSet<Handler>();
    private final Map<Handler, Set<String>> mDeviceHandlers = new LinkedHashMap<Handler, Set<String>>();
    private final Set<Handler> mBusinessHandlers = new HashSet<Handler>();

    private uSDKNotificationCenter() {
    }

    public static uSDKNotificationCenter defaultCenter() {
        return sInstance;
    }

    @Deprecated
    public synchronized void subscribeDeviceListChanged(Handler handler, uSDKDeviceTypeConst type) {
        if (handler != null) {
            mListHandlers.add(handler);
        }
    }

    public synchronized void unSubscribeDeviceListChanged() {
        mListHandlers.clear();
    }

    public synchronized uSDKErrorConst subscribeDevice(Handler handler, List<String> macs) {
        if (handler == null || macs == null) {
            return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
        }
        Set<String> set = mDeviceHandlers.get(handler);
        if (set == null) {
            set = new HashSet<String>();
            mDeviceHandlers.put(handler, set);
        }
        set.addAll(macs);
        return uSDKErrorConst.RET_USDK_OK;
    }

    public synchronized void unSubscribeDeviceMessage(List<String> macs) {
        if (macs == null) {
            return;
        }
        for (Set<String> set : mDeviceHandlers.values()) {
            set.removeAll(macs);
        }
    }

    public synchronized void subscribeBusissnessMessage(Handler handler) {
        if (handler != null) {
            mBusinessHandlers.add(handler);
        }
    }

    public synchronized void unSubscribeBusissnessMessage() {
        mBusinessHandlers.clear();
    }

    /** Whether some handler is subscribed to this device's messages. */
    synchronized boolean isSubscribed(String mac) {
        for (Set<String> set : mDeviceHandlers.values()) {
            if (set.contains(mac)) {
                return true;
            }
        }
        return false;
    }

    synchronized void postListChanged() {
        for (Handler handler : mListHandlers) {
            Message.obtain(handler, MSG_DEVICE_LIST_CHANGED).sendToTarget();
        }
    }

    /** Posts to each handler subscribed to mac an object made for it (each gets its own copy). */
    void postToDevice(String mac, int what, ObjectMaker maker) {
        List<Handler> targets = new ArrayList<Handler>();
        synchronized (this) {
            for (Map.Entry<Handler, Set<String>> entry : mDeviceHandlers.entrySet()) {
                if (entry.getValue().contains(mac)) {
                    targets.add(entry.getKey());
                }
            }
        }
        for (Handler handler : targets) {
            Message.obtain(handler, what, maker.make()).sendToTarget();
        }
    }

    synchronized void postBusiness(uSDKBusinessMessage message) {
        for (Handler handler : mBusinessHandlers) {
            Message.obtain(handler, MSG_BUSINESS, message).sendToTarget();
        }
    }

    synchronized void clear() {
        mListHandlers.clear();
        mDeviceHandlers.clear();
        mBusinessHandlers.clear();
    }

    interface ObjectMaker {
        Object make();
    }
}
