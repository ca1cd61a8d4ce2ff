package com.galdarix.uhome.airmanager;

import android.content.Context;

import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

/**
 * Setup for the settings tests: a new account registered, activated and signed in on the replacement
 * server (as the account screens do it), and optionally an air box on the phone's Wi-Fi bound to it.
 */
public final class SettingsSession {
    public static final String PASSWORD = "secret12";

    private SettingsSession() {
    }

    /** Signs a new account in (as ConfigSession does), keeping its password; returns its userId. */
    public static String signIn() throws Exception {
        String userId = ConfigSession.signIn();
        LoginInfo.getLoginInfo().password = PASSWORD;
        return userId;
    }

    /** A box on the phone's router, bound to the signed-in user under name, and the device list fetched. */
    public static String addBox(Context context, String name) throws Exception {
        uSDKSimulator.setPhoneWifi(ConfigSession.ROUTER);
        USDKHelper helper = USDKHelper.getInstance(context);
        helper.stopSDKSync();
        helper.startSDKSync();
        return ConfigSession.bindBox(name);
    }
}
