package com.talderel.wonderweather.model.data;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A chosen city with all the weather known for it: the current weather, the 7-day forecast
 * (entry 0 is yesterday, 1 today), the 24 hours of today and the chosen indices.
 */
public class UHCurrentCity {

    private UHCity mCity;

    private UHWeather mWeather = new UHWeather();

    private String mUpdateTime;

    private ArrayList<UHWeather> m7DaysWeahter;

    private ArrayList<UHWeather> mTodayWeather;

    private ArrayList<UHWeatherIndex> mWeatherIndexs;

    /**
     * The id of the city, which is what the weather is requested and matched by.
     */
    public String getID() {
        return mCity == null ? null : mCity.getID();
    }

    public UHCity getCity() {
        return mCity;
    }

    public void setCity(UHCity city) {
        mCity = city;
    }

    public UHWeather getWeather() {
        return mWeather;
    }

    public void setWeather(UHWeather weather) {
        mWeather = weather;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        mUpdateTime = updateTime;
    }

    public ArrayList<UHWeather> get7DaysWeahter() {
        return m7DaysWeahter;
    }

    public void set7DaysWeahter(ArrayList<UHWeather> weathers) {
        m7DaysWeahter = weathers;
    }

    public ArrayList<UHWeather> getTodayWeather() {
        return mTodayWeather;
    }

    public void setTodayWeather(ArrayList<UHWeather> weathers) {
        mTodayWeather = weathers;
    }

    public ArrayList<UHWeatherIndex> getWeatherIndexs() {
        return mWeatherIndexs;
    }

    public void setWeatherIndexs(ArrayList<UHWeatherIndex> weatherIndexs) {
        mWeatherIndexs = weatherIndexs;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "UHCurrentCity [city=" + mCity + ", weather=" + mWeather + ", updateTime=" + mUpdateTime + "]";
    }
}
