/*
 * Checks that a box's status notification follows that box's switch on the notification settings
 * screen. After signing in and adding one box, NotifyService is created and started. Turning the
 * box's switch on must post a notification tagged with the box MAC, record notify as on in
 * InforDBHelper, and open HomeActivity with that MAC when tapped. Turning the switch off must
 * remove the notification.
 */
package com.galdarix.uhome.airmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.SettingsSession;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.activity.NotificationSettingActivity;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsNotifyServiceTest {
    /**
     * The notification is looked up by the box MAC as tag together with this ID; both must match.
     */
    private static final int NOTIFY_ID = 0xffff;

    @Test
    public void boxNotificationComesAndGoesWithItsSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsSession.signIn();
        String mac = SettingsSession.addBox(app, "Bedroom");
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1); // as HomeActivity does
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Nothing is posted before the switch is turned on.
        assertNull(notifications.getNotification(mac, NOTIFY_ID));

        NotificationSettingActivity screen = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Two rows: the box under test is at position 1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Bedroom", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        // the switch's id carries the row position
        CompoundButton box = (CompoundButton) ((ViewGroup) row).getChildAt(1);

        box.setChecked(true);
        // Work posted to the main looper runs only when it is idled, so each check waits for that
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = notifications.getNotification(mac, NOTIFY_ID);
        assertNotNull(shown);
        // The notification's RemoteViews are inflated so the box name can be read from them.
        View content = shown.contentView.apply(app, null);
        assertEquals("Bedroom", ((TextView) content.findViewById(R.id.airbox_name)).getText().toString());
        assertTrue(InforDBHelper.isNotifyOn(mac));
        // tapping it opens the box's Home page (through NotifyReceiver)
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded start, so it can be read only once.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(mac, open.getStringExtra(NotifyService.NOTIFY_TAG));

        box.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecking must cancel the notification with the same tag and ID.
        assertNull(notifications.getNotification(mac, NOTIFY_ID));
    }
}
