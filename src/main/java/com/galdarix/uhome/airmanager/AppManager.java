package com.galdarix.uhome.airmanager;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the stack of the app's open activities. BaseActivity adds each activity on create and
 * removes it on destroy, so the top of the stack is the current screen.
 */
public class AppManager
{
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager()
    {
    }

    public static AppManager getAppManager()
    {
        if (instance == null)
        {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity)
    {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity)
    {
        activityStack.remove(activity);
    }

    /** The top live activity, or null when none is open. */
    public Activity currentActivity()
    {
        for (int i = activityStack.size() - 1; i >= 0; i--)
        {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing())
            {
                return activity;
            }
        }
        return null;
    }

    public void finishAllActivity()
    {
        for (Activity activity : new java.util.ArrayList<Activity>(activityStack))
        {
            if (!activity.isFinishing())
            {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /** Finishes every screen and ends the process. */
    public void AppExit()
    {
        try
        {
            finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Exception e)
        {
        }
    }
}
