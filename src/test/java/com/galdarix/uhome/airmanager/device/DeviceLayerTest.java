/*
 * Runs the device layer end to end against the uSDK simulator. Each test starts with one router
 * that the phone is on and one air box on it, then logs in with a server-style device list and
 * usually starts the SDK and waits for the Device built from that list to come online. Orders go
 * through DeviceManager with a Result listener, while state, alarm and IR-study listeners are
 * watched as the simulator changes the box. setUp stops the shared helper's SDK and destroys the
 * handler, and tearDown unregisters counted listeners, because DeviceManager, USDKHelper and
 * LoginInfo are singletons that outlive a test.
 */
package com.galdarix.uhome.airmanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceIRStudyListener;
import com.galdarix.uhome.airmanager.usdk.listener.OnDeviceReceiveAlarmListener;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.AppTest;

/** The device layer (DeviceManager, Device, USDKHelper, USDKHandler) driving simulated air boxes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    /**
     * MAC of the one simulated box; the Device is looked up and the simulator queried or driven by
     * it.
     */
    private static final String MAC = "C8934641A2B7";
    /**
     * Both the phone's Wi-Fi and the box are put on this router, which is how the started SDK
     * finds the box locally.
     */
    private static final String ROUTER = "HomeNet";

    private Context context;
    private USDKHelper helper;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = USDKHelper.getInstance(context);
        // The helper is a singleton, so any SDK session and handler from an earlier test are
        // stopped and destroyed before the simulator is reset under them.
        helper.stopSDKSync();
        USDKHandler.destoryInstance();
        // The simulator is emptied first, and the router is added before the box that names it.
        uSDKSimulator.reset();
        uSDKSimulator.addRouter(ROUTER, "secret");
        uSDKSimulator.setPhoneWifi(ROUTER);
        uSDKSimulator.addBox(MAC, uSDKSimulator.AIR_BOX_TYPE, ROUTER);
    }

    /**
     * Every listener that counting registers on the DeviceManager singleton, kept so tearDown can
     * remove it and no count from one test runs on into the next.
     */
    private final List<Device.OnStateChangeListener> listeners = new ArrayList<Device.OnStateChangeListener>();

    @After
    public void tearDown() {
        for (Device.OnStateChangeListener listener : listeners) {
            DeviceManager.getInstance().removeDeviceStateChangeListener(listener);
        }
        USDKHandler.destoryInstance();
    }

    /**
     * The listener bumps count on each state change of any Device and is recorded for tearDown; it
     * is returned so a test can remove it sooner.
     */
    private Device.OnStateChangeListener counting(final AtomicInteger count) {
        Device.OnStateChangeListener listener = d -> count.incrementAndGet();
        listeners.add(listener);
        DeviceManager.getInstance().registerDeviceStateChangeListener(listener);
        return listener;
    }

    /** The account's box as the server lists it; the app logs in and builds its Device list. */
    private Device login() {
        // wifitype matches the simulator's box type and mac matches the simulated box, so the
        // Device built from this entry pairs with the box once the SDK finds it.
        ReturnDataConvertHelper.DeviceInfo info = new ReturnDataConvertHelper.DeviceInfo();
        info.mac = MAC;
        info.name = "Living room";
        info.hardwareVersion = "14120101";
        info.wifitype = uSDKSimulator.AIR_BOX_TYPE;
        info.city = "101010100";
        List<ReturnDataConvertHelper.DeviceInfo> infos = new ArrayList<ReturnDataConvertHelper.DeviceInfo>();
        infos.add(info);
        // LoginInfo is process-wide; the token and device list are set on it as a real login
        // would.
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        loginInfo.accessToken = "token-1";
        loginInfo.deviceInfos = infos;
        helper.setDeviceListChangeHandler();
        // As the server fetch does: the boxes the SDK already reaches are attached, then the list is set.
        RemoteDeviceFetchHelper.bindLocalDevices(helper.getDevices(true, null), infos);
        // A new Device is built from the list each call, so calling login again, as the
        // state-listener test does, returns a fresh Device for the same MAC.
        DeviceManager.getInstance().setRemoteDevices(infos);
        return DeviceManager.getInstance().getDevice(MAC);
    }

    /**
     * Collects the outcome of one order: success is stored as RET_USDK_OK so a test compares one
     * value for either path, and done counts callbacks.
     */
    private static class Result implements DeviceManager.OnExcuteOrderCompletedListener {
        final AtomicReference<uSDKErrorConst> error = new AtomicReference<uSDKErrorConst>();
        final AtomicInteger done = new AtomicInteger();

        @Override
        public void onExcuteSuccess() {
            error.set(uSDKErrorConst.RET_USDK_OK);
            done.incrementAndGet();
        }

        @Override
        public void onExcuteFailed(uSDKErrorConst err) {
            error.set(err);
            done.incrementAndGet();
        }

        /**
         * Polls for up to 5000 ms for the first callback; error stays null until a callback has
         * set it.
         */
        uSDKErrorConst await() {
            AppTest.waitFor(() -> done.get() > 0, 5000);
            return error.get();
        }
    }

    @Test
    public void boxReadingsReachDeviceAndItsListeners() {
        // The SDK is not started yet, so the Device from the list cannot be online.
        final Device device = login();
        assertFalse(device.isOnLine());
        final AtomicInteger changes = new AtomicInteger();
        counting(changes);

        // The SDK starts, finds the box on the phone's router and tells the list changed.
        assertEquals(uSDKErrorConst.RET_USDK_OK, helper.startSDKSync());
        // 25 and 50 are the readings the simulator reports for a new box; waiting on them too
        // makes sure the first status has been applied, not just the online flag.
        AppTest.waitFor(() -> device.isOnLine() && device.getTemp() == 25 && device.getHumidity() == 50, 5000);
        assertTrue(device.isSmallLoop());

        // The listeners hear of new readings once all of them are applied.
        final int before = changes.get();
        uSDKSimulator.setEnvironment(MAC, 28.0, 65.0, 120, 1);
        // Waiting on both the count and the temperature means the notification seen is the one
        // carrying 28, so the later assertions read settled values.
        AppTest.waitFor(() -> changes.get() > before && device.getTemp() == 28, 5000);
        assertEquals(65, device.getHumidity());
        assertEquals(120, device.getPm25(context));
        assertEquals(Device.LEVEL.LIANG, device.getVoc());

        // Without an exact PM2.5 reading the value is estimated from the level and the outdoor value.
        uSDKSimulator.setEnvironment(MAC, 28.0, 65.0, 0, 1);
        AppTest.waitFor(() -> !device.hasPm25Value(), 5000);
        device.onCityPM25Get(100);
        // The expected value comes from convertPM25Level2Value with the outdoor value of 100 given
        // just before, so the test follows the conversion instead of hard-coding a number.
        assertEquals(Device.convertPM25Level2Value(context, Device.LEVEL.YOU, 100), device.getPm25(context));
    }

    @Test
    public void volumeAndIrOrdersChangeTheBox() {
        final Device device = login();
        helper.startSDKSync();
        AppTest.waitFor(device::isOnLine, 5000);

        Result volume = new Result();
        // Volume 3 must reach the box as the attribute value asserted next; the Device only learns
        // it when the box reports back, hence the wait after.
        DeviceManager.getInstance().sendVolumeCtrlCMD(device, 3, volume);
        assertEquals(uSDKErrorConst.RET_USDK_OK, volume.await());
        assertEquals("30w003", uSDKSimulator.getAttribute(MAC, uSDKSimulator.VOLUME));
        AppTest.waitFor(() -> device.getVolume() == 3, 5000);

        // An AC order is looked up in the stored IR code file and sent to the box.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored row is matched by brand, type and model, and its temperature, wind speed,
        // mode and healthy-state fields must equal the values passed to sendHongwaiOrder for its
        // code to be chosen.
        HongwaiOrder row = new HongwaiOrder("HAIER", "AC", "HA-TEST", "1");
        row.power = "20e00E";
        row.mode = "30e0M2";
        row.temperature = "24";
        row.windSpeed = "30e0W4";
        row.healthyState = "F";
        row.code = "26c0a8fd0102";
        HongwaiHelper.getInstance(activity).insertOrder(row);
        IRDevice ac = new IRDevice();
        ac.brand = "HAIER";
        ac.devType = "AC";
        ac.devModel = "HA-TEST";
        Result ir = new Result();
        // The arguments repeat the row's temperature, wind speed, mode and healthy state, so the
        // box receives row.code.
        DeviceManager.getInstance().sendHongwaiOrder(activity, device, ac, "24", "30e0W4", "30e0M2", "F", ir);
        assertEquals(uSDKErrorConst.RET_USDK_OK, ir.await());
        assertEquals("26c0a8fd0102", uSDKSimulator.getLastIrCode(MAC));
    }

    @Test
    public void irLearningReturnsTheLearnedCode() {
        final Device device = login();
        helper.startSDKSync();
        AppTest.waitFor(device::isOnLine, 5000);
        final AtomicReference<String> learned = new AtomicReference<String>();
        USDKHandler.getInstance().registerDeviceIRStudyListener(new OnDeviceIRStudyListener() {
            @Override
            public void onIRCodeRecieved(String mac, String code) {
                learned.set(mac + ":" + code);
            }
        });

        // Before a study is started the box refuses an incoming code.
        assertFalse(uSDKSimulator.receiveIrCode(MAC, "ignored"));
        Result start = new Result();
        DeviceManager.getInstance().startIRStudy(device, start);
        assertEquals(uSDKErrorConst.RET_USDK_OK, start.await());
        // Once started the box takes the code, and the handler passes it on with the box's MAC,
        // giving "MAC:a1b2c3".
        assertTrue(uSDKSimulator.receiveIrCode(MAC, "a1b2c3"));
        AppTest.waitFor(() -> learned.get() != null, 5000);
        assertEquals(MAC + ":a1b2c3", learned.get());

        Result stop = new Result();
        DeviceManager.getInstance().stopIRStudy(device, stop);
        assertEquals(uSDKErrorConst.RET_USDK_OK, stop.await());
        assertFalse(uSDKSimulator.isLearning(MAC));
    }

    @Test
    public void orderToOfflineBoxFailsWithOfflineError() {
        final Device device = login();
        // Before the SDK found the box the Device has no SDK device.
        Result early = new Result();
        DeviceManager.getInstance().sendVolumeCtrlCMD(device, 1, early);
        // With no SDK device attached the order fails with the offline error.
        assertEquals(uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR, early.await());

        helper.startSDKSync();
        AppTest.waitFor(device::isOnLine, 5000);
        // The box is switched off: the SDK device it holds answers offline, then the list drops it.
        uSDKSimulator.setPowered(MAC, false);
        Result order = new Result();
        ArrayList<com.galdarix.uhome.usdk.api.uSDKDeviceAttribute> attrs =
                new ArrayList<com.galdarix.uhome.usdk.api.uSDKDeviceAttribute>();
        attrs.add(new com.galdarix.uhome.usdk.api.uSDKDeviceAttribute("60w0ZT", "26c0a8fd0102"));
        DeviceManager.getInstance().sendOrder(device, attrs, order);
        assertEquals(uSDKErrorConst.RET_USDK_DEV_OFFLINE_ERR, order.await());
        // No IR code reached the powered-off box.
        assertNull(uSDKSimulator.getLastIrCode(MAC));
        // The Device loses its SDK device only after the list change arrives, so this is waited
        // for after the order's error.
        AppTest.waitFor(() -> device.uDevice == null, 5000);
        assertFalse(device.isOnLine());
    }

    @Test
    public void alarmReachesAlarmListenerAndIsSilenced() {
        final Device device = login();
        helper.startSDKSync();
        AppTest.waitFor(device::isOnLine, 5000);
        final AtomicReference<String> received = new AtomicReference<String>();
        USDKHandler.getInstance().registerDeviceReceiveAlarmListener(new OnDeviceReceiveAlarmListener() {
            @Override
            public void onDeviceReceiveAlarm(String mac, ArrayList<uSDKDeviceAlarm> alarms) {
                // Only the first alarm of the batch is recorded, with the box's MAC in front.
                received.set(mac + ":" + alarms.get(0).getAlarmMessage());
            }
        });

        uSDKSimulator.raiseAlarm(MAC, "50w00g");
        AppTest.waitFor(() -> received.get() != null, 5000);
        assertEquals(MAC + ":50w00g", received.get());
        // The app answers every alarm with a stop-alarm order to the box.
        AppTest.waitFor(() -> uSDKSimulator.getActiveAlarms(MAC).isEmpty(), 5000);
    }

    @Test
    public void stateListenersFollowListRefreshAndRemoval() {
        // The first login's Device is replaced by the one from the second login.
        login();
        helper.startSDKSync();
        final AtomicInteger changes = new AtomicInteger();
        // Registered before the list is fetched again, so the check below shows it carrying over
        // to the new Device.
        Device.OnStateChangeListener listener = counting(changes);

        // The list is fetched again: the new Device keeps the registered listener.
        final Device refreshed = login();
        AppTest.waitFor(refreshed::isOnLine, 5000);
        int before = changes.get();
        uSDKSimulator.setEnvironment(MAC, 30.0, 40.0, 10, 0);
        AppTest.waitFor(() -> changes.get() > before, 5000);

        // After removal the next readings must not reach the counter; waiting on the temperature
        // of 18 proves they were applied before the count is compared.
        DeviceManager.getInstance().removeDeviceStateChangeListener(listener);
        int afterRemove = changes.get();
        uSDKSimulator.setEnvironment(MAC, 18.0, 45.0, 15, 0);
        AppTest.waitFor(() -> refreshed.getTemp() == 18, 5000);
        assertEquals(afterRemove, changes.get());
    }

    @Test
    public void onlineStatusChangesOfTheGivenBoxesReachTheListListener() {
        helper.startSDKSync();
        final List<List<uSDKDevice>> lists = Collections.synchronizedList(new ArrayList<List<uSDKDevice>>());
        // Every list handed to the listener is kept; a synchronized list is used because it may be
        // added to off the test thread.
        helper.setOnDeviceListChangedListener(lists::add);
        // Only this box's online status is watched.
        helper.setOnlineStatusChangeHandler(Collections.singletonList(MAC));
        try {
            uSDKSimulator.setPowered(MAC, false);
            // Powering the box off must produce an empty device list.
            AppTest.waitFor(() -> lists.contains(Collections.emptyList()), 5000);
        } finally {
            // Cleared in finally because the helper is shared with later tests.
            helper.setOnDeviceListChangedListener(null);
        }
    }

    @Test
    public void virtualDeviceShowsDemoReadingsAndTakesVolumeLocally() {
        // No login and no SDK start: the virtual device stands alone with fixed demo readings and
        // an AC device.
        DeviceManager.getInstance().checkVirtualDevive();
        final Device device = DeviceManager.getInstance().getDevice(Device.VIRTUAL_MAC);
        assertNotNull(device);
        assertTrue(DeviceManager.getInstance().hasVirtualDevice());
        assertEquals(32, device.getTemp());
        assertEquals(50, device.getPm25(context));
        assertNotNull(device.getAcDevice());

        Result volume = new Result();
        DeviceManager.getInstance().sendVolumeCtrlCMD(device, 1, volume);
        assertEquals(uSDKErrorConst.RET_USDK_OK, volume.await());
        assertEquals(1, device.getVolume());
        // The volume is set on the Device locally, and the simulator records no writes for the
        // real box.
        assertEquals(Collections.emptyList(), uSDKSimulator.getWrites(MAC));
    }
}
