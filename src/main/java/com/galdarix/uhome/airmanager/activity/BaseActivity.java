package com.galdarix.uhome.airmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galdarix.uhome.airmanager.AppManager;

/** Base of the app's screens: registers each one with AppManager while it lives. */
public class BaseActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy()
    {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** Drops the background of the given view so its image can be freed with the screen. */
    protected void recycleViewBGId(int viewId)
    {
        View view = findViewById(viewId);
        if (view != null)
        {
            view.setBackground(null);
        }
    }
}
