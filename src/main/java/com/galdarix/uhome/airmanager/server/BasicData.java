/*
 * Abstract base for server data objects: subclasses supply toJsonObject and share TAG for logging.
 */
package com.galdarix.uhome.airmanager.server;

import org.json.JSONObject;

/**
 * 基本数据类
 */
public abstract class BasicData {
	static final String TAG = "Data";
	static final boolean DEBUG = true;

	public BasicData() {

	}

	public BasicData(String jsonObjectString) {

	}

	public BasicData(JSONObject jsonObject) {

	}

	public abstract JSONObject toJsonObject();

}
