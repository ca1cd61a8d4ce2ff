/*
 * Checks that the indices chosen in ChoseIndexActivity survive a restart of the weather screen.
 * setUp makes Beijing the current city. The test waits for nine indices, opens the chooser through
 * the edit button, clicks six rows and confirms. It then clears the chosen list held in memory and
 * builds a new MainActivity, which must show the new set.
 */
package com.talderel.wonderweather.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.controls.UHFeelTempIndexItemView;
import com.talderel.wonderweather.model.api.WeatherIndexApiHandler;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;
import com.talderel.wonderweather.model.manager.UHCityManager;
import com.talderel.wonderweather.navigation.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/** Choosing the weather indices shown on the weather screen. */
@RunWith(RobolectricTestRunner.class)
public class WeatherChoseIndexActivityTest {

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
        UHCity city = new UHCity();
        city.setID("101010100");
        city.setCityName("北京");
        UHCurrentCity currentCity = new UHCurrentCity();
        currentCity.setCity(city);
        UHCityManager.getInstance().addCurrentCity(currentCity);
        UHCityManager.getInstance().setCurrentCity(currentCity);
    }

    /**
     * Collects the index names across the three columns, skipping items that have no index or no
     * name, so empty slots do not count.
     */
    private static List<String> shownIndices(MainActivity main) {
        List<String> names = new ArrayList<String>();
        for (int column : new int[] { R.id.feel_left_view, R.id.feel_middle_view, R.id.feel_right_view }) {
            LinearLayout layout = main.findViewById(column);
            for (int i = 0; i < layout.getChildCount(); i++) {
                UHFeelTempIndexItemView item = (UHFeelTempIndexItemView) layout.getChildAt(i);
                if (item.getIndex() != null && item.getIndex().getName() != null) {
                    names.add(item.getIndex().getName());
                }
            }
        }
        return names;
    }

    @Test
    public void threeNewIndicesAreShownAfterARestart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nine indices across the three columns, polled for up to 15 seconds.
        AppTest.waitFor(() -> shownIndices(main).size() == 9, 15000);
        assertTrue(shownIndices(main).contains("空调指数"));

        main.findViewById(R.id.edit_index_btn).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // The chooser is built with the intent MainActivity started, so it gets the same extras as
        // in the app.
        ChoseIndexActivity chose = Robolectric.buildActivity(ChoseIndexActivity.class, request).setup().get();
        ListView list = chose.findViewById(R.id.chose_index_listview);
        // 空调开启指数, 舒适度指数 and 穿衣指数 out; 晨练指数, 钓鱼指数 and 防晒指数 in
        for (int position : new int[] { 0, 2, 3, 1, 4, 5 }) {
            shadowOf(list).performItemClick(position);
        }
        chose.findViewById(R.id.chose_index_confirm).performClick();
        assertTrue(chose.isFinishing());
        // Confirming must finish the chooser with RESULT_INDEX_CODE.
        assertEquals(ChoseIndexActivity.RESULT_INDEX_CODE, shadowOf(chose).getResultCode());

        // a restart: a new process and a new weather screen
        WeatherIndexApiHandler.chosenIndexName = null;
        // With the in-memory list cleared, the restarted screen can only show the new choice if it
        // was kept somewhere else.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.waitFor(() -> shownIndices(restarted).contains("晨练指数"), 15000);
        List<String> shown = shownIndices(restarted);
        assertTrue(shown.toString(), shown.contains("钓鱼指数") && shown.contains("防晒指数"));
        assertTrue(shown.toString(), !shown.contains("空调指数") && !shown.contains("舒适度指数") && !shown.contains("穿衣指数"));
        // Three out and three in leaves the count at nine.
        assertEquals(9, shown.size());
    }
}
