/*
 * Runs the Settings update check end to end, with the app version the server reports set per test.
 * checkForUpdates opens SettingActivity, clicks list item 5, and polls until the latest dialog
 * shows the expected message. The tests cover a newer version being offered and downloaded through
 * DownLoadService to an install intent, versions compared by number, and the same version reported
 * as latest. @After sets the version back to 1.0, so one test's setting does not carry into the
 * next.
 */
package com.galdarix.uhome.airmanager.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.SettingsSession;
import com.galdarix.uhome.airmanager.activity.SettingActivity;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppUpdateTest {
    private Application app;

    @Before
    public void signedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsSession.signIn();
        // No USDKService runs in these tests, so the city data is loaded here by hand.
        new CityDatabaseHelper(app).initDatabaseData(); // done at start by USDKService
    }

    @After
    public void serverBackToTheAppsVersion() {
        ReplacementServer.startOnce().setAppVersion("1.0");
    }

    /** Taps "Check for updates" in Settings and waits for the dialog that answers it. */
    private Dialog checkForUpdates(final int expectedMessage) {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // The entry is found by list position 5, so reordering the Settings list breaks this
        // helper.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 0);
        AppTest.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) {
                return false;
            }
            TextView m = (TextView) d.findViewById(R.id.dialog_tv_message);
            // The message can sit under either of two view IDs, and the first one found is used.
            if (m == null) {
                m = (TextView) d.findViewById(R.id.messageView);
            }
            // The whole message text must equal the string resource; a partial match does not
            // count.
            return m != null && settings.getString(expectedMessage).equals(m.getText().toString());
        }, 10000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        ReplacementServer.startOnce().setAppVersion("1.1");
        Dialog offer = checkForUpdates(R.string.upgrade_title);
        // The yes button only records a start of DownLoadService. The test then builds and starts
        // that service with the same intent.
        offer.findViewById(R.id.dialog_btn_yes).performClick();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), start.getComponent().getClassName());
        // The intent carries the offered version, which is the one the server reported.
        assertEquals("1.1", start.getStringExtra(AppUpgradeTask.APP_UPGRADE_VERSION));
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);

        // peekNextStartedActivity leaves the queue unchanged while polling; the install intent is
        // taken once it appears, within 20 seconds.
        AppTest.waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }, 20000);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the package-archive MIME type and points at a downloaded file
        // that is not empty.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.isFile() && apk.length() > 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification with ID 100 must carry a content intent.
        assertNotNull(shadowOf(manager).getNotification(100).contentIntent);
    }

    @Test
    public void versionsCompareByNumberSo1_10IsNewerThan1_9() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = app.getPackageName();
        installed.versionName = "1.9";
        // The installed version 1.9 is compared with 1.10 from the server. As text "1.10" sorts
        // before "1.9", but by number 10 is greater than 9, so an update must be offered.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals("1.9", Util.getVerCode(app, app.getPackageName()));
        ReplacementServer.startOnce().setAppVersion("1.10");
        checkForUpdates(R.string.upgrade_title);
    }

    @Test
    public void theSameVersionIsReportedAsLatest() {
        // The app and the server both report 1.0, so the answer must be the latest-version
        // message.
        checkForUpdates(R.string.app_latest_vesion);
    }
}
