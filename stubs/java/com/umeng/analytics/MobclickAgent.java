// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): usage statistics and
// online settings. Nothing is collected or fetched; the calls are logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Saves the session before the process is killed. */
    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess " + context.getPackageName());
    }

    /** Refreshes the online settings of the app. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig " + context.getPackageName());
    }
}
