/*
 * A two-state on/off setting built on Value. It keeps the current and previous state, labels each
 * state from the jinghuaqi_state string array, and maps the state to one of two fixed command
 * codes.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

public class JinghuaqiState extends Value {
    public static final int ON = 0;
    public static final int OFF = 1;

    public JinghuaqiState(Resources resource) {
        value = ON;
        oldValue = value;
        valueString = resource.getStringArray(R.array.jinghuaqi_state);
    }

    public JinghuaqiState(Resources resource, int vlue) {
        value = vlue;
        oldValue = value;
        valueString = resource.getStringArray(R.array.jinghuaqi_state);
    }

    /**
     * Any input other than ON is stored as OFF, so the value always stays 0 or 1.
     */
    @Override
    public void setValue(int vlue) {
        vlue = vlue == ON ? ON : OFF;
        oldValue = value;
        value = vlue;
    }

    /**
     * With only two states, increase acts as a toggle: ON (0) goes up to 1, which is OFF, and OFF
     * goes back to ON. decrease flips the same way.
     */
    @Override
    public int increase() {
        oldValue = value;
        if (value == OFF) {
            value = ON;
        } else {
            value++;
        }
        return value;
    }

    @Override
    public int decrease() {
        oldValue = value;
        if (value == ON) {
            value = OFF;
        } else {
            value--;
        }
        return value;
    }

    @Override
    public String valueCode() {
        return value == ON ? "20e00E" : "20e00F";
    }

    public boolean status() {
        return value == ON;
    }
}
