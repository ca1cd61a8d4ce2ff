package com.galdarix.uhome.airmanager.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.server.LoginInfo;
import com.galdarix.uhome.airmanager.server.RemoteDeviceFetchHelper;
import com.galdarix.uhome.airmanager.server.ReturnDataConvertHelper;
import com.galdarix.uhome.airmanager.usdk.USDKHandler;
import com.galdarix.uhome.airmanager.usdk.USDKHelper;
import com.galdarix.uhome.usdk.api.uSDKSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScratchTest {
    @Test
    public void smoke() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        new com.galdarix.uhome.airmanager.city.CityDatabaseHelper(context).initDatabaseData();
        USDKHelper helper = USDKHelper.getInstance(context);
        uSDKSimulator.reset();
        uSDKSimulator.addRouter("Home", "pw");
        uSDKSimulator.setPhoneWifi("Home");
        uSDKSimulator.addBox("AA0000000001", uSDKSimulator.AIR_BOX_TYPE, "Home");
        uSDKSimulator.addBox("AA0000000002", uSDKSimulator.AIR_BOX_TYPE, "Home");
        uSDKSimulator.setEnvironment("AA0000000001", 22, 40, 30, 0);
        uSDKSimulator.setEnvironment("AA0000000002", 27, 65, 140, 2);
        List<ReturnDataConvertHelper.DeviceInfo> infos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            ReturnDataConvertHelper.DeviceInfo info = new ReturnDataConvertHelper.DeviceInfo();
            info.mac = "AA000000000" + i;
            info.name = "Box " + i;
            info.hardwareVersion = "14120101";
            info.wifitype = uSDKSimulator.AIR_BOX_TYPE;
            info.city = "101010100";
            infos.add(info);
        }
        LoginInfo loginInfo = LoginInfo.getLoginInfo();
        loginInfo.accessToken = "token-1";
        loginInfo.user.userId = "u1";
        loginInfo.deviceInfos = infos;
        helper.setDeviceListChangeHandler();
        RemoteDeviceFetchHelper.bindLocalDevices(helper.getDevices(true, null), infos);
        DeviceManager.getInstance().setRemoteDevices(infos);

        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (int k = 0; k < 20; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); try { Thread.sleep(50);} catch (Exception e) {} }
        ViewPager pager = (ViewPager) a.findViewById(com.galdarix.uhome.airmanager.R.id.home2_viewPager);
        System.out.println("pager children " + pager.getChildCount() + " count " + pager.getAdapter().getCount()
            + " size " + pager.getWidth() + "x" + pager.getHeight());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            System.out.println("page " + p.getTag() + " title " + ((TextView) p.findViewById(com.galdarix.uhome.airmanager.R.id.home2_in_title)).getText()
                + " pm " + ((TextView) p.findViewById(com.galdarix.uhome.airmanager.R.id.home2_in_pm25).findViewById(com.galdarix.uhome.airmanager.R.id.textValue)).getText()
                + " t " + ((TextView) p.findViewById(com.galdarix.uhome.airmanager.R.id.home2_in_temp).findViewById(com.galdarix.uhome.airmanager.R.id.textValue)).getText()
                + " q " + ((TextView) p.findViewById(com.galdarix.uhome.airmanager.R.id.home2_in_airQuality)).getText());
        }
        System.out.println("title " + ((TextView) a.findViewById(com.galdarix.uhome.airmanager.R.id.home2_header_title)).getText());
        // go to last page and swipe left
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        int y = decor.getHeight() / 2;
        int w = decor.getWidth();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 20 - i * 40, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w - 420, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("next " + next);
        // score
        View page0 = null;
        for (int i = 0; i < pager.getChildCount(); i++) if ("AA0000000002".equals(pager.getChildAt(i).getTag())) page0 = pager.getChildAt(i);
        page0.findViewById(com.galdarix.uhome.airmanager.R.id.home2_in_airQuality).performClick();
        Intent score = shadowOf(a).getNextStartedActivity();
        System.out.println("score " + score + " " + score.getExtras());
        ScoreDescActivity sa = Robolectric.buildActivity(ScoreDescActivity.class, score).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // share
        shadowOf((android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).toString();
        a.findViewById(com.galdarix.uhome.airmanager.R.id.home2_header_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.findViewById(com.galdarix.uhome.airmanager.R.id.buttonWeixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sh = shadowOf(a).getNextStartedActivity();
        System.out.println("share " + sh + " " + (sh == null ? null : sh.getExtras()));
        System.out.println("latest dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // back twice
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        System.out.println("finishing1 " + a.isFinishing());
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        System.out.println("finishing2 " + a.isFinishing());
    }
}
