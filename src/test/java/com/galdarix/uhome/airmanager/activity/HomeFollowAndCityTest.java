package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.talderel.wonderweather.util.GPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The follow-us rows and the city choice, the two screens that Home's neighbours open. */
@RunWith(RobolectricTestRunner.class)
public class HomeFollowAndCityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The city table, as USDKService fills it when the app starts.
        new CityDatabaseHelper(app).initDatabaseData();
        // The location helper lives once per process: a fresh one on this test's application.
        Field gps = GPS.class.getDeclaredField("sGPS");
        gps.setAccessible(true);
        gps.set(null, null);
        GPS.getInstance().initGPS(app);
    }

    @Test
    public void followRowsOpenTheWeiboPageAndAMailChooser() {
        AttentionActivity follow = Robolectric.buildActivity(AttentionActivity.class).setup().get();
        ListView list = (ListView) follow.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(follow.getString(R.string.attent_us_contact),
                ((TextView) adapter.getView(2, null, list).findViewById(R.id.textName)).getText().toString());

        // Without the Weibo app, the Weibo row opens the account's web page.
        list.performItemClick(adapter.getView(1, null, list), 1, 0);
        Intent weibo = shadowOf(follow).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weibo.getAction());
        assertTrue(weibo.getData().toString().startsWith("http://weibo.com/"));

        // With the Weibo app, the row opens it and puts the Weibo account on the clipboard.
        PackageInfo weiboApp = new PackageInfo();
        weiboApp.packageName = "com.sina.weibo";
        weiboApp.applicationInfo = new ApplicationInfo();
        weiboApp.applicationInfo.packageName = weiboApp.packageName;
        shadowOf(app.getPackageManager()).installPackage(weiboApp);
        list.performItemClick(adapter.getView(1, null, list), 1, 0);
        assertEquals(weiboApp.packageName, shadowOf(follow).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("example_weibo",
                ((ClipboardManager) follow.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // The contact row's arrow (its id is the row) asks for a mail app, addressed to support.
        adapter.getView(2, null, list).findViewById(2).performClick();
        Intent chooser = shadowOf(follow).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void searchingACityAndTappingItSelectsIt() {
        CityLocateActivity locate = Robolectric.buildActivity(CityLocateActivity.class).setup().get();
        ((EditText) locate.findViewById(R.id.editCity)).setText("shanghai");
        ListView list = (ListView) locate.findViewById(R.id.cityList);
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() > 0);
        assertTrue(((TextView) adapter.getView(0, null, list)).getText().toString().startsWith("shanghai"));

        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locate.isFinishing());
        assertEquals("101020100", new CityDatabaseHelper(app).getCitysSelected().cityId);
    }
}
