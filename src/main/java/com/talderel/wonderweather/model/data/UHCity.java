/*
 * Adds a city name and a province name to the id that UHData provides. The fields have plain
 * getters and setters, and toString prints all three values.
 */
package com.talderel.wonderweather.model.data;

import com.talderel.wonderweather.model.base.UHData;

/**
 * A weather city: its area id (getID), its name and its province.
 */
public class UHCity extends UHData {

    private String mCityName;

    /**
     * WeatherCurrentApiHandler sets only the id and the name, so this can be null.
     */
    private String mProvinceName;

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    @Override
    public String toString() {
        return "UHCity [id=" + getID() + ", cityName=" + mCityName + ", provinceName=" + mProvinceName + "]";
    }
}
