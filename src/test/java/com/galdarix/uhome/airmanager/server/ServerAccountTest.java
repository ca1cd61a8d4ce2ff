/*
 * Runs account and device-list calls of the server layer against the replacement server. The first
 * test registers, activates and logs in a new phone number, fills LoginInfo from the login and
 * address replies, binds a simulated remote box and fetches the device list, then rebuilds that
 * list from the copy kept under the login id as an offline login would. The second test checks the
 * return codes of a wrong password, an empty password, a login before activation and a malformed
 * activation code. Callback calls are made blocking through ServerTestSupport.await, which also
 * reports the thread the callback ran on.
 */
package com.galdarix.uhome.airmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galdarix.uhome.airmanager.datastore.LoginInfoStoreHelper;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import replacement.server.ReplacementServer;

/** Account and device-list calls of the server layer, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountTest {
    /**
     * Device type the bound box is created with.
     */
    private static final String BOX_TYPE = "101c120024000810140d00118003944600000000000000000000000000000000";

    private Context context;

    @Before
    public void setUp() {
        ReplacementServer.startOnce();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void registerActivateLoginThenFetchDevices() throws Exception {
        final String phone = ServerTestSupport.newPhone();
        ServerTestSupport.Reply registered = ServerTestSupport.await(l -> ServerHelper.accountRegiser(phone, "pw123456", l));
        assertEquals(200, registered.code);
        assertEquals(0, registered.info.retCode);
        // The reply callback must run off the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), registered.thread);

        ServerTestSupport.Reply login = ServerTestSupport.registerActivateLogin(phone, "pw123456");
        assertEquals(0, login.info.retCode);
        assertNotNull(login.info.retAccessToken);
        // The user comes from the login body, while the token and the logged-in flag are set by
        // hand as the login flow would.
        LoginInfo loginInfo = ReturnDataConvertHelper.getLoginInfo(login.body);
        assertEquals(phone, loginInfo.user.mobile);
        loginInfo.accessToken = login.info.retAccessToken;
        loginInfo.isLogin = true;
        final String userId = loginInfo.user.userId;

        ServerHelper.RequestReturn pms = new ServerHelper.GetPMSOperationV2(userId).executeSync();
        assertEquals(200, pms.code);
        // The address reply fills in the server ip and port used for later calls.
        ReturnDataConvertHelper.setLoginInfoFromRet(loginInfo, pms.retString);
        assertNotNull(loginInfo.ip);
        assertTrue(loginInfo.port > 0);
        CheckUserActivateOperator.CheckActivateResult activated =
                (CheckUserActivateOperator.CheckActivateResult) new CheckUserActivateOperator(userId).operateSync();
        assertTrue(activated.isActivated());

        LoginInfoStoreHelper.saveLoginId(context, phone);
        // The MAC is built from the phone number to stay unique per account, for example
        // "13800000001" gives "AC3800000001".
        String mac = "AC" + phone.substring(1);
        uSDKDevice box = uSDKDevice.newRemoteDeviceInstance(mac, BOX_TYPE, uSDKDeviceStatusConst.getInstance(1), "e_1.0", "");
        ServerHelper.RequestReturn bound = new ServerHelper.BindDeviceOperation(userId, box, null,
                ServerTestSupport.city("101010100", "39.90", "116.40"), "Bedroom").executeSync();
        assertEquals(0, ReturnDataConvertHelper.getReturnInfo(bound.retString).retCode);

        final CountDownLatch fetched = new CountDownLatch(1);
        final AtomicReference<List<ReturnDataConvertHelper.DeviceInfo>> devices = new AtomicReference<>();
        // devices is set only on success, so a failed fetch leaves it null and the size check
        // below fails.
        RemoteDeviceFetchHelper.getRemoteDevices(context, (ok, list) -> {
            if (ok) {
                devices.set(list);
            }
            fetched.countDown();
        });
        assertTrue(fetched.await(20, TimeUnit.SECONDS));
        assertEquals(1, devices.get().size());
        assertEquals("Bedroom", devices.get().get(0).name);
        assertEquals("101010100", devices.get().get(0).city);
        // The fetch also stores the list in LoginInfo and builds a Device for the bound box in
        // DeviceManager.
        assertEquals(devices.get(), LoginInfo.getLoginInfo().deviceInfos);
        assertNotNull(DeviceManager.getInstance().getDevice(mac));

        // Offline login reads the list kept under the login id.
        String cached = DeviceManager.getRemoteDeviceFromLocal(context, phone);
        // Cleared so the next check shows the cached string alone refills the list.
        LoginInfo.getLoginInfo().deviceInfos = null;
        RemoteDeviceFetchHelper.mapRemote2LocalDevice(context, cached);
        assertEquals(mac, LoginInfo.getLoginInfo().deviceInfos.get(0).mac);
    }

    @Test
    public void failedLoginAndEmptyFieldAreNotSuccess() throws Exception {
        final String phone = ServerTestSupport.newPhone();
        ServerTestSupport.registerActivateLogin(phone, "right-one");

        // A wrong password still gets HTTP 200; the failure is in retCode 22820, with no token and
        // no LoginInfo parsed from the body.
        ServerTestSupport.Reply wrong = ServerTestSupport.await(l -> ServerHelper.accountLogin(0, phone, "wrong-one", null, null, l));
        assertEquals(200, wrong.code);
        assertEquals(22820, wrong.info.retCode);
        assertNull(wrong.info.retAccessToken);
        assertNull(ReturnDataConvertHelper.getLoginInfo(wrong.body));

        // An empty password is refused with a code other than the wrong-password one.
        ServerTestSupport.Reply empty = ServerTestSupport.await(l -> ServerHelper.accountLogin(0, phone, "", null, null, l));
        assertEquals(200, empty.code);
        assertNotEquals(0, empty.info.retCode);
        assertNotEquals(22820, empty.info.retCode);

        final String notActivated = ServerTestSupport.newPhone();
        ServerTestSupport.await(l -> ServerHelper.accountRegiser(notActivated, "pw", l));
        // Logging in before activation gives 22108.
        ServerTestSupport.Reply inactive = ServerTestSupport.await(l -> ServerHelper.accountLogin(0, notActivated, "pw", null, null, l));
        assertEquals(22108, inactive.info.retCode);

        // A malformed activation code is refused.
        ServerTestSupport.Reply badCode = ServerTestSupport.await(l -> ServerHelper.accountActivate(notActivated, "000000x", l));
        assertNotEquals(0, badCode.info.retCode);
    }
}
