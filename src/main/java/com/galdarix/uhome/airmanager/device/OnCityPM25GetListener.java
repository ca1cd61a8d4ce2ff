/*
 * A package-private callback that hands over one city PM2.5 reading as an int.
 */
package com.galdarix.uhome.airmanager.device;

interface OnCityPM25GetListener {
    void onCityPM25Get(int pm25);
}
