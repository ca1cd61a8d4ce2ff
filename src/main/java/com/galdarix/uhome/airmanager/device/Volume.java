/*
 * A volume level from 0 to 3, labelled from the volume_level array, with default 2. setValue
 * clamps into range, and increase and decrease stop at the ends instead of wrapping.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

public class Volume extends Value {
    public static int MIN = 0;
    public static int MAX = 3;
    public static int DEFAULT = 2;

    public Volume(Resources res) {
        value = DEFAULT;
        oldValue = value;
        valueString = res.getStringArray(R.array.volume_level);
    }

    /**
     * Stores vlue as given, without the clamp that setValue applies.
     */
    public Volume(Resources res, int vlue) {
        value = vlue;
        oldValue = value;
        valueString = res.getStringArray(R.array.volume_level);
    }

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
     * At MAX the value stays put, yet oldValue is still overwritten, so a later rollBack restores
     * the same level.
     */
    @Override
    public int increase() {
        oldValue = value;
        if (value == MAX) {
            value = MAX;
        } else {
            value++;
        }
        return value;
    }

    @Override
    public int decrease() {
        oldValue = value;
        if (value == MIN) {
            value = MIN;
        } else {
            value--;
        }
        return value;
    }
}
