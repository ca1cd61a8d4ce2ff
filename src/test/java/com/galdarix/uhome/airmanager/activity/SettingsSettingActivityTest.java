/*
 * Tests the settings screen's nine-row list: a city row, seven rows that open other screens, and a
 * logout row. Before each test, a session is signed in and the city table is filled, because the
 * city row reads that table. A fresh SettingActivity is then built. Rows are produced on demand
 * from the adapter and clicked through performItemClick. The intents that the activity starts show
 * where each row leads.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.SettingsSession;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.server.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsSettingActivityTest {
    /**
     * A new instance is built for each test in openSettings.
     */
    private SettingActivity settings;
    private ListView list;

    @Before
    public void openSettings() throws Exception {
        SettingsSession.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The city table must be filled before the activity is built, or the city row would have
        // nothing to show.
        new CityDatabaseHelper(app).initDatabaseData(); // done at start by USDKService
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        list = (ListView) settings.findViewById(R.id.listView);
    }

    /**
     * Inflates a detached row with no recycled view. performItemClick only needs the view
     * argument, so the row does not have to be attached to the list.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void eachRowOpensItsScreen() {
        // Row 0 is the city row. Positions 1 to 7 follow the screens array, and position 8 holds
        // the logout button.
        assertEquals(9, list.getAdapter().getCount());
        View city = row(0);
        assertEquals("City:beijing", ((TextView) city.findViewById(R.id.textName)).getText().toString());
        list.performItemClick(city, 0, 0);
        // The city row starts an activity for result with request code 2. That activity lives in
        // another package, so only its class name string is compared.
        ShadowActivity.IntentForResult forResult = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.talderel.wonderweather.navigation.addcity.AddCityActivity",
                forResult.intent.getComponent().getClassName());
        assertEquals(2, forResult.requestCode);

        // Indexed by list position. Position 0 is checked above, and position 5 is null, so the
        // loop skips both. For example, position 3 must start InformationCenter.
        Class<?>[] screens = { null, NotificationSettingActivity.class, DeviceManagerActivity.class,
                InformationCenter.class, HelpActivity.class, null, FeedbackActivity.class, AttentionActivity.class };
        for (int position = 1; position < screens.length; position++) {
            if (screens[position] == null) {
                continue;
            }
            list.performItemClick(row(position), position, 0);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[position].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void logoutAsksThenSignsOutToTheLoginScreen() {
        // The logout button sits inside the last row (position 8), not as a row click.
        View exit = row(8).findViewById(R.id.btn_setting_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.logout_confirm),
                ((TextView) confirm.findViewById(R.id.messageView)).getText().toString());
        confirm.findViewById(R.id.buttonOK).performClick();
        // Running the main looper lets the posted sign-out and finish work complete before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        assertFalse(LoginInfo.isLogin());
        // The login screen is started through the application context, so its intent is read from
        // the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
