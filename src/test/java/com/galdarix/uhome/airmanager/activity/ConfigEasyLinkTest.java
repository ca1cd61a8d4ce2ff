/*
 * Drives the EasyLink set-up wizard in Robolectric against the uSDK simulator and checks the step
 * it reaches, the box's network and what the server recorded. Each test starts signed in, with a
 * new box waiting and the phone on the router's Wi-Fi. The two helpers open the wizard the way the
 * device manager does and carry it from step 1 to step 3 with a given password, so a test using
 * sendPassword must start at step 1. Asynchronous progress is awaited with AppTest.waitFor under
 * long timeouts.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.ConfigSession;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class ConfigEasyLinkTest {
    /**
     * Id returned by the sign-in in setUp; the log-upload test expects it inside the server's log
     * line.
     */
    private String userId;
    /**
     * MAC of the box added for this test, used to ask the simulator which network the box joined
     * and to match the server's name/MAC entries.
     */
    private String mac;

    @Before
    public void phoneOnTheRouterAndANewBoxWaiting() throws Exception {
        // Runs before each test, so every test gets a fresh MAC and a newly added box of the air
        // box type, and the phone sits on ConfigSession.ROUTER, the network the wizard names in
        // step 2.
        userId = ConfigSession.signIn();
        mac = ConfigSession.newMac();
        uSDKSimulator.addBox(mac, uSDKSimulator.AIR_BOX_TYPE);
        ConfigSession.phoneOnWifi(ConfigSession.ROUTER, ConfigSession.ROUTER);
    }

    private static String text(EasyLinkActivity activity, int id) {
        // Works for EditText fields too, because EditText extends TextView; the name checks rely
        // on this.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the wizard from the device manager, as the Add button does. */
    private EasyLinkActivity openFromDeviceManager(DeviceManagerActivity manager) {
        // Add must start EasyLinkActivity for a result; the same captured intent is used to build
        // the wizard, so any extras the manager put in it reach the wizard.
        manager.findViewById(R.id.buttonAdd).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(EasyLinkActivity.class.getName(), forResult.intent.getComponent().getClassName());
        return Robolectric.buildActivity(EasyLinkActivity.class, forResult.intent).setup().get();
    }

    private void sendPassword(EasyLinkActivity easyLink, String password) {
        // Asserts each step on the way (1, then 2 showing the router's SSID, then 3 after Link),
        // so a wizard that stalls fails here instead of in a later long wait.
        assertEquals(1, easyLink.getCurrentStep());
        easyLink.findViewById(R.id.buttonNext).performClick();
        assertEquals(2, easyLink.getCurrentStep());
        assertTrue(text(easyLink, R.id.wifiName).endsWith("SSID:" + ConfigSession.ROUTER));
        ((EditText) easyLink.findViewById(R.id.password)).setText(password);
        easyLink.findViewById(R.id.buttonLink).performClick();
        assertEquals(3, easyLink.getCurrentStep());
    }

    /**
     * Success path from the device manager: link the box, check refused names, then finish with a
     * valid one and see it in the manager's list.
     */
    @Test
    public void addABoxWithTheRightPassword() throws Exception {
        DeviceManagerActivity manager = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.listView);
        EasyLinkActivity easyLink = openFromDeviceManager(manager);
        sendPassword(easyLink, ConfigSession.ROUTER_PASSWORD);

        // Step 4 is reached only after the box has joined the router, which the simulator confirms
        // on the next line.
        AppTest.waitFor(() -> easyLink.getCurrentStep() == 4, 60000);
        assertEquals(ConfigSession.ROUTER, uSDKSimulator.getNetwork(mac));
        assertEquals("AirBox1", text(easyLink, R.id.name));
        EditText name = (EditText) easyLink.findViewById(R.id.name);
        // Refused names pair by index with the expected toast: empty and all-blank names both get
        // the null-name message, and the 23-character name gets the over-length one.
        String[] refusedNames = { "", "   ", "Kitchen and living room" };
        int[] reasons = { R.string.binding_lable_name_null, R.string.binding_lable_name_null,
                R.string.binding_lable_name_over_length };
        for (int i = 0; i < refusedNames.length; i++) {
            name.setText(refusedNames[i]);
            easyLink.findViewById(R.id.buttonFinish).performClick();
            // Idling the main looper lets the toast from the click be posted before it is read;
            // the wizard must stay at step 4 for every refused name.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, easyLink.getCurrentStep());
            assertEquals(easyLink.getString(reasons[i]), ShadowToast.getTextOfLatestToast());
        }
        name.setText("Kitchen");
        easyLink.findViewById(R.id.buttonFinish).performClick();
        // A valid name binds the box and finishes the wizard with result code 1, the same code
        // later handed to the manager.
        AppTest.waitFor(easyLink::isFinishing, 30000);
        assertEquals(1, shadowOf(easyLink).getResultCode());

        // The server lists boxes as name/MAC, so this proves the chosen name reached it.
        assertTrue(ConfigSession.serverBoxNames().contains("Kitchen/" + mac));
        // The wizard's result is delivered to the manager by hand; the manager then reloads its
        // list, whose single group row shows the name and MAC on two lines.
        shadowOf(manager).receiveResult(new Intent(manager, EasyLinkActivity.class), 1, null);
        AppTest.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000);
        View row = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("Kitchen\nMAC:" + mac, ((TextView) row.findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void aWrongPasswordFailsWithItsMessageAndTheSecondFailureOffersTheLogUpload() throws Exception {
        // Started directly rather than from the manager, with the RET_FLAF extra set to false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyLinkActivity.class);
        intent.putExtra(EasyLinkActivity.RET_FLAF, false);
        EasyLinkActivity easyLink = Robolectric.buildActivity(EasyLinkActivity.class, intent).setup().get();
        sendPassword(easyLink, "not-the-password");

        // A wrong password ends at step 5 with the no-new-device message, and the box is left on
        // no network.
        AppTest.waitFor(() -> easyLink.getCurrentStep() == 5, 60000);
        assertNull(uSDKSimulator.getNetwork(mac));
        assertEquals(easyLink.getString(R.string.no_new_device_found), text(easyLink, R.id.config_fail_tv));

        // The Wi-Fi light is on: the wizard tries again with the same password, and fails again.
        easyLink.findViewById(R.id.status_light).performClick();
        // The light click leads to step 6 and its tip; config_fail_next returns to step 3, which
        // runs the link again.
        assertEquals(6, easyLink.getCurrentStep());
        assertEquals(easyLink.getString(R.string.config_status3_text), text(easyLink, R.id.config_fail_text_tip));
        easyLink.findViewById(R.id.config_fail_next).performClick();
        assertEquals(3, easyLink.getCurrentStep());
        // After the second failure the wait looks for a showing dialog with upload_log_ok, which
        // marks it as the upload-log dialog.
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.upload_log_ok) != null, 60000);

        // The trace of the second attempt, as the phone's log capture leaves it (the host has no logcat).
        File trace = new File(RuntimeEnvironment.getApplication().getCacheDir(), "atrace.log");
        // The trace must exist in the cache before OK is clicked, because the server's log line
        // reports its length: this line is 51 bytes in UTF-8, newline included.
        Files.write(trace.toPath(), "I/USDK: send config data Package res : RET_USDK_OK\n".getBytes(StandardCharsets.UTF_8));
        Dialog upload = ShadowDialog.getLatestDialog();
        upload.findViewById(R.id.upload_log_ok).performClick();
        // OK returns the wizard to step 5 and starts LogUploadActivity; its deviceId extra is
        // repeated in the server's log line.
        assertEquals(5, easyLink.getCurrentStep());
        Intent next = shadowOf(easyLink).getNextStartedActivity();
        assertEquals(LogUploadActivity.class.getName(), next.getComponent().getClassName());
        String deviceId = next.getStringExtra("deviceId");

        LogUploadActivity logUpload = Robolectric.buildActivity(LogUploadActivity.class, next).setup().get();
        // upload01 becomes visible once the upload is done; the server line must end with the
        // device id, the user from setUp and the trace's byte count.
        AppTest.waitFor(() -> logUpload.findViewById(R.id.upload01).getVisibility() == View.VISIBLE, 30000);
        assertEquals(logUpload.getString(R.string.upload_log_3),
                ((TextView) logUpload.findViewById(R.id.log_tip2)).getText().toString());
        String line = "Log file from device " + deviceId + " user " + userId + ": " + trace.length() + " bytes";
        assertTrue(ConfigSession.serverLog().stream().anyMatch(l -> l.endsWith(line)));
    }

    @Test
    public void onA5GHzNetworkTheWizardSaysSoAndBackLeaves() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        for (ScanResult result : wifi.getScanResults()) {
            result.frequency = 5180;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EasyLinkActivity.class);
        intent.putExtra(EasyLinkActivity.RET_FLAF, false);
        EasyLinkActivity easyLink = Robolectric.buildActivity(EasyLinkActivity.class, intent).setup().get();
        easyLink.findViewById(R.id.buttonNext).performClick();
        assertEquals(8, easyLink.getCurrentStep());
        assertEquals(View.VISIBLE, easyLink.findViewById(R.id.scf_wifi_fail_layout).getVisibility());
        easyLink.onBackPressed();
        assertTrue(easyLink.isFinishing());
    }
}
