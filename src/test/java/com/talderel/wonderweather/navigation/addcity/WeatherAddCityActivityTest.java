/*
 * Exercises AddCityActivity in two ways. By search: typing 北京 must show results, and picking the
 * first one finishes with city_id and makes Beijing the only current city. By location: the GPS
 * singleton is reset and started, a GPS fix is simulated, and the first grid entry, with ID "-1",
 * is clicked; the activity must then finish with the city of that position.
 */
package com.talderel.wonderweather.navigation.addcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.util.GPS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/** Choosing the weather city: by search, and by locating the phone. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAddCityActivityTest {

    private Application app;

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void searchAndChooseACity() {
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        ((EditText) addCity.findViewById(R.id.add_city_search_box)).setText("北京");
        ListView result = addCity.findViewById(R.id.add_city_search_result);
        // The result list is checked right after setText, so the search must show its results at
        // once, without a wait.
        assertEquals(View.VISIBLE, result.getVisibility());
        UHCity city = (UHCity) result.getAdapter().getItem(0);
        assertEquals("北京", city.getCityName());

        // A null view is passed; the click handler must use only the position.
        result.performItemClick(null, 0, 0);
        assertTrue(addCity.isFinishing());
        assertEquals("101010100", shadowOf(addCity).getResultIntent().getStringExtra("city_id"));
        assertEquals("101010100", UHCityManager.getInstance().getCurrentCity().getID());
        // Choosing a city must leave exactly one current city.
        assertEquals(1, UHCityManager.getInstance().getCurrentCityList().size());
    }

    @Test
    public void locateGetsTheCityOfThePosition() {
        // a fresh process: the location service starts with this application
        ReflectionHelpers.setStaticField(GPS.class, "sGPS", null);
        // Resetting sGPS makes initGPS run again for this test's application.
        GPS.getInstance().initGPS(app);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled, then a fix at 31.19, 121.44 stamped with the current time
        // is pushed.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(31.19);
        position.setLongitude(121.44);
        position.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(position);

        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        GridView grid = addCity.findViewById(R.id.add_city_recommendation_cities);
        // The first grid entry has ID "-1", not a city ID; clicking it starts the lookup by
        // position.
        assertEquals("-1", ((UHCity) grid.getAdapter().getItem(0)).getID());
        grid.performItemClick(null, 0, 0);

        // The position is looked up asynchronously, so the test polls up to 15 seconds for the
        // activity to finish.
        AppTest.waitFor(addCity::isFinishing, 15000);
        assertEquals("101020100", shadowOf(addCity).getResultIntent().getStringExtra("city_id"));
        assertEquals("上海", UHCityManager.getInstance().getCurrentCity().getCity().getCityName());
    }
}
