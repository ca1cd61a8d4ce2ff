// Stand-in for the Weixin (WeChat) open SDK's log (com.tencent.mm.sdk.platformtools.Log): writes to Android's log.
package com.tencent.mm.sdk.platformtools;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
