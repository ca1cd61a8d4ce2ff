/*
 * Tests how the app starts. The launcher intent must resolve to WelcomeActivity. That activity
 * starts USDKService, finishes, and hands over to LoginActivity. The login form must then show its
 * fields and buttons with their English texts. Each screen is built from the intent started by the
 * previous one, as the real start would pass it.
 */
package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.service.USDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartLauncherTest {

    @Test
    public void launcherStartsTheServiceAndReachesTheLoginForm() throws Exception {
        AirBoxApplication app = (AirBoxApplication) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Asks the package manager for launcher activities of this package and takes the first.
        // get(0) throws if the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(WelcomeActivity.class.getName(), launcher.activityInfo.name);

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
        // Service starts are recorded on the application's shadow, not on the activity.
        assertEquals(USDKService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the intent that WelcomeActivity started, so it sees the
        // same extras.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The phone and password fields, the login and register buttons, and the guest button must
        // all be visible.
        for (int id : new int[] {R.id.username, R.id.password, R.id.loginButton, R.id.registerButton, R.id.see_first_btn}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // These are English strings, so this test relies on the default locale's resources.
        assertEquals("Phone number", ((EditText) login.findViewById(R.id.username)).getHint().toString());
        assertEquals("Log in", ((Button) login.findViewById(R.id.loginButton)).getText().toString());
    }
}
