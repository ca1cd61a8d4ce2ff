// Stand-in for the device maker's uSDK (com.galdarix.uhome.usdk.api): the simulated world behind the
// stand-in - Wi-Fi routers and air boxes held in memory - and the simulation side that tests and runs
// use to set it up (add a box, change its readings, raise an alarm, move it between networks) and to read
// back what the app wrote to a box. Everything the SDK classes answer is worked out here from that world
// and from what the app wrote; the messages the app subscribed to are posted to its handlers.
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class uSDKSimulator {

    /** Air box attribute names (as the boxes report and accept them). */
    public static final String TEMPERATURE = "60w001";
    public static final String HUMIDITY = "60w002";
    public static final String VOC_LEVEL = "60w004";
    public static final String PM25_VALUE = "60w00k";
    public static final String PM25_LEVEL = "60w007";
    public static final String VOLUME = "20w00o";
    public static final String IR_STATE = "60w00g";
    public static final String IR_RESULT = "60w0ZS";

    private static final String SEND_IR = "60w0ZT";
    private static final String LEARN_START = "20w00i";
    private static final String LEARN_DONE = "20w00j";
    private static final String STOP_ALARM = "20w0ZX";
    private static final String QUERY_ALL = "60w0ZZ";
    private static final String QUERY_ALARMS = "60w0ZY";
    private static final String IR_CONTROL = "30w0S1";
    private static final String IR_LEARNING = "30w0S2";
    private static final String ALARM_CANCEL = "50w000";
    private static final List<String> LEVELS = Arrays.asList("30w001", "30w002", "30w003", "30w004");
    private static final List<String> VOLUMES = Arrays.asList("30w000", "30w001", "30w002", "30w003");

    /** Type identifier of the current air box model. */
    public static final String AIR_BOX_TYPE = "101c120024000810140d00118003944600000000000000000000000000000000";

    private static final Object LOCK = new Object();

    private static boolean sStarted;
    private static Context sContext;
    private static boolean sPhoneWifiSet;
    private static String sPhoneWifi;
    private static final Map<String, String> sRouters = new LinkedHashMap<String, String>();
    private static final Map<String, Box> sBoxes = new LinkedHashMap<String, Box>();
    /** Devices of the cloud account given at remoteUserLogin, by mac. */
    private static final Map<String, uSDKDevice> sRemoteDevices = new LinkedHashMap<String, uSDKDevice>();
    /** One SDK device object per mac, as the SDK hands out. */
    private static final Map<String, uSDKDevice> sLiveDevices = new HashMap<String, uSDKDevice>();

    private static final class Box {
        final String mac;
        final String typeIdentifier;
        String softwareVersion = "e_2.1.06";
        String protocolVersion = "2.15";
        String roomName;
        /** The router the box has joined; null while it waits to be configured (AP mode / smart-config). */
        String router;
        boolean powered = true;
        boolean learning;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<String> activeAlarms = new ArrayList<String>();
        final List<String> writes = new ArrayList<String>();
        String lastIrCode;
        final List<String> irCodes = new ArrayList<String>();

        Box(String mac, String typeIdentifier) {
            this.mac = mac;
            this.typeIdentifier = typeIdentifier;
            // A box just switched on: room at 25 C, 50 %, clean air, medium volume.
            attributes.put(TEMPERATURE, "550");
            attributes.put(HUMIDITY, "500");
            attributes.put(VOC_LEVEL, "30w001");
            attributes.put(PM25_VALUE, "35");
            attributes.put(PM25_LEVEL, "30w001");
            attributes.put(VOLUME, "30w002");
            attributes.put(IR_STATE, IR_CONTROL);
        }

        String apSsid() {
            String tail = mac.length() > 4 ? mac.substring(mac.length() - 4) : mac;
            return "U-SH-" + tail.toUpperCase(Locale.US);
        }
    }

    private uSDKSimulator() {
    }

    // ------------------------------------------------------------------ simulation side (public)

    /** Forgets every box, router, login and subscription; the SDK is stopped. */
    public static void reset() {
        synchronized (LOCK) {
            sStarted = false;
            sContext = null;
            sPhoneWifiSet = false;
            sPhoneWifi = null;
            sRouters.clear();
            sBoxes.clear();
            sRemoteDevices.clear();
            sLiveDevices.clear();
        }
        uSDKNotificationCenter.defaultCenter().clear();
    }

    /** A Wi-Fi router the boxes can join. */
    public static void addRouter(String ssid, String password) {
        synchronized (LOCK) {
            sRouters.put(ssid, password);
        }
    }

    /**
     * The Wi-Fi network the phone is on (its router or a box's AP SSID, null for none). Until this is
     * called the phone's network is read from the WifiManager of the Context the SDK was started with.
     */
    public static void setPhoneWifi(String ssid) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            sPhoneWifiSet = true;
            sPhoneWifi = ssid;
        }
        notifyChanges(before);
    }

    /** Adds a powered box that waits to be configured (its AP is up and it listens for smart-config). */
    public static void addBox(String mac, String typeIdentifier) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            sBoxes.put(mac, new Box(mac, typeIdentifier));
        }
        notifyChanges(before);
    }

    /** Adds a powered box already joined to the router ssid. */
    public static void addBox(String mac, String typeIdentifier, String routerSsid) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            Box box = new Box(mac, typeIdentifier);
            box.router = routerSsid;
            sBoxes.put(mac, box);
        }
        notifyChanges(before);
    }

    /** Moves the box to another router (null: it forgets its router and waits to be configured). */
    public static void setNetwork(String mac, String routerSsid) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            box(mac).router = routerSsid;
        }
        notifyChanges(before);
    }

    /** Switches the box on or off. */
    public static void setPowered(String mac, boolean powered) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            box(mac).powered = powered;
        }
        notifyChanges(before);
    }

    public static void setRoomName(String mac, String roomName) {
        synchronized (LOCK) {
            box(mac).roomName = roomName;
        }
    }

    public static void setSoftwareVersion(String mac, String smartLinkSoftwareVersion) {
        synchronized (LOCK) {
            box(mac).softwareVersion = smartLinkSoftwareVersion;
        }
    }

    /**
     * New readings of the box's sensors: temperature in C, relative humidity in %, PM2.5 in ug/m3 and
     * the VOC level 0 (good) .. 3 (bad). The box encodes them as it reports them (temperature C x 10 +
     * 300, humidity % x 10, PM2.5 level from the value) and reports the ones that changed.
     */
    public static void setEnvironment(String mac, double temperature, double humidity, int pm25,
            int vocLevel) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put(TEMPERATURE, String.valueOf(Math.round(temperature * 10) + 300));
        values.put(HUMIDITY, String.valueOf(Math.round(humidity * 10)));
        values.put(VOC_LEVEL, LEVELS.get(Math.max(0, Math.min(3, vocLevel))));
        values.put(PM25_VALUE, String.valueOf(pm25));
        values.put(PM25_LEVEL, LEVELS.get(pm25 <= 50 ? 0 : pm25 <= 100 ? 1 : pm25 <= 150 ? 2 : 3));
        report(mac, values);
    }

    /** Sets one raw attribute on the box and reports it if it changed. */
    public static void setAttribute(String mac, String name, String value) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put(name, value);
        report(mac, values);
    }

    /** The box's current value of an attribute. */
    public static String getAttribute(String mac, String name) {
        synchronized (LOCK) {
            return box(mac).attributes.get(name);
        }
    }

    /** The box raises an alarm (e.g. 50w00g PM2.5 over); it is reported if the box is reachable. */
    public static void raiseAlarm(String mac, String alarmCode) {
        boolean reachable;
        synchronized (LOCK) {
            Box box = box(mac);
            if (!box.activeAlarms.contains(alarmCode)) {
                box.activeAlarms.add(alarmCode);
            }
            reachable = isReachable(box);
        }
        if (reachable) {
            postAlarms(mac, Arrays.asList(alarmCode));
        }
    }

    /** The alarm condition is over: the box reports 50w000 (all alarms cancelled). */
    public static void cancelAlarms(String mac) {
        boolean reachable;
        synchronized (LOCK) {
            Box box = box(mac);
            box.activeAlarms.clear();
            reachable = isReachable(box);
        }
        if (reachable) {
            postAlarms(mac, Arrays.asList(ALARM_CANCEL));
        }
    }

    /** The alarms the box is sounding (a stop-alarm order silences them). */
    public static List<String> getActiveAlarms(String mac) {
        synchronized (LOCK) {
            return new ArrayList<String>(box(mac).activeAlarms);
        }
    }

    /**
     * A remote control is pointed at the box and a key pressed. While the box is learning it passes the
     * code up (message 106) and true is returned; otherwise the code is ignored.
     */
    public static boolean receiveIrCode(String mac, final String irCode) {
        synchronized (LOCK) {
            Box box = box(mac);
            if (!box.learning || !isReachable(box)) {
                return false;
            }
        }
        final String boxMac = mac;
        uSDKNotificationCenter.defaultCenter().postToDevice(mac,
                uSDKNotificationCenter.MSG_DEVICE_TRANSPARENT, new uSDKNotificationCenter.ObjectMaker() {
                    @Override
                    public Object make() {
                        return new uSDKTransparentMessage(uSDKMessageTypeConst.MESSAGE_INFRARED_DATA, boxMac,
                                irCode);
                    }
                });
        return true;
    }

    /** The cloud pushes a business message (JSON text) about the box. */
    public static void sendBusinessMessage(String mac, String json) {
        uSDKNotificationCenter.defaultCenter().postBusiness(
                new uSDKBusinessMessage(mac, json.getBytes(Charset.forName("UTF-8"))));
    }

    /** The cloud tells that the box was unbound from the account (message 112). */
    public static void notifyUnbound(final String mac) {
        uSDKNotificationCenter.defaultCenter().postToDevice(mac, uSDKNotificationCenter.MSG_DEVICE_UNBIND,
                new uSDKNotificationCenter.ObjectMaker() {
                    @Override
                    public Object make() {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("mac", mac);
                        return map;
                    }
                });
    }

    /** Whether the box is in IR learning mode. */
    public static boolean isLearning(String mac) {
        synchronized (LOCK) {
            return box(mac).learning;
        }
    }

    /** The last IR code the box emitted, or null. */
    public static String getLastIrCode(String mac) {
        synchronized (LOCK) {
            return box(mac).lastIrCode;
        }
    }

    /** Every IR code the box emitted, oldest first. */
    public static List<String> getIrCodes(String mac) {
        synchronized (LOCK) {
            return new ArrayList<String>(box(mac).irCodes);
        }
    }

    /** Every attribute the app wrote to the box, as "name=value", oldest first. */
    public static List<String> getWrites(String mac) {
        synchronized (LOCK) {
            return new ArrayList<String>(box(mac).writes);
        }
    }

    /** The router the box has joined, or null. */
    public static String getNetwork(String mac) {
        synchronized (LOCK) {
            return box(mac).router;
        }
    }

    /** The SSID of the box's own AP (up while it waits to be configured). */
    public static String getApSsid(String mac) {
        synchronized (LOCK) {
            return box(mac).apSsid();
        }
    }

    public static boolean isStarted() {
        synchronized (LOCK) {
            return sStarted;
        }
    }

    /** The macs the app handed to remoteUserLogin. */
    public static List<String> getRemoteMacs() {
        synchronized (LOCK) {
            return new ArrayList<String>(sRemoteDevices.keySet());
        }
    }

    // ------------------------------------------------------------------ SDK side (package)

    static void start(Context context) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            sStarted = true;
            sContext = context;
        }
        notifyChanges(before);
    }

    static void stop() {
        synchronized (LOCK) {
            sStarted = false;
            sRemoteDevices.clear();
        }
    }

    static uSDKDeviceStatusConst statusOf(String mac) {
        synchronized (LOCK) {
            Box box = sBoxes.get(mac);
            return box != null && isReachable(box) ? uSDKDeviceStatusConst.STATUS_ONLINE
                    : uSDKDeviceStatusConst.STATUS_OFFLINE;
        }
    }

    static uSDKDeviceNetTypeConst netTypeOf(String mac) {
        synchronized (LOCK) {
            Box box = sBoxes.get(mac);
            return box != null && isLocal(box) ? uSDKDeviceNetTypeConst.NET_LOCAL
                    : uSDKDeviceNetTypeConst.NET_REMOTE;
        }
    }

    static String protocolVersionOf(String mac) {
        synchronized (LOCK) {
            Box box = sBoxes.get(mac);
            return box == null ? null : box.protocolVersion;
        }
    }

    static String roomNameOf(String mac) {
        synchronized (LOCK) {
            Box box = sBoxes.get(mac);
            return box == null ? null : box.roomName;
        }
    }

    static HashMap<String, uSDKDeviceAttribute> attributesOf(String mac) {
        HashMap<String, uSDKDeviceAttribute> map = new HashMap<String, uSDKDeviceAttribute>();
        synchronized (LOCK) {
            Box box = sBoxes.get(mac);
            if (box != null && sStarted) {
                for (Map.Entry<String, String> entry : box.attributes.entrySet()) {
                    map.put(entry.getKey(), new uSDKDeviceAttribute(entry.getKey(), entry.getValue()));
                }
            }
        }
        return map;
    }

    static List<uSDKDevice> deviceList() {
        List<uSDKDevice> list = new ArrayList<uSDKDevice>();
        synchronized (LOCK) {
            if (!sStarted) {
                return list;
            }
            Set<String> listed = new LinkedHashSet<String>();
            for (Box box : sBoxes.values()) {
                if (isLocal(box)) {
                    list.add(liveDevice(box.mac, box.typeIdentifier, box.softwareVersion));
                    listed.add(box.mac);
                }
            }
            for (uSDKDevice remote : sRemoteDevices.values()) {
                String mac = remote.getDeviceMac();
                if (!listed.contains(mac)) {
                    Box box = sBoxes.get(mac);
                    list.add(box != null ? liveDevice(mac, box.typeIdentifier, box.softwareVersion)
                            : liveDevice(mac, remote.getTypeIdentifier(), remote.getSmartLinkSoftwareVersion()));
                    listed.add(mac);
                }
            }
        }
        return list;
    }

    static uSDKErrorConst remoteLogin(String accessToken, List<uSDKDevice> remoteDevices) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            if (!sStarted) {
                return uSDKErrorConst.RET_USDK_OTHER;
            }
            if (accessToken == null || accessToken.length() == 0) {
                return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
            }
            sRemoteDevices.clear();
            if (remoteDevices != null) {
                for (uSDKDevice device : remoteDevices) {
                    if (device != null && device.getDeviceMac() != null) {
                        sRemoteDevices.put(device.getDeviceMac(), device);
                    }
                }
            }
        }
        notifyChanges(before);
        return uSDKErrorConst.RET_USDK_OK;
    }

    static uSDKErrorConst exec(String mac, List<uSDKDeviceAttribute> attributes) {
        final LinkedHashMap<String, String> changed = new LinkedHashMap<String, String>();
        boolean queryAll = false;
        boolean queryAlarms = false;
        List<String> alarms;
        synchronized (LOCK) {
            if (!sStarted) {
                return uSDKErrorConst.RET_USDK_OTHER;
            }
            Box box = sBoxes.get(mac);
            if (box == null || !isReachable(box)) {
                return uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR;
            }
            if (attributes == null || attributes.isEmpty()) {
                return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
            }
            for (uSDKDeviceAttribute attribute : attributes) {
                if (!isValidWrite(attribute)) {
                    return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
                }
            }
            for (uSDKDeviceAttribute attribute : attributes) {
                String name = attribute.getAttrname();
                String value = attribute.getAttrvalue();
                box.writes.add(name + "=" + value);
                if (VOLUME.equals(name)) {
                    box.attributes.put(VOLUME, value);
                    changed.put(VOLUME, value);
                } else if (LEARN_START.equals(name)) {
                    box.learning = true;
                    box.attributes.put(IR_STATE, IR_LEARNING);
                    changed.put(IR_STATE, IR_LEARNING);
                } else if (LEARN_DONE.equals(name)) {
                    box.learning = false;
                    box.attributes.put(IR_STATE, IR_CONTROL);
                    changed.put(IR_STATE, IR_CONTROL);
                } else if (SEND_IR.equals(name)) {
                    box.lastIrCode = value;
                    box.irCodes.add(value);
                    box.attributes.put(IR_RESULT, "30w001");
                    changed.put(IR_RESULT, "30w001");
                } else if (STOP_ALARM.equals(name)) {
                    box.activeAlarms.clear();
                } else if (QUERY_ALL.equals(name)) {
                    queryAll = true;
                } else if (QUERY_ALARMS.equals(name)) {
                    queryAlarms = true;
                }
            }
            if (queryAll) {
                changed.putAll(box.attributes);
            }
            alarms = new ArrayList<String>(box.activeAlarms);
        }
        if (!changed.isEmpty()) {
            postAttributes(mac, changed);
        }
        if (queryAlarms && !alarms.isEmpty()) {
            postAlarms(mac, alarms);
        }
        return uSDKErrorConst.RET_USDK_OK;
    }

    static uSDKDeviceConfigInfo configInfoOfConnectedBox() {
        synchronized (LOCK) {
            Box box = connectedApBox();
            if (box == null) {
                return null;
            }
            List<uSDKDeviceConfigInfoAP> aps = new ArrayList<uSDKDeviceConfigInfoAP>();
            for (String ssid : sRouters.keySet()) {
                aps.add(new uSDKDeviceConfigInfoAP(ssid));
            }
            uSDKDeviceConfigInfo info = new uSDKDeviceConfigInfo();
            info.setDeviceInfo(box.mac, box.typeIdentifier, box.softwareVersion, aps);
            return info;
        }
    }

    /** AP mode: the router's name and password go to the box whose AP the phone is on. */
    static uSDKErrorConst softApConfig(uSDKDeviceConfigInfo info) {
        Map<String, Object> before = snapshot();
        synchronized (LOCK) {
            if (!sStarted) {
                return uSDKErrorConst.RET_USDK_OTHER;
            }
            if (info == null || info.getApSid() == null) {
                return uSDKErrorConst.RET_USDK_INVALID_PARA_ERR;
            }
            Box box = connectedApBox();
            if (box == null) {
                return uSDKErrorConst.RET_USDK_OTHER;
            }
            // The box only receives the details; it joins only if they are right.
            if (routerAccepts(info.getApSid(), info.getApPassword())) {
                box.router = info.getApSid();
            }
        }
        notifyChanges(before);
        return uSDKErrorConst.RET_USDK_OK;
    }

    /** Smart-config: every box waiting for it (or only the one of info's mac) hears the router details. */
    static APSmartConfigResult smartConfig(uSDKDeviceConfigInfo info) {
        Map<String, Object> before = snapshot();
        uSDKDevice joined = null;
        synchronized (LOCK) {
            if (!sStarted) {
                return new APSmartConfigResult(uSDKErrorConst.RET_USDK_OTHER, null);
            }
            if (info == null || info.getApSid() == null || info.getApSid().length() == 0) {
                return new APSmartConfigResult(uSDKErrorConst.RET_USDK_INVALID_PARA_ERR, null);
            }
            if (routerAccepts(info.getApSid(), info.getApPassword())) {
                for (Box box : sBoxes.values()) {
                    if (box.powered && box.router == null
                            && (info.getMac() == null || info.getMac().equalsIgnoreCase(box.mac))) {
                        box.router = info.getApSid();
                        if (joined == null) {
                            joined = liveDevice(box.mac, box.typeIdentifier, box.softwareVersion);
                        }
                    }
                }
            }
        }
        notifyChanges(before);
        return new APSmartConfigResult(uSDKErrorConst.RET_USDK_OK, joined);
    }

    // ------------------------------------------------------------------ internals

    private static Box box(String mac) {
        Box box = sBoxes.get(mac);
        if (box == null) {
            throw new IllegalArgumentException("no simulated box " + mac);
        }
        return box;
    }

    private static uSDKDevice liveDevice(String mac, String typeIdentifier, String softwareVersion) {
        uSDKDevice device = sLiveDevices.get(mac);
        if (device == null) {
            device = uSDKDevice.newLiveInstance(mac, typeIdentifier, softwareVersion, null);
            sLiveDevices.put(mac, device);
        }
        return device;
    }

    private static boolean routerAccepts(String ssid, String password) {
        return sRouters.containsKey(ssid) && equal(sRouters.get(ssid), password);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null || b.length() == 0 : a.equals(b == null ? "" : b);
    }

    private static String phoneWifi() {
        if (sPhoneWifiSet) {
            return sPhoneWifi;
        }
        if (sContext == null) {
            return null;
        }
        try {
            WifiManager wifiManager = (WifiManager) sContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
            if (ssid == null || ssid.length() == 0 || "<unknown ssid>".equals(ssid)) {
                return null;
            }
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The box on the phone's own router. */
    private static boolean isLocal(Box box) {
        return sStarted && box.powered && box.router != null && box.router.equals(phoneWifi());
    }

    /** Reached on the phone's router, or through the cloud once the app logged in with its mac. */
    private static boolean isReachable(Box box) {
        return sStarted && box.powered && box.router != null
                && (isLocal(box) || sRemoteDevices.containsKey(box.mac));
    }

    /** The unconfigured box whose AP the phone has joined. */
    private static Box connectedApBox() {
        String phone = phoneWifi();
        for (Box box : sBoxes.values()) {
            if (box.powered && box.router == null && box.apSsid().equals(phone)) {
                return box;
            }
        }
        return null;
    }

    private static boolean isValidWrite(uSDKDeviceAttribute attribute) {
        String name = attribute.getAttrname();
        String value = attribute.getAttrvalue();
        if (VOLUME.equals(name)) {
            return VOLUMES.contains(value);
        } else if (LEARN_START.equals(name) || LEARN_DONE.equals(name)) {
            return name.equals(value);
        } else if (SEND_IR.equals(name)) {
            return value != null && value.length() > 0;
        }
        return STOP_ALARM.equals(name) || QUERY_ALL.equals(name) || QUERY_ALARMS.equals(name);
    }

    /** The box's new values; the changed ones are reported (103) while the box is reachable. */
    private static void report(String mac, Map<String, String> values) {
        LinkedHashMap<String, String> changed = new LinkedHashMap<String, String>();
        boolean reachable;
        synchronized (LOCK) {
            Box box = box(mac);
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String old = box.attributes.put(entry.getKey(), entry.getValue());
                if (!equalValue(old, entry.getValue())) {
                    changed.put(entry.getKey(), entry.getValue());
                }
            }
            reachable = isReachable(box);
        }
        if (reachable && !changed.isEmpty()) {
            postAttributes(mac, changed);
        }
    }

    private static boolean equalValue(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void postAttributes(final String mac, final Map<String, String> values) {
        uSDKNotificationCenter.defaultCenter().postToDevice(mac,
                uSDKNotificationCenter.MSG_DEVICE_ATTRIBUTE_CHANGED, new uSDKNotificationCenter.ObjectMaker() {
                    @Override
                    public Object make() {
                        HashMap<String, uSDKDeviceAttribute> attributes = new HashMap<String, uSDKDeviceAttribute>();
                        for (Map.Entry<String, String> entry : values.entrySet()) {
                            attributes.put(entry.getKey(), new uSDKDeviceAttribute(entry.getKey(), entry.getValue()));
                        }
                        HashMap<String, HashMap<String, uSDKDeviceAttribute>> map = new HashMap<String, HashMap<String, uSDKDeviceAttribute>>();
                        map.put(mac, attributes);
                        return map;
                    }
                });
    }

    private static void postAlarms(final String mac, final List<String> codes) {
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        uSDKNotificationCenter.defaultCenter().postToDevice(mac, uSDKNotificationCenter.MSG_DEVICE_ALARM,
                new uSDKNotificationCenter.ObjectMaker() {
                    @Override
                    public Object make() {
                        ArrayList<uSDKDeviceAlarm> alarms = new ArrayList<uSDKDeviceAlarm>();
                        for (String code : codes) {
                            alarms.add(new uSDKDeviceAlarm(code, time));
                        }
                        HashMap<String, ArrayList<uSDKDeviceAlarm>> map = new HashMap<String, ArrayList<uSDKDeviceAlarm>>();
                        map.put(mac, alarms);
                        return map;
                    }
                });
    }

    /** The device list (macs in order) and each box's status, to compare before and after a change. */
    private static Map<String, Object> snapshot() {
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        synchronized (LOCK) {
            List<String> macs = new ArrayList<String>();
            for (uSDKDevice device : deviceList()) {
                macs.add(device.getDeviceMac());
            }
            state.put("", macs);
            for (Box box : sBoxes.values()) {
                state.put(box.mac, isReachable(box) ? uSDKDeviceStatusConst.STATUS_ONLINE
                        : uSDKDeviceStatusConst.STATUS_OFFLINE);
            }
        }
        return state;
    }

    /** Posts 102 for each box whose status changed and 101 when the list or any status changed. */
    private static void notifyChanges(Map<String, Object> before) {
        Map<String, Object> after = snapshot();
        boolean anyChange = !equalObject(before.get(""), after.get(""));
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            final String mac = entry.getKey();
            Object previous = before.containsKey(mac) ? before.get(mac) : uSDKDeviceStatusConst.STATUS_OFFLINE;
            if (mac.length() == 0 || equalObject(previous, entry.getValue())) {
                continue;
            }
            anyChange = true;
            final uSDKDeviceStatusConst status = (uSDKDeviceStatusConst) entry.getValue();
            uSDKNotificationCenter.defaultCenter().postToDevice(mac,
                    uSDKNotificationCenter.MSG_DEVICE_ONLINE_CHANGED, new uSDKNotificationCenter.ObjectMaker() {
                        @Override
                        public Object make() {
                            HashMap<String, uSDKDeviceStatusConst> map = new HashMap<String, uSDKDeviceStatusConst>();
                            map.put(mac, status);
                            return map;
                        }
                    });
        }
        if (anyChange) {
            uSDKNotificationCenter.defaultCenter().postListChanged();
        }
    }

    private static boolean equalObject(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
