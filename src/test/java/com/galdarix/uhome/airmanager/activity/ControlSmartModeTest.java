/*
 * Checks that smart mode's sleep setting with a profile survives closing and reopening the screen.
 * The first SmartControlActivity is taken through pause, stop and destroy before a second one is
 * built from the same intent, so the second can only get the state by reading it back. The mode
 * helper asks the server synchronously through GetAMMode for the box's MAC, and the waits call it
 * on every poll.
 */
package com.galdarix.uhome.airmanager.activity;

import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.tap;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.waitFor;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.server.GetAMMode;
import com.galdarix.uhome.airmanager.view.SwitchTabButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Smart mode: the sleep tab, switched on with a profile, is kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class ControlSmartModeTest {

    @Test
    public void sleepModeWithAProfileIsSavedAndReadBackOnReopening() throws Exception {
        final ControlTestWorld w = ControlTestWorld.loggedIn("Gree", "YB0F2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, w.home).setup().get();
        tap(home.findViewById(R.id.mSmartModeLayout));
        Intent open = waitForStart(home, 5000);
        ActivityController<SmartControlActivity> first = Robolectric.buildActivity(SmartControlActivity.class, open)
                .setup();
        final SmartControlActivity smart = first.get();
        // smart_ctrl_sleep_menban covers the sleep options; it must be gone, and the server must
        // report mode 5, before a profile can be picked.
        final View sleepCover = smart.findViewById(R.id.smart_ctrl_sleep_menban);
        ControlTestWorld.waitForSync();

        // The sleep tab, its switch on, then the "man" profile run.
        tap(smart.findViewById(R.id.smart_ctrl_switch_right));
        tap(smart.findViewById(R.id.smart_ctrl_btn_sleep_mode));
        waitFor(() -> sleepCover.getVisibility() == View.GONE && mode(w).mode == 5, 10000);
        tap(smart.findViewById(R.id.smart_ctrl_sleep_mode_man));
        tap(smart.findViewById(R.id.smart_ctrl_btn_run));
        // Running the man profile sets the server's sleepModeId to 3 while the device keeps mode
        // 5.
        waitFor(() -> mode(w).sleepModeId == 3, 10000);
        assertEquals(5, w.device().getUserAirMode().mode);
        first.pause().stop().destroy();

        // Reopened, the screen reads the mode back: sleep tab, switch on, "man" ticked.
        final SmartControlActivity again = Robolectric.buildActivity(SmartControlActivity.class, open).setup().get();
        final View manTick = again.findViewById(R.id.smart_ctrl_sleep_mode_man)
                .findViewById(R.id.smart_ctrl_sleep_choose_icon);
        waitFor(() -> manTick.getVisibility() == View.VISIBLE, 10000);
        // isLeftChecked false means the switch sits on its right side, where it was tapped on
        // before closing.
        assertFalse(((SwitchTabButton) again.findViewById(R.id.smart_ctrl_switch_mode)).isLeftChecked());
        assertEquals(View.GONE, again.findViewById(R.id.smart_ctrl_sleep_menban).getVisibility());
    }

    private static com.galdarix.uhome.airmanager.server.UserAirMode mode(ControlTestWorld w) {
        // Blocks in operateSync and casts its result to AMModeResult to read the mode the server
        // holds.
        return ((GetAMMode.AMModeResult) new GetAMMode(w.mac).operateSync()).mode;
    }
}
