/*
 * A set temperature kept as a whole number within MIN and MAX, stepped by one and rendered as
 * plain digits for both display and command code. The range and default are static, so
 * setTempRange changes them for every Temperature at once. An instance takes its start value when
 * built and is not re-clamped when the range later changes.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.Context;
import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.server.IRDevice;

public class Temperature extends Value {
    private static final int FIX_DEF = 26;
    private static final int FIX_MAX = 30;
    private static final int FIX_MIN = 16;
    /**
     * Public and mutable; they start at the FIX_ constants and are overwritten by setTempRange.
     */
    public static int MIN = FIX_MIN;
    public static int MAX = FIX_MAX;
    public static int DEFAULT = FIX_DEF;
    String unitString;

    public Temperature(Resources res) {
        value = DEFAULT;
        oldValue = value;
        unitString = res.getString(R.string.temp_unit);
    }

    public Temperature(Resources res, int vlue) {
        value = vlue;
        oldValue = value;
        unitString = res.getString(R.string.temp_unit);
    }

    /**
     * Asks the helper for the device's temperature limit. A non-zero limit pins MIN, MAX and
     * DEFAULT to that one value, while 0 restores 16..30 with default 26. Returns the limit so
     * callers can tell which case applied.
     */
    public int setTempRange(Context context, IRDevice dev) {
        HongwaiHelper helper = HongwaiHelper.getInstance(context);
        int temp = helper.getTemperatureLimit(dev);
        if (temp != 0) {
            MAX = MIN = DEFAULT = temp;
        } else {
            MIN = FIX_MIN;
            MAX = FIX_MAX;
            DEFAULT = FIX_DEF;
        }
        return temp;
    }

    /**
     * Clamps to the current range: with the fixed range, 35 is stored as 30 and 10 as 16.
     */
    @Override
    public void setValue(int vlue) {
        if (vlue < MIN) {
            vlue = MIN;
        }

        if (vlue > MAX) {
            vlue = MAX;
        }

        oldValue = value;
        value = vlue;
    }

    /**
     * Saturates instead of wrapping; the >= test also pulls a value that sits above a
     * since-lowered MAX down to MAX.
     */
    @Override
    public int increase() {
        oldValue = value;
        if (value >= MAX) {
            value = MAX;
        } else {
            value++;
        }
        return value;
    }

    /**
     * Mirrors increase at the lower end: a value at or below MIN becomes MIN.
     */
    @Override
    public int decrease() {
        oldValue = value;
        if (value <= MIN) {
            value = MIN;
        } else {
            value--;
        }
        return value;
    }

    @Override
    public String valueString() {
        return String.valueOf(value);
    }

    @Override
    public String valueCode() {
        return String.valueOf(value);
    }
}
