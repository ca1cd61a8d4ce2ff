/*
 * Holds one weather reading as strings copied from a JSON item and orders readings by their time
 * text. parseData first hands the item to the UHData base, then copies each key that is present,
 * so a key missing from the item leaves that field's earlier value in place (null on a new
 * object). The condition text fills both the name and the code, and setWeatherCode can change the
 * code on its own afterwards. compareTo sorts by plain string order of the time, with a null time
 * read as the empty string.
 */
package com.talderel.wonderweather.model.data;

import com.talderel.wonderweather.model.base.UHData;

import org.json.JSONObject;

/**
 * The weather of one moment: the current weather, one day of the forecast or one hour of the
 * 24-hour forecast. All values are text as the server sends them. The weather code is the
 * condition name ("晴", "多云" ...) that WeatherImageUtils maps to icons. Hours sort by their time.
 */
public class UHWeather extends UHData implements Comparable<UHWeather> {

    private String mCurrentTemperature;
    private String mHighestTemperature;
    private String mLowestTemperature;
    private String mPM25;
    private String mFeelTemperature;
    private String mWeatherCode;
    private String mWeatherName;
    private String mHumidity;
    private String mWind;
    private String mWindDirection;
    private String mDayWind;
    private String mDayWindDirection;
    private String mTime;

    /**
     * Reads the keys present in one weather item; the condition name in "weather" is also the
     * weather code.
     */
    @Override
    public void parseData(JSONObject json) {
        // The base class reads its part of the item first; the null check below only stops the
        // parsing done here.
        super.parseData(json);
        if (json == null) {
            return;
        }
        // has() guards each key because optString returns "" for a missing key, which would wipe a
        // value set earlier by a setter or a previous parse.
        if (json.has("temperature")) {
            mCurrentTemperature = json.optString("temperature");
        }
        if (json.has("temp_high")) {
            mHighestTemperature = json.optString("temp_high");
        }
        if (json.has("temp_low")) {
            mLowestTemperature = json.optString("temp_low");
        }
        if (json.has("weather")) {
            mWeatherName = json.optString("weather");
            // The code starts equal to the name; later setting either one does not change the
            // other.
            mWeatherCode = mWeatherName;
        }
        if (json.has("humidity")) {
            mHumidity = json.optString("humidity");
        }
        if (json.has("wind")) {
            mWind = json.optString("wind");
        }
        if (json.has("wind_direction")) {
            mWindDirection = json.optString("wind_direction");
        }
        if (json.has("day_wind")) {
            mDayWind = json.optString("day_wind");
        }
        if (json.has("day_wind_direction")) {
            mDayWindDirection = json.optString("day_wind_direction");
        }
        if (json.has("time")) {
            mTime = json.optString("time");
        }
    }

    @Override
    public int compareTo(UHWeather another) {
        // Times compare character by character, so "09:00" comes before "10:00" but "9:00" comes
        // after it, since '9' is greater than '1'. A null time becomes "" and sorts ahead of every
        // non-empty time.
        String time = mTime == null ? "" : mTime;
        String anotherTime = another.mTime == null ? "" : another.mTime;
        return time.compareTo(anotherTime);
    }

    public String getCurrentTemperature() {
        return mCurrentTemperature;
    }

    public void setCurrentTemperature(String currentTemperature) {
        mCurrentTemperature = currentTemperature;
    }

    public String getHighestTemperature() {
        return mHighestTemperature;
    }

    public void setHighestTemperature(String highestTemperature) {
        mHighestTemperature = highestTemperature;
    }

    public String getLowestTemperature() {
        return mLowestTemperature;
    }

    public void setLowestTemperature(String lowestTemperature) {
        mLowestTemperature = lowestTemperature;
    }

    /**
     * "<value> <desc>", or "" when there is none.
     */
    public String getPM25() {
        return mPM25 == null ? "" : mPM25;
    }

    public void setPM25(String pm25) {
        mPM25 = pm25;
    }

    public String getFeelTemperature() {
        return mFeelTemperature;
    }

    public void setFeelTemperature(String feelTemperature) {
        mFeelTemperature = feelTemperature;
    }

    public String getWeatherCode() {
        return mWeatherCode;
    }

    public void setWeatherCode(String weatherCode) {
        mWeatherCode = weatherCode;
    }

    public String getWeatherName() {
        return mWeatherName;
    }

    public void setWeatherName(String weatherName) {
        mWeatherName = weatherName;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public void setHumidity(String humidity) {
        mHumidity = humidity;
    }

    public String getWind() {
        return mWind;
    }

    public void setWind(String wind) {
        mWind = wind;
    }

    public String getWindDirection() {
        return mWindDirection;
    }

    public void setWindDirection(String windDirection) {
        mWindDirection = windDirection;
    }

    public String getDayWind() {
        return mDayWind;
    }

    public String getDayWindDirection() {
        return mDayWindDirection;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    @Override
    public String toString() {
        // Wind and its direction are joined by a space; the day wind fields are not printed.
        return "UHWeather [time=" + mTime + ", weather=" + mWeatherName + ", code=" + mWeatherCode
                + ", temperature=" + mCurrentTemperature + ", low=" + mLowestTemperature + ", high="
                + mHighestTemperature + ", pm25=" + mPM25 + ", feel=" + mFeelTemperature + ", humidity="
                + mHumidity + ", wind=" + mWind + " " + mWindDirection + "]";
    }
}
