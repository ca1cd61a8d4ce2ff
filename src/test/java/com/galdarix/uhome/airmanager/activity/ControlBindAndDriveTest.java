/*
 * Binds an air conditioner to a box and then controls it, in Robolectric against the uSDK
 * simulator. ControlTestWorld builds a logged-in world, with an air conditioner bound when a brand
 * and model are given, and supplies tap, waitFor and waitForStart, which returns the next started
 * intent so the test builds that screen itself. The first test goes from home through the bind
 * screen, code download and power-on confirmation to manual control, comparing the simulator's
 * last IR code with one built by HongwaiHelper; the second sends an order to an unpowered box and
 * ends in the offline dialog.
 */
package com.galdarix.uhome.airmanager.activity;

import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.tap;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.waitFor;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.database.ControlInfoDao;
import com.galdarix.uhome.airmanager.database.DBHelper;
import com.galdarix.uhome.airmanager.device.Mode;
import com.galdarix.uhome.airmanager.device.WindSpeed;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.view.CircleView;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Binding an air conditioner by brand and model, then driving it from the manual control screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlBindAndDriveTest {

    @Test
    public void bindByBrandAndModelThenPowerOnAt24DegreesHighWind() throws Exception {
        // Null brand and model give a world with nothing bound, which is why manual mode asks what
        // to bind.
        final ControlTestWorld w = ControlTestWorld.loggedIn(null, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, w.home).setup().get();

        // Manual mode with nothing bound asks what to bind: the air conditioner.
        tap(home.findViewById(R.id.mManualModeLayout));
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(R.id.select_ac).performClick();
        Intent bindIntent = waitForStart(home, 5000);
        final IRStudySelfActivity bind =
                Robolectric.buildActivity(IRStudySelfActivity.class, bindIntent).setup().get();

        // The box is on the phone's Wi-Fi, so learning from the remote is offered first; choose the
        // model from the catalogue instead.
        tap(bind.findViewById(R.id.ir_study_no_remote_control_machine));
        final ExpandableListView list = (ExpandableListView) bind.findViewById(R.id.listView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0, 10000);
        ExpandableListAdapter brands = list.getExpandableListAdapter();
        // If no group is named Gree, gree stays -1 and is passed on to getGroupView; if the name
        // repeats, the last match is used.
        int gree = -1;
        for (int i = 0; i < brands.getGroupCount(); i++) {
            if ("Gree".equals(brands.getGroup(i))) {
                gree = i;
            }
        }
        View row = brands.getGroupView(gree, false, null, list);
        // Picking the brand row leads to the code download and the power-on send awaited below;
        // the stored device shows the model chosen is YB0F2.
        tap(row.findViewById(R.id.device_item_level1_right));

        // The code file is downloaded and the power-on code is sent to the air conditioner.
        waitFor(() -> bind.findViewById(R.id.ir_bind_send_power_button_img) != null
                && uSDKSimulator.getLastIrCode(w.mac) != null, 15000);
        final CircleView circle = (CircleView) bind.findViewById(R.id.ir_bind_send_power_button_img);
        // Each poll draws the ring once on a 400x400 offscreen bitmap, and the wait ends when the
        // cancel row rl_101_102 is gone.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // The ring turns until the box has confirmed the send (no frames run here: draw it).
        final View cancelRow = bind.findViewById(R.id.rl_101_102);
        waitFor(() -> {
            circle.draw(canvas);
            return cancelRow.getVisibility() == View.GONE;
        }, 15000);
        waitFor(() -> bind.findViewById(R.id.binding_manual_yes) != null, 5000);
        // "Did the air conditioner respond?" yes, then bind.
        tap(bind.findViewById(R.id.binding_manual_yes));
        tap(bind.findViewById(R.id.bind_complete));
        // Bind starts ControlActivity and stores the device with brand GREE and model YB0F2, read
        // back here from DBHelper by MAC.
        Intent controlIntent = waitForStart(bind, 15000);
        assertEquals(ControlActivity.class.getName(), controlIntent.getComponent().getClassName());
        IRDevice ac = DBHelper.getACIRDevice(w.mac);
        assertEquals("GREE", ac.brand);
        assertEquals("YB0F2", ac.devModel);

        final ControlActivity control =
                Robolectric.buildActivity(ControlActivity.class, controlIntent).setup().get();
        // After the screen syncs, power is forced off if it is on, so the next tap is always a
        // switch-on that adds a code to the simulator's list.
        ControlTestWorld.waitForSync();
        if (control.isDevicePowerOn()) {
            tap(control.findViewById(R.id.nc_ac_switcher));
        }
        int codesBefore = uSDKSimulator.getIrCodes(w.mac).size();
        tap(control.findViewById(R.id.nc_ac_switcher));
        // Switching on may ask for confirmation first; confirmIfAsked clicks OK only when such a
        // dialog is showing.
        confirmIfAsked();
        waitFor(() -> uSDKSimulator.getIrCodes(w.mac).size() > codesBefore, 10000);
        assertTrue(control.isDevicePowerOn());

        View temp = control.findViewById(R.id.nc_item_1);
        // Taps nc_iv_item3 while below 24 and nc_iv_item2 while above; the loop ends only at
        // exactly 24.
        while (control.getACTemperature().value() != 24) {
            tap(temp.findViewById(control.getACTemperature().value() < 24 ? R.id.nc_iv_item3 : R.id.nc_iv_item2));
        }
        View wind = control.findViewById(R.id.nc_item_3);
        // Wind is only ever stepped with nc_iv_item3, so the control must reach HIGH going that
        // way or the loop never ends.
        while (control.getACWindSpeed().value() != WindSpeed.HIGH) {
            tap(wind.findViewById(R.id.nc_iv_item3));
        }

        // Brand, type and model come from the stored device, mode and health state from the
        // screen, and power and wind are fixed codes; HongwaiHelper turns the order into the code
        // the box must have received last.
        HongwaiOrder expected = new HongwaiOrder(ac.brand, ac.devType, ac.devModel);
        expected.power = "20e00E";
        expected.mode = control.getACMode().valueCode();
        expected.temperature = "24";
        expected.windSpeed = "30e0W2";
        expected.healthyState = control.getHealthy().valueCode();
        final String code = HongwaiHelper.getInstance(control).getCode(expected);
        assertNotNull(code);
        waitFor(() -> code.equals(uSDKSimulator.getLastIrCode(w.mac)), 10000);

        // Leaving the screen keeps these settings under the current (manual) mode.
        control.onBackPressed();
        // Leaving the screen saves its settings in ControlInfoDao under Mode.MANUAL, which is read
        // back at once.
        ControlActivity.ControlInfo kept = ControlInfoDao.getInstance(control).getControlInfoByMode(Mode.MANUAL);
        assertEquals(24, kept.getTempetature());
        assertEquals(WindSpeed.HIGH, kept.getWind());
    }

    @Test
    public void anOrderToAnOfflineBoxEndsInTheOfflineDialogWhichClosesTheScreen() throws Exception {
        // With the air conditioner already bound, manual mode opens the control screen directly.
        final ControlTestWorld w = ControlTestWorld.loggedIn("Gree", "YB0F2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, w.home).setup().get();
        tap(home.findViewById(R.id.mManualModeLayout));
        final ControlActivity control = Robolectric.buildActivity(ControlActivity.class, waitForStart(home, 5000))
                .setup().get();
        ControlTestWorld.waitForSync();

        // The box is unpowered after sync, so the switch order fails and a dialog with
        // err_message_device_not_online shows; confirming it finishes the control screen.
        uSDKSimulator.setPowered(w.mac, false);
        tap(control.findViewById(R.id.nc_ac_switcher));
        confirmIfAsked();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.messageView) != null, 15000);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageView);
        assertEquals(control.getString(R.string.err_message_device_not_online), message.getText().toString());
        ControlTestWorld.confirmLatestDialog();
        assertTrue(control.isFinishing());
    }

    private static void confirmIfAsked() {
        // Does nothing unless the latest dialog is showing and has buttonOK, so callers may use it
        // whether or not a confirmation appears.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(R.id.buttonOK) != null) {
            d.findViewById(R.id.buttonOK).performClick();
        }
    }
}
