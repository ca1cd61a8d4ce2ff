/*
 * Holds a two-state health setting where ON is 0 and OFF is 1, keeping the previous value in
 * oldValue on every change. increase and decrease both toggle, valueCode gives "T" or "F", and
 * valueOf parses the "on" string.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

public class Healthy extends Value {
    public static final int ON = 0;
    public static final int OFF = 1;

    public static final String HEALTHY_ON = "on";
    public static final String HEALTHY_OFF = "off";
    public static final String HEALTHY_NONE = "none";
    public static final String T = "T";
    public static final String F = "F";
    
    public Healthy(Resources resouces) {
        value = 0;
        oldValue = value;
        valueString = resouces.getStringArray(R.array.healthy);
    }
    
    public Healthy(Resources resouces, int healthy_on) {
        value = healthy_on;
        oldValue = value;
        valueString = resouces.getStringArray(R.array.healthy);
    }

    public void setValue(int newValue) {
        oldValue = value;
        // Any nonzero input is stored as OFF, so 5 becomes 1.
        value = newValue == 0 ? 0 : 1;
    }

    public int increase() {
        oldValue = value;
        // With only ON and OFF, this toggles: ON becomes OFF, OFF becomes ON.
        if (value == OFF) {
            value = ON;
        } else
            value++;
        return value;
    }
    
    public boolean status() {
    	return value == 0;
    }

    public int decrease() {
        oldValue = value;
        if (value == ON) {
            value = OFF;
        } else {
            value--;
        }
        return value;
    }

    public String valueCode() {
        return value == ON ? T : F;
    }

	public static int valueOf(String healthyState) {
		if (healthyState == null) {
			return OFF;
		}
		// Null, "off", "none" and anything else except "on" map to OFF.
		return healthyState.equals(HEALTHY_ON) ? ON : OFF;
	}

}
