// Stand-in for the Umeng push SDK (com.umeng.message.UmengMessageHandler): receives the messages
// the push service delivers. This stand-in's push service delivers none by itself.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /** A message meant for the app itself rather than for the status bar. */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    /** The status-bar notification for a message: its title and text. */
    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
    }
}
