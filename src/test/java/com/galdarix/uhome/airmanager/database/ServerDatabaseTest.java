/*
 * Uses the static DBHelper and the ControlInfoDao singleton directly, with no screen. The first
 * test binds an air conditioner description to a box address and reads its model back, then checks
 * where the database file is kept. The second test saves control settings for mode 2 twice with
 * different healthy values. The second save must replace the first and keep the temperature.
 */
package com.galdarix.uhome.airmanager.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.airmanager.activity.ControlActivity;
import com.galdarix.uhome.airmanager.device.Healthy;
import com.galdarix.uhome.airmanager.server.IRDevice;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local stores of the server layer: box bindings (common.db) and per-mode control settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerDatabaseTest {

    @Test
    public void boundIrDevicesAreKeptInTheAppsDatabaseFolder() {
        // The box is added first, and then the JSON device description is bound to the same
        // address. getACIRDevice parses the stored JSON back into fields such as devModel.
        DBHelper.addAirBox("D0B5C2000001");
        DBHelper.bindACDevice("D0B5C2000001", "{\"devType\":\"AC\",\"brand\":\"GREE\",\"devModel\":\"YB0F2\"}");
        IRDevice ac = DBHelper.getACIRDevice("D0B5C2000001");
        assertEquals("YB0F2", ac.devModel);
        // The database file must be named common.db and sit inside DB_PATH.
        assertTrue(new File(DBHelper.DB_PATH, "common.db").isFile());
    }

    @Test
    public void healthyIsSavedPerMode() {
        // Settings are keyed by mode, so both saves of mode 2 address the same record.
        ControlInfoDao dao = ControlInfoDao.getInstance(RuntimeEnvironment.getApplication());
        ControlActivity.ControlInfo info = new ControlActivity.ControlInfo();
        info.setMode(2);
        info.setTempetature(26);
        info.setHealthy(Healthy.OFF);
        dao.saveControlInfo(info);
        assertEquals(Healthy.OFF, dao.getControlInfoByMode(2).getHealthy());

        info.setHealthy(Healthy.ON);
        // Saving the same mode again overwrites the healthy value, while the temperature of 26
        // remains.
        dao.saveControlInfo(info);
        assertEquals(Healthy.ON, dao.getControlInfoByMode(2).getHealthy());
        assertEquals(26, dao.getControlInfoByMode(2).getTempetature());
    }
}
