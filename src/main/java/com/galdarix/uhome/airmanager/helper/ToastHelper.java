package com.galdarix.uhome.airmanager.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts. Callers may run on worker threads, so each toast is posted to the main
 * looper.
 */
public class ToastHelper {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final Context context, final int resId) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final Context context, final String text) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
