/*
 * Wraps the uSDK manager and device manager singletons so the app can start and stop the SDK, list
 * the local devices it cares about, run operations on them, and move a device from its own access
 * point onto a home router. Start, stop and restart run on one single-thread executor. Device work
 * (operations, AP-mode search, remote login, AP connect and bind) runs on a second one, so jobs of
 * each kind run one at a time in the order they were submitted. The shared mStatus gates starting.
 * The volatile isInterruptCurrentTask flag lets a caller cut short the retry loop of whichever
 * device job is running. Device-list and online-status notifications arrive through USDKHandler
 * and all end in onDeviceListChanged, which refilters the devices, merges them with the server's
 * list from LoginInfo and passes them to the registered listener.
 */
package com.galdarix.uhome.airmanager.usdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.helper.APConnectHelper;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.usdk.listener.OnAPModeDeviceSearchListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnBindApToDeviceListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnConnectDeviceAtAPModeListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceExecListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceListChangedListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceOnlineStatusChangedListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnRemoteLoginListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnStartSdkListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnStopSdkListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnUSDKDeviceListChangedListener;
import com.galdarix.uhome.airmanager.utils.WifiManagerUtil;
import com.galdarix.uhome.usdk.api.APSmartConfigResult;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigInfoAP;
import com.galdarix.uhome.usdk.api.uSDKDeviceConfigModeConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKLogLevelConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKNotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * uSDK 相关操作的工具类
 * 包括: usdk的启动、停止, 在ap模式下绑定设备, 使设备连接路由等,
 * 以及uSDK的参数设置等操作
 */
public class USDKHelper {

    private static final String LOG_TAG = "USDKHelper_LOG";
    /**
     * Used both as the type subscribed to for list-change notifications and as the type getDevices
     * requires, so changing it changes both at once.
     */
    private static final uSDKDeviceTypeConst DeviceTypeConst = uSDKDeviceTypeConst.SMART_HOME;
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static USDKHelper sUSDKHelperInstance = null;
    private OnDeviceListChangedListener mOnDeviceListChangedListener = null;
    /**
     * Volatile so that a write from interruptCurrentTask on a caller's thread is seen by the
     * task-executor thread inside a retry loop. Every device job resets it to false when it
     * starts, so an interrupt requested before a queued job begins has no effect on that job.
     */
    private volatile boolean isInterruptCurrentTask = false;
    /**
     * Each of these counts is a maximum number of attempts, not extra retries.
     * REMOTE_LOGIN_RETRY_TIMES of 1 means login is tried once. DEVICE_AP_SEARCH_RETRY_TIMES of 20
     * with a 500 ms pause after each empty search gives up to about 10 seconds of waiting.
     */
    private static final int SDK_START_RETRY_TIMES = 3;
    private static final int SDK_STOP_RETRY_TIMES = 3;
    private static final int DEVICE_EXEC_RETRY_TIMES = 3;
    private static final int DEVICE_AP_SEARCH_RETRY_TIMES = 20;
    private static final int REMOTE_LOGIN_RETRY_TIMES = 1;

    /**
     * startSDKSync sets START_SUCCESS or START_FAIL, and stopSDKSync sets NOT_START. startSDKSync
     * refuses to run while the value is START_SUCCESS or STARTING.
     */
    public enum USDKStatus {
        NOT_START, STARTING, START_SUCCESS, START_FAIL
    }

    private Context mContext;
    private USDKStatus mStatus = USDKStatus.NOT_START;
    private final uSDKManager mUsdkManager;
    private final uSDKDeviceManager mDeviceManager;
    /**
     * Start, stop and restart share this one thread, so a stop queued after a start cannot overlap
     * it, and the mStatus checks made on it are not raced by other start or stop calls.
     */
    private final ExecutorService mSDKStartStopExecutor = Executors
            .newSingleThreadExecutor();
    /**
     * Separate from the start/stop executor, so a long AP search or a retry loop here does not
     * delay starting or stopping the SDK.
     */
    private final ExecutorService mSDKTaskExecutor = Executors
            .newSingleThreadExecutor();

    private USDKHelper() {
        mUsdkManager = uSDKManager.getSingleInstance();
        mDeviceManager = uSDKDeviceManager.getSingleInstance();
    }

    /**
     * Every call overwrites mContext with the context passed in, so later work that reads mContext
     * uses the most recently supplied context.
     */
    public static USDKHelper getInstance(Context context) {
        if (sUSDKHelperInstance == null) {
            sUSDKHelperInstance = new USDKHelper();
        }
        sUSDKHelperInstance.mContext = context;
        return sUSDKHelperInstance;
    }





    @SuppressWarnings("deprecation")
    public void setDeviceListChangeHandler() {
        // The listener is registered with USDKHandler, and that handler's Handler is given to the
        // notification center. List changes for DeviceTypeConst are then delivered through it and
        // reach onDeviceListChanged.
        USDKHandler.getInstance()
                .registerUSDKDeviceListChangedListener(mUsdkDeviceListChangedListener);

        Handler handler = USDKHandler.getInstance().getHandler();
        uSDKNotificationCenter.defaultCenter()
                .subscribeDeviceListChanged(handler, DeviceTypeConst);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public void setOnlineStatusChangeHandler(List<String> deviceMacList) {
        USDKHandler.getInstance()
                .registerDeviceOnlineStatusChangedListener(mDeviceOnlineStatusChangedListener);

        Handler handler = USDKHandler.getInstance().getHandler();
        uSDKNotificationCenter.defaultCenter().subscribeDevice(handler, deviceMacList);
    }

    private final OnDeviceOnlineStatusChangedListener mDeviceOnlineStatusChangedListener = new OnDeviceOnlineStatusChangedListener() {

        // The status map is not read; the current online devices are queried again from the device
        // manager.
        @Override
        public void onDeviceOnlineStatusChanged(
                HashMap<String, uSDKDeviceStatusConst> statusMap) {
            onDeviceListChanged();
        }
    };

    private final OnUSDKDeviceListChangedListener mUsdkDeviceListChangedListener = new OnUSDKDeviceListChangedListener() {

        @Override
        public void onUSDKDeviceListChanged() {
            onDeviceListChanged();
        }
    };

    /**
     * 启动SDK
     *
     * @param listener
     */
    public void startSDK(final OnStartSdkListener listener) {
        mSDKStartStopExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked on the executor thread, so when the SDK is already started a queued call
                // does nothing and the listener is not called at all.
                if (mStatus != USDKStatus.START_SUCCESS
                        && mStatus != USDKStatus.STARTING) {
                    uSDKErrorConst result = startSDKSync();
                    if (listener != null) {
                        listener.onStartSdkFinished(result);
                    }
                }
            }
        });
    }

    /**
     * 启动SDK，重试3次
     *
     * @return
     */
    public uSDKErrorConst startSDKSync() {
        // Returns null rather than an error code when the SDK is already started or starting, so
        // callers must handle a null result.
        if (mStatus == USDKStatus.START_SUCCESS
                || mStatus == USDKStatus.STARTING) {
            return null;
        }
        uSDKErrorConst result = null;
        // Up to three attempts, stopping at the first RET_USDK_OK. After three failures, result
        // holds the last attempt's error.
        for (int i = 0; i < SDK_START_RETRY_TIMES; ++i) {
            result = mUsdkManager.startSDK(mContext.getApplicationContext());
            Log.d(LOG_TAG, "startSDKSync : " + result);
            if (result == uSDKErrorConst.RET_USDK_OK) {
                break;
            }
        }

        if(result == uSDKErrorConst.RET_USDK_OK) {
            mStatus = USDKStatus.START_SUCCESS;
            // Debug-level SDK logging is set up only after a successful start.
            uSDKLogLevelConst loglevel = uSDKLogLevelConst.getInstance(uSDKLogLevelConst.USDK_LOG_DEBUG.name());
            mUsdkManager.initLog(loglevel, true);
        }else{
            mStatus = USDKStatus.START_FAIL;
        }
        return result;
    }

    public void restartSDK(final long sleepTime, final OnStartSdkListener listener) {
        // Runs on the start/stop executor, so the stop, pause and start sequence cannot interleave
        // with another start or stop call.
        mSDKStartStopExecutor.execute(new Runnable() {

            @Override
            public void run() {
                uSDKErrorConst errorConst = restartSDKSync(sleepTime);
                if (listener != null) {
                    listener.onStartSdkFinished(errorConst);
                }
            }
        });
    }

    /**
     * 释放SDK并重启
     *
     * @param sleepTime 重启时sleep sleepTime毫秒，再进行重启
     * @return
     */
    public uSDKErrorConst restartSDKSync(long sleepTime) {
        // stopSDKSync resets mStatus to NOT_START, which lets the guard in startSDKSync pass so
        // the SDK really starts again.
        stopSDKSync();
        try {
            // sleepTime is in milliseconds. If the sleep is interrupted, the exception is printed
            // and the start still goes ahead.
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startSDKSync();
    }

    /**
     * 停止SDK
     *
     * @param listener:停止SDK完成后回调该接口
     */
    public void stopSDK(final OnStopSdkListener listener) {
        mSDKStartStopExecutor.execute(new Runnable() {

            @Override
            public void run() {
                uSDKErrorConst result = stopSDKSync();
                if (listener != null) {
                    listener.onStopSdkFinished(result);
                }
            }
        });
    }

    /**
     * 停止SDK 重试3次
     *
     * @return
     */
    public uSDKErrorConst stopSDKSync() {
        // The status is reset and listeners are unsubscribed before any stop attempt, whatever the
        // stop result. So after a failed stop, the next start call still tries to start.
        mStatus = USDKStatus.NOT_START;
        unregisterUSDKListener();
        uSDKErrorConst result = null;
        for (int i = 0; i < SDK_STOP_RETRY_TIMES; ++i) {
            result = mUsdkManager.stopSDK();
            if (result == uSDKErrorConst.RET_USDK_OK) {
                break;
            }
        }

        return result;
    }

    /**
     * 取消SDK的所有回调
     */
    @SuppressWarnings("deprecation")
    public void unregisterUSDKListener() {
        try {
            // MACs come from the app's own DeviceManager list, skipping null devices and null
            // MACs. Any exception while building or unsubscribing them is caught, so the
            // list-change and business unsubscribes below still run.
            List<Device> deviceList = DeviceManager.getInstance().getDeviceList();
            ArrayList<String> macList = new ArrayList<String>();
            for (Device device : deviceList) {
                if (device != null && device.mac != null) {
                    macList.add(device.mac);
                }
            }
            uSDKNotificationCenter.defaultCenter().unSubscribeDeviceMessage(macList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uSDKNotificationCenter.defaultCenter().unSubscribeDeviceListChanged();
        uSDKNotificationCenter.defaultCenter().unSubscribeBusissnessMessage();
    }

    /**
     * 从当前路由器下获取指定类型的设备
     *
     * @param onlyOnline 是否只返回在线的设备
     * @param filter     在已启动SDK的情况下,过滤掉不需要的设备
     * @return
     */
    public List<uSDKDevice> getDevices(boolean onlyOnline,
                                       DeviceSearchFilter filter) {
        // Never returns null. When the SDK reports no devices or a null list, a new empty list is
        // returned.
        List<uSDKDevice> filteredDevices = new ArrayList<uSDKDevice>();
        List<uSDKDevice> oriDevices = mDeviceManager.getDeviceList();
        if (oriDevices == null || oriDevices.size() <= 0) {
            return filteredDevices;
        }
        for (uSDKDevice device : oriDevices) {
            String searchDevTypeId = device.getTypeIdentifier();
            boolean isMatchType = device.getType().equals(DeviceTypeConst);
            // A device passes only if its type identifier equals one of these two fixed strings
            // and its type equals DeviceTypeConst.
            boolean isMatchTypeIdentifier = TextUtils
                    .equals(searchDevTypeId,
                            "101c120024000810140d00118003940000000000000000000000000000000000")
                    || TextUtils
                    .equals(searchDevTypeId,
                            "101c120024000810140d00118003944600000000000000000000000000000000");

            // With onlyOnline false every status passes. With it true, only STATUS_ONLINE and
            // STATUS_READY pass, so for example an offline device is dropped.
            boolean isMatchOnline = !onlyOnline
                    || (onlyOnline && (device.getStatus() == uSDKDeviceStatusConst.STATUS_ONLINE || device
                    .getStatus() == uSDKDeviceStatusConst.STATUS_READY));
            // A null filter accepts every device that passed the type and status checks.
            if (isMatchType
                    && isMatchTypeIdentifier
                    && isMatchOnline
                    && (filter == null || (filter != null && filter
                    .accept(device)))) {
                filteredDevices.add(device);
            }
        }

        return filteredDevices;
    }

    /**
     * 执行操作
     *
     * @param device        操作的设备
     * @param attrlist      要设置的属性
     * @param groupCmdName: 设置多组命令，注意, 设置多组命令时，强烈推荐加入命令组名
     * @param listener      回调接口
     */
    public void execOperationOnDevice(final uSDKDevice device,
                                      final List<uSDKDeviceAttribute> attrlist, final String groupCmdName,
                                      final OnDeviceExecListener listener) {
        // A null device returns at once, without queuing a job or calling the listener.
        if (device == null) {
            return;
        }
        mSDKTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                isInterruptCurrentTask = false;
                uSDKErrorConst result = null;
                // At least one attempt always runs, because the interrupt flag is checked only
                // after an attempt returns. The listener gets the last attempt's result, for
                // example the third failure's code when all three fail.
                for (int i = 0; i < DEVICE_EXEC_RETRY_TIMES; ++i) {
                    result = device.execDeviceOperation(attrlist, 0,
                            groupCmdName);
                    if (result == uSDKErrorConst.RET_USDK_OK
                            || isInterruptCurrentTask) {
                        break;
                    }
                }
                if (listener != null) {
                    listener.onExecOperationFinished(result, device);
                }
            }
        });
    }

    /**
     * 中断当次任务(在任务设置了重试次数的情况下)
     */
    public void interruptCurrentTask() {
        isInterruptCurrentTask = true;
    }

    /**
     * 在AP模式下搜索设备
     *
     * @param type:      设备类型
     * @param listener:  搜索完成后，调用该接口
     */
    public void searchDevicesAtAPMode(final uSDKDeviceTypeConst type,
                                      final OnAPModeDeviceSearchListener listener) {
        mSDKTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                isInterruptCurrentTask = false;
                List<DeviceAtAPMode> devices = null;
                // Polls the AP-mode search until it returns a non-empty list. When nothing is ever
                // found, the loop makes 20 searches and sleeps 500 ms after each one, including
                // the last.
                for (int i = 0; i < DEVICE_AP_SEARCH_RETRY_TIMES; ++i) {
                    devices = DeviceHelper.getDevicesAtAPMode(mContext, type);
                    if (devices != null && devices.size() > 0) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Checked only after the pause, so an interrupt takes effect within about 500
                    // ms, and the partial or null result is still reported.
                    if (isInterruptCurrentTask) {
                        break;
                    }
                }
                if (listener != null) {
                    // devices may be null or empty when nothing was found. The second argument
                    // tells the listener whether the search ended because of an interrupt.
                    listener.onSearchFinished(devices, isInterruptCurrentTask);
                }
            }
        });
    }

    public void setOnDeviceListChangedListener(
            OnDeviceListChangedListener listener) {
        mOnDeviceListChangedListener = listener;
    }

    private void onDeviceListChanged() {
        // Recomputes the online devices with no extra filter. The merge with server data happens
        // only when a login exists and it has a device list. The listener receives the local list
        // either way.
        List<uSDKDevice> newDevices = getDevices(true, null);
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        if (loginInfo != null) {
            List<ReturnDataConvertHelper.DeviceInfo> remoteDevices = loginInfo.deviceInfos;
            if (remoteDevices != null) {
                // 本地设备与服务端的设备列表进行绑定
                RemoteDeviceFetchHelper.bindLocalDevices(newDevices, remoteDevices);
                // 更新设备管理器中的设备列表
                DeviceManager.getInstance().updateByRemoteDevices(remoteDevices);
            }
        }
        if (mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceListChanged(newDevices);
        }
    }

    /**
     * 远程登陆设置通知的服务器
     *
     * @param listener
     */
    public void remoteLoginSDK(final OnRemoteLoginListener listener) {
        mSDKTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                isInterruptCurrentTask = false;
                uSDKErrorConst commond_result = null;
                LoginInfo loginInfo = LoginInfo.getLoginInfo();
                for (int i = 0; i < REMOTE_LOGIN_RETRY_TIMES; ++i) {
                    // Logs in with the access token, server address and device list stored in
                    // LoginInfo. REMOTE_LOGIN_RETRY_TIMES is 1, so the loop makes one call unless
                    // that constant is raised.
                    commond_result = mDeviceManager.remoteUserLogin(
                            loginInfo.accessToken, loginInfo.ip, loginInfo.port, LoginInfo
                                    .deviceInfos2RemoteDevices(loginInfo.deviceInfos));
                    Log.d(LOG_TAG, "SDK remoteUserLogin ip = " + loginInfo.ip + "; port = " + loginInfo.port);
                    if (loginInfo != null && loginInfo.deviceInfos != null) {
                        // Builds a "name--mac; " summary of every server-side device for the debug
                        // log.
                        StringBuilder sb = new StringBuilder();
                        for (ReturnDataConvertHelper.DeviceInfo deviceInfo : loginInfo.deviceInfos) {
                            sb
                                    .append(deviceInfo.name)
                                    .append("--")
                                    .append(deviceInfo.mac)
                                    .append("; ");
                        }
                        Log.d(LOG_TAG, "SDK remoteUserLogin devicelist = " + sb.toString());
                        Log.d(LOG_TAG, "SDK remoteUserLogin result = " + commond_result);
                    }
                    // The listener receives the last call's result, which may be an error code.
                    if (commond_result == uSDKErrorConst.RET_USDK_OK
                            || isInterruptCurrentTask) {
                        break;
                    }
                }
                Log.d(LOG_TAG,
                        "remoteLoginSDK: " + commond_result.name() + "|"
                                + commond_result.getValue());
                if (listener != null) {
                    listener.onRemoteLoginFinished(commond_result);
                }
            }
        });
    }

    /**
     * 连接AP模式下的设备
     *
     * @param deviceInApMode
     * @param listener
     */
    public void connectToDeviceAtAPMode(final Context context,
                                        final DeviceAtAPMode deviceInApMode,
                                        final OnConnectDeviceAtAPModeListener listener) {
        // A null device returns without queuing work or calling the listener.
        if (deviceInApMode == null) {
            return;
        }
        mSDKTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WifiManagerUtil wifiManagerUtil = WifiManagerUtil
                        .getInstance(context.getApplicationContext());
                // The device is looked up in the Wi-Fi scan results by the SSID it broadcasts in
                // AP mode. If it is not found, NOT_IN_AP_MODE is reported and no connection is
                // tried.
                ScanResult deviceScanResult = wifiManagerUtil
                        .getDeviceScanResult(deviceInApMode.mSSIDInApMode);
                if (deviceScanResult != null) {
                    // Joins the device's own access point with no password. The outcome maps to
                    // SUCCESS or DEVICE_CONNECT_FAILED.
                    boolean connectSuccess = APConnectHelper.connectToAPSync(
                            mContext, deviceScanResult, null, false);
                    if (listener != null) {
                        listener.onConnectFinished(connectSuccess ? OnConnectDeviceAtAPModeListener.ConnectResult.SUCCESS
                                : OnConnectDeviceAtAPModeListener.ConnectResult.DEVICE_CONNECT_FAILED);
                    }
                } else {
                    if (listener != null) {
                        listener.onConnectFinished(OnConnectDeviceAtAPModeListener.ConnectResult.NOT_IN_AP_MODE);
                    }
                }
            }
        });
    }

    /**
     * 绑定AP与设备
     *
     * @param context
     * @param retuenAP    需要绑定的AP
     * @param password    AP的密码
     * @param nickName    AP的昵称
     * @param listener    执行操作完成后，回调listener
     */
    public void bindApToConnectedDeviceAtAPMode(final Context context,
                                                final uSDKDeviceConfigInfoAP retuenAP,
                                                final String password, final String nickName,
                                                final OnBindApToDeviceListener listener) {
        // Read on the caller's thread before the job is queued. The listener receives this earlier
        // snapshot, not the config read inside the sync method.
        final uSDKDeviceConfigInfo deviceConfigInfo = getDeviceConfigInfo();
        mSDKTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = bindApToConnectedDeviceAtAPModeSync(context, retuenAP,
                        password, nickName);
                if (listener != null) {
                    listener.onBindApToDeviceFinished(success, deviceConfigInfo);
                }
            }
        });
    }

    /**
     * 绑定AP与设备
     *
     * @param context
     * @param retuenAP    需要绑定的AP
     * @param password    AP的密码
     * @param nickName    AP的昵称
     * @return 绑定结果
     */
    public boolean bindApToConnectedDeviceAtAPModeSync(final Context context,
                                                       final uSDKDeviceConfigInfoAP retuenAP,
                                                       final String password, final String nickName) {
        // Returns false when the device manager reports no config info, without touching the
        // device or Wi-Fi.
        uSDKDeviceConfigInfo configInfo = getDeviceConfigInfo();
        boolean optSuccess = false;
        if (configInfo != null) {
            // Sends the router's SSID and password to the device first. The phone then joins that
            // router using its scan result and password. Success needs both the SDK call to return
            // RET_USDK_OK and the phone's connection to succeed.
            uSDKErrorConst commond_result = updateAPInfoOnCurrentDevice(
                    retuenAP.getSsid(), password, nickName);
            WifiManagerUtil wifiManagerUtil = WifiManagerUtil
                    .getInstance(context.getApplicationContext());
            ScanResult scanResult = wifiManagerUtil.getDeviceScanResult(retuenAP
                    .getSsid());
            // If the router's SSID is not in the scan results, the result stays false even when
            // the SDK call succeeded.
            if (scanResult != null) {
                boolean connectSuccess = APConnectHelper.connectToAPSync(
                        mContext, scanResult, password, true);
                if (connectSuccess
                        && commond_result == uSDKErrorConst.RET_USDK_OK) {
                    optSuccess = true;
                } else {
                    optSuccess = false;
                }
            }
        }
        return optSuccess;
    }


    public uSDKDeviceConfigInfo getDeviceConfigInfo() {
        return mDeviceManager.getDeviceConfigInfo();
    }


    /**
     * 转换模式以后连接设备
     *
     * @param ssid     AP的ssid
     * @param password AP的密码
     * @return
     */
    public uSDKErrorConst smartConfigSync(String ssid, String password) {
        // Builds a fresh config holding only the SSID and password, and sends it in smart-config
        // mode.
        uSDKDeviceConfigInfo info = new uSDKDeviceConfigInfo();
        info.setApSid(ssid);
        info.setApPassword(password);
        return mDeviceManager.setDeviceConfigInfo(uSDKDeviceConfigModeConst.CONFIG_MODE_SMARTCONFIG,
                false, info);
    }

    /**
     * 更新设备当前连接到的AP的信息
     *
     * @param apSsid     AP的ssid
     * @param apPassword AP的密码
     * @param nickName   AP的昵称
     * @return
     */
    private uSDKErrorConst updateAPInfoOnCurrentDevice(String apSsid,
                                                       String apPassword, String nickName) {
        // Reuses the device's current config when one exists, so any other fields it holds are
        // kept and only the AP SSID and password are overwritten. A new empty config is used when
        // none is returned.
        uSDKDeviceConfigInfo configInfo = mDeviceManager.getDeviceConfigInfo();
        if (configInfo == null) {
            configInfo = new uSDKDeviceConfigInfo();
        }
        configInfo.setApPassword(apPassword);
        configInfo.setApSid(apSsid);
        // Sent in soft-AP mode, which is the path used once the phone is connected to the device's
        // own access point.
        return mDeviceManager.setDeviceConfigInfo(
                uSDKDeviceConfigModeConst.CONFIG_MODE_SOFTAP, true, configInfo);
    }

    public void smartConfigV2(Context ctx, String apName, String apPass, String targetMac) {
        // The target MAC is set only when one is given. With a null targetMac the config carries
        // just the AP name and password.
        uSDKDeviceConfigInfo configInfo = new uSDKDeviceConfigInfo();
        configInfo.setApSid(apName);
        configInfo.setApPassword(apPass);
        if (targetMac != null) {
            configInfo.setMac(targetMac);
        }
        // Obtains the same uSDKDeviceManager singleton held in mDeviceManager.
        uSDKDeviceManager uSDKDeviceMgr = uSDKDeviceManager.getSingleInstance();
        APSmartConfigResult configResult = uSDKDeviceMgr.setSmartConfigV2(ctx, configInfo);
        configResult.getDevice();
    }

}
