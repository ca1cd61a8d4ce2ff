/*
 * Robolectric tests that drive Home after a real login. Each test goes through
 * loginToHomeController, which does five things in order. It registers, activates and logs in a
 * fresh account on the replacement server, using blocking wrappers around ServerHelper callbacks.
 * It adds two simulated boxes with different readings, restarts the SDK and binds both boxes in
 * Beijing. Then it starts GetDevicesActivity and builds Home from the intent that screen starts.
 * setUp resets the singletons that outlive a test: the simulator, DeviceManager's list, the GPS
 * helper, Wi-Fi and the choreographer. Waits move the paused main clock so delayed steps run, and
 * views are found by their mac tag and their textValue child.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.GetInstantAirData;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.airmanager.view.CurveViewLayout;
import com.galdarix.uhome.airmanager.weather.WeatherUtil;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKSimulator;
import com.talderel.wonderweather.util.GPS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/**
 * Home and the screens it opens, after a login (GetDevicesActivity) of an account with two boxes on
 * the phone's Wi-Fi whose readings differ, on the replacement server and the simulated boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The password every fresh account registers and logs in with.
     */
    private static final String PASSWORD = "secret12";
    /**
     * The simulated router that both the phone and the boxes join.
     */
    private static final String ROUTER = "HomeWifi";
    /**
     * Phone numbers and MACs are drawn at random so each login makes a new account and new boxes,
     * rather than meeting ones that earlier tests left on the server.
     */
    private static final Random RANDOM = new Random();
    /**
     * Waits move the clock 20 ms a turn: with the choreographer paused, a pending layout holds the
     * main queue until the clock moves.
     */
    private static final Duration FRAME = Duration.ofMillis(20);

    /**
     * Set in setUp and used by setWifi and loginToHomeController for system services and the
     * database.
     */
    private Application app;
    /**
     * Both MACs are assigned only inside loginToHomeController, so tests read them only after
     * logging in.
     */
    private String macBedroom;
    private String macKitchen;

    /**
     * Runs before each test. The server must be up and the simulator and device list empty before
     * loginToHomeController adds boxes.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReplacementServer.startOnce();
        // The login splash spins an endless animation: frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
        // The simulator and DeviceManager are process-wide, so stale boxes or devices from a
        // previous test would add pages to Home.
        uSDKSimulator.reset();
        DeviceManager.getInstance().getDeviceList().clear();
        DeviceManager.getInstance().setLocalNet(false);
        // The city table, as USDKService fills it when the app starts.
        new CityDatabaseHelper(app).initDatabaseData();
        // Wi-Fi starts connected; withoutWifiOrWeiboTheShareExplainsWhy turns it off partway
        // through.
        setWifi(true);
        // The location helper lives once per process: a fresh one on this test's application, as
        // AirBoxApplication sets it up.
        java.lang.reflect.Field gps = GPS.class.getDeclaredField("sGPS");
        gps.setAccessible(true);
        gps.set(null, null);
        GPS.getInstance().initGPS(app);
        // The phone is in Beijing, where the boxes are too.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.904);
        here.setLongitude(116.391);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    /**
     * Unpausing lets later tests in the same process that do not pause the choreographer get
     * frames.
     */
    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeShowsOnePagePerBoxWithItsOwnReadingsAndTheOutdoorWeather() throws Exception {
        HomeActivity home = loginToHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home2_viewPager);
        // "--" is shown until the outdoor weather arrives, so this waits for the weather request
        // before checking the header.
        AppTest.waitFor(() -> !"--".equals(outValue(home, R.id.home2_out_temp)), 10000, FRAME);

        // One page per bound box: the account binds exactly two.
        assertEquals(2, pager.getAdapter().getCount());
        View bedroom = page(pager, macBedroom);
        View kitchen = page(pager, macKitchen);
        assertEquals("Bedroom", text(bedroom, R.id.home2_in_title));
        assertEquals("Kitchen", text(kitchen, R.id.home2_in_title));
        // The readings come straight from setEnvironment. For example, the Bedroom's (21, 40, 12,
        // 0) shows "21°", "40%" and a PM2.5 of "12", while the Kitchen's (28, 70, 180, 2) shows
        // "28°", "70%" and "180".
        assertEquals("12", value(bedroom, R.id.home2_in_pm25));
        assertEquals("180", value(kitchen, R.id.home2_in_pm25));
        assertEquals("21°", value(bedroom, R.id.home2_in_temp));
        assertEquals("28°", value(kitchen, R.id.home2_in_temp));
        assertEquals("40%", value(bedroom, R.id.home2_in_humi));
        assertEquals("70%", value(kitchen, R.id.home2_in_humi));
        // With PM2.5 values of 12 and 180, the two pages must not share an air-level label.
        assertNotEquals(text(bedroom, R.id.home2_in_airLevel), text(kitchen, R.id.home2_in_airLevel));

        // The weather header: city and weather, outdoor PM2.5, temperature and humidity.
        String title = text(home.getWindow().getDecorView(), R.id.home2_header_title);
        // The title is city·weather: a trailing "·" would mean the weather part came back empty.
        assertTrue(title, title.startsWith("beijing·"));
        assertFalse(title, title.endsWith("·"));
        assertTrue(outValue(home, R.id.home2_out_temp).endsWith("°"));
        assertTrue(outValue(home, R.id.home2_out_humi).endsWith("%"));
        assertTrue(outValue(home, R.id.home2_out_pm25).matches("\\d+"));
        // Light to moderate snow is named as snow, not rain.
        assertEquals(home.getString(R.string.xiaodaozhongxue), WeatherUtil.getStateString(home, "小到中雪"));
    }

    @Test
    public void tappingAReadingOpensItsHistoryWithHourThenDayCurves() throws Exception {
        HomeActivity home = loginToHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home2_viewPager);
        // firstMac is index 0 of DeviceManager's list, which need not be the Bedroom, so the page
        // is looked up by that same MAC.
        page(pager, firstMac(home)).findViewById(R.id.home2_in_temp).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AirHistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(firstMac(home), intent.getStringExtra("mac"));

        // The history screen is built from the exact intent Home started, so it gets the "mac"
        // extra just checked.
        AirHistoryDetailActivity history = Robolectric.buildActivity(AirHistoryDetailActivity.class, intent)
                .setup().get();
        CurveViewLayout temp = (CurveViewLayout) history.findViewById(R.id.curve_view_temp);
        AppTest.waitFor(() -> curveWidth(temp) > 0, 10000, FRAME);
        // A curve's width is (points − 1) × step + pad, where pad is the horizontal padding on
        // both sides. For example, 24 hourly points give 23 × hourStep + pad, and 7 days give 6 ×
        // dayStep + pad.
        int pad = 2 * history.getResources().getDimensionPixelSize(R.dimen.curve_view_curveline_horizontal_padding);
        int hourStep = history.getResources().getDimensionPixelSize(R.dimen.curve_view_width_between_dots);
        int dayStep = history.getResources().getDimensionPixelSize(R.dimen.curve_view_width_between_day_dots);
        // 24 hourly points, spaced as hours.
        assertEquals(23 * hourStep + pad, curveWidth(temp));
        // The switch button shows the mode that a click switches to.
        ImageView switchButton = (ImageView) history.findViewById(R.id.curve_switch_btn);
        // The shadow records which resource the drawable was created from, so the button's image
        // can be compared by id.
        assertEquals(R.drawable.btn_day, shadowOf(switchButton.getDrawable()).getCreatedFromResId());
        for (int id : new int[] {R.id.curve_view_mark, R.id.curve_view_humidity, R.id.curve_view_pm25}) {
            assertEquals(23 * hourStep + pad, curveWidth((CurveViewLayout) history.findViewById(id)));
        }
        // The rank is the server's for this box among all it holds; rank 0 hides the text.
        int rank = ((GetInstantAirData.InstantAirDataResult) new GetInstantAirData(firstMac(home)).operateSync()).data.rank;
        assertEquals(rank == 0 ? View.INVISIBLE : View.VISIBLE, history.findViewById(R.id.tv_rank).getVisibility());

        // The switch button fetches the 7 days, spaced as days.
        history.findViewById(R.id.curve_switch_btn).performClick();
        // The day data is fetched again after the click, so this waits until the temperature curve
        // is re-laid out with day spacing.
        AppTest.waitFor(() -> curveWidth(temp) == 6 * dayStep + pad, 10000, FRAME);
        assertEquals(R.drawable.btn_hour, shadowOf(switchButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingTheScoreOpensTheDialWithThatBoxsScore() throws Exception {
        HomeActivity home = loginToHome();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home2_viewPager);
        // Jumps to page 1 without animation; idle then lets the pager settle before the Kitchen
        // page is tapped.
        pager.setCurrentItem(1, false);
        idle();
        Device kitchen = DeviceManager.getInstance().getDevice(macKitchen);
        page(pager, macKitchen).findViewById(R.id.home2_in_airQuality).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ScoreDescActivity.class.getName(), intent.getComponent().getClassName());
        // The expected score is computed from the same Device the page shows. The extras keys
        // "sorce", "level" and "invail" are spelled as the screen reads them.
        int score = kitchen.getMoodValue(home);
        assertEquals(score, intent.getIntExtra("sorce", -1));
        // The level is element 3 of the array the adapter derives from a score, so the dial and
        // the page agree on it.
        assertEquals(AirDetailPageAdapter.getAirBoxBgAndDescByScore(score)[3], intent.getIntExtra("level", 0));
        assertTrue(intent.getBooleanExtra("invail", false));

        ScoreDescActivity dial = Robolectric.buildActivity(ScoreDescActivity.class, intent).setup().get();
        idle();
        View view = dial.findViewById(R.id.scoredescview);
        // The dial counts up to the score, two points a frame.
        final String[] shown = new String[1];
        // A Canvas that keeps only the last text drawn, which is the number the dial shows on that
        // frame.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                shown[0] = text;
            }
        };
        // At two points per frame, reaching score takes about score / 2 frames. For example, a
        // score of 75 needs 38 frames, and the loop draws 39 (0 to 38).
        for (int frame = 0; frame <= score / 2 + 1; frame++) {
            view.draw(canvas);
        }
        // A short pause, then one more draw, before the last text drawn is compared.
        Thread.sleep(100);
        view.draw(canvas);
        assertEquals(String.valueOf(score), shown[0]);
        // The dial's back button must finish the screen.
        dial.findViewById(R.id.score_back).performClick();
        assertTrue(dial.isFinishing());
    }

    @Test
    public void swipingPastTheLastPageOpensTheNearbyBoxes() throws Exception {
        // The controller is kept so the lifecycle can be cycled after the nearby screen opens.
        ActivityController<HomeActivity> controller = loginToHomeController();
        HomeActivity home = controller.get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home2_viewPager);
        assertEquals(0, pager.getCurrentItem());

        // On the first page a swipe turns the page.
        swipeLeft(home);
        // The first swipe only turns the page and starts no screen.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // On the last page it pulls out the nearby entrance, which opens the nearby boxes.
        swipeLeft(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NearBoxActivity.class.getName(), intent.getComponent().getClassName());
        // The nearby screen is opened for the box on the last page, which is the Kitchen.
        assertEquals(macKitchen, intent.getStringExtra(DeviceManager.KEY_AIR_MAC));

        NearBoxActivity nearby = Robolectric.buildActivity(NearBoxActivity.class, intent).setup().get();
        View research = nearby.findViewById(R.id.anb_reseach_tv);
        // The other box of the account (and the boxes other tests left) are nearby: the search
        // ends with the first page, up to three of them, on the radar.
        AppTest.waitFor(() -> research.hasOnClickListeners(), 15000, FRAME);
        // The private list of boxes shown on the radar is read through reflection, once the
        // re-search button has a click listener.
        List<?> found = (List<?>) field(nearby.findViewById(R.id.anb_scan), "mSmartAInfos");
        assertTrue(found.size() >= 1 && found.size() <= 3);
        // Back on Home, the menu has slid closed again.
        controller.pause().stop().restart().start().resume();
        idleFor(600);
        assertEquals(0, home.findViewById(R.id.home2_out_bg).getLeft());
    }

    @Test
    public void shareSavesTheScreenAndHandsItToWeChat() throws Exception {
        HomeActivity home = loginToHome();
        // The share button opens a chooser dialog; the idle lets it show before its buttons are
        // looked up.
        home.findViewById(R.id.home2_header_share).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonWeixin).performClick();
        idle();

        Intent share = shadowOf(home).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The send intent is aimed at WeChat's package, not at a system chooser.
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's path points at the saved screenshot file.
        File file = new File(uri.getPath());
        assertTrue(file.length() > 0);
        byte[] png = Files.readAllBytes(file.toPath());
        // The second byte of the PNG signature is 'P', so this checks that a PNG was written.
        assertEquals('P', png[1]);
        // The share button is back, and the screen still draws after the capture.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home2_header_share).getVisibility());
        View captured = home.findViewById(R.id.home2_out_bg);
        // Drawing the captured view again must still succeed after the screenshot.
        captured.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                captured.getWidth(), captured.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void backTwiceLeavesAndLogsOut() throws Exception {
        HomeActivity home = loginToHome();
        // Both presses return true. The first only shows the hint toast, and the second, made
        // right away, finishes Home and clears the login.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.hint_back_up), ShadowToast.getTextOfLatestToast());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(home.isFinishing());
        assertFalse(LoginInfo.isLogin());
    }

    // ------------------------------------------------------------------ faults the jobs rest on

    @Test
    public void comingBackToHomeKeepsOnePagePerBox() throws Exception {
        ActivityController<HomeActivity> controller = loginToHomeController();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.home2_viewPager);
        // Both pages are held as pager children, so the child count equals the number of boxes.
        assertEquals(2, pager.getChildCount());
        // Each resume rebuilds the pages; the old ones leave the pager.
        controller.pause().stop().restart().start().resume();
        idle();
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(2, pager.getChildCount());
        assertEquals("Bedroom", text(page(pager, macBedroom), R.id.home2_in_title));
    }

    @Test
    public void aNotificationThatStartsHomeOpensItsBoxsPage() throws Exception {
        // Logging in first fills DeviceManager with both boxes; the second Home, started as a
        // notification would start it, reads that list.
        loginToHomeController();
        Intent notified = new Intent(app, HomeActivity.class).putExtra("notify_tag", macKitchen);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, notified).setup().get();
        idle();
        // The Kitchen was bound second, so its page is at index 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.home2_viewPager)).getCurrentItem());
    }

    @Test
    public void withoutWifiOrWeiboTheShareExplainsWhy() throws Exception {
        HomeActivity home = loginToHome();
        home.findViewById(R.id.home2_header_share).performClick();
        idle();
        // Weibo is not installed: the share fails with its message.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonWeibo).performClick();
        idle();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.share_to_weibo_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView)).getText().toString());

        // With Wi-Fi off, the WeChat share starts nothing and a dialog stays on screen.
        setWifi(false);
        home.findViewById(R.id.home2_header_share).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonWeixin).performClick();
        idle();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ------------------------------------------------------------------ setup

    private HomeActivity loginToHome() throws Exception {
        // A shortcut for tests that need only the activity, not its lifecycle controller.
        return loginToHomeController().get();
    }

    /**
     * A new account with two boxes bound in Beijing, the Bedroom with clean cool air and the Kitchen
     * with warm, humid and dusty air; it logs in on GetDevicesActivity, which opens Home.
     */
    private ActivityController<HomeActivity> loginToHomeController() throws Exception {
        // "13" plus nine zero-padded digits makes an 11-digit number; nextInt(1000000000) = 42
        // gives "13000000042".
        final String phone = String.format(Locale.US, "13%09d", RANDOM.nextInt(1000000000));
        // Each call blocks until the server replies and throws on any non-zero retCode, so a
        // failed step stops the login here.
        call(l -> ServerHelper.accountRegiser(phone, PASSWORD, l));
        call(l -> ServerHelper.getCode(phone, l));
        // The SMS code is read back from the replacement server for this phone number.
        final String code = AppTest.smsCode(phone);
        call(l -> ServerHelper.accountActivate(phone, code, l));
        String body = call(l -> ServerHelper.accountLogin(0, phone, PASSWORD, null, null, l));
        String userId = ReturnDataConvertHelper.getLoginInfo(body).user.userId;

        // nextInt(0x1000000) ranges over 0 to FFFFFF, so %06X always yields six hex digits and a
        // 12-character MAC.
        macBedroom = String.format(Locale.US, "C89346%06X", RANDOM.nextInt(0x1000000));
        macKitchen = String.format(Locale.US, "C89346%06X", RANDOM.nextInt(0x1000000));
        uSDKSimulator.addRouter(ROUTER, "wifi-pass");
        uSDKSimulator.setPhoneWifi(ROUTER);
        uSDKSimulator.addBox(macBedroom, uSDKSimulator.AIR_BOX_TYPE, ROUTER);
        uSDKSimulator.addBox(macKitchen, uSDKSimulator.AIR_BOX_TYPE, ROUTER);
        // The arguments that follow the MAC become the page readings in the order temperature,
        // humidity, PM2.5, as the first test's assertions show.
        uSDKSimulator.setEnvironment(macBedroom, 21, 40, 12, 0);
        uSDKSimulator.setEnvironment(macKitchen, 28, 70, 180, 2);
        USDKHelper helper = USDKHelper.getInstance(app);
        // Restarting the SDK makes it discover the boxes that were just added; getDevices below
        // lists what it found.
        helper.stopSDKSync();
        helper.startSDKSync();
        // The city record gets the simulated phone location, so both boxes are bound at the spot
        // the phone reports.
        City beijing = new CityDatabaseHelper(app).getCityByID("101010100");
        beijing.latitude = "39.904";
        beijing.longitude = "116.391";
        for (uSDKDevice device : helper.getDevices(true, null)) {
            // Any box other than the Bedroom is named Kitchen; after the reset in setUp, only
            // these two boxes exist.
            String name = device.getDeviceMac().equals(macBedroom) ? "Bedroom" : "Kitchen";
            ServerHelper.RequestReturn bind = new ServerHelper.BindDeviceOperation(userId, device, null, beijing, name)
                    .executeSync();
            assertEquals(200, bind.code);
        }

        // Username and password are passed under two sets of keys: the plain extras and the
        // local-login check keys GetDevicesActivity declares.
        Intent login = new Intent(app, GetDevicesActivity.class)
                .putExtra("mUsername", phone).putExtra("mPassword", PASSWORD)
                .putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[0], phone)
                .putExtra(GetDevicesActivity.LOCAL_LOGIN_CHECK_PARAM[1], PASSWORD);
        GetDevicesActivity getDevices = Robolectric.buildActivity(GetDevicesActivity.class, login).setup().get();
        // A one-element array so the lambda can hand back the intent it found.
        final Intent[] next = new Intent[1];
        // Polls while moving the clock, because the splash finishes only after its server requests
        // return.
        AppTest.waitFor(() -> {
            next[0] = shadowOf(getDevices).getNextStartedActivity();
            return next[0] != null;
        }, 20000, FRAME);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // Home is built from the splash's intent so it sees the same extras the app would pass.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        // The weather refresh is posted 100 ms after resume.
        idleFor(200);
        return controller;
    }

    /**
     * The last argument is the connected flag, so off reports DISCONNECTED and not connected.
     */
    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /**
     * Ignores home and reads index 0 of DeviceManager's list, the order in which the pages are
     * built.
     */
    private String firstMac(HomeActivity home) {
        return DeviceManager.getInstance().getDeviceList().get(0).mac;
    }

    /**
     * Drags from 10 px inside the right edge in twelve 25 px steps, 10 ms apart: 300 px left over
     * 120 ms, released at 130 ms. The 600 ms idle lets the page settle or the next screen start.
     */
    private static void swipeLeft(HomeActivity home) {
        View decor = home.getWindow().getDecorView();
        int y = decor.getHeight() / 2;
        int x = decor.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, x - 300, y, 0));
        idleFor(600);
    }

    /**
     * Pages are tagged with their box's MAC, and the pager's child order need not match adapter
     * positions, so pages are searched by tag.
     */
    private static View page(ViewPager pager, String mac) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (mac.equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + mac);
    }

    /**
     * Each reading item holds its number in a child with the id textValue.
     */
    private static String value(View page, int item) {
        return text(page.findViewById(item), R.id.textValue);
    }

    private static String outValue(HomeActivity home, int item) {
        return text(home.findViewById(item), R.id.textValue);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 while the curve has no image child or no drawable yet, so waits on a positive
     * width keep polling. Otherwise it returns the first image's intrinsic width.
     */
    private static int curveWidth(CurveViewLayout curve) {
        ViewGroup images = (ViewGroup) curve.findViewById(R.id.curve_img_view);
        if (images.getChildCount() == 0) {
            return -1;
        }
        android.graphics.drawable.Drawable d = ((ImageView) images.getChildAt(0)).getDrawable();
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses.
     */
    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void idle() {
        // 50 ms is enough for posted tasks and short delays to run.
        idleFor(50);
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock by ms and runs every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }


    /**
     * Turns one callback request into a blocking call that returns the reply body.
     */
    private static String call(Consumer<ServerHelper.OnRequestCompletedListener> request) throws Exception {
        final String[] body = new String[1];
        final ReturnDataConvertHelper.ReturnInfo[] info = new ReturnDataConvertHelper.ReturnInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.accept((httpCode, returnInfo, reply) -> {
            info[0] = returnInfo;
            body[0] = reply;
            done.countDown();
        });
        // The check short-circuits: on a timeout, info[0] may still be null, and the message then
        // shows null.
        if (!done.await(10, TimeUnit.SECONDS) || info[0] == null || info[0].retCode != 0) {
            throw new AssertionError("request failed: " + (info[0] == null ? null : info[0].retInfo));
        }
        return body[0];
    }
}
