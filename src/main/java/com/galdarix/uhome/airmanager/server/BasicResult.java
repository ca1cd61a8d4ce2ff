package com.galdarix.uhome.airmanager.server;

import org.json.JSONObject;

/**
 * The envelope every server reply shares: {"retCode":"00000","retInfo":"..."}. The server sends
 * retCode as a five-digit text or as a number; both are read. A reply without a readable retCode
 * keeps -1, so it never counts as success (0).
 */
public class BasicResult {

	static final int RET_CODE_UNKNOWN = -1;

	public int retCode = RET_CODE_UNKNOWN;
	public String retInfo;

	public BasicResult() {

	}

	public BasicResult(JSONObject json) {
		if (json == null) {
			return;
		}
		retCode = parseRetCode(json.opt("retCode"));
		if (json.has("retInfo") && !json.isNull("retInfo")) {
			retInfo = json.optString("retInfo");
		}
	}

	static int parseRetCode(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			String text = ((String) value).trim();
			if (text.length() > 0) {
				try {
					return Integer.parseInt(text);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return RET_CODE_UNKNOWN;
	}
}
