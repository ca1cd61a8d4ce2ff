// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): the app's handle on the push
// service. It keeps the handlers and the on/off state; no push service sends anything here.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {

    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private boolean debugMode;
    private boolean enabled;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    /** Turns push delivery on for this app. */
    public void enable() {
        enabled = true;
        Log.d(TAG, "push enabled for " + context.getPackageName());
    }

    /** Turns push delivery off for this app. */
    public void disable() {
        enabled = false;
        Log.d(TAG, "push disabled for " + context.getPackageName());
    }
}
