/*
 * Starts three screens directly in Robolectric: SoftAP set-up, where the phone joins the box's own
 * access point to give the box the router's credentials; Wi-Fi choice, which connects to a picked
 * network and keeps its password; and the QR demo, which draws text as a QR code and shows a
 * scanned result. Network state comes from ConfigSession.phoneOnWifi and box state from
 * uSDKSimulator, and connectedSsid reads back which network the phone ended on.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.ConfigSession;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.datastore.WifiPasswordHelper;
import com.galdarix.uhome.usdk.api.uSDKSimulator;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppTest;

/** The screens nothing routes to, started directly: SoftAP set-up, Wi-Fi choice and the QR demo. */
@RunWith(RobolectricTestRunner.class)
public class ConfigUnroutedScreensTest {

    private static String connectedSsid() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // WifiManager reports the SSID inside double quotes; they are stripped so it compares
        // equal to plain names such as ConfigSession.ROUTER.
        return wifi.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * SoftAP path: the box's access point is among the phone's networks, so the set-up screen can
     * find the box and reach it through that AP.
     */
    @Test
    public void softApModeAddsABoxThroughItsOwnAccessPoint() throws Exception {
        ConfigSession.signIn();
        String mac = ConfigSession.newMac();
        uSDKSimulator.addBox(mac, uSDKSimulator.AIR_BOX_TYPE);
        String boxAp = uSDKSimulator.getApSsid(mac);
        ConfigSession.phoneOnWifi(ConfigSession.ROUTER, ConfigSession.ROUTER, boxAp);

        DeviceSoftAPModeActivity softAp = Robolectric.buildActivity(DeviceSoftAPModeActivity.class).setup().get();
        ListView devices = (ListView) softAp.findViewById(R.id.newDeviceListView);
        // The adapter count shows the box was found; the second wait polls every 20 ms until the
        // row is laid out, because the nickname field is reached as that row's third child.
        AppTest.waitFor(() -> devices.getAdapter().getCount() == 1, 30000);
        AppTest.waitFor(() -> devices.getChildCount() == 1, 1000, Duration.ofMillis(20));
        String nickName = "Veranda";
        ((EditText) ((ViewGroup) devices.getChildAt(0)).getChildAt(2)).setText(nickName);

        // Next moves the phone onto the box's access point, which the SSID check after step 2
        // confirms.
        softAp.findViewById(R.id.buttonNext).performClick();
        AppTest.waitFor(() -> softAp.getCurrentStep() == 2, 30000);
        assertEquals(boxAp, connectedSsid());
        ListView routers = (ListView) softAp.findViewById(R.id.wifiListView);
        // Row 0 of the router list is built straight from the adapter and clicked, which moves to
        // step 3 titled with the network string followed by SSID and the router name.
        View row = routers.getAdapter().getView(0, null, routers);
        assertEquals(ConfigSession.ROUTER,
                ((TextView) row.findViewById(R.id.ldw_wifiserver_name)).getText().toString());
        routers.performItemClick(row, 0, 0);
        assertEquals(3, softAp.getCurrentStep());
        assertEquals(softAp.getString(R.string.network) + "SSID:" + ConfigSession.ROUTER,
                ((TextView) softAp.findViewById(R.id.titleText)).getText().toString());

        ((EditText) softAp.findViewById(R.id.password)).setText(ConfigSession.ROUTER_PASSWORD);
        softAp.findViewById(R.id.buttonLink).performClick();
        // Link moves to step 4 at once; step 5 comes once the box has joined the router, the phone
        // is back on the router and the server holds the nickname typed on the first page.
        assertEquals(4, softAp.getCurrentStep());
        AppTest.waitFor(() -> softAp.getCurrentStep() == 5, 60000);
        assertEquals(ConfigSession.ROUTER, uSDKSimulator.getNetwork(mac));
        assertEquals(ConfigSession.ROUTER, connectedSsid());
        assertTrue(ConfigSession.serverBoxNames().contains(nickName + "/" + mac));

        // Finish starts HomeActivity and finishes the set-up screen.
        softAp.findViewById(R.id.buttonFinish).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(softAp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(softAp.isFinishing());
    }

    @Test
    public void wifiChoiceConnectsWithTheTypedPasswordAndKeepsIt() throws Exception {
        // The phone is on Cafe and the router is also listed, so the choice list has two rows and
        // the router is row 1.
        ConfigSession.phoneOnWifi("Cafe", "Cafe", ConfigSession.ROUTER);
        WifiChooseActivity choose = Robolectric.buildActivity(WifiChooseActivity.class).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.wifiList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(ConfigSession.ROUTER, ((TextView) row.findViewById(R.id.ldw_wifiserver_name)).getText().toString());

        // Picking a row hides the list for password entry; Link then connects and finishes the
        // screen.
        list.performItemClick(row, 1, 1);
        assertEquals(View.GONE, list.getVisibility());
        ((EditText) choose.findViewById(R.id.password)).setText(ConfigSession.ROUTER_PASSWORD);
        choose.findViewById(R.id.buttonLink).performClick();
        AppTest.waitFor(choose::isFinishing, 30000);
        assertEquals(ConfigSession.ROUTER, connectedSsid());
        // The typed password is kept under the router's SSID through WifiPasswordHelper.
        assertEquals(ConfigSession.ROUTER_PASSWORD, WifiPasswordHelper.getPassword(choose, ConfigSession.ROUTER));
    }

    @Test
    public void qrDemoEncodesTextAndShowsAScannedCode() throws Exception {
        // The options menu has one item; Create draws the typed text as a 300-pixel-wide bitmap
        // that ZXing must decode back to the same text.
        QRDemoActivity demo = Robolectric.buildActivity(QRDemoActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(demo);
        assertTrue(demo.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());

        ((EditText) demo.findViewById(R.id.editText)).setText("AirBox C8934600ABCD");
        demo.findViewById(R.id.qrCreateButton).performClick();
        Bitmap code = ((BitmapDrawable) ((ImageView) demo.findViewById(R.id.qrShower)).getDrawable()).getBitmap();
        assertEquals(300, code.getWidth());
        int[] pixels = new int[300 * 300];
        // Pixels are read as ARGB ints, row by row with stride 300, the layout RGBLuminanceSource
        // takes; HybridBinarizer then thresholds them for QRCodeReader.
        code.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertEquals("AirBox C8934600ABCD", decoded);

        // Scan starts CaptureActivity for a result; its content's first child is a text field and
        // its second a button, so the test types a code and clicks to return it.
        demo.findViewById(R.id.qrScanButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(demo).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) content.getChildAt(0)).setText("U-SH-ABCD");
        content.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture result is delivered to the demo by hand, and the demo shows the scanned
        // text.
        shadowOf(demo).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("U-SH-ABCD", ((TextView) demo.findViewById(R.id.scanResult)).getText().toString());
    }
}
