package com.talderel.wonderweather.navigation.main;

import com.talderel.wonderweather.model.data.UHCurrentCity;

/**
 * Told when the user picks another of the chosen cities.
 */
public interface UHCityChangedObserver {
	public void onCityChanged(UHCurrentCity currentCity);
}
