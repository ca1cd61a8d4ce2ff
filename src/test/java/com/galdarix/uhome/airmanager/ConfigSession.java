package com.galdarix.uhome.airmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.utils.WifiManagerUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/**
 * Setup for the device-management tests: a new account signed in on the replacement server (as the
 * account screens do it), the phone on a simulated Wi-Fi network, the device SDK started, and boxes
 * bound to the account.
 */
public final class ConfigSession {
    public static final String ROUTER = "HomeWifi";
    public static final String ROUTER_PASSWORD = "wifi-pass-1";
    private static final Random RANDOM = new Random();

    private ConfigSession() {
    }

    /** Signs a new account in, with the default city (Beijing) selected; returns its userId. */
    public static String signIn() throws Exception {
        ReplacementServer.startOnce();
        uSDKSimulator.reset();
        DeviceManager.getInstance().getDeviceList().clear();
        DeviceManager.getInstance().setLocalNet(false);
        Application app = RuntimeEnvironment.getApplication();
        final String phone = String.format(Locale.US, "15%09d", RANDOM.nextInt(1000000000));
        call(l -> ServerHelper.accountRegiser(phone, "secret12", l));
        call(l -> ServerHelper.getCode(phone, l));
        final String code = AppTest.smsCode(phone);
        call(l -> ServerHelper.accountActivate(phone, code, l));
        String[] body = new String[1];
        ReturnDataConvertHelper.ReturnInfo info = call(l -> ServerHelper.accountLogin(0, phone, "secret12", null, null,
                (c, i, b) -> {
                    body[0] = b;
                    l.onRequestCompleted(c, i, b);
                }));
        LoginInfo login = ReturnDataConvertHelper.getLoginInfo(body[0]);
        login.accessToken = info.retAccessToken;
        login.userName = phone;
        login.isLogin = true;
        login.deviceInfos = new ArrayList<ReturnDataConvertHelper.DeviceInfo>();
        CityDatabaseHelper cities = new CityDatabaseHelper(app);
        cities.initDatabaseData(); // done at start by USDKService
        cities.updateSelectedCity(); // the default city, as picked on the city screen
        uSDKSimulator.addRouter(ROUTER, ROUTER_PASSWORD);
        return login.user.userId;
    }

    /**
     * Puts the phone on the Wi-Fi network ssid (2.4 GHz) with the given networks in range, and
     * starts the device SDK there.
     */
    public static void phoneOnWifi(String ssid, String... inRange) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results = new ArrayList<ScanResult>();
        for (String name : inRange) {
            ScanResult result = new ScanResult();
            result.SSID = name;
            result.BSSID = bssid(name);
            result.frequency = 2437;
            result.level = -50;
            result.capabilities = name.startsWith("U-SH") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID(ssid);
        shadowInfo.setBSSID(bssid(ssid));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
        shadowOf(connectivity).setActiveNetworkInfo(wifiNetwork);
        // WifiManagerUtil keeps the WifiManager of the first application it saw; each test has its own.
        Field instance = WifiManagerUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        USDKHelper helper = USDKHelper.getInstance(app);
        helper.stopSDKSync();
        helper.startSDKSync();
    }

    /** A new box mac (upper-case hex, as the boxes report it). */
    public static String newMac() {
        return String.format(Locale.US, "C89346%06X", RANDOM.nextInt(0x1000000));
    }

    /** A box on the router, bound to the signed-in user under name; the device list is fetched again. */
    public static String bindBox(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String mac = newMac();
        uSDKSimulator.addBox(mac, uSDKSimulator.AIR_BOX_TYPE, ROUTER);
        uSDKDevice device = null;
        for (uSDKDevice d : USDKHelper.getInstance(app).getDevices(true, null)) {
            if (mac.equals(d.getDeviceMac())) {
                device = d;
            }
        }
        ServerHelper.RequestReturn bind = new ServerHelper.BindDeviceOperation(LoginInfo.getLoginInfo().user.userId,
                device, null, null, name).executeSync();
        if (bind == null || bind.code != 200) {
            throw new AssertionError("bind failed");
        }
        if (!RemoteDeviceFetchHelper.getRemoteDevicesSync(app).isFetchSuccess) {
            throw new AssertionError("device fetch failed");
        }
        return mac;
    }

    /** The names of the user's boxes as the server lists them. */
    public static List<String> serverBoxNames() {
        List<String> names = new ArrayList<String>();
        RemoteDeviceFetchHelper.RemoteDeviceFetchResult result = RemoteDeviceFetchHelper
                .getRemoteDevicesSync(RuntimeEnvironment.getApplication());
        for (ReturnDataConvertHelper.DeviceInfo info : result.deviceInfos) {
            names.add(info.name + "/" + info.mac);
        }
        return names;
    }

    /** The replacement server's log lines (it also logs to stdout). */
    public static List<String> serverLog() throws Exception {
        return Files.readAllLines(Paths.get(ReplacementServer.LOG_FILE), StandardCharsets.UTF_8);
    }

    private static String bssid(String ssid) {
        int h = ssid.hashCode();
        return String.format(Locale.US, "02:00:%02x:%02x:%02x:%02x", (h >> 24) & 0xff, (h >> 16) & 0xff,
                (h >> 8) & 0xff, h & 0xff);
    }


    private static ReturnDataConvertHelper.ReturnInfo call(Consumer<ServerHelper.OnRequestCompletedListener> request)
            throws Exception {
        final ReturnDataConvertHelper.ReturnInfo[] reply = new ReturnDataConvertHelper.ReturnInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.accept((httpCode, info, body) -> {
            reply[0] = info;
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS) || reply[0] == null || reply[0].retCode != 0) {
            throw new AssertionError("request failed: " + (reply[0] == null ? null : reply[0].retInfo));
        }
        return reply[0];
    }
}
