package com.galdarix.uhome.airmanager;

import android.content.Context;

import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import replacement.server.ReplacementServer;

/**
 * Setup for the settings tests: a new account registered, activated and signed in on the replacement
 * server (as the account screens do it), and optionally an air box on the phone's Wi-Fi bound to it.
 */
public final class SettingsSession {
    public static final String PASSWORD = "secret12";
    private static final Random RANDOM = new Random();

    private SettingsSession() {
    }

    /** Signs a new account in; returns its userId. Clears what earlier tests left in the singletons. */
    public static String signIn() throws Exception {
        ReplacementServer.startOnce();
        uSDKSimulator.reset();
        DeviceManager.getInstance().getDeviceList().clear();
        DeviceManager.getInstance().setLocalNet(false);
        final String phone = String.format(Locale.US, "13%09d", RANDOM.nextInt(1000000000));
        call(l -> ServerHelper.accountRegiser(phone, PASSWORD, l));
        call(l -> ServerHelper.getCode(phone, l));
        final String code = smsCode(phone);
        call(l -> ServerHelper.accountActivate(phone, code, l));
        Reply login = call(l -> ServerHelper.accountLogin(0, phone, PASSWORD, null, null, l));
        LoginInfo info = ReturnDataConvertHelper.getLoginInfo(login.body);
        info.accessToken = login.info.retAccessToken;
        info.userName = phone;
        info.password = PASSWORD;
        info.isLogin = true;
        return info.user.userId;
    }

    /** A box on the phone's router, bound to the signed-in user under name, and the device list fetched. */
    public static String addBox(Context context, String name) throws Exception {
        String mac = String.format(Locale.US, "C8934640%04X", RANDOM.nextInt(0x10000));
        uSDKSimulator.addRouter("HomeWifi", "wifi-pass");
        uSDKSimulator.addBox(mac, uSDKSimulator.AIR_BOX_TYPE, "HomeWifi");
        uSDKSimulator.setPhoneWifi("HomeWifi");
        USDKHelper helper = USDKHelper.getInstance(context);
        helper.stopSDKSync();
        helper.startSDKSync();
        uSDKDevice device = null;
        List<uSDKDevice> devices = helper.getDevices(true, null);
        for (uSDKDevice d : devices) {
            if (mac.equals(d.getDeviceMac())) {
                device = d;
            }
        }
        ServerHelper.RequestReturn bind = new ServerHelper.BindDeviceOperation(LoginInfo.getLoginInfo().user.userId,
                device, null, null, name).executeSync();
        if (bind == null || bind.code != 200) {
            throw new AssertionError("bind failed");
        }
        if (!RemoteDeviceFetchHelper.getRemoteDevicesSync(context).isFetchSuccess) {
            throw new AssertionError("device fetch failed");
        }
        return mac;
    }

    private static String smsCode(String phone) throws Exception {
        String prefix = "SMS code for " + phone + ": ";
        String code = null;
        for (String line : Files.readAllLines(Paths.get(ReplacementServer.LOG_FILE), StandardCharsets.UTF_8)) {
            int i = line.indexOf(prefix);
            if (i >= 0) {
                code = line.substring(i + prefix.length()).trim();
            }
        }
        return code;
    }

    private static final class Reply {
        ReturnDataConvertHelper.ReturnInfo info;
        String body;
    }

    private static Reply call(Consumer<ServerHelper.OnRequestCompletedListener> request) throws Exception {
        final Reply reply = new Reply();
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(new ServerHelper.OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted(int httpCode, ReturnDataConvertHelper.ReturnInfo info, String body) {
                reply.info = info;
                reply.body = body;
                done.countDown();
            }
        });
        if (!done.await(10, TimeUnit.SECONDS) || reply.info == null || reply.info.retCode != 0) {
            throw new AssertionError("request failed: " + (reply.info == null ? null : reply.info.retInfo));
        }
        return reply;
    }
}
