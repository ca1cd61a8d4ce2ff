/*
 * Tests the two home-screen widgets under Robolectric. A city is chosen on AddCityActivity and
 * widgets are created through Robolectric's widget host. TimeService is then started by hand from
 * the intent that widget creation queued, and the widget views are read back for the server's
 * weather and today's date. The nested shadow routes provider-wide updates to each widget id of
 * that provider so getViewFor sees them. A second test checks that a Wi-Fi connectivity broadcast
 * sent to the small widget's provider starts TimeService.
 */
package com.talderel.wonderweather.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.navigation.addcity.AddCityActivity;
import com.talderel.wonderweather.navigation.main.TimeService;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import replacement.server.ReplacementServer;
import testsupport.AppTest;

/** The home-screen widgets, refreshed by TimeService from the replacement weather server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherWidgetTest.ShadowProviderUpdates.class)
public class WeatherWidgetTest {

    /** Robolectric's widget host, also taking the updates the widgets address by provider. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        /**
         * The widget providers update by ComponentName; forwarding to the id-based overload for
         * every id of that provider stores the views where getViewFor reads them.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
        app = RuntimeEnvironment.getApplication();
        // The shadow of the application's widget manager, shared by the helpers below for creating
        // widgets and reading their views.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private String text(int widgetId, int viewId) {
        // getViewFor gives the widget's RemoteViews applied to a real view tree, so plain TextView
        // reads work.
        View view = widgets.getViewFor(widgetId);
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    private void chooseCity(int position) {
        // Built without an intent and its result is never read; the widgets must pick up the
        // choice without it.
        AddCityActivity addCity = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        ((GridView) addCity.findViewById(R.id.add_city_recommendation_cities)).performItemClick(null, position, 0);
    }

    /** A zone where today's week of the month (weeks from Sunday) is not its weekday (1 = Monday). */
    private static ZoneId zoneWhereWeekOfMonthIsNotWeekday() {
        // Tries UTC offsets upward from -12 and returns the first whose local date qualifies. For
        // example, a Wednesday the 11th of a month that began on a Sunday is in week 2 (US weeks
        // start on Sunday) but has weekday 3, so that offset is kept.
        for (int hours = -12; ; hours++) {
            LocalDate day = LocalDate.now(ZoneOffset.ofHours(hours));
            if (day.get(WeekFields.of(Locale.US).weekOfMonth()) != day.getDayOfWeek().getValue()) {
                return ZoneOffset.ofHours(hours);
            }
        }
    }

    @Test
    public void widgetsShowTheChosenCitysWeatherRefreshedByTimeService() {
        TimeZone timeZone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // The widgets print "周" and a weekday number; in such a zone, showing the week of the
        // month instead would fail the date check.
        ZoneId zone = zoneWhereWeekOfMonthIsNotWeekday();
        // Zone and locale defaults are process-wide, so finally restores them even when an
        // assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        Locale.setDefault(Locale.US);
        try {
            // The expected day is taken once from the same zone the default was set to, so the
            // expected and shown dates agree.
            widgetsShowTheDayAndTheChosenCitysWeather(LocalDate.now(zone));
        } finally {
            TimeZone.setDefault(timeZone);
            Locale.setDefault(locale);
        }
    }

    private void widgetsShowTheDayAndTheChosenCitysWeather(LocalDate day) {
        chooseCity(1);
        int big = widgets.createWidget(WeatherProvider4x2.class, R.layout.weather_widget_4x2);
        int small = widgets.createWidget(WeatherProvider4x1.class, R.layout.weather_widget_4x1);
        // placing the first widget enables it, which starts the service
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the start request; the service is created and given a start
        // command here with start id 1.
        ServiceController<TimeService> timeService = Robolectric.buildService(TimeService.class, service).create().startCommand(0, 1);

        // Waiting on one field marks the update as arrived; the other fields are then asserted
        // without waiting.
        AppTest.waitFor(() -> "12℃".equals(text(big, R.id.widget4x2_temp)), 15000);
        assertEquals("北京", text(big, R.id.widget4x2_city));
        assertEquals("晴", text(big, R.id.widget4x2_weather));
        assertEquals("75", text(big, R.id.widget4x2_air));
        assertEquals("北京 晴", text(small, R.id.widget4x1_city));
        assertEquals("12℃", text(small, R.id.widget4x1_temp));
        // Day/month, then 周 and the ISO weekday number, 1 for Monday to 7 for Sunday: a Wednesday
        // 11 June gives "11/6 周3".
        String date = day.getDayOfMonth() + "/" + day.getMonthValue() + " 周" + day.getDayOfWeek().getValue();
        assertEquals(date, text(big, R.id.widget4x2_date));
        assertEquals(date, text(small, R.id.widget4x1_date));

        chooseCity(2);
        // The new city reaches the widgets only when the service runs again, hence a second start
        // command with start id 2.
        timeService.startCommand(0, 2);
        AppTest.waitFor(() -> "21℃".equals(text(big, R.id.widget4x2_temp)), 15000);
        assertEquals("上海", text(big, R.id.widget4x2_city));
        assertEquals("上海 多云", text(small, R.id.widget4x1_city));
        timeService.destroy();
    }

    @Test
    public void aWifiOnlyPhoneRefreshesTheSmallWidgetWhenItReconnects() {
        chooseCity(1);
        widgets.createWidget(WeatherProvider4x1.class, R.layout.weather_widget_4x1);
        // Drops any start request left from creating the widget, so the service found below can
        // only come from the broadcast.
        shadowOf(app).clearStartedServices();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // No mobile network and a connected Wi-Fi network: the connectivity of a Wi-Fi-only phone.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        // The provider gets the connectivity broadcast by a direct onReceive call, with the Wi-Fi
        // info as its extra.
        new WeatherProvider4x1().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimeService.class.getName(), service.getComponent().getClassName());
    }
}
