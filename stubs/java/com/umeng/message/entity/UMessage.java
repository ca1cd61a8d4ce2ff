// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a push message as the
// push service hands it over, with its title, text and the raw JSON it came in.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    public String title;
    public String text;

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
        this.title = raw.optString("title", null);
        this.text = raw.optString("text", null);
    }

    public JSONObject getRaw() {
        return raw;
    }
}
