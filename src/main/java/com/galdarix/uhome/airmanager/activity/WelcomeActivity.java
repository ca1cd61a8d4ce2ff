package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.inforcenter.InforDBHelper;
import com.galdarix.uhome.airmanager.service.USDKService;
import com.umeng.message.PushAgent;

/**
 * The launcher screen. It starts USDKService, which starts the device SDK and loads the city
 * table, then hands over to LoginActivity, which does the first-run guide and the auto-login.
 * It never opens HomeActivity itself, because HomeActivity sends a user without devices back here.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        startService(new Intent(this, USDKService.class));

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Turns push on while the do-not-disturb switch is off, and off while it is on.
     */
    public static void switchPush() {
        try {
            PushAgent pushAgent = PushAgent.getInstance(AirBoxApplication.getInstance());
            if (InforDBHelper.isDisturb()) {
                pushAgent.disable();
            } else {
                pushAgent.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
