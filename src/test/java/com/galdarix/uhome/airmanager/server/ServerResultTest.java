/*
 * Checks how reply bodies become result codes and how a failed request is reported. Hand-written
 * JSON is fed to BasicResult and ReturnDataConvertHelper.getReturnInfo: text and numeric codes
 * must parse alike, and a missing, empty, non-numeric or null code must never come out as 0. An
 * operation with a path the server does not know is then run synchronously and asynchronously, to
 * check that the HTTP failure gives null or reaches onHttpErr without reaching the parser.
 */
package com.galdarix.uhome.airmanager.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import replacement.server.ReplacementServer;

/** How replies are read: retCode as text or number, and failed or empty replies. */
@RunWith(RobolectricTestRunner.class)
public class ServerResultTest {

    private static int retCode(String json) throws Exception {
        // Wraps a JSON string in BasicResult so each case below takes one line.
        return new BasicResult(new JSONObject(json)).retCode;
    }

    @Test
    public void retCodeIsReadAsTextOrNumberAndNeverDefaultsToSuccess() throws Exception {
        // "00000" parses as the number 0, so leading zeros in a text code still mean success.
        assertEquals(0, retCode("{\"retCode\":\"00000\",\"retInfo\":\"ok\"}"));
        assertEquals(0, retCode("{\"retCode\":0}"));
        assertEquals(10107, retCode("{\"retCode\":\"10107\"}"));
        assertEquals(22820, retCode("{\"retCode\":22820}"));
        // These inputs have no usable code, and each must give a non-zero code, so a broken reply
        // is never read as success.
        assertNotEquals(0, retCode("{}"));
        assertNotEquals(0, retCode("{\"retCode\":\"\"}"));
        assertNotEquals(0, retCode("{\"retCode\":\"OK\"}"));
        assertNotEquals(0, retCode("{\"retCode\":null}"));
        assertNotEquals(0, new BasicResult(null).retCode);
        assertNotEquals(0, new BasicResult().retCode);
        assertEquals("ok", new BasicResult(new JSONObject("{\"retCode\":\"00000\",\"retInfo\":\"ok\"}")).retInfo);

        assertNotEquals(0, ReturnDataConvertHelper.getReturnInfo("{}").retCode);
        // Single-quoted JSON is accepted, giving 22108. A body that is not JSON, and null, give no
        // ReturnInfo at all.
        assertEquals(22108, ReturnDataConvertHelper.getReturnInfo("{'retCode':'22108'}").retCode);
        assertNull(ReturnDataConvertHelper.getReturnInfo("<html>gateway error</html>"));
        assertNull(ReturnDataConvertHelper.getReturnInfo(null));
    }

    /** An operation the server does not know. */
    static class UnknownOperation extends BasicOperate {
        UnknownOperation() {
            // id is the path the request goes to; a path the server does not know must answer 404.
            id = "/no/such/call";
        }

        @Override
        public String getParam() {
            return "{}";
        }

        @Override
        public BasicResult praseResult(String body) {
            // Throwing here makes the test fail if a failed reply ever reaches the parser.
            throw new AssertionError("a failed reply must not be parsed");
        }
    }

    @Test
    public void failedRequestReachesOnHttpErrOnAWorkerThread() throws Exception {
        ReplacementServer.startOnce();
        // A failed synchronous call returns null instead of a result.
        assertNull(new UnknownOperation().operateSync());

        final CountDownLatch done = new CountDownLatch(1);
        final AtomicInteger httpErr = new AtomicInteger();
        final AtomicReference<Thread> thread = new AtomicReference<Thread>();
        // Both callbacks count down, so a wrong outcome still ends the wait, and the asserts below
        // tell which callback ran.
        new UnknownOperation().operate(new BasicOperate.OnOperateExcuteEndListener() {
            @Override
            public void onExcuteFinished(BasicResult result) {
                done.countDown();
            }

            @Override
            public void onHttpErr(int errCode) {
                httpErr.set(errCode);
                thread.set(Thread.currentThread());
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(404, httpErr.get());
        // The error must be delivered off the main looper thread.
        assertNotEquals(Looper.getMainLooper().getThread(), thread.get());

        // No listener (an error report that nobody waits for) is allowed.
        new UnknownOperation().operate(null);
    }
}
