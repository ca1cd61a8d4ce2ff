/*
 * Supplies a wheel's item view for an index, taking a convertView and parent, plus an empty-item
 * view, and registers or unregisters data set observers.
 */
package com.galdarix.uhome.airmanager.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
