// Stand-in for the Umeng push SDK (com.umeng.message.UmengNotificationClickHandler): what happens
// when the user taps a push notification.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** A tap on a notification that carries an app-defined action. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    /** A tap on a notification that opens the app: starts its launcher screen. */
    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
