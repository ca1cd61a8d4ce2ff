package com.talderel.wonderweather.navigation.base;

import android.app.Activity;

/**
 * Base of the weather screens.
 */
public class UHAcitivity extends Activity {
}
