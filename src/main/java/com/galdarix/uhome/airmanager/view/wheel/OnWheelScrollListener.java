/*
 * Notified, with the wheel, when its scrolling starts and when it finishes.
 */
package com.galdarix.uhome.airmanager.view.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
