/*
 * Calls WeatherApi.requestWeather and checks the single UHResult and UHCurrentCity it delivers.
 * Two one-element arrays carry the callback's values out to the test thread, which polls them.
 * setUp fixes chosenIndexName to two names, so the order of the returned index list can be
 * asserted.
 */
package com.talderel.wonderweather.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talderel.wonderweather.model.base.UHResult;
import com.talderel.wonderweather.model.data.UHCurrentCity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/** The combined weather request: all six answers merged into one result, also when they fail. */
@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {

    /**
     * Final arrays let the anonymous handler write its results for the test thread to read.
     */
    private final UHResult[] result = new UHResult[1];
    private final UHCurrentCity[] city = new UHCurrentCity[1];

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
        // The second chosen name is 紫外线强度指数, while the index returned for it is named 紫外线指数, so an
        // index still matches a chosen name that differs from its own.
        WeatherIndexApiHandler.chosenIndexName = new ArrayList<String>(Arrays.asList("穿衣指数", "紫外线强度指数"));
    }

    private void request(String cityCode) {
        WeatherApi.requestWeather(cityCode, new WeatherApiHandler() {
            @Override
            protected void onResult(UHResult r, UHCurrentCity c) {
                result[0] = r;
                city[0] = c;
            }
        });
    }

    @Test
    public void mergesTheSixAnswersOfACity() {
        long start = System.currentTimeMillis();
        request("101020100");
        AppTest.waitFor(() -> result[0] != null, 15000);
        // The merged result must arrive well within the 15-second wait, not at a timeout.
        assertTrue(System.currentTimeMillis() - start < 15000);
        assertTrue(result[0].isSucceeded());
        assertEquals("上海", city[0].getCity().getCityName());
        assertEquals("101020100", city[0].getID());
        // PM2.5 comes as the value and its grade joined by a space.
        assertEquals("42 良", city[0].getWeather().getPM25());
        assertEquals("22", city[0].getWeather().getFeelTemperature());
        // today's range from the forecast, the current temperature lying within it
        assertEquals("16", city[0].getWeather().getLowestTemperature());
        assertEquals("24", city[0].getWeather().getHighestTemperature());
        assertEquals(7, city[0].get7DaysWeahter().size());
        assertEquals(24, city[0].getTodayWeather().size());
        // 24 hourly entries, the first at 00:00.
        assertEquals("00:00", city[0].getTodayWeather().get(0).getTime());
        assertEquals("穿衣指数", city[0].getWeatherIndexs().get(0).getName());
        assertEquals("紫外线指数", city[0].getWeatherIndexs().get(1).getName());
    }

    @Test
    public void anUnknownCityFailsAtOnceWithoutWeather() {
        request("999999999");
        // every answer is a failure, and each is reported at once rather than at the 30 s timeout
        AppTest.waitFor(() -> result[0] != null, 10000);
        assertTrue(result[0].isFailed());
        // On failure the weather object and the 24 hourly entries are still there while the city
        // is null, so callers can read them without null checks.
        assertNotNull(city[0].getWeather());
        assertEquals(null, city[0].getCity());
        assertEquals(24, city[0].getTodayWeather().size());
    }
}
