/*
 * Runs per-box server calls against a box that setUp binds to a freshly registered user, so tests
 * do not share a user or a box. setUp registers, activates and logs in a new phone number, builds
 * the box MAC from that number, and binds the box with a city and room name. The tests check that
 * an air mode round-trips, that an infrared device can be bound once, read back, matched by a code
 * and unbound, and that live readings agree with the happy score and with a day of hourly history.
 */
package com.galdarix.uhome.airmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.airmanager.hongwai.HongwaiOrder;
import com.galdarix.uhome.airmanager.hongwai.ParseJsonToHongwaiOrder;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacement.server.ReplacementServer;

/** Per-box calls (mode, IR devices and codes, readings) for a box bound by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ServerBoxTest {
    /**
     * Used twice: to build the remote device at binding, and as the type argument of the hourly
     * history request.
     */
    private static final String BOX_TYPE = "101c120024000810140d00118003944600000000000000000000000000000000";

    private String mac;
    private String userId;

    @Before
    public void setUp() throws Exception {
        ReplacementServer.startOnce();
        String phone = ServerTestSupport.newPhone();
        ServerTestSupport.Reply login = ServerTestSupport.registerActivateLogin(phone, "secret");
        userId = ReturnDataConvertHelper.getLoginInfo(login.body).user.userId;
        // The MAC is "BC" plus the phone number without its first digit, so phone 13912345678
        // gives BC3912345678; each new phone number gives a new box.
        mac = "BC" + phone.substring(1);
        uSDKDevice box = uSDKDevice.newRemoteDeviceInstance(mac, BOX_TYPE, uSDKDeviceStatusConst.getInstance(1), "e_1.0", "");
        ServerHelper.RequestReturn bound = new ServerHelper.BindDeviceOperation(userId, box, null,
                ServerTestSupport.city("101020100", "31.23", "121.47"), "Study").executeSync();
        // A non-zero retCode fails setUp, so no test runs against a box that was not bound.
        assertEquals(0, ReturnDataConvertHelper.getReturnInfo(bound.retString).retCode);
    }

    @Test
    public void modeSavedIsReadBack() {
        UserAirMode mode = new UserAirMode();
        mode.mode = 4;
        mode.temperature = 27;
        mode.acflag = true;
        assertEquals(0, new SetAMMode(mac, mode).operateSync().retCode);

        // The read is a separate request, so the three asserts show that the server stored the
        // mode rather than echoing it back.
        GetAMMode.AMModeResult read = (GetAMMode.AMModeResult) new GetAMMode(mac).operateSync();
        assertEquals(0, read.retCode);
        assertEquals(4, read.mode.mode);
        assertEquals(27, read.mode.temperature);
        assertTrue(read.mode.acflag);

        // The virtual box keeps its mode on the phone.
        mode.temperature = 19;
        // The check looks for the literal text "temperature":19 in the stored mode string, so it
        // only passes while that string is compact JSON with no space after the colon.
        assertEquals(0, new SetAMMode("00000000", mode).operateSync().retCode);
        assertTrue(com.galdarix.uhome.airmanager.utils.Util.getAMMode().contains("\"temperature\":19"));
    }

    @Test
    public void irDeviceBindCodeFileAndMatch() {
        GetIrDeviceModelList.IrDeviceModelListResult models =
                (GetIrDeviceModelList.IrDeviceModelListResult) new GetIrDeviceModelList("1.0").operateSync();
        // Asking with version "1.0" must report a newer model list.
        assertTrue(models.hasNewVersion);
        IRDevice ac = null;
        // The first device whose type is exactly "AC" is used; the test fails at the next line if
        // the list has none.
        for (IRDevice d : models.irDeviceList) {
            if ("AC".equals(d.devType)) {
                ac = d;
                break;
            }
        }
        assertNotNull(ac);

        assertEquals(0, new BindIRDevice(mac, ac).operateSync().retCode);
        // Binding the same device a second time must give 10107, not success.
        assertEquals(10107, new BindIRDevice(mac, ac).operateSync().retCode);
        GetIRDevices.IRDevicesResult bound = (GetIRDevices.IRDevicesResult) new GetIRDevices(mac).operateSync();
        // Only the first bound device is compared, which is enough because the box has just this
        // one.
        assertEquals(ac.devModel, bound.irDeviceList.get(0).devModel);

        GetIRCodeFile.IRCodeFileResult file = (GetIRCodeFile.IRCodeFileResult) new GetIRCodeFile(mac, ac).operateSync();
        // The first parsed order must carry the bound device's brand and its model as the type ID.
        List<HongwaiOrder> orders = ParseJsonToHongwaiOrder.parse(file.codeFile);
        assertFalse(orders.isEmpty());
        assertEquals(ac.brand, orders.get(0).devBrand);
        assertEquals(ac.devModel, orders.get(0).devTypeID);

        // The last order's code is used as the learned code: matching it must lead back to the
        // bound model, while the code "0000" matches nothing and toIRDevice gives null.
        String learned = orders.get(orders.size() - 1).code;
        IRDevice matched = ((MatchIRCodeFileByIRCode.MathchIRCodeFileResult)
                new MatchIRCodeFileByIRCode(mac, learned, "AC").operateSync()).toIRDevice();
        assertEquals(ac.devModel, matched.devModel);
        assertNull(((MatchIRCodeFileByIRCode.MathchIRCodeFileResult)
                new MatchIRCodeFileByIRCode(mac, "0000", "AC").operateSync()).toIRDevice());

        assertEquals(0, new UnbindIRDevice(mac, ac).operateSync().retCode);
        // An empty list after unbinding shows the box had no other IR device.
        assertTrue(((GetIRDevices.IRDevicesResult) new GetIRDevices(mac).operateSync()).irDeviceList.isEmpty());
    }

    @Test
    public void readingsGiveLiveDataHistoryAndHappyScore() {
        GetInstantAirData.InstantAirDataResult live = (GetInstantAirData.InstantAirDataResult) new GetInstantAirData(mac).operateSync();
        assertEquals(0, live.retCode);
        AirQualityData data = live.data;
        // The live reading carries the city ID given at binding.
        assertEquals("101020100", data.city);

        // pm25 and voc go as text. The server's score for the same four readings must equal the
        // mark in the live data.
        GetHappyScoreData.HappyScoreResult score = (GetHappyScoreData.HappyScoreResult) new GetHappyScoreData(userId,
                data.temperature, data.humidity, String.valueOf(data.pm25), String.valueOf(data.voc)).operateSync();
        assertEquals(data.mark, score.happyScore);

        GetHistoryAirHourData.HistoryAirHourDataResult hours = (GetHistoryAirHourData.HistoryAirHourDataResult)
                new GetHistoryAirHourData(mac, "14120101", BOX_TYPE).operateSync();
        assertEquals(24, hours.dataList.size());
    }
}
