/*
 * Maps Chinese weather descriptions, such as 晴 or 小到中雨, and life-index names to Android drawable
 * resource ids for the app's screens, night views and home-screen widgets. Every table is a static
 * HashMap, and init() fills all of them when the class loads, through the static initializer. Each
 * getter looks its key up in one table and, when the key is missing, returns a sunny or umbrella
 * resource instead, so an unrecognised description still produces an image. getWeatherCodeNight is
 * the exception to the one-table rule: it passes unmatched codes on to getWeatherCode, and
 * getIndexRes has no fallback at all. The icon tables store each id as a decimal String, while the
 * background and index tables store Integer values.
 */
package com.talderel.wonderweather.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talderel.wonderweather.R;

import java.util.HashMap;

/**
 * 
 *<p><b>功能描述:</b></p>
 * 根据监测点的天气代码来使用对应的本地位图路径
 */
public class WeatherImageUtils {
	
	/**
	 * weather icons map.
	 */
	private final static HashMap<String, String> mWeatherMap = new HashMap<String, String>();
	/**
	 * weather icons gray map.
	 */
	private final static HashMap<String, String> mWeatherMapGray = new HashMap<String, String>();
	/**
	 * weather icons light map.
	 */
	private final static HashMap<String, String> mWeatherMapLight = new HashMap<String, String>();
	/**
	 * weather icons blue map.
	 */
	private final static HashMap<String, String> mWeatherMapBlue = new HashMap<String, String>();
	/**
	 * 4*1 widget weather icons map.
	 */
	private final static HashMap<String, String> m4x1WeatherMap = new HashMap<String, String>();
	/**
	 * 4*2 widget weather icons map.
	 */
	private final static HashMap<String, String> m4x2WeatherMap = new HashMap<String, String>();
	/**
	 * weather backgrounds.
	 */
	private static HashMap<String, Integer> mBackgroundMapping = new HashMap<String, Integer>();
	/**
	 * index icons.
	 */
	public static HashMap<String, Integer> mIndexMap = new HashMap<String, Integer>();
	/**
	 * index dialog icons.
	 */
	public static HashMap<String, Integer> mIndexDialogMap = new HashMap<String, Integer>();
	
	/**
	 * weather icons of night.
	 */
	private final static HashMap<String, String> mWeatherMapBlueNight = new HashMap<String, String>();
	/**
	 * Large night icons, keyed only by 晴, 多云 and 阵雨. getWeatherCodeNight reads this map and
	 * resolves every other description through mWeatherMap instead.
	 */
	private final static HashMap<String, String> mWeatherMapNight = new HashMap<String, String>();

	
	static {
		// The static initializer runs after the field initializers above have created all eleven
		// maps empty. The condition therefore holds and init() fills every table before any getter
		// can be called.
		if (mWeatherMap.size() <= 0 || mWeatherMapGray.size() <= 0
				|| mWeatherMapLight.size() <= 0 || mWeatherMapBlue.size() <= 0
				|| m4x1WeatherMap.size() <= 0 || m4x2WeatherMap.size() <= 0
				|| mBackgroundMapping.size() <= 0 || mIndexMap.size() <= 0 || mIndexDialogMap.size() <= 0
				|| mWeatherMapBlueNight.size() <= 0 || mWeatherMapNight.size() <= 0) {
			// The shown code calls init() only from here, so the tables are built once per class
			// load and no getter ever rebuilds them.
			init();
		}
	}
	
	/**
	 * Builds every lookup table: it empties the eleven maps, then puts each weather description or
	 * index name with its drawable id. Keys must match exactly, so a compound description such as
	 * 多云转晴 is not in any map, and the getters answer it with their default image.
	 */
	private static void init() {
		// Clearing first means a repeated call replaces the entries rather than leaving stale
		// ones. A reordered or renamed key from an earlier fill cannot survive.
		mWeatherMap.clear();
		mWeatherMapLight.clear();
		mWeatherMapGray.clear();
		mBackgroundMapping.clear();
		m4x1WeatherMap.clear();
		m4x2WeatherMap.clear();
		mWeatherMapBlue.clear();
		mIndexMap.clear();
		mIndexDialogMap.clear();
		mWeatherMapBlueNight.clear();
		mWeatherMapNight.clear();
		
		// Night weather icons start.
		mWeatherMapBlueNight.put("晴", String.valueOf(R.drawable.qing_night_little));
		mWeatherMapBlueNight.put("多云", String.valueOf(R.drawable.duoyun_night_little));
		mWeatherMapBlueNight.put("阵雨", String.valueOf(R.drawable.zhenyu_night_little));
		
		// These are the same three keys as the small night map; the big night set has no icon for
		// any other description.
		mWeatherMapNight.put("晴", String.valueOf(R.drawable.qing_night_big));
		mWeatherMapNight.put("多云", String.valueOf(R.drawable.duoyun_night_big));
		mWeatherMapNight.put("阵雨", String.valueOf(R.drawable.zhenyu_night_big));
		// Night weather icons end.
		
		// Big weather icons start.
		mWeatherMap.put("晴", String.valueOf(R.drawable.w_big_sunny));
		// The value is String.valueOf of the int resource id, for example the decimal text of
		// R.drawable.w_big_cloudy. A caller has to parse it back to an int before using it as a
		// resource id.
		mWeatherMap.put("多云", String.valueOf(R.drawable.w_big_cloudy));
		mWeatherMap.put("阴", String.valueOf(R.drawable.w_big_yin));
		mWeatherMap.put("阵雨", String.valueOf(R.drawable.w_big_shower));
		mWeatherMap.put("雷阵雨", String.valueOf(R.drawable.w_big_thunderrain)); 
		mWeatherMap.put("雷阵雨伴有冰雹", String.valueOf(R.drawable.w_big_thunderrainandhail));
		mWeatherMap.put("雨夹雪", String.valueOf(R.drawable.w_big_rain_snow));
		mWeatherMap.put("小雨", String.valueOf(R.drawable.w_big_small_rain));
		mWeatherMap.put("中雨", String.valueOf(R.drawable.w_big_middle_rain));
		mWeatherMap.put("大雨", String.valueOf(R.drawable.w_big_big_rain));
		mWeatherMap.put("暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		mWeatherMap.put("大暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		mWeatherMap.put("特大暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		mWeatherMap.put("冻雨", String.valueOf(R.drawable.w_big_sleet));
		// A ranged description uses the icon of its heavier end. 小到中雨 gets the 中雨 icon and 中到大雨
		// the 大雨 icon, while 大到暴雨 and the longer storm ranges all get w_big_heavy_rain.
		mWeatherMap.put("小到中雨", String.valueOf(R.drawable.w_big_middle_rain));
		mWeatherMap.put("中到大雨", String.valueOf(R.drawable.w_big_big_rain));
		mWeatherMap.put("大到暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		mWeatherMap.put("暴雨到大暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		mWeatherMap.put("大暴雨到特大暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		// 大暴雨 is put here a second time; HashMap.put replaces the earlier value, which is the same
		// id, so the entry does not change.
		mWeatherMap.put("大暴雨", String.valueOf(R.drawable.w_big_heavy_rain));
		// 阵雪 has no icon of its own and shares w_big_big_snow with 大雪.
		mWeatherMap.put("阵雪", String.valueOf(R.drawable.w_big_big_snow));
		mWeatherMap.put("小雪", String.valueOf(R.drawable.w_big_small_snow));
		mWeatherMap.put("中雪", String.valueOf(R.drawable.w_big_middle_snow));
		mWeatherMap.put("大雪", String.valueOf(R.drawable.w_big_big_snow));
		mWeatherMap.put("暴雪", String.valueOf(R.drawable.w_big_heavy_snow));
		mWeatherMap.put("小到中雪", String.valueOf(R.drawable.w_big_middle_snow));
		mWeatherMap.put("中到大雪", String.valueOf(R.drawable.w_big_big_snow));
		mWeatherMap.put("大到暴雪", String.valueOf(R.drawable.w_big_heavy_snow));
		mWeatherMap.put("雾", String.valueOf(R.drawable.w_big_fog));
		mWeatherMap.put("沙尘暴", String.valueOf(R.drawable.w_big_sandstorm));
		mWeatherMap.put("浮尘", String.valueOf(R.drawable.w_big_flydust));
		mWeatherMap.put("扬沙", String.valueOf(R.drawable.w_big_dust));
		mWeatherMap.put("强沙尘暴", String.valueOf(R.drawable.w_big_heavy_sandstorm));
		mWeatherMap.put("霾", String.valueOf(R.drawable.w_big_haze)); 
		// Big weather icons end.
		
		// Light icons start.
		mWeatherMapLight.put("晴", String.valueOf(R.drawable.sunny_light));
		// The light set uses the same key list and the same sharing pattern as the big set. A
		// description added to one table has to be added to the others too, or it falls through to
		// that table's sunny default.
		mWeatherMapLight.put("多云", String.valueOf(R.drawable.cloudy_light));
		mWeatherMapLight.put("阴", String.valueOf(R.drawable.yin_light));
		mWeatherMapLight.put("阵雨", String.valueOf(R.drawable.shower_light));
		mWeatherMapLight.put("雷阵雨", String.valueOf(R.drawable.thunderrain_light)); 
		mWeatherMapLight.put("雷阵雨伴有冰雹", String.valueOf(R.drawable.thunderrainandhail_light));
		mWeatherMapLight.put("雨夹雪", String.valueOf(R.drawable.rain_snow_light));
		mWeatherMapLight.put("小雨", String.valueOf(R.drawable.small_rain_light));
		mWeatherMapLight.put("中雨", String.valueOf(R.drawable.middle_rain_light));
		mWeatherMapLight.put("大雨", String.valueOf(R.drawable.big_rain_light));
		mWeatherMapLight.put("暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("大暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("特大暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("冻雨", String.valueOf(R.drawable.sleet_light));
		mWeatherMapLight.put("小到中雨", String.valueOf(R.drawable.middle_rain_light));
		mWeatherMapLight.put("中到大雨", String.valueOf(R.drawable.big_rain_light));
		mWeatherMapLight.put("大到暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("暴雨到大暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("大暴雨到特大暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("大暴雨", String.valueOf(R.drawable.heavy_rain_light));
		mWeatherMapLight.put("阵雪", String.valueOf(R.drawable.big_snow_light));
		mWeatherMapLight.put("小雪", String.valueOf(R.drawable.small_snow_light));
		mWeatherMapLight.put("中雪", String.valueOf(R.drawable.middle_snow_light));
		mWeatherMapLight.put("大雪", String.valueOf(R.drawable.big_snow_light));
		mWeatherMapLight.put("暴雪", String.valueOf(R.drawable.heavy_snow_light));
		mWeatherMapLight.put("小到中雪", String.valueOf(R.drawable.middle_snow_light));
		mWeatherMapLight.put("中到大雪", String.valueOf(R.drawable.big_snow_light));
		mWeatherMapLight.put("大到暴雪", String.valueOf(R.drawable.heavy_snow_light));
		mWeatherMapLight.put("雾", String.valueOf(R.drawable.fog_light));
		mWeatherMapLight.put("沙尘暴", String.valueOf(R.drawable.sandstorm_light));
		mWeatherMapLight.put("浮尘", String.valueOf(R.drawable.fly_dust_light));
		mWeatherMapLight.put("扬沙", String.valueOf(R.drawable.dust_light));
		mWeatherMapLight.put("强沙尘暴", String.valueOf(R.drawable.heavy_sandstorm_light));
		mWeatherMapLight.put("霾", String.valueOf(R.drawable.haze_light)); 
		// Light icons end.
		
		mWeatherMapGray.put("晴", String.valueOf(R.drawable.sunny_gray));
		// The gray set collapses a few more descriptions than the light set: 浮尘 and 扬沙 both use
		// dust_gray, and 强沙尘暴 reuses sandstorm_gray from 沙尘暴.
		mWeatherMapGray.put("多云", String.valueOf(R.drawable.cloudy_gray));
		mWeatherMapGray.put("阴", String.valueOf(R.drawable.yin_gray));
		mWeatherMapGray.put("阵雨", String.valueOf(R.drawable.shower_gray));
		mWeatherMapGray.put("雷阵雨", String.valueOf(R.drawable.thunderrain_gray)); 
		mWeatherMapGray.put("雷阵雨伴有冰雹", String.valueOf(R.drawable.thunderrainandhail_gray));
		mWeatherMapGray.put("雨夹雪", String.valueOf(R.drawable.rain_snow_gray));
		mWeatherMapGray.put("小雨", String.valueOf(R.drawable.small_rain_gray));
		mWeatherMapGray.put("中雨", String.valueOf(R.drawable.middle_rain_gray));
		mWeatherMapGray.put("大雨", String.valueOf(R.drawable.big_rain_gray));
		mWeatherMapGray.put("暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("大暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("特大暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("冻雨", String.valueOf(R.drawable.sleet_gray));
		mWeatherMapGray.put("小到中雨", String.valueOf(R.drawable.middle_rain_gray));
		mWeatherMapGray.put("中到大雨", String.valueOf(R.drawable.big_rain_gray));
		mWeatherMapGray.put("大到暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("暴雨到大暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("大暴雨到特大暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("大暴雨", String.valueOf(R.drawable.heavy_rain_gray));
		mWeatherMapGray.put("阵雪", String.valueOf(R.drawable.big_snow_gray));
		mWeatherMapGray.put("小雪", String.valueOf(R.drawable.small_snow_gray));
		mWeatherMapGray.put("中雪", String.valueOf(R.drawable.middle_snow_gray));
		mWeatherMapGray.put("大雪", String.valueOf(R.drawable.big_snow_gray));
		mWeatherMapGray.put("暴雪", String.valueOf(R.drawable.heavy_snow_gray));
		mWeatherMapGray.put("小到中雪", String.valueOf(R.drawable.middle_snow_gray));
		mWeatherMapGray.put("中到大雪", String.valueOf(R.drawable.big_snow_gray));
		mWeatherMapGray.put("大到暴雪", String.valueOf(R.drawable.heavy_snow_gray));
		mWeatherMapGray.put("雾", String.valueOf(R.drawable.fog_gray));
		mWeatherMapGray.put("沙尘暴", String.valueOf(R.drawable.sandstorm_gray));
		mWeatherMapGray.put("浮尘", String.valueOf(R.drawable.dust_gray));
		mWeatherMapGray.put("扬沙", String.valueOf(R.drawable.dust_gray));
		mWeatherMapGray.put("强沙尘暴", String.valueOf(R.drawable.sandstorm_gray));
		mWeatherMapGray.put("霾", String.valueOf(R.drawable.haze_gray)); 
		
		// Blue icons start.
		mWeatherMapBlue.put("晴", String.valueOf(R.drawable.sunny_blue));
		// getWeatherCodeBlue reads this blue set, which matches the light set key for key,
		// including its separate fly-dust and heavy-sandstorm images.
		mWeatherMapBlue.put("多云", String.valueOf(R.drawable.cloudy_blue));
		mWeatherMapBlue.put("阴", String.valueOf(R.drawable.yin_blue));
		mWeatherMapBlue.put("阵雨", String.valueOf(R.drawable.shower_blue));
		mWeatherMapBlue.put("雷阵雨", String.valueOf(R.drawable.thunderrain_blue)); 
		mWeatherMapBlue.put("雷阵雨伴有冰雹", String.valueOf(R.drawable.thunderrainandhail_blue));
		mWeatherMapBlue.put("雨夹雪", String.valueOf(R.drawable.rain_snow_blue));
		mWeatherMapBlue.put("小雨", String.valueOf(R.drawable.small_rain_blue));
		mWeatherMapBlue.put("中雨", String.valueOf(R.drawable.middle_rain_blue));
		mWeatherMapBlue.put("大雨", String.valueOf(R.drawable.big_rain_blue));
		mWeatherMapBlue.put("暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("大暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("特大暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("冻雨", String.valueOf(R.drawable.sleet_blue));
		mWeatherMapBlue.put("小到中雨", String.valueOf(R.drawable.middle_rain_blue));
		mWeatherMapBlue.put("中到大雨", String.valueOf(R.drawable.big_rain_blue));
		mWeatherMapBlue.put("大到暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("暴雨到大暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("大暴雨到特大暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("大暴雨", String.valueOf(R.drawable.heavy_rain_blue));
		mWeatherMapBlue.put("阵雪", String.valueOf(R.drawable.big_snow_blue));
		mWeatherMapBlue.put("小雪", String.valueOf(R.drawable.small_snow_blue));
		mWeatherMapBlue.put("中雪", String.valueOf(R.drawable.middle_snow_blue));
		mWeatherMapBlue.put("大雪", String.valueOf(R.drawable.big_snow_blue));
		mWeatherMapBlue.put("暴雪", String.valueOf(R.drawable.heavy_snow_blue));
		mWeatherMapBlue.put("小到中雪", String.valueOf(R.drawable.middle_snow_blue));
		mWeatherMapBlue.put("中到大雪", String.valueOf(R.drawable.big_snow_blue));
		mWeatherMapBlue.put("大到暴雪", String.valueOf(R.drawable.heavy_snow_blue));
		mWeatherMapBlue.put("雾", String.valueOf(R.drawable.fog_blue));
		mWeatherMapBlue.put("沙尘暴", String.valueOf(R.drawable.sandstorm_blue));
		mWeatherMapBlue.put("浮尘", String.valueOf(R.drawable.fly_dust_blue));
		mWeatherMapBlue.put("扬沙", String.valueOf(R.drawable.dust_blue));
		mWeatherMapBlue.put("强沙尘暴", String.valueOf(R.drawable.heavy_sandstorm_blue));
		mWeatherMapBlue.put("霾", String.valueOf(R.drawable.haze_blue));
		// Blue icons end.
		
		// App widget for 4 * 1.
		m4x1WeatherMap.put("晴", String.valueOf(R.drawable.m1_4sunny));
		// The 4x1 widget set has only six images: sunny, cloudy, yin, rain, snow and fog. Every
		// description is grouped into one of them; for example 冻雨 and 雷阵雨伴有冰雹 show the rain image,
		// 雨夹雪 shows snow, and the dust and haze kinds show fog.
		m4x1WeatherMap.put("多云", String.valueOf(R.drawable.m1_4cloudy));
		m4x1WeatherMap.put("阴", String.valueOf(R.drawable.m1_4yin));
		m4x1WeatherMap.put("阵雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("雷阵雨", String.valueOf(R.drawable.m1_4rain)); 
		m4x1WeatherMap.put("雷阵雨伴有冰雹", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("雨夹雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("小雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("中雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("大雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("大暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("特大暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("冻雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("小到中雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("中到大雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("大到暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("暴雨到大暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("大暴雨到特大暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("大暴雨", String.valueOf(R.drawable.m1_4rain));
		m4x1WeatherMap.put("阵雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("小雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("中雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("大雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("暴雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("小到中雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("中到大雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("大到暴雪", String.valueOf(R.drawable.m1_4snow));
		m4x1WeatherMap.put("雾", String.valueOf(R.drawable.m1_4fog));
		m4x1WeatherMap.put("沙尘暴", String.valueOf(R.drawable.m1_4fog));
		m4x1WeatherMap.put("浮尘", String.valueOf(R.drawable.m1_4fog));
		m4x1WeatherMap.put("扬沙", String.valueOf(R.drawable.m1_4fog));
		m4x1WeatherMap.put("强沙尘暴", String.valueOf(R.drawable.m1_4fog));
		m4x1WeatherMap.put("霾", String.valueOf(R.drawable.m1_4fog));
		// App widget for 4 * 1.
		
		// App widget for 4 * 2.
		m4x2WeatherMap.put("晴", String.valueOf(R.drawable.m2_4sunny));
		// This uses the same grouping into six images as the 4x1 set, drawing on the 4x2 widget
		// images.
		m4x2WeatherMap.put("多云", String.valueOf(R.drawable.m2_4cloudy));
		m4x2WeatherMap.put("阴", String.valueOf(R.drawable.m2_4yin));
		m4x2WeatherMap.put("阵雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("雷阵雨", String.valueOf(R.drawable.m2_4rain)); 
		m4x2WeatherMap.put("雷阵雨伴有冰雹", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("雨夹雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("小雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("中雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("大雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("大暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("特大暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("冻雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("小到中雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("中到大雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("大到暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("暴雨到大暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("大暴雨到特大暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("大暴雨", String.valueOf(R.drawable.m2_4rain));
		m4x2WeatherMap.put("阵雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("小雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("中雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("大雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("暴雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("小到中雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("中到大雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("大到暴雪", String.valueOf(R.drawable.m2_4snow));
		m4x2WeatherMap.put("雾", String.valueOf(R.drawable.m2_4fog));
		m4x2WeatherMap.put("沙尘暴", String.valueOf(R.drawable.m2_4fog));
		m4x2WeatherMap.put("浮尘", String.valueOf(R.drawable.m2_4fog));
		m4x2WeatherMap.put("扬沙", String.valueOf(R.drawable.m2_4fog));
		m4x2WeatherMap.put("强沙尘暴", String.valueOf(R.drawable.m2_4fog));
		m4x2WeatherMap.put("霾", String.valueOf(R.drawable.m2_4fog));
		// App widget for 4 * 2.
		
		// Weather backgrounds.
		mBackgroundMapping.put("晴", new Integer(R.drawable.sun_backgrond));
		// Backgrounds are stored as Integer rather than String and use five images: sun, rain,
		// snow, cloud and haze. 雨夹雪 and 冻雨 count as rain, 多云 and 阴 share the cloud background, and
		// 雾 joins the dust kinds under haze.
		mBackgroundMapping.put("阵雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("雷阵雨", new Integer(R.drawable.rain_background)); 
		mBackgroundMapping.put("雷阵雨伴有冰雹", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("雨夹雪", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("小雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("中雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("大雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("暴雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("大暴雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("特大暴雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("冻雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("小到中雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("中到大雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("大到暴雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("暴雨到大暴雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("大暴雨到特大暴雨", new Integer(R.drawable.rain_background));
		mBackgroundMapping.put("阵雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("小雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("中雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("大雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("暴雪", new Integer(R.drawable.snow_background));
		// This second put of 阵雪 stores the same id again, leaving the entry as it was.
		mBackgroundMapping.put("阵雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("小到中雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("中到大雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("大到暴雪", new Integer(R.drawable.snow_background));
		mBackgroundMapping.put("多云", new Integer(R.drawable.cloud_background));
		mBackgroundMapping.put("阴", new Integer(R.drawable.cloud_background));
		mBackgroundMapping.put("雾", new Integer(R.drawable.haze_background));
		mBackgroundMapping.put("沙尘暴", new Integer(R.drawable.haze_background));
		mBackgroundMapping.put("浮尘", new Integer(R.drawable.haze_background));
		mBackgroundMapping.put("扬沙", new Integer(R.drawable.haze_background));
		mBackgroundMapping.put("强沙尘暴", new Integer(R.drawable.haze_background));
		mBackgroundMapping.put("霾", new Integer(R.drawable.haze_background));
		// Weather backgrounds.
		
		final String [] INDEX_SHOW_NAME = {
				"雨伞指数",
				"感冒指数",	
				"逛街指数",
				"舒适度指数",
				"穿衣指数",
				"旅游指数",
				"运动指数",
				"空调指数",
				"紫外线指数",
				"晨练指数",
				"钓鱼指数",
				"防晒指数",
				"划船指数",
				"交通指数",
				"路况指数",
				"晾晒指数",				
				"美发指数",	
				"啤酒指数",
				"放风筝指数",
				"空气污染扩散条件指数",
				"化妆指数",
				"风寒指数",
				"洗车指数",
				"心情指数",
				"中暑指数",
		};
		// Index icons.
		mIndexMap.put(INDEX_SHOW_NAME[0], new Integer(R.drawable.icn_index_umbrella));	
		// Index keys come from INDEX_SHOW_NAME by position, and positions 0 to 24 cover all 25
		// names. Reordering that array would pair names with the wrong icons here and in the
		// dialog map.
		mIndexMap.put(INDEX_SHOW_NAME[1], new Integer(R.drawable.icn_index_cold));	
		mIndexMap.put(INDEX_SHOW_NAME[2], new Integer(R.drawable.icn_index_shopping));	
		mIndexMap.put(INDEX_SHOW_NAME[3], new Integer(R.drawable.icn_index_comfort));	
		mIndexMap.put(INDEX_SHOW_NAME[4], new Integer(R.drawable.icn_index_cloth));	
		mIndexMap.put(INDEX_SHOW_NAME[5], new Integer(R.drawable.icn_index_tour));	
		mIndexMap.put(INDEX_SHOW_NAME[6], new Integer(R.drawable.icn_index_sport));	
		mIndexMap.put(INDEX_SHOW_NAME[7], new Integer(R.drawable.icn_index_air));	
		mIndexMap.put(INDEX_SHOW_NAME[8], new Integer(R.drawable.icn_index_ultraviolet));
		mIndexMap.put(INDEX_SHOW_NAME[9], new Integer(R.drawable.icn_index_chenlian));
		mIndexMap.put(INDEX_SHOW_NAME[10], new Integer(R.drawable.icn_index_diaoyu));
		mIndexMap.put(INDEX_SHOW_NAME[11], new Integer(R.drawable.icn_index_fangshai));
		mIndexMap.put(INDEX_SHOW_NAME[12], new Integer(R.drawable.icn_index_huachuan));
		mIndexMap.put(INDEX_SHOW_NAME[13], new Integer(R.drawable.icn_index_jiaotong));
		mIndexMap.put(INDEX_SHOW_NAME[14], new Integer(R.drawable.icn_index_lukuang));
		mIndexMap.put(INDEX_SHOW_NAME[15], new Integer(R.drawable.icn_index_liangshai));
		mIndexMap.put(INDEX_SHOW_NAME[16], new Integer(R.drawable.icn_index_meifa));
		mIndexMap.put(INDEX_SHOW_NAME[17], new Integer(R.drawable.icn_index_pijiu));
		mIndexMap.put(INDEX_SHOW_NAME[18], new Integer(R.drawable.icn_index_fangfengzheng));
		mIndexMap.put(INDEX_SHOW_NAME[19], new Integer(R.drawable.icn_index_kongqiwurankuosan));
		mIndexMap.put(INDEX_SHOW_NAME[20], new Integer(R.drawable.icn_index_huazhuang));
		mIndexMap.put(INDEX_SHOW_NAME[21], new Integer(R.drawable.icn_index_fenghan));
		mIndexMap.put(INDEX_SHOW_NAME[22], new Integer(R.drawable.icn_index_wash_car));
		mIndexMap.put(INDEX_SHOW_NAME[23], new Integer(R.drawable.icn_index_xinqing));
		mIndexMap.put(INDEX_SHOW_NAME[24], new Integer(R.drawable.icn_index_zhongshu));
		// Index icons.
		
		// Index dialog icons.
		mIndexDialogMap.put(INDEX_SHOW_NAME[0], new Integer(R.drawable.ic_index_umbrella_dialog));	
		// The dialog icons are keyed by the same names in the same order. Each index name
		// therefore has one list icon in mIndexMap and one dialog icon here, which
		// getIndexDialogBitmap and getIndexRes read.
		mIndexDialogMap.put(INDEX_SHOW_NAME[1], new Integer(R.drawable.ic_index_cold_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[2], new Integer(R.drawable.ic_index_shopping_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[3], new Integer(R.drawable.ic_index_comfort_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[4], new Integer(R.drawable.ic_index_cloth_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[5], new Integer(R.drawable.ic_index_tour_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[6], new Integer(R.drawable.ic_index_sport_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[7], new Integer(R.drawable.ic_index_air_dialog));	
		mIndexDialogMap.put(INDEX_SHOW_NAME[8], new Integer(R.drawable.ic_index_ultraviolet_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[9], new Integer(R.drawable.ic_index_chenlian_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[10], new Integer(R.drawable.ic_index_diaoyu_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[11], new Integer(R.drawable.ic_index_fangshai_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[12], new Integer(R.drawable.ic_index_huachuan_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[13], new Integer(R.drawable.ic_index_jiaotong_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[14], new Integer(R.drawable.ic_index_lukuang_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[15], new Integer(R.drawable.ic_index_liangshai_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[16], new Integer(R.drawable.ic_index_meifa_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[17], new Integer(R.drawable.ic_index_pijiu_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[18], new Integer(R.drawable.ic_index_fangfengzheng_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[19], new Integer(R.drawable.ic_index_kongqiwurankuosan_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[20], new Integer(R.drawable.ic_index_huazhuang_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[21], new Integer(R.drawable.ic_index_fenghan_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[22], new Integer(R.drawable.ic_index_wash_car));
		mIndexDialogMap.put(INDEX_SHOW_NAME[23], new Integer(R.drawable.ic_index_xinqing_dialog));
		mIndexDialogMap.put(INDEX_SHOW_NAME[24], new Integer(R.drawable.ic_index_zhongshu_dialog));
		// Index dialog icons.
	}
	
	/**
	 * Small night weather icons; unknown codes fall back to the sunny one.
	 */
	public static String getWeatherCodeBlueNight(String code) {
		// HashMap.get returns null both for a description that is not a key and for a null code.
		// Either way the result is the small sunny night icon; for example 阴 is not a night key
		// and gives qing_night_little.
		String resID = mWeatherMapBlueNight.get(code);
		if (null == resID) {
			resID = String.valueOf(R.drawable.qing_night_little); // 晴.
		}
		return resID;
	}
	
	/**
	 * Big night weather icons for codes containing 晴, 多云 or 阵雨; otherwise the day icon.
	 */
	public static String getWeatherCodeNight(String code) {
		// String.contains throws NullPointerException for a null code, so this method does not
		// take null the way the plain lookups do. The test is a substring check, so 多云转晴 passes it
		// even though that description is not a key.
		boolean isMatch = code.contains("晴") || code.contains("多云") || code.contains("阵雨");
		// A matching code that is not an exact key, such as 多云转晴, gets null here and goes on to
		// getWeatherCode. That call also finds no key and returns R.drawable.sunny; a code that
		// fails the test skips the night map entirely.
		String nightResID = isMatch ? mWeatherMapNight.get(code) : null;
		return nightResID != null ? nightResID : getWeatherCode(code);
	}
	
	/**
	 * Returns the big day icon as a decimal string. A missing or null code gets R.drawable.sunny,
	 * which is a different resource from the w_big_sunny that 晴 maps to.
	 */
	public static String getWeatherCode(String code) {
		String strResourceID = mWeatherMap.get(code);
		if (null == strResourceID) {
			strResourceID = String.valueOf(R.drawable.sunny); // 晴
		}
		return strResourceID;
	}
	
	/**
	 * Returns the gray icon as a decimal string. Unknown and null codes get sunny_gray, the same
	 * resource 晴 maps to, so the two cannot be told apart in the result.
	 */
	public static String getWeatherCodeGray(String code) {
		String strResourceID = mWeatherMapGray.get(code);
		if (null == strResourceID) {
			strResourceID = String.valueOf(R.drawable.sunny_gray); // 晴
		}
		return strResourceID;
	}
	
	/**
	 * Returns the light icon as a decimal string, with sunny_light for any description the light
	 * map lacks, including null.
	 */
	public static String getWeatherCodeLight(String code) {
		String strResourceID = mWeatherMapLight.get(code);
		if (null == strResourceID) {
			strResourceID = String.valueOf(R.drawable.sunny_light); // 晴
		}
		return strResourceID;
	}
	
	/**
	 * Returns the blue icon as a decimal string; any description missing from the blue map, or a
	 * null code, yields sunny_blue.
	 */
	public static String getWeatherCodeBlue(String code) {
		String strResourceID = mWeatherMapBlue.get(code);
		if (null == strResourceID) {
			strResourceID = String.valueOf(R.drawable.sunny_blue); // 晴
		}
		return strResourceID;
	}
	
	/**
	 * Returns the background as an int. For an unknown or null code, get returns null and intValue
	 * throws NullPointerException; the catch prints the stack trace and uses the sun background.
	 * For example, 多云转晴 gives sun_backgrond.
	 */
	public static int getWeatherBackground(String code) {
		int strResourceID = 0;
		try {
			// The broad Exception catch also covers any other failure in this line, and every such
			// failure gives the same sun background.
			strResourceID = mBackgroundMapping.get(code).intValue();
		} catch(Exception e) {
			strResourceID = R.drawable.sun_backgrond; // 晴
			e.printStackTrace();
		}
		return strResourceID;
	}
	
	/**
	 * Returns the 4x1 widget image as a decimal string. Unknown or null codes get m1_4sunny, the
	 * image 晴 also maps to.
	 */
	public static String get4x1WeatherCode(String code) {
		String strResourceID = m4x1WeatherMap.get(code);
		if (null == strResourceID) {
			strResourceID = String.valueOf(R.drawable.m1_4sunny); // 晴
		}
		return strResourceID;
	}

	/**
	 * Returns the 4x2 widget image as a decimal string, with m2_4sunny for any description the map
	 * does not hold.
	 */
	public static String get4x2WeatherCode(String code) {
		String strResourceID = m4x2WeatherMap.get(code);
		if (null == strResourceID) {
			strResourceID = String.valueOf(R.drawable.m2_4sunny); // 晴
		}
		return strResourceID;
	}
	
	/**
	 * Index icon for an index name; unknown names get the umbrella icon.
	 */
	public static Drawable getIndexBitmap(String code, Context context) {
		int strResourceID = 0;
		try {
			// An unknown or null name makes intValue throw NullPointerException; the catch then
			// uses the umbrella icon, which is also the icon for 雨伞指数.
			strResourceID = mIndexMap.get(code).intValue();
		} catch(Exception e) {
			strResourceID = R.drawable.icn_index_umbrella;
			e.printStackTrace();
		}
		// The lookup result is turned into a Drawable through the context's Resources. This
		// happens outside the try, so a null context throws rather than falling back.
		return context.getResources().getDrawable(strResourceID);
	}

	/**
	 * Index dialog icon for an index name; unknown names get the umbrella icon.
	 * @return Drawable
	 */
	public static Drawable getIndexDialogBitmap(String code, Context context) {
		int strResourceID = 0;
		try {
			// This uses the same fallback as getIndexBitmap, but reads mIndexDialogMap and uses
			// the umbrella dialog icon for a missing or null name.
			strResourceID = mIndexDialogMap.get(code).intValue();
		} catch(Exception e) {
			strResourceID = R.drawable.ic_index_umbrella_dialog;
			e.printStackTrace();
		}

		// Loading also happens outside the try here, so a null context or a failure inside
		// getDrawable reaches the caller.
		return context.getResources().getDrawable(strResourceID);
	}

	/**
	 * Dialog icon resource id for an index name; throws NullPointerException for unknown names.
	 * @param string index name
	 * @return int
	 */
	public static int getIndexRes(String string) {
		// This reads the dialog map, not mIndexMap. For a known name the returned id is the one
		// getIndexDialogBitmap would load, but nothing catches the failure for an unknown name.
		return mIndexDialogMap.get(string).intValue();
	}
	
}
