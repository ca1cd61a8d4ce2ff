/*
 * Keeps the user's list of weather cities and the selected one in a single process-wide instance,
 * stored in private SharedPreferences as Gson JSON plus the current city's id. init must run
 * before getInstance, which returns null until then; it builds the instance, loads the saved list
 * and resolves the saved id against that list. Each change to the list or the current city writes
 * both back at once through saveCurrentCities. City search and province lookups go to the city
 * database, whose data this instance prepares the first time it opens it.
 */
package com.talderel.wonderweather.model.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.airmanager.city.City;
import com.galdarix.uhome.airmanager.city.CityDatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talderel.wonderweather.model.data.UHCity;
import com.talderel.wonderweather.model.data.UHCurrentCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chosen weather cities and the current one, saved in preferences so they survive a
 * restart, and answers city searches from the app's city database (citys.db).
 */
public class UHCityManager {

    private static final String PREFERENCES_NAME = "wonderweather_cities";
    private static final String KEY_CITIES = "cities";
    private static final String KEY_CURRENT_CITY = "current_city";
    /**
     * hasCityCapacity reports room only while fewer than nine cities are listed.
     */
    private static final int MAX_CITY_COUNT = 9;

    /** The recommendation grid: id and name of each city, after the locate entry. */
    private static final String[][] RECOMMENDATION_CITIES = {
            { "101010100", "北京" }, { "101020100", "上海" }, { "101280101", "广州" },
            { "101280601", "深圳" }, { "101030100", "天津" }, { "101040100", "重庆" },
            { "101210101", "杭州" }, { "101190101", "南京" }, { "101270101", "成都" },
            { "101200101", "武汉" }, { "101110101", "西安" } };

    /**
     * Set by init; stays null until init has run.
     */
    private static UHCityManager sInstance;

    private Context mContext;
    private ArrayList<UHCurrentCity> mCurrentCityList = new ArrayList<UHCurrentCity>();
    private UHCurrentCity mCurrentCity;
    /**
     * Per-instance flag, so a second init prepares the database data again.
     */
    private boolean mDatabaseReady;

    private UHCityManager(Context context) {
        // The application context is kept when there is one, so the long-lived instance does not
        // hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Loads the saved cities; called once when the application starts.
     */
    public static void init(Context context) {
        sInstance = new UHCityManager(context);
        sInstance.load();
    }

    public static UHCityManager getInstance() {
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        String json = getPreferences().getString(KEY_CITIES, null);
        if (json != null) {
            // The TypeToken carries the element type, so Gson builds UHCurrentCity objects instead
            // of generic maps.
            ArrayList<UHCurrentCity> cities = new Gson().fromJson(json,
                    new TypeToken<ArrayList<UHCurrentCity>>() { }.getType());
            // Gson returns null for empty JSON text; the empty list is kept then.
            if (cities != null) {
                mCurrentCityList = cities;
            }
        }
        // Resolved after the list loads, so the current city is the same object as its list entry;
        // a saved id that is no longer listed gives null.
        mCurrentCity = getCityByID(getPreferences().getString(KEY_CURRENT_CITY, null));
    }

    /**
     * Writes the cities with their weather and the current city's id.
     */
    public void saveCurrentCities() {
        // commit writes synchronously, so the data is stored when this returns; putting a null
        // current id removes that key, which load reads back as null.
        getPreferences().edit()
                .putString(KEY_CITIES, new Gson().toJson(mCurrentCityList))
                .putString(KEY_CURRENT_CITY, mCurrentCity == null ? null : mCurrentCity.getID())
                .commit();
    }

    public UHCurrentCity getCurrentCity() {
        return mCurrentCity;
    }

    /**
     * Makes the city current; it takes the place of the listed city with the same id.
     */
    public void setCurrentCity(UHCurrentCity currentCity) {
        mCurrentCity = currentCity;
        if (currentCity != null) {
            // Every entry with the same id is replaced, so the list and mCurrentCity share one
            // object; a city whose id is not listed becomes current without being added.
            for (int i = 0; i < mCurrentCityList.size(); i++) {
                String id = mCurrentCityList.get(i).getID();
                if (id != null && id.equals(currentCity.getID())) {
                    mCurrentCityList.set(i, currentCity);
                }
            }
        }
        saveCurrentCities();
    }

    public ArrayList<UHCurrentCity> getCurrentCityList() {
        return mCurrentCityList;
    }

    public boolean hasCity(UHCity city) {
        return city != null && getCityByID(city.getID()) != null;
    }

    public UHCurrentCity getCityByID(String id) {
        if (id == null) {
            return null;
        }
        for (UHCurrentCity currentCity : mCurrentCityList) {
            if (id.equals(currentCity.getID())) {
                return currentCity;
            }
        }
        return null;
    }

    public void removeAllCity() {
        mCurrentCityList.clear();
        mCurrentCity = null;
        saveCurrentCities();
    }

    public void addCurrentCity(UHCurrentCity currentCity) {
        // contains goes by equals, so an equal city is not added twice; the list is saved in
        // either case.
        if (!mCurrentCityList.contains(currentCity)) {
            mCurrentCityList.add(currentCity);
        }
        saveCurrentCities();
    }

    public void removeCurrentCity(UHCurrentCity currentCity) {
        mCurrentCityList.remove(currentCity);
        // Compared by reference, so the selection clears only when this very object is current.
        if (mCurrentCity == currentCity) {
            mCurrentCity = null;
        }
        saveCurrentCities();
    }

    public boolean hasNoCity() {
        return mCurrentCityList.isEmpty();
    }

    public boolean hasCityCapacity() {
        return mCurrentCityList.size() < MAX_CITY_COUNT;
    }

    private CityDatabaseHelper getCityDatabase() {
        // A new helper is made on every call; only the first call on this instance runs
        // initDatabaseData.
        CityDatabaseHelper helper = new CityDatabaseHelper(mContext);
        if (!mDatabaseReady) {
            helper.initDatabaseData();
            mDatabaseReady = true;
        }
        return helper;
    }

    /**
     * Cities whose Chinese or English name contains the keyword.
     */
    public ArrayList<UHCity> searchCities(String keyword) {
        ArrayList<UHCity> result = new ArrayList<UHCity>();
        // Each database match is copied into a UHCity with its id, Chinese name and province.
        List<City> cities = getCityDatabase().getCitysMostLike(keyword);
        for (City city : cities) {
            UHCity uhCity = new UHCity();
            uhCity.setID(city.cityId);
            uhCity.setCityName(city.cityNameCn);
            uhCity.setProvinceName(city.provinceCn);
            result.add(uhCity);
        }
        return result;
    }

    public String getProvinceById(String id) {
        City city = getCityDatabase().getCityByID(id);
        // Null when the id is not in the database.
        return city == null ? null : city.provinceCn;
    }

    /**
     * Entry 0 is the "locate" entry (id "-1"); the others are the recommended cities.
     */
    public ArrayList<UHCity> getRecommendationCityList() {
        ArrayList<UHCity> result = new ArrayList<UHCity>();
        UHCity locate = new UHCity();
        // The id "-1" lets callers tell the locate entry apart from a real city.
        locate.setID("-1");
        locate.setCityName("定位");
        result.add(locate);
        for (String[] item : RECOMMENDATION_CITIES) {
            UHCity city = new UHCity();
            city.setID(item[0]);
            city.setCityName(item[1]);
            result.add(city);
        }
        return result;
    }
}
