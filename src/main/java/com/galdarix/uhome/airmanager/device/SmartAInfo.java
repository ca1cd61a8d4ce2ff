/*
 * A mutable holder for one location's air readings: place, PM2.5 as an int, and temperature,
 * humidity and name as strings, plus a pollution-degree label and an icon resource id. The
 * five-argument constructor fills only the readings; the degree and icon are set later through
 * their setters.
 */
package com.galdarix.uhome.airmanager.device;

public class SmartAInfo {
    private String mLocal;
    /**
     * Zero until a constructor or setPM25 supplies a reading; the string fields start as null with
     * the no-argument constructor.
     */
    private int mPm25 = 0;
    private String mTemp;
    private String mHumidity;
    private String mName;
    private String mPollutionDegree;
    private int mResId;

    public SmartAInfo() {

    }

    public SmartAInfo(String local, int pm25, String temp, String humidity,
                      String p_name) {
        mLocal = local;
        mPm25 = pm25;
        mTemp = temp;
        mHumidity = humidity;
        mName = p_name;
    }

    public void setLocal(String s) {
        mLocal = s;
    }

    public String getLocal() {
        return mLocal;
    }

    public void setTemp(String s) {
        mTemp = s;
    }

    public String getTemp() {
        return mTemp;
    }

    public void setHumidity(String s) {
        mHumidity = s;
    }

    public String getHumidity() {
        return mHumidity;
    }

    public void setName(String s) {
        mName = s;
    }

    public String getName() {
        return mName;
    }

    public void setPM25(int i) {
        mPm25 = i;
    }

    public int getPM25() {
        return mPm25;
    }
    public void setPollutionDegree(String s) {
        mPollutionDegree = s;
    }

    public String getPollutionDegree() {
        return mPollutionDegree;
    }

    /**
     * Paired with getIconResID; the id is stored as given, with no check.
     */
    public void setIconImg(int resId) {
        mResId = resId;
    }

    public int getIconResID() {
        return mResId;
    }
}
