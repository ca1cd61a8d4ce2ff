/*
 * Robolectric tests of the device manager screen against the replacement server and the simulated
 * device SDK. Before each test a new account signs in, the phone joins the router, two boxes named
 * Living room and Bedroom are bound, and the activity opens; setup waits until the list has two
 * groups and the latest dialog is closed. Each test clicks views, waits for asynchronous work with
 * AppTest.waitFor, then checks the list text, the local DeviceManager and what the server lists.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.ConfigSession;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class ConfigDeviceManagerTest {
    private String livingRoom;
    private String bedroom;
    private DeviceManagerActivity manager;
    private ExpandableListView list;

    @Before
    public void openDeviceManager() throws Exception {
        ConfigSession.signIn();
        // The router is both the joined network and in scan range, so the started SDK sees the
        // boxes added to it.
        ConfigSession.phoneOnWifi(ConfigSession.ROUTER, ConfigSession.ROUTER);
        // The tests expect the living room box as group 0 and the bedroom box as group 1.
        livingRoom = ConfigSession.bindBox("Living room");
        bedroom = ConfigSession.bindBox("Bedroom");
        manager = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        list = (ExpandableListView) manager.findViewById(R.id.listView);
        AppTest.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2
                && !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    private View groupRow(int position) {
        // A new group view is built from the adapter on each call (no view to reuse), so its text
        // shows the adapter's current data.
        return list.getExpandableListAdapter().getGroupView(position, true, null, list);
    }

    /** The row's unbind and choose buttons carry the group position as their id, so they are found by place. */
    private View unbindButton(View row) {
        return ((ViewGroup) row).getChildAt(0);
    }

    private View chooseButton(View row) {
        // Child 4 of the row, found by place for the same reason as the unbind button.
        return ((ViewGroup) row).getChildAt(4);
    }

    private String groupText(int position) {
        return ((TextView) groupRow(position).findViewById(R.id.textName)).getText().toString();
    }

    @Test
    public void listsTheBoundBoxes() {
        // Group text is the name, a newline, "MAC:" and the mac.
        assertEquals("Living room\nMAC:" + livingRoom, groupText(0));
        assertEquals("Bedroom\nMAC:" + bedroom, groupText(1));
    }

    @Test
    public void renameABox() throws Exception {
        // Edit mode is turned on first, as a user would, before a row button is clicked.
        manager.findViewById(R.id.buttonEdit).performClick();
        chooseButton(groupRow(0)).performClick();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.deviceEditView).getVisibility());
        EditText name = (EditText) manager.findViewById(R.id.nameEdit);
        assertEquals("Living room", name.getText().toString());
        name.setText("Study");
        manager.findViewById(R.id.buttonOk).performClick();
        // Waits for the edit panel to hide before checking the list, the local device and the
        // server.
        AppTest.waitFor(() -> manager.findViewById(R.id.deviceEditView).getVisibility() == View.GONE, 10000);

        assertEquals("Study\nMAC:" + livingRoom, groupText(0));
        assertEquals("Study", DeviceManager.getInstance().getDevice(livingRoom).name);
        // The server side is read back as name/mac pairs.
        assertTrue(ConfigSession.serverBoxNames().contains("Study/" + livingRoom));
    }

    @Test
    public void aNameInUseIsRefused() {
        manager.findViewById(R.id.buttonEdit).performClick();
        chooseButton(groupRow(0)).performClick();
        ((EditText) manager.findViewById(R.id.nameEdit)).setText("Bedroom");
        manager.findViewById(R.id.buttonOk).performClick();
        // Running the main looper's queued work lets the toast appear; the panel stays open
        // because the name belongs to the other box.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.deviceEditView).getVisibility());
        assertEquals(manager.getString(R.string.input_duplicate),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindABox() throws Exception {
        manager.findViewById(R.id.buttonEdit).performClick();
        unbindButton(groupRow(0)).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(manager.getString(R.string.hint_delete_device),
                ((TextView) confirm.findViewById(R.id.messageView)).getText().toString());
        confirm.findViewById(R.id.buttonOK).performClick();
        // One group left means the unbind has reached the list.
        AppTest.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000);

        assertEquals("Bedroom\nMAC:" + bedroom, groupText(0));
        // Afterwards the server lists the bedroom box alone.
        assertEquals(Arrays.asList("Bedroom/" + bedroom), ConfigSession.serverBoxNames());
    }

    @Test
    public void setTheVolumeOfABox() {
        // The simulator starts the volume at 30w002; one right-arrow click and then btn_left are
        // expected to set it to 30w003.
        assertEquals("30w002", uSDKSimulator.getAttribute(livingRoom, uSDKSimulator.VOLUME));
        View volume = groupRow(0).findViewById(R.id.buttonVolume);
        assertEquals(View.VISIBLE, volume.getVisibility());
        volume.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView value = (TextView) dialog.findViewById(R.id.vs_tv_value);
        String before = value.getText().toString();
        dialog.findViewById(R.id.vs_iv_right_arrow).performClick();
        // Only checks that the shown value changed, not its new text.
        assertTrue(!before.equals(value.getText().toString()));
        dialog.findViewById(R.id.btn_left).performClick();
        // Polls until the simulator holds the next volume value.
        AppTest.waitFor(() -> "30w003".equals(uSDKSimulator.getAttribute(livingRoom, uSDKSimulator.VOLUME)), 10000);
    }
}
