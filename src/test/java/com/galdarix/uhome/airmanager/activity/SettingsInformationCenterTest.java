/*
 * Tests the information center screen, whose list has four rows. Row 0 holds a do-not-disturb
 * switch. It flips a stored flag and turns push off or on, and the push state is observed through
 * the messages logged under the "PushAgent" tag. Rows 1 to 3 each start another screen, and the
 * test checks the intent that each row starts. Both tests sign in first and build a fresh
 * activity.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.SettingsSession;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.galdarix.uhome.airmanager.inforcenter.InforListActivity;
import com.galdarix.uhome.airmanager.inforcenter.InforSetRinging;
import com.galdarix.uhome.airmanager.view.NewSwitch14;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsInformationCenterTest {

    /**
     * Returns the newest message logged under the PushAgent tag, or null if there is none. The
     * assertions also pass it as the failure message, so a failure shows what was actually logged.
     */
    private static String lastPushLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushAgent");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void doNotDisturbSwitchesPushOffAndOn() throws Exception {
        SettingsSession.signIn();
        InformationCenter center = Robolectric.buildActivity(InformationCenter.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.listView);
        // Four rows: the switch at 0, two message-list rows at 1 and 2, and the ringtone row at 3.
        assertEquals(4, list.getAdapter().getCount());
        NewSwitch14 disturb = (NewSwitch14) list.getAdapter().getView(0, null, list).findViewById(R.id.switcher);
        assertFalse(disturb.isChecked());

        // Setting the switch in code is enough. The stored flag and the push log follow at once,
        // without a click or idling the looper.
        disturb.setChecked(true);
        assertTrue(InforDBHelper.isDisturb());
        // Turning do-not-disturb on disables push. Turning it off below enables push again.
        assertTrue(lastPushLog(), lastPushLog().startsWith("push disabled"));

        disturb.setChecked(false);
        assertFalse(InforDBHelper.isDisturb());
        assertTrue(lastPushLog(), lastPushLog().startsWith("push enabled"));
    }

    @Test
    public void rowsOpenRemindersAlarmsAndRingtones() throws Exception {
        SettingsSession.signIn();
        InformationCenter center = Robolectric.buildActivity(InformationCenter.class).setup().get();
        ListView list = (ListView) center.findViewById(R.id.listView);
        // The expected MSG_TYPE for each list row, indexed by position - 1. For example, position
        // 2 expects type 1. The default of -1 in getIntExtra makes a missing extra fail the check.
        int[] types = { 0, 1 };
        for (int position = 1; position <= 2; position++) {
            list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
            Intent next = shadowOf(center).getNextStartedActivity();
            assertEquals(InforListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[position - 1], next.getIntExtra(InforListActivity.MSG_TYPE, -1));
        }
        // The last row opens the ringtone screen instead of the message list.
        View ring = list.getAdapter().getView(3, null, list);
        list.performItemClick(ring, 3, 0);
        assertEquals(InforSetRinging.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
