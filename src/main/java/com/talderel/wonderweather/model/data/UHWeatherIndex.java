/*
 * Parses one weather index item from JSON into its name, level and advice text. Each is read only
 * when its key is present, so an absent key keeps the earlier value, and the base UHData parse
 * runs first for any item.
 */
package com.talderel.wonderweather.model.data;

import com.talderel.wonderweather.model.base.UHData;

import org.json.JSONObject;

/**
 * One weather index (e.g. "穿衣指数"): its name, its level and the advice text.
 */
public class UHWeatherIndex extends UHData {

    private String mName;

    private String mLevel;

    private String mContent;

    @Override
    public void parseData(JSONObject json) {
        super.parseData(json);
        // A null item leaves all three fields as they were.
        if (json != null) {
            if (json.has("name")) {
                mName = json.optString("name");
            }
            if (json.has("level")) {
                mLevel = json.optString("level");
            }
            if (json.has("content")) {
                mContent = json.optString("content");
            }
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        mLevel = level;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "UHWeatherIndex [name=" + mName + ", level=" + mLevel + ", content=" + mContent + "]";
    }
}
