/*
 * A fan speed with four levels, AUTO to HIGH, each paired with a label from wind_speed and a
 * command code in codeArray at the same index. Levels can be set by number or by code. increase
 * and decrease wrap around the order AUTO, LOW, MID, HIGH.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WindSpeed extends Value {

    public static final int AUTO = 0;
    public static final int LOW = 1;
    public static final int MID = 2;
    public static final int HIGH = 3;

    /**
     * Indexed by speed level, so its order must match the constants AUTO through HIGH.
     */
    private static String[] codeArray = new String[]{ "30e0W6", "30e0W4", "30e0W3", "30e0W2"};

    public WindSpeed(Resources res) {
        value = AUTO;
        oldValue = value;
        valueString = res.getStringArray(R.array.wind_speed);
    }

    public WindSpeed(Resources res, int vlue) {
        value = vlue;
        oldValue = value;
        valueString = res.getStringArray(R.array.wind_speed);
    }

    /**
     * Wraps HIGH (3) back to AUTO (0); decrease wraps AUTO round to HIGH.
     */
    @Override
    public synchronized int increase() {
        oldValue = value;
        if (value == HIGH) {
            value = AUTO;
        } else {
            value++;
        }
        return value;
    }

    @Override
    public synchronized int decrease() {
        oldValue = value;
        if (value == AUTO) {
            value = HIGH;
        } else {
            value--;
        }
        return value;
    }

    @Override
    public void setValue(int vlue) {
        if (vlue < AUTO) {
            vlue = AUTO;
        }

        if (vlue > HIGH) {
            vlue = HIGH;
        }

        oldValue = value;
        value = vlue;
    }

    /**
     * Finds the level for a command code; an unknown code makes indexOf return -1, which clamps to
     * AUTO.
     */
    public void setValue(String vlue) {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(codeArray));
        int index = list.indexOf(vlue);
        if(index < AUTO) {
            index = AUTO;
        }

        if(index > HIGH) {
            index = HIGH;
        }

        oldValue = value;
        value = index;
    }

    @Override
    public String valueCode() {
        return codeArray[value];
    }

    /**
     * A static lookup from level to code with no range check, so index must be 0 to 3.
     */
    public static String valueToCode(int index) {
        return codeArray[index];
    }
}
