/*
 * Follows box alarms and pushed messages from the simulator through InforService to notifications,
 * the alarm dialog, the store and the list screen. setUp signs in, adds a box, puts another app's
 * task on top so the app counts as backgrounded, clears the notifier singleton and starts the
 * service. Tests then change that state (a screen of the app in front, do-not-disturb on) and
 * check where the alarm turns up. Stored items are read back both through InforDBHelper and
 * through InforListActivity, whose rows come from the adapter wrapped by the list's header
 * adapter.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.SettingsSession;
import com.galdarix.uhome.airmanager.activity.HelpActivity;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmTest {
    /**
     * The service posts alarm notifications under this id with the box MAC as tag, which is how
     * getNotification(mac, NOTIFY_ID) finds them.
     */
    private static final int NOTIFY_ID = 4081;
    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * MAC returned by SettingsSession.addBox; it tags the notification and singles out this box's
     * rows among any others in the store.
     */
    private String mac;

    @Before
    public void boxAndAlarmService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsSession.signIn();
        mac = SettingsSession.addBox(app, "Bedroom");
        // The app is in the background: another app's task is on top.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        // The shadow ActivityManager reports this one task as running, so the app is not in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Each test has its own Application; the process-wide notifier must post to this one.
        Field instance = InforNotification.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next use create a notifier bound to this test's
        // Application.
        instance.set(null, null);
        Robolectric.buildService(InforService.class).create().startCommand(0, 1); // as HomeActivity does
    }

    private InforListActivity openAlarms() {
        // MSG_TYPE 1 opens the alarm list here; the reminder list below uses 0.
        Intent intent = new Intent(app, InforListActivity.class)
                .putExtra(InforListActivity.KEY_INFO_TYPE, "Alarms")
                .putExtra(InforListActivity.MSG_TYPE, 1);
        return Robolectric.buildActivity(InforListActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(InforListActivity screen) {
        DropRefreshListView list = (DropRefreshListView) screen.findViewById(R.id.message_list);
        // Unwrapping skips the list's header and footer views, so counts and positions are those
        // of data rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void boxAlarmsAreNotifiedListedAndDeleted() {
        // Each entry holds the alarm raised, the expected notification text and the expected row
        // text.
        String[][] alarms = { { "50w00g", "Bedroom: PM2.5 is too high", "High PM2.5" },
                { "50w00a", "Bedroom: temperature is too high", "High temperature" } };
        for (String[] alarm : alarms) {
            uSDKSimulator.raiseAlarm(mac, alarm[0]);
            // The service shows the alarm, then stores it.
            AppTest.waitFor(() -> notifications.getNotification(mac, NOTIFY_ID) != null
                    && macIn(InforDBHelper.selectAlarm(10)), 10000);
            Notification shown = notifications.getNotification(mac, NOTIFY_ID);
            assertEquals(alarm[1], shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            InforListActivity screen = openAlarms();
            ListAdapter rows = rows(screen);
            // The store may hold rows from earlier iterations or tests, so the check later is
            // relative to this count.
            int before = rows.getCount();
            int index = 0; // this box's row, among whatever the store already holds
            while (!mac.equals(((InforService.AlarmBean) rows.getItem(index)).devMac)) {
                index++;
            }
            assertEquals(alarm[2], ((TextView) rows.getView(index, null, null).findViewById(R.id.lii_msg_info))
                    .getText().toString());

            // The delete button switches the list to delete mode, after which a row's first child
            // is its delete control.
            screen.findViewById(R.id.btn_del).performClick();
            // The row is built again from the adapter so it reflects delete mode.
            ViewGroup row = (ViewGroup) rows.getView(index, null, null);
            View delete = row.getChildAt(0);
            assertEquals(View.VISIBLE, delete.getVisibility());
            delete.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
            // Runs the deletion and the list refresh posted to the main looper before counting.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(before - 1, rows.getCount());
            assertTrue(!macIn(InforDBHelper.selectAlarm(10)));
            // Deleting the row also removes the box's notification; since each pass deletes its
            // alarm, the next pass starts with none stored for this box.
            assertNull(notifications.getNotification(mac, NOTIFY_ID));
        }
    }

    @Test
    public void inFrontAnAlarmPopsUpAsADialog() {
        // Our own task on top, with HelpActivity set up, puts the app in front, where an alarm
        // opens InforDialog instead of a notification.
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.topActivity = new ComponentName(app.getPackageName(), HelpActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(ours));
        Robolectric.buildActivity(HelpActivity.class).setup(); // a screen of the app is open

        uSDKSimulator.raiseAlarm(mac, "50w00c");
        AppTest.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && InforDialog.class.getName().equals(next.getComponent().getClassName());
        }, 10000);
        // getNextStartedActivity consumes the intent the service sent, and the dialog activity is
        // built from it.
        InforDialog popup = Robolectric.buildActivity(InforDialog.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bedroom: formaldehyde detected",
                ((TextView) dialog.findViewById(R.id.alarm_content)).getText().toString());
        // Confirming finishes the dialog activity and leaves no notification for the box.
        dialog.findViewById(R.id.alarm_btn).performClick();
        assertTrue(popup.isFinishing());
        assertNull(notifications.getNotification(mac, NOTIFY_ID));
    }

    /**
     * True when any alarm in the list belongs to this test's box, whatever other boxes' alarms it
     * holds.
     */
    private boolean macIn(java.util.List<InforService.AlarmBean> alarms) {
        for (InforService.AlarmBean alarm : alarms) {
            if (mac.equals(alarm.devMac)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void inDoNotDisturbAnAlarmIsStoredButNotShown() {
        // The setting is reset in finally so later tests see alarms shown again.
        InforDBHelper.setDisturb(true);
        try {
            uSDKSimulator.raiseAlarm(mac, "50w00a");
            AppTest.waitFor(() -> macIn(InforDBHelper.selectAlarm(10)), 10000);
            // Runs anything posted to the main looper, so a notification that would be posted
            // would be there before asserting null.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(notifications.getNotification(mac, NOTIFY_ID));
            assertTrue(rows(openAlarms()).getCount() > 0);
        } finally {
            InforDBHelper.setDisturb(false);
        }
    }

    @Test
    public void aLongBusinessMessageIsFetchedFromTheServerStoredAndShown() throws Exception {
        // The message service stores a message for the user; the cloud pushes only its id to the box's app.
        String userId = LoginInfo.getLoginInfo().user.userId;
        JSONObject message = new JSONObject().put("title", "Filter reminder")
                .put("content", "Time to clean the filter of your box").put("contentType", "");
        // The server answers with the id of the stored message, which is all the box is given.
        JSONObject answer = new JSONObject(post("http://api.example:6000/commonapp/users/" + userId + "/messages",
                message.toString()));
        String id = answer.getString("messageId");
        // Only the message id travels through the box; the app has to fetch title and content from
        // the server before it can show them.
        uSDKSimulator.sendBusinessMessage(mac, new JSONObject().put("msgtype", 1).put("msg", id).toString());

        // Found by title, not by NOTIFY_ID, since only the alarm notifications are looked up by
        // that id here.
        AppTest.waitFor(() -> shownWithTitle("Filter reminder") != null, 10000);
        assertEquals("Time to clean the filter of your box",
                shownWithTitle("Filter reminder").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        InforService.InforBean stored = InforDBHelper.selectInforBean(id);
        assertNotNull(stored);
        assertEquals("Filter reminder", stored.title);
        assertEquals(mac, stored.devMac);
        assertEquals(1, stored.getReadStatus());

        // MSG_TYPE 0 opens the reminder list that holds business messages.
        Intent intent = new Intent(app, InforListActivity.class)
                .putExtra(InforListActivity.KEY_INFO_TYPE, "Reminders")
                .putExtra(InforListActivity.MSG_TYPE, 0);
        ListAdapter rows = rows(Robolectric.buildActivity(InforListActivity.class, intent).setup().get());
        boolean listed = false;
        // Every row is scanned because the message's position among stored reminders is not fixed.
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, null);
            listed |= "Filter reminder".equals(((TextView) row.findViewById(R.id.lii_msg_name)).getText().toString());
        }
        assertTrue(listed);
    }

    /**
     * First notification whose title matches, skipping those without a title; null when none does.
     */
    private Notification shownWithTitle(String title) {
        for (Notification n : notifications.getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (t != null && title.equals(t.toString())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Sends body as UTF-8 JSON and returns the whole response as a string; HttpURLConnection
     * throws from getInputStream on an error status, so a failed post fails the test.
     */
    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
