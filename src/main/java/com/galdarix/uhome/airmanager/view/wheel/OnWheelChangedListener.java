/*
 * Called with the wheel and its old and new values when it changes.
 */
package com.galdarix.uhome.airmanager.view.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
