/*
 * Item source giving the item count, the string at an index and a maximum length.
 */
package com.galdarix.uhome.airmanager.view.wheel;

public interface WheelAdapter {
    int getMaximumLength();

    int getItemsCount();

    String getItem(int index);
}
