/*
 * Supplies wheel item text for the numbers minValue, minValue + step and so on up to maxValue,
 * optionally through a String.format pattern.
 */
package com.galdarix.uhome.airmanager.view.wheel;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    public static final int DEFAULT_MAX_VALUE = 9;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_STEP = 1;
    private int minValue;
    private int maxValue;
    private int step;
    private String format;

    public NumericWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, DEFAULT_STEP);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step) {
        this(context, minValue, maxValue, step, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside 0..getItemsCount()-1 gives null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + step * index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The count rounds down: 0 to 10 with step 3 gives 10/3 + 1 = 4 items (0, 3, 6, 9). A step
        // of 0 or less gives none.
        return step > 0 ? (maxValue - minValue) / step + 1 : 0;
    }

}
