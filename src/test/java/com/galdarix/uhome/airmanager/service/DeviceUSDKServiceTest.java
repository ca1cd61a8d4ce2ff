package com.galdarix.uhome.airmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import testsupport.AppTest;

/** The SDK host service: starts the device SDK and loads the city table; stops the SDK when it ends. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUSDKServiceTest {

    @Test
    public void serviceStartsSdkAndLoadsCityTable() {
        Context context = RuntimeEnvironment.getApplication();
        USDKHelper.getInstance(context).stopSDKSync();
        uSDKSimulator.reset();

        ServiceController<USDKService> service = Robolectric.buildService(USDKService.class).create();
        AppTest.waitFor(uSDKSimulator::isStarted, 5000);
        // Read the file without a helper of our own: a second helper opening it while the service's
        // creates the table would race that creation.
        AppTest.waitFor(() -> loaded(context, "101020100"), 5000);
        City beijing = new CityDatabaseHelper(context).getCityByID("101010100");
        assertEquals("北京", beijing.cityNameCn);

        service.destroy();
        AppTest.waitFor(() -> !uSDKSimulator.isStarted(), 5000);
        assertFalse(uSDKSimulator.isStarted());
    }

    private static boolean loaded(Context context, String cityId) {
        File file = context.getDatabasePath("citys.db");
        if (!file.exists()) {
            return false;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = db.rawQuery("SELECT city_id FROM table_city WHERE city_id = ?", new String[] { cityId })) {
            return cursor.moveToFirst();
        } catch (SQLiteException notYetCreated) {
            return false;
        }
    }
}
