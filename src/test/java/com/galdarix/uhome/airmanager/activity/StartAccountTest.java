/*
 * Runs the account flows of the start screens against a local replacement server: sign-up with SMS
 * activation, the resend countdown, the login input checks, logout followed by auto-login, the
 * guest path, the first-run guide, and the forgotten-password page. Screens are chained by waiting
 * for each activity's next started intent and building the target activity from it. Some accounts
 * are made directly with HTTP posts to the server. SMS codes come from AppTest or are counted in
 * the server's log file. The choreographer stays paused, so every wait moves the clock forward one
 * frame at a time.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.service.USDKService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/** The account jobs of the start screens, through the screens, with the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {

    /**
     * The base URL of the user endpoints. The names register, getcode, activate and login are
     * appended to it.
     */
    private static final String USERS = "http://appserver.example:7080/smartair/api/users/";
    /**
     * Nine characters, which is inside the 6 to 20 range that the login checks enforce.
     */
    private static final String PASSWORD = "secret123";

    @Before
    public void startServer() {
        // The server is shared by all tests and is never reset. This is why each test works with a
        // new random phone number.
        ReplacementServer.startOnce();
        // The login splash spins an endless animation: frames run only when the clock is moved.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void registerActivateAndLogIn() throws Exception {
        String phone = newPhone();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerButton).performClick();
        Activity register = open(login, RegisterActivity.class);

        type(register, R.id.username, phone);
        type(register, R.id.password, PASSWORD);
        type(register, R.id.checkPassword, PASSWORD);
        register.findViewById(R.id.registerButton).performClick();
        Activity activate = open(register, MobileActivateActivity.class);

        // The server generates the activation code, and AppTest reads it back for this phone
        // number.
        type(activate, R.id.active_code, AppTest.smsCode(phone));
        activate.findViewById(R.id.button_ok).performClick();
        // A successful activation logs the user in and moves on to GetDevicesActivity.
        Intent next = waitForStart(activate, 15000);
        assertEquals(GetDevicesActivity.class.getName(), next.getComponent().getClassName());

        // A new account has no air box yet: the login ends at the box set-up screen.
        Activity getDevices = Robolectric.buildActivity(GetDevicesActivity.class, next).setup().get();
        // The box set-up screen opens only after the account is checked for devices, so the test
        // waits for it.
        assertEquals(EasyLinkActivity.class.getName(), waitForStart(getDevices, 15000).getComponent().getClassName());
        assertTrue(LoginInfo.isLogin());
        assertEquals(phone, LoginInfoStoreHelper.getLoginId(getDevices));
        assertNotNull(LoginInfoStoreHelper.getToken(getDevices));
    }

    @Test
    public void activationCodeIsResentAfterTheCountdown() throws Exception {
        String phone = newPhone();
        // The account is registered but not activated. The activation screen opens with isGetCode
        // set to true.
        post(USERS + "register", "{\"loginId\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        Intent intent = new Intent().putExtra("username", phone).putExtra("password", PASSWORD).putExtra("isGetCode", true);
        Activity activate = Robolectric.buildActivity(MobileActivateActivity.class, intent).setup().get();
        TextView counter = (TextView) activate.findViewById(R.id.second_conter);

        // After 20 seconds the countdown is still running, so its text ends with "s". A click
        // during the countdown sends no code, so the count stays unchanged.
        shadowOf(activate.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        assertTrue(counter.getText().toString().endsWith("s"));
        int before = countSmsCodes(phone);
        counter.performClick();
        assertEquals(before, countSmsCodes(phone));

        // In total 20 + 41 = 61 seconds have passed. The counter now shows the resend text, and a
        // click requests a new code.
        shadowOf(activate.getMainLooper()).idleFor(java.time.Duration.ofSeconds(41));
        assertEquals("Resend code", counter.getText().toString());
        int sent = countSmsCodes(phone);
        counter.performClick();
        // Resending is asynchronous. The test waits for the confirmation popup, and only then can
        // the server log hold the extra line.
        waitFor(() -> "The verification code has been sent.".equals(popupText()), 10000);
        assertEquals(sent + 1, countSmsCodes(phone));
    }

    @Test
    public void loginChecksShowTheirMessages() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each case gives a phone number, a password and the popup expected for that input. For
        // example, "1380013" has 7 digits and "12345" has 5 characters. All these checks fail
        // before any screen starts.
        String[][] cases = {
                {"", PASSWORD, "Please enter your phone number."},
                {"1380013", PASSWORD, "The account is an 11-digit mobile number."},
                {"13800138000", "", "Please enter the password."},
                {"13800138000", "12345", "The password must be 6 to 20 characters."},
                {"13800138000", "has space", "The password must not contain spaces."},
        };
        for (String[] c : cases) {
            type(login, R.id.username, c[0]);
            type(login, R.id.password, c[1]);
            login.findViewById(R.id.loginButton).performClick();
            // The failure message names the case as phone/password.
            assertEquals(c[0] + "/" + c[1], c[2], popupText());
            assertNull(shadowOf(login).getNextStartedActivity());
        }

        // A valid-looking wrong password passes the local checks, so GetDevicesActivity opens. The
        // server then rejects the login, a popup is shown, and that screen starts nothing and does
        // not finish.
        String phone = newActivatedUser();
        type(login, R.id.username, phone);
        type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.loginButton).performClick();
        Activity getDevices = open(login, GetDevicesActivity.class);
        waitFor(() -> "Wrong phone number or password.".equals(popupText()), 15000);
        assertNull(shadowOf(getDevices).getNextStartedActivity());
        assertFalse(getDevices.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndAutoLoginComesBack() throws Exception {
        String phone = newActivatedUser();
        // The box address is "0007A8" plus the last six digits of the 11-digit phone number. For
        // example, 13912345678 gives 0007A8345678, so each test user gets its own 12-character
        // address.
        bindBox(phone, "0007A8" + phone.substring(5));
        // The launcher starts this service, which loads the city table the settings screen shows.
        Robolectric.buildService(USDKService.class).create();
        // The settings screen reads the city table, so the test waits until the service has loaded
        // it.
        waitFor(() -> AppTest.cityLoaded("101010100"), 15000);

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, phone);
        type(login, R.id.password, PASSWORD);
        ((CheckBox) login.findViewById(R.id.autoLogin)).setChecked(true);
        login.findViewById(R.id.loginButton).performClick();
        Activity getDevices = open(login, GetDevicesActivity.class);
        // With a bound box, the login ends at HomeActivity instead of the box set-up screen.
        assertEquals(HomeActivity.class.getName(), waitForStart(getDevices, 15000).getComponent().getClassName());
        assertTrue(LoginInfoStoreHelper.getAutoLogin(getDevices));
        String token = LoginInfo.getLoginInfo().accessToken;
        assertNotNull(token);

        // Log out from the settings screen: confirm, then the login screen opens marked as reached by logout.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The list is found by searching the view tree. populateItems creates its child views, so
        // the last child is the row that holds the logout button.
        android.widget.ListView list = findList(setting);
        shadowOf(list).populateItems();
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_setting_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        Intent byLogout = waitForStart(setting, 5000);
        assertEquals(LoginActivity.class.getName(), byLogout.getComponent().getClassName());
        assertFalse(LoginInfo.isLogin());
        assertNull(LoginInfo.getLoginInfo().accessToken);

        // Back on the login screen after logout: no auto-login, and the user stays logged out.
        Activity afterLogout = Robolectric.buildActivity(LoginActivity.class, byLogout).setup().get();
        // An intent marked as coming from logout suppresses auto-login, so nothing is started.
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
        assertFalse(LoginInfo.isLogin());

        // The next start of the app logs in by itself.
        Activity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No wait is needed here: the auto-login intent is started during setup.
        Intent autoLogin = shadowOf(nextStart).getNextStartedActivity();
        assertEquals(GetDevicesActivity.class.getName(), autoLogin.getComponent().getClassName());
        Activity getDevicesAgain = Robolectric.buildActivity(GetDevicesActivity.class, autoLogin).setup().get();
        assertEquals(HomeActivity.class.getName(), waitForStart(getDevicesAgain, 15000).getComponent().getClassName());
    }

    @Test
    public void seeFirstOpensHomeWithTheVirtualDevice() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The guest button opens the home screen with a virtual device and closes the login
        // screen.
        login.findViewById(R.id.see_first_btn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DeviceManager.getInstance().hasVirtualDevice());
        assertTrue(login.isFinishing());
    }

    @Test
    public void guideOnFirstRunOnlyAndForgotPasswordPage() {
        Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> true, 0);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        android.support.v4.view.ViewPager pages =
                (android.support.v4.view.ViewPager) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // Three pages. The start button is looked up on the last page (index 2), and the test
        // waits until that button exists.
        assertEquals(3, pages.getAdapter().getCount());
        pages.setCurrentItem(2);
        waitFor(() -> guide.findViewById(R.id.buttonStart) != null, 2000);
        guide.findViewById(R.id.buttonStart).performClick();
        assertFalse(guide.isShowing());

        // Clearing the dialog record means a null latest dialog proves that the second launch
        // shows no guide. The first-run state is remembered between the two launches.
        ShadowDialog.reset();
        Activity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());

        second.findViewById(R.id.forgetPassword).performClick();
        Intent forgot = shadowOf(second).getNextStartedActivity();
        assertEquals(EmailWebView.class.getName(), forgot.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(EmailWebView.class, forgot).setup().get();
        // The web page must load exactly the URL that the login screen passed as the "url" extra.
        assertEquals(forgot.getStringExtra("url"), shadowOf(findWebView(page)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Moves the clock one frame at a time: with the choreographer paused, a scheduled layout pass
     * holds back posted work until its frame runs.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        AppTest.waitFor(condition, millis, java.time.Duration.ofMillis(16));
    }

    /**
     * Assumes the WebView is the first child of the content view. Any other layout makes the cast
     * fail.
     */
    private static android.webkit.WebView findWebView(Activity activity) {
        android.view.ViewGroup content = (android.view.ViewGroup) activity.findViewById(android.R.id.content);
        return (android.webkit.WebView) content.getChildAt(0);
    }

    /**
     * Breadth-first search from the decor view. It returns the ListView nearest the root, taking
     * earlier children first, and throws AssertionError if there is none.
     */
    private static android.widget.ListView findList(Activity activity) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof android.widget.ListView) {
                return (android.widget.ListView) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no list on " + activity);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when there is no dialog, no messageView, or the dialog is no longer showing.
     * Dismissed popups therefore never match.
     */
    private static String popupText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.messageView);
        return message == null || !dialog.isShowing() ? null : message.getText().toString();
    }

    /** Waits for the activity to start the next screen, then opens that screen. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Waits for up to 15 seconds, then checks the screen type before building it with the same
        // intent.
        Intent intent = waitForStart(from, 15000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Peeking leaves the intent queued while polling. Taking it afterwards consumes it, so the
     * next call sees only later starts.
     */
    private static Intent waitForStart(Activity from, long millis) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, millis);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Builds "139" plus eight random digits padded with zeros. For example, nextInt returning 42
     * gives 13900000042, which is always 11 digits and passes the login's length rule.
     */
    private static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /**
     * Counts every line in the whole server log that names this phone's SMS code. Only the change
     * between two counts is meaningful.
     */
    private static int countSmsCodes(String phone) {
        int n = 0;
        for (String line : logLines()) {
            if (line.contains("SMS code for " + phone + ": ")) {
                n++;
            }
        }
        return n;
    }

    /**
     * A missing or unreadable log counts as empty instead of failing the test.
     */
    private static List<String> logLines() {
        try {
            return Files.readAllLines(Paths.get(ReplacementServer.LOG_FILE), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return java.util.Collections.emptyList();
        }
    }

    /** A registered and activated account, made directly on the server. */
    private static String newActivatedUser() throws Exception {
        String phone = newPhone();
        // The order matters: register, then request a code, then activate with the code that was
        // sent.
        post(USERS + "register", "{\"loginId\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        post(USERS + "getcode", "{\"phone\":\"" + phone + "\"}");
        post(USERS + "activate", "{\"phone\":\"" + phone + "\",\"code\":\"" + AppTest.smsCode(phone) + "\"}");
        return phone;
    }

    /**
     * Logs in over HTTP to get the userId, then binds the box under that user with a fixed name.
     */
    private static void bindBox(String phone, String mac) throws Exception {
        JsonObject login = post(USERS + "login", "{\"loginId\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        String userId = login.getAsJsonObject("user").get("userId").getAsString();
        post("http://cloud.example:7080/smartair/users/" + userId + "/binddevices",
                "{\"mac\":\"" + mac + "\",\"name\":\"Living room\",\"wifitype\":\"101c120024000810140d00118003944600000000000000000000000000000000\"}");
    }

    /**
     * Posts a JSON body and reads the whole reply. It asserts that retCode is "00000", so any
     * refused call fails the test with the URL and the reply in the message.
     */
    private static JsonObject post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so server errors surface as exceptions.
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
        assertEquals(url + " " + answer, "00000", json.get("retCode").getAsString());
        return json;
    }
}
