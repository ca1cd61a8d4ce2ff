/*
 * Exercises the main weather screen under Robolectric against the replacement server. The first
 * test follows a first start: with no city the screen launches AddCityActivity, and the chosen
 * recommendation comes back as that request's result. Later choices made from the settings entry
 * while the screen is paused show up when it resumes. The second test seeds UHCityManager with
 * Beijing, changes the server's temperature and drags the pull-to-refresh view, then expects the
 * new value on screen and in the manager's current city. Every check on fetched weather goes
 * through AppTest.waitFor, since the data does not arrive synchronously.
 */
package com.talderel.wonderweather.navigation.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talderel.wonderweather.R;
import com.talderel.wonderweather.controls.UHTemperatureDigitView;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.addcity.AddCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import replacement.server.ReplacementServer;
import replacement.server.WeatherEndpoints;
import testsupport.AppTest;

/** The weather screen, on the replacement weather server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherMainActivityTest {

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
    }

    /**
     * The large temperature digits; the tests wait for the server's value here to know a fetch has
     * been shown.
     */
    private static String temperature(Activity activity) {
        return ((UHTemperatureDigitView) activity.findViewById(R.id.main_current_temperaturea)).getTempature();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses the city of the recommendation grid at the position, as a user taps it. */
    private static Intent chooseRecommended(Intent request, int position) {
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class, request).setup().get();
        GridView grid = addCity.findViewById(R.id.add_city_recommendation_cities);
        grid.performItemClick(null, position, 0);
        // Choosing a grid cell must close the add-city screen; its result intent carries the
        // chosen city's id under city_id.
        assertTrue(addCity.isFinishing());
        return shadowOf(addCity).getResultIntent();
    }

    @Test
    public void showsEachChosenCitysOwnWeather() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // no city yet: the screen asks for one
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCityActivity.class.getName(), request.getComponent().getClassName());

        // Position 1 of the recommendation grid, which the next line shows is the city with id
        // 101010100.
        Intent chosen = chooseRecommended(request, 1);
        assertEquals("101010100", chosen.getStringExtra("city_id"));
        // Delivers the chosen intent as the result for the exact request MainActivity started.
        shadowOf(main).receiveResult(request, 0, chosen);
        // 12 is the current temperature the replacement server gives this city, so seeing it means
        // the fetch finished and was drawn.
        AppTest.waitFor(() -> "12".equals(temperature(main)), 15000);
        // Only the end of the text is checked, so whatever precedes the city name is allowed.
        assertTrue(text(main, R.id.main_city_name).endsWith("北京"));
        assertEquals("晴", text(main, R.id.main_temperature_desa));
        // The PM2.5 value view is looked up inside the weather_pm25 view; it shows the index and
        // its quality word together, as "75 良".
        assertEquals("75 良", ((TextView) main.findViewById(R.id.weather_pm25).findViewById(R.id.new_tv_value)).getText().toString());

        // Shanghai chosen from the settings, then back on the weather screen
        controller.pause();
        // This request carries REQUEST_CODE_MENU_ADD, the settings entry; its result is never
        // handed to main, so the choice reaches the screen through UHCityManager, as the
        // getCurrentCity check below confirms.
        Intent fromSettings = new Intent().putExtra(AddCityActivity.REQUEST_CODE, AddCityActivity.REQUEST_CODE_MENU_ADD);
        assertEquals("101020100", chooseRecommended(fromSettings, 2).getStringExtra("city_id"));
        controller.resume();
        AppTest.waitFor(() -> "21".equals(temperature(main)), 15000);
        assertTrue(text(main, R.id.main_city_name).endsWith("上海"));
        assertEquals("多云", text(main, R.id.main_temperature_desa));
        assertEquals("101020100", UHCityManager.getInstance().getCurrentCity().getID());

        // 深圳, which has no entry of its own in the weather data
        controller.pause();
        assertEquals("101280601", chooseRecommended(fromSettings, 4).getStringExtra("city_id"));
        controller.resume();
        AppTest.waitFor(() -> "28".equals(temperature(main)), 15000);
        assertTrue(text(main, R.id.main_city_name).endsWith("深圳"));
    }

    @Test
    public void pullToRefreshShowsTheNewWeather() {
        // Sets Beijing as the current city straight in the shared UHCityManager, so the activity
        // starts on it without the add-city screen.
        UHCity city = new UHCity();
        city.setID("101010100");
        city.setCityName("北京");
        UHCurrentCity currentCity = new UHCurrentCity();
        currentCity.setCity(city);
        UHCityManager.getInstance().addCurrentCity(currentCity);
        UHCityManager.getInstance().setCurrentCity(currentCity);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.waitFor(() -> "12".equals(temperature(main)), 15000);

        // Changing the server only after the first load means a 15 on screen can come only from
        // the refresh; finally puts 12 back for later tests.
        WeatherEndpoints.setCurrentTemperature("101010100", "15");
        try {
            PullToRefreshScrollView refreshView = main.findViewById(R.id.freshview);
            // One synthetic drag: down at y=100, moves every 50 pixels to y=500, then up, all with
            // the same down time so it reads as one gesture; the isRefreshing check shows 400
            // pixels pulls far enough.
            long time = SystemClock.uptimeMillis();
            refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
            for (int y = 150; y <= 500; y += 50) {
                refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            refreshView.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, 100, 500, 0));
            assertTrue(refreshView.isRefreshing());
            AppTest.waitFor(() -> "15".equals(temperature(main)), 15000);
            // The refreshing state clears only after the new data is handled, so it gets its own
            // shorter wait.
            AppTest.waitFor(() -> !refreshView.isRefreshing(), 1000);
            // The refresh must also update the weather held by the manager, not just the view.
            assertEquals("15", UHCityManager.getInstance().getCurrentCity().getWeather().getCurrentTemperature());
        } finally {
            WeatherEndpoints.setCurrentTemperature("101010100", "12");
        }
    }
}
