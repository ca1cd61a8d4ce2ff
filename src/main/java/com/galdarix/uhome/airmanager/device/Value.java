/*
 * The base for adjustable device settings. Subclasses move value through setValue, increase or
 * decrease and save the prior value in oldValue, so rollBack can restore one step. valueString
 * indexes the label array by value.
 */
package com.galdarix.uhome.airmanager.device;

public abstract class Value {
    int oldValue;
    int value;
    String[] valueString;

    public int value() {
        return value;
    }

    public int oldValue() {
        return oldValue;
    }

    public abstract void setValue(int vlue);

    public abstract int increase();

    public abstract int decrease();

    public String valueString() {
        return valueString[value];
    }

    public String valueCode() {
        return null;
    }

    public void rollBack() {
        value = oldValue;
    }
}
