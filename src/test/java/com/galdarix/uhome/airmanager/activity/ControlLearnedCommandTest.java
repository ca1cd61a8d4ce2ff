/*
 * Learns one remote button through the box, names it, sends it from the learned-command list and
 * deletes it. Screens follow in order, home, control, command list, learning screen, list again,
 * each built from the intent the one before started, as returned by ControlTestWorld.waitForStart.
 * uSDKSimulator plays the box: isLearning shows when it listens, receiveIrCode feeds it a code,
 * and getIrCodes and getLastIrCode show what was sent. HongwaiHelper's stored user codes for the
 * box's MAC are checked after learning and after deleting.
 */
package com.galdarix.uhome.airmanager.activity;

import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.confirmLatestDialog;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.tap;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.waitFor;
import static com.galdarix.uhome.airmanager.activity.ControlTestWorld.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Learning a remote's button from the control screen, sending it from the list and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class ControlLearnedCommandTest {

    @Test
    public void learnNameUploadSendAndDeleteACommand() throws Exception {
        final ControlTestWorld w = ControlTestWorld.loggedIn("Gree", "YB0F2");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, w.home).setup().get();
        tap(home.findViewById(R.id.mManualModeLayout));
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class, waitForStart(home, 5000))
                .setup().get();

        // "My commands" opens the (empty) list of learned commands, which offers to learn one.
        tap(control.findViewById(R.id.ha2_custom));
        UserIRCodeListActivity list = Robolectric.buildActivity(UserIRCodeListActivity.class,
                waitForStart(control, 10000)).setup().get();
        // With no learned commands the list shows ir_command_tip; it must come back at the end
        // once the only command is deleted.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ir_command_tip).getVisibility());
        tap(list.findViewById(R.id.ir_learn));
        final IRStudySelfActivity2 learn = Robolectric.buildActivity(IRStudySelfActivity2.class,
                waitForStart(list, 5000)).setup().get();

        // Start: the box listens; the user presses the remote's button in front of it.
        tap(learn.findViewById(R.id.ir_learn1));
        // ir_learn1 is one button used three times: it starts learning, then saves the named code,
        // then reads as complete and opens the list.
        waitFor(() -> uSDKSimulator.isLearning(w.mac), 5000);
        // The code fed to the box here is the one a tap in the list must later send, checked with
        // getLastIrCode.
        uSDKSimulator.receiveIrCode(w.mac, "7E0A11C4");
        waitFor(() -> learn.findViewById(R.id.ir_command_name) != null, 5000);
        ((EditText) learn.findViewById(R.id.ir_command_name)).setText("TV power");
        tap(learn.findViewById(R.id.ir_learn1));
        final Button done = (Button) learn.findViewById(R.id.ir_learn1);
        waitFor(() -> learn.getString(R.string.ir_learn_btn_complete).equals(done.getText().toString()), 10000);
        // After saving, exactly one user code is stored for this MAC under the typed name.
        List<HongwaiOrder.UserIRCode> stored = HongwaiHelper.getInstance(learn).getUserIRCode(w.mac);
        assertEquals(1, stored.size());
        assertEquals("TV power", stored.get(0).name);

        // Done opens the list with the new command; a tap sends it to the box.
        tap(done);
        final UserIRCodeListActivity mine = Robolectric.buildActivity(UserIRCodeListActivity.class,
                waitForStart(learn, 5000)).setup().get();
        final ListView rows = (ListView) mine.findViewById(R.id.ir_learn_mylist);
        // Rows are read as laid-out children, so the wait lets the list lay out its one row; the
        // code count taken before the click detects the send.
        waitFor(() -> rows.getChildCount() == 1, 5000);
        assertEquals("TV power", ((TextView) rows.getChildAt(0).findViewById(R.id.command_name)).getText().toString());
        int before = uSDKSimulator.getIrCodes(w.mac).size();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor(() -> uSDKSimulator.getIrCodes(w.mac).size() > before, 10000);
        assertEquals("7E0A11C4", uSDKSimulator.getLastIrCode(w.mac));

        // Edit shows the delete button; deleting asks first, then removes it here and on the server.
        tap(mine.findViewById(R.id.btn_left));
        // The row's delete button carries its list position as id.
        waitFor(() -> deleteButton(rows.getChildAt(0)).getVisibility() == View.VISIBLE, 5000);
        tap(deleteButton(rows.getChildAt(0)));
        // Deleting asks first; confirming removes the command from the list and from
        // HongwaiHelper's store.
        confirmLatestDialog();
        waitFor(() -> mine.findViewById(R.id.ir_command_tip).getVisibility() == View.VISIBLE, 10000);
        assertTrue(HongwaiHelper.getInstance(mine).getUserIRCode(w.mac).isEmpty());
    }

    private static View deleteButton(View row) {
        // Returns the first ImageButton child of the row; a row without one fails the test with an
        // AssertionError.
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageButton) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no delete button");
    }
}
