/*
 * Guides the user through setting up devices on the phone's Wi-Fi. The user confirms a 2.4 GHz
 * network and enters its password. The activity then sends the credentials through the uSDK, polls
 * for devices not yet in the account, asks for a name for each one, binds it on the server and
 * finally resyncs the account's device list. Screens are switched with setViewByStep. The blocking
 * stages (sending, searching, binding, syncing) run in order on one single-thread executor and
 * report back through runOnUiThread or the bind handler. Fields carry state between stages:
 * newDevices with mCurDeviceIndex is a cursor over the found devices, existMacSet and existNameSet
 * hold the account's MACs and names, and atLeastOneBoundSuccess gates the final sync. A location
 * listener fills mCity in parallel, and the bind request sends it as the device's city.
 */
package com.galdarix.uhome.airmanager.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.easylink.EasyLinkWifiManager;
import com.galdarix.uhome.airmanager.easylink.FirstTimeConfig;
import com.galdarix.uhome.airmanager.easylink.FirstTimeConfigListener;
import com.galdarix.uhome.airmanager.helper.NewDialogHelper;
import com.galdarix.uhome.airmanager.helper.SubmitAppErrorHelper;
import com.galdarix.uhome.airmanager.helper.ToastHelper;
import com.galdarix.uhome.airmanager.server.ErrorInfo;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.MyLog;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.utils.WifiManagerUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.talderel.wonderweather.util.GPS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasyLinkActivity extends FastConfigBaseActivity {
    private static final String TAG = "EasyLinkActivity";
    // 路由器WIFI展示的频率为2400MHz-3000MHz
    private static final int WIFI_FREQUENCY_24G_MIN = 2400;
    private static final int WIFI_FREQUENCY_24G_MAX = 3000;
    /**
     * Intent extra key read in onCreate. When it is true (also the default when the extra is
     * missing), success opens the home screen and leaving logs out to the login screen. When it is
     * false, the activity just finishes, with result 1 on success.
     */
    public static final String RET_FLAF = "fastconfig_ret_flag";

    /**
     * Upper bound on polls of the SDK device list in smartConfig. With the one-second sleep
     * between polls, the search waits roughly 40 seconds plus call time before giving up with code
     * 2.
     */
    private static final int EASYLINK_DEVICE_SEARCH_TIMES = 40;
    public static final boolean bDetailSubmit = true;

    private static final long EASYLINK_CHECK_INTERVAL = 1000;
    /**
     * The only message code the bind handler acts on; each such message shows the naming step for
     * the device that notifyHandlerMessage has just moved to.
     */
    private static final int HANDLE_BIND_DEVICE = 1;
    // 小A固件版本过低的错误提示
    public static final String VERSION_LOW = "小A固件版本低，请联系经销商或售后客服更换盒子";

    /**
     * A single worker thread, so config, bind and sync tasks run strictly one after another and
     * never overlap. onDestroy shuts it down, and notifyHandlerMessage checks isShutdown first
     * because execute on a shut-down executor throws RejectedExecutionException.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Formats the current time as the config key in getErrorInfo: fourteen digits running from
     * year down to second.
     */
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private EasyLinkWifiManager mWifiManager = null;
    private Dialog mProgressDialog;
    private Dialog mFailurDialog;
    /**
     * Copy of the RET_FLAF extra; decides both the exit path in goHomeOrLogin and the success path
     * in easyLinkFinished.
     */
    private boolean shouldGoHomeWhenFinish = true;

    /**
     * Filled by the location listener. If it is still null at bind time, bindDeviceToServer builds
     * it from the selected city or DEFAULT_CITY_ID and keeps it for later binds.
     */
    private City mCity;
    private String mPasswdText;
    private ScanResult mCurrentScanResult;
    private CityDatabaseHelper mCityDatabaseHelper;
    /**
     * Set by any successful bind and cleared by syncDevicesFromServerAndSendLocation, so the final
     * server sync runs only when this round bound at least one device.
     */
    private boolean atLeastOneBoundSuccess = false;
    
    /**
     * Names already in use, both for choosing a free default name and for rejecting duplicates. It
     * is created once and only grows: it takes the account names after each search and every name
     * that is bound.
     */
    private Set<String> existNameSet = null;
    /**
     * Devices the SDK sees that are not in the account, rebuilt by each smartConfig run.
     * mCurDeviceIndex points at the next one to offer, so after device k (0-based) has been
     * offered the index is k + 1.
     */
    private List<uSDKDevice> newDevices = null;
    private Set<String> existMacSet = null;
    private FirstTimeConfig mFirstTimeConfig;
    private String defaultName = null;
    /**
     * Device currently being named; the finish button binds this one, and the log-upload choice
     * sends its MAC.
     */
    private uSDKDevice mCurDevice = null;
    private int mCurDeviceIndex = 0;
    private int mConfigFailResId;

    public static final String DEFAULT_CITY_ID = "101010100";

    /**
     * Handles HANDLE_BIND_DEVICE. It first closes any bind progress dialog, because each message
     * follows a finished bind attempt, a skipped device or the end of the search.
     */
    private Handler mBindDevicesHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            hideProgressDialog();
            if (null == defaultName) {
                defaultName = getResources().getString(R.string.binding_lable_name_default);
            }
            switch (msg.what) {
                case HANDLE_BIND_DEVICE: {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Picks the first free default name by trying suffixes 1, 2, 3 and so
                            // on. For example, with defaultName + "1" and defaultName + "2"
                            // already taken, the field shows defaultName + "3".
                            int num = 1;
                            String name = defaultName + num;
                            while (existNameSet.contains(name)) {
                                name = defaultName + (++num);
                            }

                            mEtName.setText(name);
                            // mCurDeviceIndex has already been advanced, so it works as a 1-based
                            // position. The format receives the total first and the position
                            // second, for example 3 and 2 for the second of three devices.
                            mTvDeviceCnt.setText(String.format(
                                    getString(R.string.binding_device_index), newDevices.size(),
                                    mCurDeviceIndex));

                            // A counter is pointless with a single device, so it is hidden then.
                            if (newDevices.size() == 1) {
                                mTvDeviceCnt.setVisibility(View.GONE);
                            } else {
                                mTvDeviceCnt.setVisibility(View.VISIBLE);
                            }

                            setViewByStep(4);
                        }
                    });
                }
                    break;
                default:
                    break;
            }
            // Returning false means the Handler's own handleMessage also runs after this callback.
            return false;
        }
    });

    private int mErrCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extra counts as true, so by default the activity takes the home/login paths.
        shouldGoHomeWhenFinish = intent.getBooleanExtra(RET_FLAF, true);
        isDestroyed = false;
        mCityDatabaseHelper = new CityDatabaseHelper(this);
        setButtons();
        showInitView();
        // Location starts on its own thread so onCreate is not held up; results arrive through
        // mOnReceiveLocationListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startBaiduLocate();
            }
        }).start();

        // With no selected city, the user is first sent to pick one, because smartConfig fails
        // with code 2 without a selected city.
        checkIfNeedChooseCity();
    }

    protected void onDestroy() {
        isDestroyed = true;
        // shutdown lets queued tasks finish but refuses new ones; notifyHandlerMessage relies on
        // isShutdown to avoid submitting after this.
        mExecutorService.shutdown();
        MyLog.stopTrace();
        // Resets the shared GPS singleton, which still holds this activity's listener.
        GPS.getInstance().resetGPS();
        super.onDestroy();
    }

    protected void setViewByStep(int step) {
        super.setViewByStep(step);
        // Step 2 is password entry; it labels the screen with the SSID that showPasswordView
        // stored.
        if (step == 2 && mCurrentScanResult != null) {
            mWifiName.setText(getResources().getString(R.string.network) + "SSID:"
                    + mCurrentScanResult.SSID);
        }
    }
    
    /**
     * Opens the add-city screen with request code 2 only when the database has no selected city.
     */
    private void checkIfNeedChooseCity() {
        City city = mCityDatabaseHelper.getCitysSelected();
        if (city == null) {
            ComponentName component = new ComponentName("com.galdarix.uhome.airmanager",
                    "com.talderel.wonderweather.navigation.addcity.AddCityActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            intent.putExtra("REQUEST_CODE", 2);
            startActivityForResult(intent, 2);
        }

    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Advances the device cursor. While devices remain, it takes the next one, advances the index
     * and sends the message that shows the naming step. Once every device has been named or
     * skipped, it queues the server sync and then either finishes through easyLinkFinished on 0 or
     * shows the failure view. It is called on the executor after smartConfig and after each bind,
     * and on the UI thread on back press at step 4.
     */
    private void notifyHandlerMessage(int what) {
        Message message = mBindDevicesHandler.obtainMessage();
        message.what = what;
        if (mCurDeviceIndex < newDevices.size()) {
            mCurDevice = newDevices.get(mCurDeviceIndex);
            mCurDeviceIndex++;
            Log.d(TAG, "mCurDeviceIndex : " + mCurDeviceIndex + ", newDevices.size : "
                    + newDevices.size());
            Log.d(TAG, "mCurDevice : " + mCurDevice.getDeviceMac());
            message.sendToTarget();
        } else {
            if (mExecutorService.isShutdown()) {
                return;
            }
            // Sync work is blocking network I/O, so it stays on the executor, and only the view
            // changes are posted to the UI thread.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    final int retCode = syncDevicesFromServerAndSendLocation(existMacSet,
                            newDevices);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            if (retCode != 0) {
                                setFinalStepView(retCode);
                            } else {
                                easyLinkFinished();
                            }
                        }
                    });
                }
            });
        }
    }

    private void setButtons() {
        mButtonPrevious1.setVisibility(View.VISIBLE);
        mButtonPrevious1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets isInterupted so that a smartConfig run in progress returns -1 at its next
                // check instead of going on to bind.
                isInterupted = true;
                goHomeOrLogin();
            }
        });

        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Band check: a network between 4900 and 5900 MHz (both exclusive) counts as 5 GHz
                // and leads to step 8. Anything else, including no current network, goes through
                // showPasswordView, which reads the scan result again and shows a toast when there
                // is none.
                ScanResult currentScanResult = WifiManagerUtil.getInstance(EasyLinkActivity.this)
                        .getCurrentScanResult();
                if (null == currentScanResult) {
                    showPasswordView();
                } else if (currentScanResult.frequency > 4900
                        && currentScanResult.frequency < 5900) {
                    // 当前连接的是5G频段的WIFI
                    setViewByStep(8);
                } else {
                    showPasswordView();
                }
            }
        });


        mButtonLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is trimmed, so leading or trailing spaces never reach the config
                // packets.
                mPasswdText = mPasswordEdit.getEditableText().toString().trim();
                connectToThisWifi();
            }
        });

        mButtonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bindDevices only queues the work; the progress dialog shown next is dismissed
                // later by the bind handler or by the final sync callback.
                if (checkName()) {
                    bindDevices(mCurDevice, mEtName.getText().toString().trim());
                    showProgressDialog(null, R.string.bind_device);
                }
            }
        });


        mHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintActivity();
            }
        });

        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting the failure count means the next failure lands again on step 5 rather
                // than step 7.
                mCurFailCount = 0;
                setViewByStep(1);
            }
        });

        mButtonFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intentToFeedBack = new Intent(EasyLinkActivity.this, FeedbackActivity.class);
                intentToFeedBack.putExtra("isFromConfig", true);
                startActivity(intentToFeedBack);
            }
        });

        mSlakeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each light-state button reports what the user sees on the device light, stores
                // its own view id in mFailFlag and moves to step 6; the next button on step 6 acts
                // on that stored id.
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setWifiLedState("went_out");
                SubmitAppErrorHelper.sendAppError("", errorInfo, "", "", "", "", "");
                mFailFlag = (view.getId());
                setViewByStep(6);
            }
        });

        mFlickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setWifiLedState("flicker");
                SubmitAppErrorHelper.sendAppError("", errorInfo, "", "", "", "", "");
                mFailFlag = (view.getId());
                setViewByStep(6);
            }
        });

        mLightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setWifiLedState("constant_light");
                SubmitAppErrorHelper.sendAppError("", errorInfo, "", "", "", "", "");
                mFailFlag = (view.getId());
                setViewByStep(6);
            }
        });

        mConfigFailNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts this guided retry, so a later failure shows step 7. An off or flickering
                // light returns to password entry; a steady light retries config at once with the
                // same password.
                mCurFailCount++;
                if (mFailFlag == R.id.status_slake || mFailFlag == R.id.status_flick) {
                    setViewByStep(2);
                } else if (mFailFlag == R.id.status_light) {
                    connectToThisWifi();
                }
            }
        });

        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewByStep(1);
            }
        });
    }

    private void showUploadErrLOGOrContinue(int retCode) {
        // The error counter decides between the plain failure view and a log-upload offer.
        mErrCount++;
        Log.d("LOG_", "mErrCount:" + mErrCount);
        if (mErrCount == 1) {
            MyLog.startTrace();
        }

        // On the second failure it offers log upload instead of the failure view. Any other count
        // stops tracing and calls setFinalStepView.
        if (mErrCount == 2) {
            MyLog.stopTrace();
            // While finishing, no dialog appears and the count stays at 2, so the next failure
            // takes the else branch.
            if (!isFinishing()) {
                NewDialogHelper.showErrLOGChoose(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both choices show step 5 and reset the count, so the offer returns only
                        // after two more failures.
                        setViewByStep(5);
                        mErrCount = 0;

                        String deviceId = null;
                        // Uses the current device's MAC, or ServerHelper.getMac when no device has
                        // been chosen yet, for example when sending itself failed.
                        if (mCurDevice != null) {
                            deviceId = mCurDevice.getDeviceMac();
                        } else {
                            deviceId = ServerHelper.getMac(getApplication());
                        }

                        Intent intent = new Intent(EasyLinkActivity.this,
                                LogUploadActivity.class);
                        intent.putExtra("deviceId", deviceId);
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setViewByStep(5);
                        mErrCount = 0;
                    }
                });
            }
        } else {
            MyLog.stopTrace();
            setFinalStepView(retCode);
        }
    }

    /**
     * Checks in order: empty, already used (existNameSet), special characters per
     * Util.isSpecialString, and more than 16 characters. Each rejection shows its own toast and
     * returns false, so a 17-character name fails only the last test.
     */
    private boolean checkName() {
        boolean isPass = false;
        if (null == mEtName.getText() || mEtName.getText().toString().trim().length() == 0) {
            ToastHelper.showToast(this, R.string.binding_lable_name_null);
            return isPass;
        }

        String name = mEtName.getText().toString().trim();
        if (existNameSet.contains(name)) {
            ToastHelper.showToast(this, R.string.binding_lable_name_repeat);
        } else if (Util.isSpecialString(name)) {
            ToastHelper.showToast(this, R.string.binding_lable_name_special);
        } else if (name.length() > 16) {
            ToastHelper.showToast(this, R.string.binding_lable_name_over_length);
        } else {
            isPass = true;
        }
        return isPass;
    }

    private void showHintActivity() {
        startActivity(new Intent(this, FastConfigHintActivity.class));
    }

    private void showInitView() {
        setViewByStep(1);
    }

    private void showPasswordView() {
        WifiManagerUtil manager = WifiManagerUtil.getInstance(this);
        // Stores the scan result, whose SSID smartConfig later sends together with mPasswdText.
        mCurrentScanResult = manager.getCurrentScanResult();
        if (mCurrentScanResult != null) {
            setViewByStep(2);
        } else {
            ToastHelper.showToast(this, R.string.toast_wifi_not_connect);
        }
    }

    /**
     * smartConfig calls this from the executor, so the text change is posted to the UI thread.
     */
    private void setTextWhileConfig(final int resId) {
        runOnUiThread(new Runnable() {
            public void run() {
                mConfigTextView.setText(resId);
            }
        });
    }

    private long lastTimeOfBackPress = 0;

    /**
     * volatile because the UI thread writes it (previous button, back presses) while the executor
     * reads it between smartConfig phases.
     */
    private volatile boolean isInterupted = false;

    private boolean isDestroyed = false;

    private void connectToThisWifi() {
        // The keyboard is hidden before switching to step 3, the in-progress screen, and then the
        // worker is started.
        hideSoftInput();
        setViewByStep(3);
        startEasyLink();
    }
    /**
     * Steps other than 3 and 4 leave immediately through goHomeOrLogin. Step 3 needs a quick
     * double press, and step 4 skips the current device.
     */
    public void onBackPressed() {
        int step = getCurrentStep();
        switch (step) {
        case 1:
        case 2:
        case 5:
        case 6:
        case 7:
        case 8:
            goHomeOrLogin();
            break;
        case 3:
            // 配置过程中需快速按两次返回键才退出
            long time = System.currentTimeMillis();
            // Two presses less than 500 ms apart exit. Presses at t and t + 300 ms leave; presses
            // at t and t + 700 ms only repeat the hint, because every press updates
            // lastTimeOfBackPress.
            if (time - lastTimeOfBackPress < 500) {
                isInterupted = true;
                goHomeOrLogin();
            } else {
                showToast(R.string.do_not_quit_hint);
            }
            lastTimeOfBackPress = time;

            break;
        case 4:
            // Back at the naming step skips the current device without binding it, moving on to
            // the next device or to the final sync.
            notifyHandlerMessage(HANDLE_BIND_DEVICE);
            break;
        }
    }

    /**
     * Runs smartConfig off the UI thread. A nonzero code goes to the failure handling on the UI
     * thread; 0 shows the first new device through notifyHandlerMessage.
     */
    private void startEasyLink() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final int retCode = smartConfig();
                if (retCode != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUploadErrLOGOrContinue(retCode);
                        }
                    });

                } else {
                    notifyHandlerMessage(HANDLE_BIND_DEVICE);
                }
            }
        });
    }

    
    /**
     * Queued behind any earlier work. The cursor advances whatever the bind outcome, so the only
     * overall signal is whether any bind succeeded, which the final sync checks.
     */
    private void bindDevices(final uSDKDevice device, final String deviceName) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mCurDevice != null && deviceName != null) {
                    bindDeviceToServer(device, deviceName);
                }
                notifyHandlerMessage(HANDLE_BIND_DEVICE);
            }
        });
    }


    /**
     * Maps a return code to the failure message: 3 means bind failed, 1 means sending failed, 2
     * means no new device. Any other nonzero code, including -1, is looked up with
     * Util.getErrStringByErrCode, and the bind-failed text is used when that lookup returns -1.
     */
    private void setFinalStepView(final int retCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The message is chosen only while no failure dialog is showing; otherwise the
                // previous mConfigFailResId is kept.
                if (mFailurDialog == null || !mFailurDialog.isShowing()) {
                    switch (retCode) {
                        case 3:
                            mConfigFailResId = R.string.bind_device_failed;
                            break;
                        case 1:
                            mConfigFailResId = R.string.send_pkg_failed;
                            break;
                        case 2:
                            mConfigFailResId = R.string.no_new_device_found;
                            break;
                        case 0:
                            break;
                        default:
                            int result = Util.getErrStringByErrCode(retCode);
                            if (result != -1) {
                                mConfigFailResId = result;
                            } else {
                                mConfigFailResId = R.string.bind_device_failed;
                            }
                            break;
                    }
                }

                if (retCode != 0) {
                    mConfigFailTextView.setText(mConfigFailResId);
                    // The first failure shows step 5. After guided retries (mCurFailCount above
                    // 0), step 7 is shown instead.
                    if (mCurFailCount == 0) {
                        setViewByStep(5);
                    } else {
                        setViewByStep(7);
                    }
                }
            }
        });
    }

    /**
     * Runs on the executor and returns -1 when Wi-Fi is inactive, when interrupted or when a
     * device has old firmware. It returns 1 when all send attempts failed, 2 when no city is
     * selected or no new device appeared, and 0 when newDevices is ready for naming.
     */
    private int smartConfig() {
        setTextWhileConfig(R.string.check_wifi_useable);
        if (!WifiManagerUtil.isWiFiActive(this)) {
            // 校验wifi通用性
            runOnUiThread(new Runnable() {
                public void run() {
                    ToastHelper.showToast(EasyLinkActivity.this, R.string.toast_wifi_not_connect);
                }
            });
            return -1;
        }

        try {
            Thread.currentThread();
            Thread.sleep(500);// Wait a moment before checking the network
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        setTextWhileConfig(R.string.check_network_useable);

        // 发包
        isInterupted = false;
        City city = mCityDatabaseHelper.getCitysSelected();
        String cityId = "";
        if (city != null) {
            cityId = city.cityId;
        }
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        setTextWhileConfig(R.string.send_pkg);
        USDKHelper helper = USDKHelper.getInstance(this);
        // 30 attempts 2 seconds apart, so up to about a minute. If the SDK reports OK on the last
        // attempt, the loop breaks before decrementing, so times stays at 1 and the failure branch
        // below is skipped.
        int times = 30;
        int ori_times = times;
        uSDKErrorConst ret = null;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        while (times > 0) {
            Log.d("USDK", "send config data Package times : " + (ori_times - times));
            if (null == mWifi) {
                mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
            // Attempts made while Wi-Fi is not connected still count toward the 30.
            if (null != mWifi && mWifi.isConnected()) {
                ret = helper.smartConfigSync(mCurrentScanResult.SSID, mPasswdText);
                Log.d("USDK", "send config data Package res : " + ret);
                if (ret == uSDKErrorConst.RET_USDK_OK) {
                    break;
                }
            } else {
                Log.d("USDK", "wifi is not Connected");
            }
            times--;

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached only when every attempt failed; the report carries the last SDK result and the
        // attempt count.
        if (times == 0) {// 小a配置失败，上报异常
            ErrorInfo.ExeConfig exeConfigInfo = SubmitAppErrorHelper.getExeConfig(ret,
                    "" + ori_times);
            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo = getErrorInfo(null, null, exeConfigInfo);
            SubmitAppErrorHelper.sendAppError(ret + "", errorInfo,
                    "uSDKDeviceManager-->setDeviceConfigInfo", "sdk", "2", "",
                    "");
            return 1;
        }

        // The interrupt is checked only between phases, so the send loop always runs to its end
        // first.
        if (isInterupted) {
            return -1;
        }

        // 搜索新添加的设备
        setTextWhileConfig(R.string.search_device);
        if (isInterupted) {
            return -1;
        }

        // Reset on every run, so a retry starts from a fresh device list and from the first
        // device.
        mCurDeviceIndex = 0;
        if (newDevices == null) {
            newDevices = new ArrayList<uSDKDevice>();
        } else {
            newDevices.clear();
        }

        if (existMacSet == null) {
            existMacSet = new HashSet<String>();
        } else {
            existMacSet.clear();
        }

        // Account MACs; devices with these MACs are never treated as new.
        if (loginInfo != null && loginInfo.deviceInfos != null
                && loginInfo.deviceInfos.size() > 0) {
            Log.d("USDK", "---------exist device in account-----------");
            for (ReturnDataConvertHelper.DeviceInfo deviceInfo : loginInfo.deviceInfos) {
                existMacSet.add(deviceInfo.mac);
                Log.d("USDK", deviceInfo.mac + "/t" + deviceInfo.name);
            }
        }
        Log.d("USDK", "---------searching device in sdk device -----------");
        List<uSDKDevice> oriDevicelist = null;

        for (int i = 0; i < EASYLINK_DEVICE_SEARCH_TIMES; i++) {
            Log.d("USDK", "search device in sdk device list times : " + i);
            // Without login info no polling happens and newDevices stays empty, which ends in code
            // 2 below.
            if (loginInfo == null) {
                break;
            }
            oriDevicelist = helper.getDevices(true, null);
            // With account devices present, a polled device is new only if its MAC is unknown, and
            // polling stops at the first poll that yields one. Every polled device, including
            // account devices, must report a smart-link version starting with "e_"; otherwise the
            // run ends with -1.
            if (existMacSet.size() > 0) {
                Log.d("USDK", "search device in sdk size : " + oriDevicelist.size());
                for (uSDKDevice device : oriDevicelist) {
                    final String strVersion = device.getSmartLinkSoftwareVersion();
                    if (!strVersion.startsWith("e_")) {
                        ToastHelper.showToast(this, VERSION_LOW);
                        ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.setNormalInfo(VERSION_LOW);
                        com.galdarix.uhome.airmanager.helper.SubmitAppErrorHelper
                                .sendAppError(ret + "", errorInfo, "", "", "", "", "");
                        return -1;
                    }
                    if (!existMacSet.contains(device.getDeviceMac())) {
                        newDevices.add(device);
                        Log.d("USDK", "add new device in newDevices[ArrayList<uSDKDevice>]: "
                                + device.getDeviceMac());
                        continue;
                    }
                    Log.d("USDK", device.getDeviceMac() + " aleary in account, not a new device, ignore it");
                }
                if (newDevices.size() > 0) {
                    break;
                }
            } else {
                Log.d("USDK", "account device size is 0, add all devices searched by sdk : "
                        + oriDevicelist.size());
                // With an empty account, everything the SDK lists is taken. The loop breaks on the
                // first non-empty poll, so only that list is added.
                newDevices.addAll(oriDevicelist); // 账号下还没有设备时，把当前SDK获得的设备都认为属于这个账号
                if (oriDevicelist.size() > 0) {
                    break;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isInterupted) {
            return -1;
        }

        // 绑定设备
        setTextWhileConfig(R.string.bind_device);
        // A missing selected city also gives 2, even when devices were found; the report uses the
        // bind-stage code "3".
        if (city == null || newDevices == null || newDevices.size() == 0) {
            String code = "3";
            ErrorInfo.ExeBind exeBindInfo = SubmitAppErrorHelper.getExeBind(code, cityId, "", "",
                    atLeastOneBoundSuccess, false);

            ErrorInfo errorInfo = new ErrorInfo();
            errorInfo = getErrorInfo(exeBindInfo, null, null);
            SubmitAppErrorHelper.sendAppError("", errorInfo, "uSDKDeviceManager-->getDeviceList",
                    "sdk", "3", "", "");
            return 2;
        }
        if (existNameSet == null) {
            existNameSet = new HashSet<String>();
        }

        // Adds the account's names so the default-name search and checkName avoid them.
        if (loginInfo != null && loginInfo.deviceInfos != null
                && loginInfo.deviceInfos.size() > 0) {
            for (ReturnDataConvertHelper.DeviceInfo deviceInfo : loginInfo.deviceInfos) {
                existNameSet.add(deviceInfo.name);
            }
        }
        return 0;
    }

    /**
     * 有设备绑定成功时，从服务器同步设备列表并上报当前城市位置.
     */
    public int syncDevicesFromServerAndSendLocation(Set<String> existMacSet,
            List<uSDKDevice> newDevices) {
        USDKHelper helper = USDKHelper.getInstance(this);

        // Returns -1 when nothing was bound this round, 0 after a successful non-empty fetch of
        // the account's devices, and 3 otherwise. The flag is cleared first, so each successful
        // round triggers one sync.
        int retCode = -1;
        if (atLeastOneBoundSuccess) {
            atLeastOneBoundSuccess = false;

            RemoteDeviceFetchHelper.RemoteDeviceFetchResult fetchResult = RemoteDeviceFetchHelper
                    .getRemoteDevicesSync(this);
            // Success needs a fetched list with at least one device. The SDK then logs in remotely
            // again and the selected city's location is pushed.
            if (fetchResult.isFetchSuccess && fetchResult.deviceInfos != null
                    && fetchResult.deviceInfos.size() > 0) {
                retCode = 0;
                USDKHelper.getInstance(this).remoteLoginSDK(null);
                sendLocation(getApplicationContext());
            } else {
                // The failure report records three counts as strings (account MACs, SDK devices,
                // new devices); a null collection leaves its count empty.
                String code = "3";
                String exsize = "";
                String sdksize = "";
                String fsize = "";
                if (existMacSet != null) {
                    exsize = existMacSet.size() + "";
                }

                if (helper.getDevices(true, null) != null) {
                    sdksize = helper.getDevices(true, null).size() + "";
                }

                if (newDevices != null) {
                    fsize = newDevices.size() + "";
                }

                ErrorInfo.ExeSearch exeSearchInfo = SubmitAppErrorHelper.getExeSearch(code, exsize,
                        sdksize, fsize, false);
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo = getErrorInfo(null, exeSearchInfo, null);
                SubmitAppErrorHelper.sendAppError(
                        "",
                        errorInfo,
                        String.format("http://cloud.example:7080/smartair/users/%s/devices",
                                LoginInfo.getLoginInfo().user.userId), "server", "2", "", "");
                retCode = 3;
            }
        }

        return retCode;
    }

    @SuppressWarnings("null")
    private int bindDeviceToServer(uSDKDevice device, String deviceName) {

        // A city from location is mapped to a database id by name. If nothing matches, mCity keeps
        // whatever cityId it already had.
        if (mCity != null) {
            String strDBCityID = getDBCityID(mCity.cityNameCn);
            if (strDBCityID != null) {
                mCity.cityId = strDBCityID;
            }
        } else {
            // With no location fix yet, copies the selected city's id and coordinates, or uses
            // DEFAULT_CITY_ID without coordinates. The result stays in mCity for later binds.
            mCity = new City();
            CityDatabaseHelper mCityDatabaseHelper = new CityDatabaseHelper(EasyLinkActivity.this);
            City selectedcity = mCityDatabaseHelper.getCitysSelected();
            if (selectedcity != null) {
                mCity.cityId = selectedcity.cityId;
                mCity.latitude = selectedcity.latitude;
                mCity.longitude = selectedcity.longitude;
            } else {
                mCity.cityId = DEFAULT_CITY_ID; // 默认城市
            }
        }

        Log.d(TAG, "bindDeviceToServer:mac:" + device.getDeviceMac() + ",name:" + deviceName
                + ",mCity.cityId:" + mCity.cityId);
        int retCode = 0;
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        ServerHelper.ServerOperation operation = new ServerHelper.BindDeviceOperation(
                loginInfo.user.userId, device, null, mCity, deviceName);
        // Blocks on the server request; this is safe only because the method runs on the executor.
        ServerHelper.RequestReturn requestReturn = operation.executeSync();
        if (requestReturn != null && requestReturn.code == 200) {
            ReturnDataConvertHelper.ReturnInfo ret = ReturnDataConvertHelper
                    .getReturnInfo(requestReturn.retString);
            if (ret != null) {
                // On success the name goes into existNameSet so no later device in this round can
                // reuse it. The sync flag is set, and the MAC is handed to USDKHandler.
                if (ret.retCode == 0) {
                    existNameSet.add(deviceName);
                    atLeastOneBoundSuccess = true;
                    USDKHandler.getInstance().addNewBindDeviceMac(device.getDeviceMac());
                } else {
                    retCode = ret.retCode;
                    String code = "3";
                    ErrorInfo.ExeBind exeBindInfo = SubmitAppErrorHelper.getExeBind(code,
                            mCity.cityId, requestReturn.code + "", ret.retCode + "",
                            atLeastOneBoundSuccess, false);
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo = getErrorInfo(exeBindInfo, null, null);
                    SubmitAppErrorHelper.sendAppError(
                            retCode + "",
                            errorInfo,
                            String.format(
                                    "http://cloud.example:7080/smartair/users/%s/binddevices",
                                    loginInfo.user.userId), "server", "2", device.getDeviceMac(),
                            deviceName);
                }
            }
        }
        return retCode;
    }

    /**
     * Fills the fields every error report shares: the timestamp key, the logged-in user's name,
     * platform id "1", and whichever stage detail (bind, search or config) the caller passes as
     * non-null.
     */
    private ErrorInfo getErrorInfo(ErrorInfo.ExeBind exeBindInfo,
            ErrorInfo.ExeSearch exeSearchInfo, ErrorInfo.ExeConfig exeConfigInfo) {
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setConfigKey(mDateFormat.format(new Date()));
        errorInfo.setUsername(loginInfo.userName);
        errorInfo.setPlatformId("1");
        errorInfo.setExeBind(exeBindInfo);
        errorInfo.setExeConfig(exeConfigInfo);
        errorInfo.setExeSearch(exeSearchInfo);
        return errorInfo;
    }

    private void showToast(String toast) {
        ToastHelper.showToast(this, toast);
    }

    private void showToast(int resId) {
        ToastHelper.showToast(this, resId);
    }

    private void easyLinkFinished() {
        // Same flag as goHomeOrLogin: true opens the home screen, false reports result 1 to the
        // caller; the activity closes either way.
        if (shouldGoHomeWhenFinish) {
            Log.e(TAG, "toHomeActivity");
            startActivity(new Intent(this, HomeActivity.class));
        } else {
            setResult(1);
        }
        finish();
    }

    /**
     * Shows a popup that cannot be cancelled and whose button returns to step 1. It returns null
     * once the activity is destroyed, because no dialog is created then.
     */
    private Dialog showConfigFailDialog(int msg) {
        Dialog dialog = null;
        if (!isDestroyed) {
            dialog = NewDialogHelper.showPopupDialog(this, null, msg, true,
                    new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setViewByStep(1);
                }
            }, null);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        return dialog;
    }

    @SuppressWarnings("unused")
    private void gotoAPModeConfigActivity() {
        // Offers switching to soft-AP configuration; either button finishes this activity, and one
        // first opens DeviceSoftAPModeActivity.
        if (!isDestroyed) {
            Dialog dialog = NewDialogHelper.showPopupDialog(this, null,
                    R.string.easylink_fail_hint, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(EasyLinkActivity.this,
                                    DeviceSoftAPModeActivity.class));
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Builds a new FirstTimeConfig on each call and starts transmitting; stopPacketData stops only
     * the most recent one.
     */
    private void sendPacketData() throws Exception {
        mFirstTimeConfig = getFirstTimeConfigInstance();
        mFirstTimeConfig.transmitSettings();
    }

    private void stopPacketData() throws Exception {
        if (mFirstTimeConfig != null) {
            mFirstTimeConfig.stopTransmitting();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops any transmission while the activity is no longer visible; errors are only
            // logged.
            stopPacketData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use and reused afterwards, so both getFirstTimeConfigInstance calls read
     * the same manager.
     */
    public EasyLinkWifiManager getWiFiManagerInstance() {
        if (null == mWifiManager) {
            mWifiManager = new EasyLinkWifiManager(this);
        }
        return mWifiManager;
    }

    /**
     * Every event, success or error, stops transmission; neither case does anything further.
     */
    private final FirstTimeConfigListener mFirstTimeConfigListener = new FirstTimeConfigListener() {
        @Override
        public void onFirstTimeConfigEvent(FtcEvent ftcEvent, Exception ex) {
            try {
                stopPacketData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (ftcEvent) {
                case FTC_SUCCESS: {
                }
                    break;
                case FTC_ERROR: {
                    // FTC failed in configuring device !!
                }
                    break;
            }
        }
    };

    private FirstTimeConfig getFirstTimeConfigInstance() throws Exception {
        // The config is built from the trimmed current SSID, the typed password, the gateway
        // address, no private key and a fixed AP-mode password.
        String ssid = getWiFiManagerInstance().getCurrentSSID().trim();
        String HA_AP_MODE_PASSWORD = null;
        if (HA_AP_MODE_PASSWORD == null || HA_AP_MODE_PASSWORD.length() == 0) {
            HA_AP_MODE_PASSWORD = "EMW3161";
        }

        byte privateKey[] = null;
        return new FirstTimeConfig(mFirstTimeConfigListener, mPasswdText, privateKey,
                getWiFiManagerInstance().getGatewayIpAddress(), ssid, HA_AP_MODE_PASSWORD);
    }

    private void goHomeOrLogin() {
        // With the flag true, the session is logged out and the login screen opened; otherwise the
        // activity simply closes and returns to its caller.
        if (shouldGoHomeWhenFinish) {
            LoginInfo.logout();
            AirBoxApplication.gotoLoginActivity(this);
        } else {
            finish();
        }
    }

    /**
     * Only onReceiveLocation acts; the timeout and POI callbacks are empty.
     */
    GPS.OnReceiveLocationListener mOnReceiveLocationListener = new GPS.OnReceiveLocationListener() {
        @Override
        public void onTimeOut(long elapsed_time) {

        }

        @Override
        public void onReceivePoi(BDLocation location) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // No fix: the label shows the located-failed text with the selected city's name. With
            // no selected city it uses the default city, and the default-city string when that row
            // has no name.
            if (location == null) {
                Log.d("BaiduLocate", "定位失敗，返回结果为空...");
                runOnUiThread(new Runnable() {
                    public void run() {
                        CityDatabaseHelper mCityDatabaseHelper = new CityDatabaseHelper(EasyLinkActivity.this);
                        City selectedcity = mCityDatabaseHelper.getCitysSelected();
                        if (selectedcity == null) { // 没有选中的城市时使用默认城市
                            selectedcity = mCityDatabaseHelper.getCityByID(DEFAULT_CITY_ID);
                            if (selectedcity.cityNameCn == null) {
                                selectedcity.cityNameCn = (getString(R.string.default_city));
                            }
                        }

                        mTvPosition
                                .setText(String.format(getString(R.string.binding_located_failed),
                                        selectedcity.cityNameCn));
                    }
                });
            } else {
                // Fields are filled on the callback thread; only the label update is posted to the
                // UI thread.
                mCity = mCity == null ? new City() : mCity;
                mCity.cityNameCn = location.getCity();
                mCity.districtCn = location.getDistrict();
                mCity.provinceCn = location.getProvince();
                mCity.latitude = location.getLatitude() + "";
                mCity.longitude = location.getLongitude() + "";
                Log.d("BaiduLocate", "定位城市为[" + location.getCity() + location.getDistrict() + "]："
                        + mCity.toString());

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Both city and district are needed to show the located place; if either
                        // is missing, the fallback text is shown as for a null fix.
                        if (mCity.cityNameCn == null || mCity.cityNameCn.isEmpty()
                                || mCity.districtCn == null || mCity.districtCn.isEmpty()) {
                            CityDatabaseHelper mCityDatabaseHelper = new CityDatabaseHelper(
                                    EasyLinkActivity.this);
                            City selectedcity = mCityDatabaseHelper.getCitysSelected();
                            if (selectedcity == null) { // 没有选中的城市时使用默认城市
                                selectedcity = mCityDatabaseHelper.getCityByID(DEFAULT_CITY_ID);
                                if (selectedcity.cityNameCn == null) {
                                    selectedcity.cityNameCn = (getString(R.string.default_city));
                                }
                            }
                            mTvPosition.setText(String.format(
                                    getString(R.string.binding_located_failed),
                                    selectedcity.cityNameCn));
                        } else {
                            mTvPosition.setText(mCity.cityNameCn + mCity.districtCn);
                        }
                    }
                });
                // Stops after the first non-null fix; a null result leaves location running.
                GPS.getInstance().stopLocation();
            }
        }
    };

    private void startBaiduLocate() {
        // The listener is registered before the request so the first result is delivered to it.
        GPS.getInstance().setOnReceiveLocationListener(mOnReceiveLocationListener);
        GPS.getInstance().getLocation(false);
    }

    /**
     * 发送当前选中城市的经纬度信息
     */
    public void sendLocation(Context context) {
        // Pushes the selected city from the database, not mCity, for the logged-in user; nothing
        // is sent when no city is selected.
        CityDatabaseHelper dbHelper = new CityDatabaseHelper(context);
        City city = dbHelper.getCitysSelected();
        if (city != null) {
            ServerHelper.updateLocation(LoginInfo.getLoginInfo().user.userId, city, null);
        }
    }

    /**
     * 根据城市名称获取数据库的城市id信息
     */
    public String getDBCityID(String cityName) {
        // Empty or null names return null, so bindDeviceToServer keeps the current cityId.
        if (cityName == null || cityName.isEmpty()) {
            return null;
        }

        // 去掉名称的最后一个字再做模糊查询
        cityName = cityName.substring(0, cityName.length() - 1);
        CityDatabaseHelper mCityDatabaseHelper = new CityDatabaseHelper(this);
        // The first entry of the fuzzy match is taken. For example, a four-character name is
        // searched by its first three characters, and null is returned when there is no match.
        List<City> citylist = mCityDatabaseHelper.getCitysMostLike(cityName);
        City temp = null;
        if (citylist != null && citylist.size() > 0) {
            temp = citylist.get(0);
        } else {
            return null;
        }
        return temp.cityId;
    }

    /**
     * 根据城市名称获取数据库的城市id信息
     */
    public String getDBCityID(String provinceName, String cityName) {
        // Both names are required; the id of the single matching city is returned, or null when
        // nothing matches.
        if (provinceName == null || provinceName.isEmpty() || cityName == null
                || cityName.isEmpty()) {
            return null;
        }

        CityDatabaseHelper mCityDatabaseHelper = new CityDatabaseHelper(this);
        City citylist = mCityDatabaseHelper.getCitysMostLike(provinceName, cityName);
        City temp = null;
        if (citylist != null) {
            temp = citylist;
        } else {
            return null;
        }
        return temp.cityId;
    }

    private void hideProgressDialog() {
        // Dismisses only a dialog that is showing, so repeated calls from the handler and the sync
        // callback are harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            Log.e(TAG, "hideProgressDialog");
            mProgressDialog.dismiss();
        }
    }

    private void showProgressDialog(String content, int resId) {
        // Replaces the stored reference; an earlier dialog still on screen is not closed here.
        mProgressDialog = NewDialogHelper.showProgressDialog(this, content, resId);
    }
}
