/*
 * Submits user feedback: either constructor sets the request path from the user id and stores the
 * text, optionally with picture bytes and a type, and getParam packs them into a JSON body with a
 * sequence ID. The reply is parsed only into a plain BasicResult.
 */
package com.galdarix.uhome.airmanager.server;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackOperate extends BasicOperate {
	
	static final String KEY_TEXT = "txtContent";
	static final String KEY_PIC = "picContent";
	static final String KEY_PIC_TYPE = "picType";
	
	public static final int MAX_TEXT_CONTENT_LENGTH = 256;

	String txtContent;
	byte[] picContent;
	/**
	 * Stays 0 when the text-only constructor is used.
	 */
	int picType = 0;
	
	public FeedBackOperate(String userId, String txtContent) {
		super();

		if (userId == null || txtContent == null) {
			Log.e("Operate", "NullPointerException  ");
		}

		this.id = "/suggestion/add/" + userId;
		this.txtContent = txtContent;
	}
	
	public FeedBackOperate(String userId, String txtContent, byte[] picContent, int picType) {
		super();
		
		if (userId == null || txtContent == null || picContent == null) {
			Log.e("Operate", "NullPointerException  ");
		}
		
		this.id = "/suggestion/add/" + userId;
		this.txtContent = txtContent;
		this.picContent = picContent;
		this.picType = picType;
	}
	
	@Override
	public String getParam() {
		String result;

		JSONObject param = new JSONObject();

		try {
			param.put(KEY_TEXT, txtContent);
			
			String pic = null;
			
			// The bytes become a String using the platform default charset. Without a picture, pic
			// stays null, and org.json's put with a null value removes the key, so the body
			// carries only txtContent, picType 0 and the sequence ID.
			if (picContent != null) {
				pic = new String(picContent);
			}
			
			param.put(KEY_PIC, pic);
			param.put(KEY_PIC_TYPE, picType);
		
			addSequenceID(param);
		
			result = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();

			result = null;
		}
		
		return result;
	}
	
	@Override
	public BasicResult praseResult(String result) {
		BasicResult praseResult;

		if (result == null) {
			praseResult = null;
		} else {
			try {
				JSONObject jsonResult = new JSONObject(result);
				praseResult = new BasicResult(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();

				praseResult = null;
			}
		}

		return praseResult;
	}

}
