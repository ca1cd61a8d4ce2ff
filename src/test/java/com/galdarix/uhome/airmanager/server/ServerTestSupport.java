/*
 * Helpers that turn ServerHelper's callback-based calls into blocking ones for tests. await hands
 * a listener to the call, records what it got and on which thread, and blocks on a latch until the
 * listener fires. registerActivateLogin chains four such calls in the order the account flow
 * needs: register, request the SMS code, activate with that code, log in.
 */
package com.galdarix.uhome.airmanager.server;

import com.galdarix.uhome.airmanager.city.City;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.AppTest;

/** Runs the project's own account calls against the replacement server and waits for them. */
final class ServerTestSupport {
    private ServerTestSupport() {
    }

    /** What a ServerHelper listener received, and on which thread. */
    static final class Reply {
        int code;
        ReturnDataConvertHelper.ReturnInfo info;
        String body;
        Thread thread;
    }

    interface Call {
        void run(ServerHelper.OnRequestCompletedListener listener);
    }

    /**
     * Blocks up to 20 seconds for the listener. If no reply arrives it throws AssertionError
     * rather than returning null.
     */
    static Reply await(Call call) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Reply> result = new AtomicReference<Reply>();
        call.run(new ServerHelper.OnRequestCompletedListener() {
            @Override
            public void onRequestCompleted(int httpCode, ReturnDataConvertHelper.ReturnInfo returnInfo, String retString) {
                Reply reply = new Reply();
                reply.code = httpCode;
                reply.info = returnInfo;
                reply.body = retString;
                reply.thread = Thread.currentThread();
                result.set(reply);
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("no reply from the server");
        }
        return result.get();
    }

    static String newPhone() {
        // "139" plus the last eight digits of nanoTime, zero-padded to 11 digits. A remainder of
        // -123 becomes 123 after abs and gives 13900000123.
        return "139" + String.format("%08d", Math.abs(System.nanoTime() % 100000000L));
    }

    /** Registers, activates with the SMS code and logs in; returns the login reply. */
    static Reply registerActivateLogin(final String phone, final String password) throws Exception {
        // The replies of the first three calls are not checked, so a failure in any of them only
        // shows up at login.
        await(l -> ServerHelper.accountRegiser(phone, password, l));
        await(l -> ServerHelper.getCode(phone, l));
        // The code can only be read after getCode has asked for it, which fixes the order of these
        // steps.
        final String code = AppTest.smsCode(phone);
        await(l -> ServerHelper.accountActivate(phone, code, l));
        return await(l -> ServerHelper.accountLogin(0, phone, password, null, null, l));
    }

    /**
     * Only the ID and the coordinates are set; other City fields keep their defaults.
     */
    static City city(String id, String lat, String lng) {
        City city = new City();
        city.cityId = id;
        city.latitude = lat;
        city.longitude = lng;
        return city;
    }
}
