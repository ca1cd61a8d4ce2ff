/*
 * Picks a weather icon for a weather code through WeatherImageUtils lookups, which return a
 * resource id as a decimal string. setWeatherCode chooses the day or night lookup from the current
 * hour and records the id it shows. The gray and light variants use their own lookups and sunny
 * fallbacks, and they leave the recorded id unchanged.
 */
package com.talderel.wonderweather.controls;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.util.WeatherImageUtils;

/**
 * 更具天气代码显示天气图片
 */
public class UHWeatherImageView extends ImageView {
	private int mWeatherIconId;

	public UHWeatherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWeatherCode(String code) {
		if(code != null) {
			int resourceID;
			String strResourceID;
			Time t = new Time();
			t.setToNow();
			int hours = t.hour;
			// Hours 7 through 18 use the day lookup; 0 to 6 and 19 onward count as night.
			if (hours > 6 && hours < 19) {
				strResourceID = WeatherImageUtils.getWeatherCode(code);
			} else {
				strResourceID = WeatherImageUtils.getWeatherCodeNight(code);
			}
			// A code with no mapping falls back to the sunny icon. Otherwise the returned string
			// must be numeric, or parseInt throws NumberFormatException.
			if (strResourceID == null) {
				resourceID = R.drawable.sunny;
			} else {
				resourceID = Integer.parseInt(strResourceID);
			}
			mWeatherIconId=resourceID;
			this.setImageResource(resourceID);
		}
	}
	
	/**
	 * Stays 0 until setWeatherCode has handled a non-null code.
	 */
	public int getWeatherIconId(){
		return mWeatherIconId;
	}
	
	public void setWeatherCodeGray(String code) {
		if(code != null) {
			int resourceID;
			String strResourceID;
			strResourceID = WeatherImageUtils.getWeatherCodeGray(code);
			if (strResourceID == null) {
				resourceID = R.drawable.sunny_gray;
			} else {
				resourceID = Integer.parseInt(strResourceID);
			}
			this.setImageResource(resourceID);
		}
	}
	
	public void setWeatherCodeLight(String code) {
		if(code != null) {
			int resourceID;
			String strResourceID;
			strResourceID = WeatherImageUtils.getWeatherCodeLight(code);
			if (strResourceID == null) {
				resourceID = R.drawable.sunny_light;
			} else {
				resourceID = Integer.parseInt(strResourceID);
			}
			this.setImageResource(resourceID);
		}
	}
}
