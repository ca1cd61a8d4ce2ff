/*
 * A PM2.5 threshold kept as a plain number between MIN and MAX and stepped by 5. It has no label
 * array, so it is shown and sent as its decimal text.
 */
package com.galdarix.uhome.airmanager.device;

public class PM25Value extends Value {

    public static int MIN = 10;
    public static int MAX = 200;
    public static int DEFAULT = 50;

    public PM25Value() {
        value = DEFAULT;
        oldValue = value;
    }

    /**
     * Clamps the input to MIN..MAX, 10 to 200 by default, before storing it.
     */
    @Override
    public void setValue(int vlue) {
        if (vlue < MIN) {
            vlue = MIN;
        }
        if (vlue > MAX) {
            vlue = MAX;
        }
        oldValue = vlue;
        value = vlue;
    }

    /**
     * Steps by 5 but stops at MAX: 198 becomes 200, not 203.
     */
    @Override
    public int increase() {
        oldValue = value;
        if (value + 5 > MAX) {
            value = MAX;
        } else {
            value = value + 5;
        }
        return value;
    }

    @Override
    public int decrease() {
        oldValue = value;
        if (value - 5 < MIN) {
            value = MIN;
        } else {
            value = value - 5;
        }
        return value;
    }

    /**
     * Overridden because the base version indexes a label array, which this class never sets.
     */
    @Override
    public String valueString() {
        return String.valueOf(value);
    }

    @Override
    public String valueCode() {
        return valueString();
    }

}
