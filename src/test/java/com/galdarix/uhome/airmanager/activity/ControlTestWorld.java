package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.GetIrDeviceModelList;
import com.galdarix.uhome.airmanager.server.BindIRDevice;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/**
 * A new user with one air box on the phone's Wi-Fi, logged in through the login splash
 * (GetDevicesActivity) as the app does it, on the replacement server and the simulated box.
 */
final class ControlTestWorld {
    static final String PASSWORD = "secret123";
    static final String ROUTER = "HomeNet";

    final String mac;
    final String phone;
    String userId;
    /** The Home screen the login splash opened. */
    Intent home;

    private ControlTestWorld(String mac, String phone) {
        this.mac = mac;
        this.phone = phone;
    }

    /**
     * Boots the world; acModel (brand name, model id) is bound on the server before the login,
     * or nothing when null.
     */
    static ControlTestWorld loggedIn(String acBrand, String acModel) throws Exception {
        ReplacementServer.startOnce();
        long n = Math.abs(System.nanoTime() % 100000000L);
        ControlTestWorld w = new ControlTestWorld(String.format("ACCF23%06X", n & 0xFFFFFF),
                "137" + String.format("%08d", n));
        Context app = RuntimeEnvironment.getApplication();
        // The login splash spins an endless animation: frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
        new CityDatabaseHelper(app).initDatabaseData();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        DeviceManager.getInstance().setLocalNet(false);
        uSDKSimulator.reset();
        uSDKSimulator.addRouter(ROUTER, "wifi-pass");
        uSDKSimulator.setPhoneWifi(ROUTER);
        uSDKSimulator.addBox(w.mac, uSDKSimulator.AIR_BOX_TYPE, ROUTER);
        uSDKSimulator.setEnvironment(w.mac, 27, 50, 40, 0);
        // What USDKService does when the app starts (stopped first: the SDK state outlives a test).
        USDKHelper.getInstance(app).stopSDKSync();
        USDKHelper.getInstance(app).startSDKSync();

        await(l -> ServerHelper.accountRegiser(w.phone, PASSWORD, l));
        await(l -> ServerHelper.getCode(w.phone, l));
        final String code = AppTest.smsCode(w.phone);
        await(l -> ServerHelper.accountActivate(w.phone, code, l));
        String body = await(l -> ServerHelper.accountLogin(0, w.phone, PASSWORD, null, null, l));
        w.userId = ReturnDataConvertHelper.getLoginInfo(body).user.userId;
        uSDKDevice box = null;
        for (uSDKDevice d : uSDKDeviceManager.getSingleInstance().getDeviceList()) {
            if (w.mac.equals(d.getDeviceMac())) {
                box = d;
            }
        }
        assertNotNull(new ServerHelper.BindDeviceOperation(w.userId, box, null, null, "Living room").executeSync());
        if (acModel != null) {
            assertEquals(0, new BindIRDevice(w.mac, w.catalogueModel(acBrand, acModel)).operateSync().retCode);
        }

        Intent login = new Intent(app, GetDevicesActivity.class);
        login.putExtra("mUsername", w.phone);
        login.putExtra("mPassword", PASSWORD);
        Activity splash = Robolectric.buildActivity(GetDevicesActivity.class, login).setup().get();
        w.home = waitForStart(splash, 20000);
        assertEquals(HomeActivity.class.getName(), w.home.getComponent().getClassName());
        waitFor(() -> w.device() != null && w.device().uDevice != null, 15000);
        return w;
    }

    Device device() {
        return DeviceManager.getInstance().getDevice(mac);
    }

    int index() {
        return DeviceManager.getInstance().getDeviceIndex(mac);
    }

    /** A model of the server's IR catalogue, as GetIrDeviceModelList lists it. */
    IRDevice catalogueModel(String brandName, String devModel) {
        GetIrDeviceModelList.IrDeviceModelListResult r =
                (GetIrDeviceModelList.IrDeviceModelListResult) new GetIrDeviceModelList("0").operateSync();
        for (IRDevice d : r.irDeviceList) {
            if (d.brandName.equals(brandName) && d.devModel.equals(devModel)) {
                return d;
            }
        }
        throw new AssertionError("no model " + brandName + " " + devModel);
    }

    static Intent waitForStart(final Activity from, long millis) {
        final AtomicReference<Intent> next = new AtomicReference<Intent>();
        waitFor(() -> {
            next.set(shadowOf(from).getNextStartedActivity());
            return next.get() != null;
        }, millis);
        return next.get();
    }

    /**
     * Waits for worker threads (the server, the device queue) while the main looper's clock moves
     * on, so delayed steps of the screens run too.
     */
    static void waitFor(BooleanSupplier condition, long millis) {
        AppTest.waitFor(condition, millis, Duration.ofMillis(50));
    }

    /** Waits until the screen's "syncing" progress dialog has closed. */
    static void waitForSync() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 15000);
    }

    /** Taps a view as a user would: the screens drop taps that come within 800 ms of the last. */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idle();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the OK button of the newest popup dialog (NewDialogHelper's dialog_pop). */
    static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(com.galdarix.uhome.airmanager.R.id.buttonOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Call {
        void run(ServerHelper.OnRequestCompletedListener listener);
    }

    private static String await(Call call) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> body = new AtomicReference<String>();
        call.run((httpCode, info, retString) -> {
            body.set(retString);
            done.countDown();
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("no reply from the server");
        }
        return body.get();
    }

}
