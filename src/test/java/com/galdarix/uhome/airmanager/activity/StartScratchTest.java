package com.galdarix.uhome.airmanager.activity;

import android.app.Activity;
import android.content.Intent;
import com.galdarix.uhome.airmanager.server.ServerHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class StartScratchTest {
    @Test
    public void scratch() throws Exception {
        replacement.server.ReplacementServer.startOnce();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT " + t.getName()); e.printStackTrace(System.out); });
        Intent in = new Intent().putExtra("username", "13900000001").putExtra("password", "secret123").putExtra("isGetCode", true);
        final Activity a = Robolectric.buildActivity(MobileActivateActivity.class, in).setup().get();
        ((android.widget.EditText) a.findViewById(com.galdarix.uhome.airmanager.R.id.active_code)).setText("123456");
        a.findViewById(com.galdarix.uhome.airmanager.R.id.button_ok).performClick();
        try { AppTest.waitFor(() -> false, 8000); } catch (AssertionError e) { }
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) { System.out.println("DLG showing=" + d.isShowing()); StartAccountTest.dump(d.getWindow().getDecorView(), ""); }
    }
}
