/*
 * Drives USDKService through create and destroy, and watches the SDK simulator and the city table.
 * The SDK is stopped and the simulator reset first, so isStarted turning true can only come from
 * the service's create.
 */
package com.galdarix.uhome.airmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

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
        // The SDK start and the city load are awaited by polling, with up to 5 seconds each.
        AppTest.waitFor(uSDKSimulator::isStarted, 5000);
        // The test waits for one city ID to be present before it reads another, so it only reads
        // the table once loading has begun to fill it.
        AppTest.waitFor(() -> AppTest.cityLoaded("101020100"), 5000);
        City beijing = new CityDatabaseHelper(context).getCityByID("101010100");
        assertEquals("北京", beijing.cityNameCn);

        // Destroying the service must stop the SDK within 5 seconds.
        service.destroy();
        AppTest.waitFor(() -> !uSDKSimulator.isStarted(), 5000);
        assertFalse(uSDKSimulator.isStarted());
    }
}
