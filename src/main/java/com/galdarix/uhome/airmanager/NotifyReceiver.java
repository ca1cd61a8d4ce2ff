/*
 * Routes a notification broadcast to a screen. When the user is logged in, a "weather" notify_tag
 * opens MainActivity, and any other tag, a missing one included, opens HomeActivity; when logged
 * out, LoginActivity opens. The tag is forwarded as an extra, and the target starts with
 * SINGLE_TOP and NEW_TASK, the latter required because a receiver's context is not an Activity.
 */
package com.galdarix.uhome.airmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.activity.LoginActivity;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.talderel.wonderweather.navigation.main.MainActivity;

public class NotifyReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        String tag = intent.getStringExtra("notify_tag");
        Intent newIntent = new Intent();
        if (LoginInfo.isLogin())
        {
            if (TextUtils.equals(tag, "weather"))
            {
                newIntent.setClass(context, MainActivity.class);
            }
            else
            {
                newIntent.setClass(context, HomeActivity.class);
            }
        }
        else
        {
            newIntent.setClass(context, LoginActivity.class);
        }
        newIntent.putExtra("notify_tag", tag);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newIntent);
    }
}
