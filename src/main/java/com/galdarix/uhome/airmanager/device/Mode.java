/*
 * A mode setting built on Value. Its index picks a label from the mode string array and a row in
 * three preset tables: default temperature, wind speed and AC mode. increase and decrease cycle
 * only through MANUAL, SUIT and ENERGY_SAVING, so DEFAULT, PERSON_MODE and SLEEP_MODE are reached
 * only through setValue or a constructor.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

public class Mode extends Value {
    public static final int MANUAL = 0;
    public static final int SUIT = 1;
    public static final int ENERGY_SAVING = 2;
    public static final int DEFAULT = 3;
    public static final int PERSON_MODE = 4;
    public static final int SLEEP_MODE = 5;

    // 档位模式，
    // 0 手动，26度 ；
// 1 舒适，24度；
// 2 节能，22度 ；
// 3 默认 24度。
    private static final int DEFAULT_TEMP[] = {26, 24, 22, 24};

    /**
     * Indexed by the mode value, like DEFAULT_TEMP; each table has four entries, covering values 0
     * to 3 only.
     */
    private static final int DEFAULT_WIND_SPEED[] = {0, 0, 0, 0};
    private static final int DEFAULT_AC_MODE[] = {0, 2, 2, 0};

    public Mode(Resources res) {
        value = MANUAL;
        oldValue = value;
        valueString = res.getStringArray(R.array.mode);
    }

    public Mode(Resources res, int v) {
        value = v;
        oldValue = value;
        valueString = res.getStringArray(R.array.mode);
    }

    /**
     * Stores the value without a range check, so the getDefault lookups below rely on the caller
     * passing 0 to 3.
     */
    @Override
    public void setValue(int vlue) {
        oldValue = value;
        value = vlue;
    }

    public int getDefaultTemp() {
        return DEFAULT_TEMP[value];
    }

    public int getDefaultWindSpeed() {
        return DEFAULT_WIND_SPEED[value];
    }

    public int getDefaultAcMode() {
        return DEFAULT_AC_MODE[value];
    }

    /**
     * Wraps ENERGY_SAVING (2) back to MANUAL (0).
     */
    @Override
    public int increase() {
        oldValue = value;
        if (value == ENERGY_SAVING) {
            value = MANUAL;
        } else {
            value++;
        }
        return value;
    }

    /**
     * Wraps MANUAL (0) round to ENERGY_SAVING (2).
     */
    @Override
    public int decrease() {
        oldValue = value;
        if (value == MANUAL) {
            value = ENERGY_SAVING;
        } else {
            value--;
        }
        return value;
    }
}
