/*
 * Turns weather condition text into Android drawable ids for weather icons, and turns condition
 * and wind-direction text into display strings. Each icon lookup first normalizes the input
 * through one of two private mappers: one takes Chinese condition words, the other takes compact
 * English hourly codes. It then swaps "qing" or "duoyun" for their "_night" names between 19:00
 * and 06:59. Finally it resolves a prefix string resource plus that name against the app's
 * drawables by name. Each icon family has its own prefix and its own fixed fallback drawable. The
 * class holds no state, and every method is static and matches whole strings exactly.
 */
package com.galdarix.uhome.airmanager.weather;

import android.content.Context;
import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

import java.util.Calendar;

/**
 * Nothing is cached, so every call repeats the string matching and the by-name resource lookup.
 */
public class WeatherUtil {
    
    /**
     * Returns the large icon id for a Chinese condition word, taking the night decision from the
     * device clock rather than from the caller. For example, "多云" read at 21:00 becomes "duoyun",
     * then "duoyun_night", and the drawable named by the prefix text followed by "duoyun_night" is
     * looked up.
     */
    public static int getIconResId(Context context, String weatherStatus) {
        // Only the Chinese words this mapper knows are renamed; any other text passes through
        // unchanged and reaches the fallback unless a drawable with exactly that suffix exists.
        weatherStatus = correctWeatherStatus(weatherStatus);
        
        // Calendar.getInstance() reads the current time in the default time zone, so the same
        // status can give different ids at different times of day.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Night covers hours 19 to 23 and 0 to 6, which is twelve of the 24 hours: hour 6 is
        // night, while hours 7 and 18 are day.
        if (hour >= 19 || hour <= 6) {
            // Only these two names have night variants; every other status keeps its day icon at
            // night.
            if (weatherStatus.equals("qing")) {
                weatherStatus = "qing_night";
            } else if (weatherStatus.equals("duoyun")) {
                weatherStatus = "duoyun_night";
            }
        }

        Resources res = context.getResources();
        // The drawable name is the text of the prefix string resource with the status appended, so
        // a new icon needs a drawable whose name matches that concatenation exactly.
        String resName = res.getString(R.string.weather_icon_pre) + weatherStatus;

        // getIdentifier searches this package's drawables by name and returns 0 when none matches,
        // which the check below relies on.
        int resid = res.getIdentifier(resName, "drawable", context.getPackageName());
        if (resid == 0) {
            // Any unresolved name falls back to the large "qing" icon, so callers get a non-zero
            // id even for unmapped text.
            resid = R.drawable.weather_icon_qing;
        }
        return resid;
    }

    /**
     * This two-argument form never applies night variants, whatever the time.
     */
    public static int getLittleIconResId(Context context, String weatherStatus) {
    	return getLittleIconResId(context, weatherStatus, false);
    }
    
    /**
     * Follows the same steps as getIconResId but uses the small-icon prefix and fallback, and
     * checks the device's current hour only when needNightIcon is true.
     */
    public static int getLittleIconResId(Context context, String weatherStatus, boolean needNightIcon) {
        // With needNightIcon false, a null status reaches the concatenation below and becomes the
        // text "null" in the resource name.
        weatherStatus = correctWeatherStatus(weatherStatus);
        
        if (needNightIcon) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 19 || hour <= 6) {
                if (weatherStatus.equals("qing")) {
                    weatherStatus = "qing_night";
                } else if (weatherStatus.equals("duoyun")) {
                    weatherStatus = "duoyun_night";
                }
            }
        }

        Resources res = context.getResources();
        String resName = res.getString(R.string.weather_little_icon_pre) + weatherStatus;

        int resid = res.getIdentifier(resName, "drawable", context.getPackageName());
        if (resid == 0) {
            // The small fallback is a separate drawable from the large one, so each icon family
            // stays within its own drawable set.
            resid = R.drawable.weather_icon_l_qing;
        }
        return resid;
    }

    /**
     * Returns a small icon for an English hourly code at a caller-given hour. Unlike
     * getLittleIconResId, it uses the hourly-code mapper and the hour argument instead of the
     * clock. For example, "partlycloudynight" at hour 22 loses its suffix, maps to "duoyun" and
     * becomes "duoyun_night".
     */
    public static int getCurHourIconResId(Context context, String weatherStatus, int hour) {
        // For non-null input the hourly mapper returns "qing" instead of passing unknown codes
        // through, so the lookup below misses only when a mapped name has no drawable.
        weatherStatus = correctHourWeatherStatus(weatherStatus);
        
        // hour is not range-checked, so any value above 18 or below 7, such as 25 or -1, counts as
        // night.
        if (hour >= 19 || hour <= 6) {
            if (weatherStatus.equals("qing")) {
                weatherStatus = "qing_night";
            } else if (weatherStatus.equals("duoyun")) {
                weatherStatus = "duoyun_night";
            }
        }

        Resources res = context.getResources();
        // Shares the small-icon prefix with getLittleIconResId, so names from both mappers are
        // looked up in the same drawable set.
        String resName = res.getString(R.string.weather_little_icon_pre) + weatherStatus;

        int resid = res.getIdentifier(resName, "drawable", context.getPackageName());
        if (resid == 0) {
            resid = R.drawable.weather_icon_l_qing;
        }
        return resid;
    }

    /**
     * Same as getCurHourIconResId except for the hour-icon prefix and its own fallback, so the two
     * differ only in which drawable set they read.
     */
    public static int getHourIconResId(Context context, String weatherStatus, int hour) {
        weatherStatus = correctHourWeatherStatus(weatherStatus);
        
        if (hour >= 19 || hour <= 6) {
            if (weatherStatus.equals("qing")) {
                weatherStatus = "qing_night";
            } else if (weatherStatus.equals("duoyun")) {
                weatherStatus = "duoyun_night";
            }
        }

        Resources res = context.getResources();
        String resName = res.getString(R.string.weather_hour_icon_pre) + weatherStatus;

        int resid = res.getIdentifier(resName, "drawable", context.getPackageName());
        if (resid == 0) {
            resid = R.drawable.weather_icon_hl_qing;
        }
        return resid;
    }

    /**
     * Reduces an English hourly code to an icon name by exact match against fixed groups, tested
     * in source order, so the first group listing a code wins. Any non-null code missing from
     * every group becomes "qing", and null comes back as null.
     */
    private static String correctHourWeatherStatus(String weatherStatus) {
        if (weatherStatus == null) return weatherStatus;
        
        // strip a trailing "night" suffix
        if (weatherStatus.endsWith("night")) {
            // endsWith guarantees at least five characters, so cutting the last five keeps just
            // the base code; "mostlycloudynight" becomes "mostlycloudy" and then "duoyun". The day
            // or night icon is chosen later from the hour argument, not from this suffix.
            try {
                weatherStatus = weatherStatus.substring(0, weatherStatus.length() - 5);
            } catch (Exception e) {
            }
        }
        
        if (weatherStatus.equals("clear")) {
            weatherStatus = "qing";
        } else if (weatherStatus.equals("mostlyclear")
                || weatherStatus.equals("mostlyclearverylightfreezingrain")
                || weatherStatus.equals("mostlyclearverylightmix")
                || weatherStatus.equals("mostlyclearverylightrain")
                || weatherStatus.equals("mostlyclearverylightsleet")
                || weatherStatus.equals("mostlyclearverylightsnow")
                || weatherStatus.equals("mostlycloudy")
                || weatherStatus.equals("mostlycloudyverylightfreezingrain")
                || weatherStatus.equals("mostlycloudyverylightmix")
                || weatherStatus.equals("mostlycloudyverylightrain")
                || weatherStatus.equals("mostlycloudyverylightsleet")
                || weatherStatus.equals("mostlycloudyverylightsnow")
                || weatherStatus.equals("partlycloudyverylightfreezingrain")
                || weatherStatus.equals("partlycloudy")
                || weatherStatus.equals("partlycloudyverylightsnow")
                || weatherStatus.equals("partlycloudyverylightsleet")
                || weatherStatus.equals("partlycloudyverylightrain")
                || weatherStatus.equals("partlycloudyverylightmix")) {
            // Very light precipitation under mostlyclear, mostlycloudy or partlycloudy codes
            // shares "duoyun" with plain partial cloud. The "cloudyverylight..." codes are left to
            // the rain, sleet, mix, snow and freezing-rain groups further down.
            weatherStatus = "duoyun";
        } else if (weatherStatus.equals("cloudy")) {
            weatherStatus = "yin";
        } else if (weatherStatus.equals("cloudylightrainlightning")
                || weatherStatus.equals("cloudyheavyrainlightning")
                || weatherStatus.equals("mostlyclearlightrainlightning")
                || weatherStatus.equals("cloudymediumfreezingrainlightning")
                || weatherStatus.equals("cloudymediummixlightning")
                || weatherStatus.equals("mostlyclearheavyrainlightning")
                || weatherStatus.equals("cloudymediumrainlightning")
                || weatherStatus.equals("mostlyclearheavyfreezingrainlightning")
                || weatherStatus.equals("mostlyclearmediumfreezingrainlightning")
                || weatherStatus.equals("mostlyclearmediumrainlightning")
                || weatherStatus.equals("mostlycloudyheavyfreezingrainlightning")
                || weatherStatus.equals("mostlycloudyheavyrainlightning")
                || weatherStatus.equals("mostlycloudylightrainlightning")
                || weatherStatus.equals("mostlycloudymediumfreezingrainlightning")
                || weatherStatus.equals("mostlycloudymediumrainlightning")
                || weatherStatus.equals("partlycloudyheavyrainlightning")
                || weatherStatus.equals("partlycloudyheavyfreezingrainlightning")
                || weatherStatus.equals("partlycloudymediumfreezingrainlightning")
                || weatherStatus.equals("partlycloudylightrainlightning")
                || weatherStatus.equals("partlycloudymediumrainlightning")) {
            // This group is tested before the intensity groups, so a code it lists gets the
            // thunder name even when a later group also lists it. For example,
            // "cloudyheavyrainlightning" yields "leizhenyu", not "baoyu", and
            // "cloudymediummixlightning" yields "leizhenyu", not "yujiaxue".
            weatherStatus = "leizhenyu";
        } else if (weatherStatus.equals("cloudyheavysleet")
                || weatherStatus.equals("cloudyheavysleetlightning")
                || weatherStatus.equals("cloudyverylightsleet")
                || weatherStatus.equals("cloudyverylightsleet")
                || weatherStatus.equals("mostlyclearheavysleet")
                || weatherStatus.equals("mostlyclearheavysleetlightning")
                || weatherStatus.equals("mostlyclearlightrainlightning")
                || weatherStatus.equals("mostlyclearlightsleet")
                || weatherStatus.equals("mostlyclearmediumsleet")
                || weatherStatus.equals("mostlyclearmediumsleetlightning")
                || weatherStatus.equals("mostlycloudyheavysleet")
                || weatherStatus.equals("mostlycloudyheavysleetlightning")
                || weatherStatus.equals("mostlycloudylightsleet")
                || weatherStatus.equals("partlycloudyheavysleet")
                || weatherStatus.equals("mostlycloudymediumsleet")
                || weatherStatus.equals("mostlycloudymediumsleetlightning")
                || weatherStatus.equals("partlycloudyheavysleetlightning")
                || weatherStatus.equals("partlycloudylightsleet")
                || weatherStatus.equals("partlycloudymediumsleet")
                || weatherStatus.equals("partlycloudymediumsleetlightning")
                || weatherStatus.equals("cloudylightsleet")
                || weatherStatus.equals("cloudymediumsleet")
                || weatherStatus.equals("cloudymediumsleetlightning")) {
            // Sleet codes map to "bingbao". "mostlyclearlightrainlightning" is listed here as
            // well, but the rain-with-lightning group above matches it first.
            weatherStatus = "bingbao";
        } else if (weatherStatus.equals("cloudyheavymix")
                || weatherStatus.equals("cloudyheavymixlightning")
                || weatherStatus.equals("cloudylightmix")
                || weatherStatus.equals("cloudyverylightmix")
                || weatherStatus.equals("cloudymediummix")
                || weatherStatus.equals("mostlyclearheavymix")
                || weatherStatus.equals("mostlyclearheavymixlightning")
                || weatherStatus.equals("mostlyclearlightmix")
                || weatherStatus.equals("mostlyclearmediummix")
                || weatherStatus.equals("mostlyclearmediummixlightning")
                || weatherStatus.equals("mostlycloudyheavymix")
                || weatherStatus.equals("mostlycloudyheavymixlightning")
                || weatherStatus.equals("mostlycloudylightmix")
                || weatherStatus.equals("mostlycloudymediummix")
                || weatherStatus.equals("mostlycloudymediummixlightning")
                || weatherStatus.equals("partlycloudyheavymixlightning")
                || weatherStatus.equals("partlycloudyheavymix")
                || weatherStatus.equals("partlycloudymediummix")
                || weatherStatus.equals("partlycloudylightmix")
                || weatherStatus.equals("partlycloudymediummixlightning")) {
            // Mix codes with lightning reach this name only when the thunder group above does not
            // list them, as with "cloudyheavymixlightning".
            weatherStatus = "yujiaxue";
        } else if (weatherStatus.equals("cloudylightfreezingrain")
                || weatherStatus.equals("cloudylightrain")
                || weatherStatus.equals("cloudyverylightrain")
                || weatherStatus.equals("mostlyclearlightrain")
                || weatherStatus.equals("mostlycloudylightrain")
                || weatherStatus.equals("partlycloudylightrain")) {
            // Light rain codes, together with "cloudylightfreezingrain", share one icon name; that
            // code is not in the freezing-rain group below.
            weatherStatus = "xiaoyu";
        } else if (weatherStatus.equals("cloudymediumrain")
                || weatherStatus.equals("partlycloudymediumrain")
                || weatherStatus.equals("mostlyclearmediumrain")
                || weatherStatus.equals("mostlycloudymediumrain")) {
            // Medium rain gets "zhongyu", a name the freezing-rain group below also produces, so
            // both show the same icon.
            weatherStatus = "zhongyu";
        } else if (weatherStatus.equals("cloudyheavyrain")
                || weatherStatus.equals("cloudyheavyrainlightning")
                || weatherStatus.equals("mostlyclearheavyrain")
                || weatherStatus.equals("mostlycloudyheavyrain")
                || weatherStatus.equals("partlycloudyheavyrain")) {
            weatherStatus = "baoyu";
        } else if (weatherStatus.equals("cloudyheavysnowlightning")
                || weatherStatus.equals("cloudymediumsnow")
                || weatherStatus.equals("mostlyclearheavysnow")
                || weatherStatus.equals("cloudyheavysnow")
                || weatherStatus.equals("cloudymediumsnowlightning")
                || weatherStatus.equals("mostlyclearheavysnowlightning")
                || weatherStatus.equals("cloudylightsnow")
                || weatherStatus.equals("cloudyverylightsnow")
                || weatherStatus.equals("mostlyclearlightsnow")
                || weatherStatus.equals("mostlyclearmediumsnow")
                || weatherStatus.equals("mostlyclearmediumsnowlightning")
                || weatherStatus.equals("mostlycloudyheavysnow")
                || weatherStatus.equals("mostlycloudyheavysnowlightning")
                || weatherStatus.equals("mostlycloudylightsnow")
                || weatherStatus.equals("mostlycloudymediumsnow")
                || weatherStatus.equals("partlycloudymediumsnow")
                || weatherStatus.equals("mostlycloudymediumsnowlightning")
                || weatherStatus.equals("partlycloudylightsnow")
                || weatherStatus.equals("partlycloudyheavysnowlightning")
                || weatherStatus.equals("partlycloudyheavysnow")
                || weatherStatus.equals("partlycloudymediumsnowlightning")) {
            // Light, medium and heavy snow codes, including those with lightning, collapse into
            // one icon name.
            weatherStatus = "xue";
        } else if (weatherStatus.equals("雾")) {
            // A few Chinese words, here and in the "sha" group below, are accepted next to the
            // English codes and map to the same names that correctWeatherStatus gives them.
            weatherStatus = "wu";
        } else if (weatherStatus.equals("cloudyheavyfreezingrain")
                || weatherStatus.equals("cloudyheavyfreezingrainlightning")
                || weatherStatus.equals("cloudymediumfreezingrain")
                || weatherStatus.equals("cloudyverylightfreezingrain")
                || weatherStatus.equals("mostlyclearheavyfreezingrain")
                || weatherStatus.equals("mostlyclearlightfreezingrain")
                || weatherStatus.equals("mostlyclearmediumfreezingrain")
                || weatherStatus.equals("mostlycloudyheavyfreezingrain")
                || weatherStatus.equals("mostlycloudylightfreezingrain")
                || weatherStatus.equals("mostlycloudymediumfreezingrain")
                || weatherStatus.equals("partlycloudyheavyfreezingrain")
                || weatherStatus.equals("partlycloudylightfreezingrain")
                || weatherStatus.equals("partlycloudymediumfreezingrain")) {
            // Freezing rain codes map to "zhongyu", including "cloudyheavyfreezingrainlightning",
            // which the thunder group does not list.
            weatherStatus = "zhongyu";
        } else if (weatherStatus.equals("沙尘暴")
                || weatherStatus.equals("浮尘")
                || weatherStatus.equals("扬沙")
                || weatherStatus.equals("强沙尘暴")) {
            weatherStatus = "sha";
        } else {
            // Any code not listed above becomes "qing", so a new or misspelled code shows that
            // icon rather than missing the lookup.
            weatherStatus = "qing";
        }
        return weatherStatus;
    }

    /**
     * Maps Chinese condition words to icon names, letting several forecast ranges share one name:
     * "小到中雨" gives "xiaoyu" and "中到大雨" gives "zhongyu". Unlike the hourly mapper, it returns
     * unmatched text unchanged, so the caller falls back only when no drawable has that name. null
     * is returned as null.
     */
    private static String correctWeatherStatus(String weatherStatus) {
        if (weatherStatus == null) return weatherStatus;
        
        if (weatherStatus.equals("晴")) {
            weatherStatus = "qing";
        } else if (weatherStatus.equals("多云")) {
            weatherStatus = "duoyun";
        } else if (weatherStatus.equals("阴")) {
            weatherStatus = "yin";
        } else if (weatherStatus.equals("阵雨")) {
            weatherStatus = "zhenyu";
        } else if (weatherStatus.equals("雷阵雨")) {
            weatherStatus = "leizhenyu";
        } else if (weatherStatus.equals("雷阵雨伴有冰雹")) {
            // Names such as "zhenyu", "leizhenyubanyoubingbao", "dabaoyu", "dongyu" and "mai" come
            // only from this mapper, and "bingbao" only from the hourly one. The small-icon set is
            // reached through both mappers, so it is looked up with names from each.
            weatherStatus = "leizhenyubanyoubingbao";
        } else if (weatherStatus.equals("雨夹雪")) {
            weatherStatus = "yujiaxue";
        } else if (weatherStatus.equals("小雨")
                || weatherStatus.equals("小到中雨")) {
            weatherStatus = "xiaoyu";
        } else if (weatherStatus.equals("中雨")
                || weatherStatus.equals("大雨")
                || weatherStatus.equals("中到大雨")) {
            weatherStatus = "zhongyu";
        } else if (weatherStatus.equals("暴雨")
                || weatherStatus.equals("大到暴雨")
                || weatherStatus.equals("暴雨到大暴雨")) {
            weatherStatus = "baoyu";
        } else if (weatherStatus.equals("大暴雨")
                || weatherStatus.equals("特大暴雨")
                || weatherStatus.equals("大暴雨到特大暴雨")) {
            weatherStatus = "dabaoyu";
        } else if (weatherStatus.equals("阵雪")
                || weatherStatus.equals("小雪")
                || weatherStatus.equals("中雪")
                || weatherStatus.equals("大雪")
                || weatherStatus.equals("暴雪")
                || weatherStatus.equals("小到中雪")
                || weatherStatus.equals("小到中雪")
                || weatherStatus.equals("中到大雪")
                || weatherStatus.equals("大到暴雪")) {
            weatherStatus = "xue";
        } else if (weatherStatus.equals("雾")) {
            weatherStatus = "wu";
        } else if (weatherStatus.equals("冻雨")) {
            weatherStatus = "dongyu";
        } else if (weatherStatus.equals("沙尘暴")
                || weatherStatus.equals("浮尘")
                || weatherStatus.equals("扬沙")
                || weatherStatus.equals("强沙尘暴")) {
            weatherStatus = "sha";
        } else if (weatherStatus.equals("霾")) {
            weatherStatus = "mai";
        } else if (weatherStatus.equals("无")) {
            // This word maps explicitly to "qing", the name whose icon the large and small lookups
            // also use as their fallback.
            weatherStatus = "qing";
        }
        return weatherStatus;
    }
    
    /**
     * Turns a Chinese wind-direction phrase into a string resource by exact match. null gives
     * null, and any other unmatched text gives the R.string.wind label rather than the raw input.
     */
    public static String getDirectionString(Context context, String dir) {
	    // Starts as the raw input, so if a getString call throws, for example
	    // Resources.NotFoundException for a missing id or a NullPointerException for a null
	    // context, the caught exception leaves the untranslated text as the result.
	    String directionString = dir;
	    try {
    	    if (dir == null) {
    	        directionString = null;
    	    } else if (dir.equals("无持续风向")) {
    	        directionString = context.getString(R.string.nowind);
            } else if (dir.equals("东北风")) {
            	directionString = context.getString(R.string.northeast);
            } else if (dir.equals("东风")) {
                directionString = context.getString(R.string.east);
            } else if (dir.equals("东南风")) {
            	directionString = context.getString(R.string.southeast);
            } else if (dir.equals("南风")) {
            	directionString = context.getString(R.string.south);
            } else if (dir.equals("西南风")) {
            	directionString = context.getString(R.string.southwest);
            } else if (dir.equals("西风")) {
            	directionString = context.getString(R.string.west);
            } else if (dir.equals("西北风")) {
            	directionString = context.getString(R.string.northwest);
            } else if (dir.equals("北风")) {
            	directionString = context.getString(R.string.north);
            } else if (dir.equals("旋转风")) {
                directionString = context.getString(R.string.xuanzhuan);
    	    } else {
    			// Unlike getStateString, unknown text is replaced here, so this method returns raw
    			// input only when a lookup throws.
    			directionString = context.getString(R.string.wind);
    	    }
	    } catch (Exception e) {
	    }
		return directionString;
    }
    
    /**
     * Turns a Chinese condition word into its display string, keeping each forecast range
     * distinct: "小到中雨" has its own resource, while the icon mapper merges it into "xiaoyu".
     * Unmatched text comes back unchanged, and null gives null.
     */
    public static String getStateString(Context context, String state) {
        // This initial value is what the method returns both for unmatched text and when getString
        // throws inside the try block.
        String stateString = state;
        try {
            if (state == null) {
                stateString = null;
            } else if (state.equals("晴")) {
                stateString = context.getString(R.string.qing);
            } else if (state.equals("多云")) {
                stateString = context.getString(R.string.duoyun);
            } else if (state.equals("阴")) {
                stateString = context.getString(R.string.yin);
            } else if (state.equals("阵雨")) {
                stateString = context.getString(R.string.zhenyu);
            } else if (state.equals("雷阵雨")) {
                stateString = context.getString(R.string.leizhenyu);
            } else if (state.equals("雷阵雨伴有冰雹")) {
                stateString = context.getString(R.string.leizhenyubanyoubingbao);
            } else if (state.equals("雨夹雪")) {
                stateString = context.getString(R.string.yujiaxue);
            } else if (state.equals("小雨")) {
                stateString = context.getString(R.string.xiaoyu);
            } else if (state.equals("中雨")) {
                stateString = context.getString(R.string.zhongyu);
            } else if (state.equals("大雨")) {
                // This word gets its own R.string.dayu label, while correctWeatherStatus groups it
                // with "中雨" under "zhongyu" for the icon.
                stateString = context.getString(R.string.dayu);
            } else if (state.equals("暴雨")) {
                stateString = context.getString(R.string.baoyu);
            } else if (state.equals("大暴雨")) {
                stateString = context.getString(R.string.dabaoyu);
            } else if (state.equals("特大暴雨")) {
                stateString = context.getString(R.string.tedabaoyu);
            } else if (state.equals("阵雪")) {
                stateString = context.getString(R.string.zhenxue);
            } else if (state.equals("小雪")) {
                stateString = context.getString(R.string.xiaoxue);
            } else if (state.equals("中雪")) {
                stateString = context.getString(R.string.zhongxue);
            } else if (state.equals("大雪")) {
                stateString = context.getString(R.string.daxue);
            } else if (state.equals("暴雪")) {
                stateString = context.getString(R.string.baoxue);
            } else if (state.equals("雾")) {
                stateString = context.getString(R.string.wu);
            } else if (state.equals("冻雨")) {
                stateString = context.getString(R.string.dongyu);
            } else if (state.equals("沙尘暴")) {
                // The four dust-related words that share "sha" in both icon mappers each get their
                // own label here.
                stateString = context.getString(R.string.shachenbao);
            } else if (state.equals("小到中雨")) {
                stateString = context.getString(R.string.xiaodaozhongyu);
            } else if (state.equals("中到大雨")) {
                stateString = context.getString(R.string.zhongdaodayu);
            } else if (state.equals("大到暴雨")) {
                stateString = context.getString(R.string.dadaobaoyu);
            } else if (state.equals("暴雨到大暴雨")) {
                stateString = context.getString(R.string.baoyudaodabaoyu);
            } else if (state.equals("大暴雨到特大暴雨")) {
                stateString = context.getString(R.string.dabaoyudaotedabaoyu);
            } else if (state.equals("小到中雪")) {
                stateString = context.getString(R.string.xiaodaozhongxue);
            } else if (state.equals("中到大雪")) {
                stateString = context.getString(R.string.zhongdaodaxue);
            } else if (state.equals("大到暴雪")) {
                stateString = context.getString(R.string.dadaobaoxue);
            } else if (state.equals("浮尘")) {
                stateString = context.getString(R.string.fuchen);
            } else if (state.equals("扬沙")) {
                stateString = context.getString(R.string.yangsha);
            } else if (state.equals("强沙尘暴")) {
                stateString = context.getString(R.string.qiangshachenbao);
            } else if (state.equals("霾")) {
                stateString = context.getString(R.string.mai);
            } else if (state.equals("无")) {
                // This word gets the R.string.unknow label, whereas the icon path treats it as
                // "qing".
                stateString = context.getString(R.string.unknow);
            }
        } catch (Exception e) {
        }
        return stateString;
    }
}
