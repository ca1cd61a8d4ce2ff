/*
 * A row view for one day's forecast. The constructor inflates day_forecast into the row and caches
 * its child views, setWeather fills in the date, weekday, icon, temperature range and wind from a
 * UHWeather, and setCurrentDay then restyles the row. setCurrentDay reads the date text and
 * mWeather that setWeather leaves behind, so it must be called after setWeather.
 */
package com.talderel.wonderweather.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderel.wonderweather.R;
import com.talderel.wonderweather.model.data.UHWeather;

import java.util.Calendar;

public class UHDayForecastView extends LinearLayout {

    private static final String TAG = "DayForecastView";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so entry zero is Sunday.
     */
    private static String[] DAYOFWEEK = {"周日","周一","周二","周三","周四","周五","周六"};

    private TextView mDate;
    private TextView mDayofWeek;
    private UHWeatherImageView mWeatherView;
    private TextView mTemperatureLow;
    private TextView mTemperatureHigh;
    private TextView mWind;
    private ImageView mDegreeRight;

    private UHWeather mWeather;

    private String mToDay;

    public UHDayForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "constructor " + context);

        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The row is passed as parent only so the inflated root gets matching layout params; with
        // attachToRoot false it is added explicitly below.
        View convertView = inflater.inflate(R.layout.day_forecast, this,
                false);
        addView(convertView);

        mDate = (TextView) convertView
                .findViewById(R.id.day_forecast_date);
        mDayofWeek = (TextView) convertView
                .findViewById(R.id.day_forecast_day_of_week);
        mWeatherView = (UHWeatherImageView) convertView
                .findViewById(R.id.day_forecast_weather_image);
        mTemperatureLow = (TextView) convertView
                .findViewById(R.id.day_forecast_temperature_low);
        mTemperatureHigh = (TextView) convertView
                .findViewById(R.id.day_forecast_temperature_high);
        mWind = (TextView) convertView.findViewById(R.id.day_forecast_day_of_wind);
        mDegreeRight = (ImageView) convertView
                .findViewById(R.id.day_forecast_degree_right);
    }

    public void setWeather(UHWeather weather) {
        Log.d(TAG, weather.toString());
        mWeather = weather;
        // For a "yyyy-MM-dd" time, substring(5) drops "yyyy-" and the replace turns "MM-dd" into
        // "MM/dd"; time strings of five characters or fewer leave the date text unchanged.
        if(mWeather.getTime().length() > 5){
            mDate.setText(mWeather.getTime().substring(5).replace("-", "/"));
        }

        String time = mWeather.getTime();
        String[] times = time.split("-");
        int year = 0;
        int month = 0;
        int day = 0;
        // A missing or non-numeric part throws, which is caught here, and any of year, month and
        // day not yet parsed stays 0.
        try{
            year = Integer.parseInt(times[0]);
            month = Integer.parseInt(times[1]);
            day = Integer.parseInt(times[2]);
        }catch(Exception e){

        }
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. The default lenient Calendar normalises
        // out-of-range values, so even zeros give a weekday from 1 to 7, and the array index stays
        // within 0 to 6.
        c.set(year, month - 1 , day);
        int i = c.get(Calendar.DAY_OF_WEEK);
        mDayofWeek.setText(DAYOFWEEK[i - 1]);

		mWeatherView.setWeatherCodeGray(mWeather.getWeatherCode());

        mTemperatureLow.setText(mWeather.getLowestTemperature());
        mTemperatureHigh.setText("~"+mWeather.getHighestTemperature());

        // The source may supply the text "null" as well as a real null, and both count as missing.
        boolean lowTempValid =  (mWeather.getLowestTemperature() != null && !"null".equals(mWeather.getLowestTemperature()));
        boolean highTempValid = (mWeather.getHighestTemperature() != null && !"null".equals(mWeather.getHighestTemperature()));

        // The degree icon after the range shows exactly when the high temperature is valid,
        // whatever the low temperature is.
        if(lowTempValid && highTempValid){
            mDegreeRight.setVisibility(View.VISIBLE);
        }else if(lowTempValid && !highTempValid){
            mDegreeRight.setVisibility(View.INVISIBLE);
        }else if(!lowTempValid && highTempValid){
            mDegreeRight.setVisibility(View.VISIBLE);
        }else{
            mDegreeRight.setVisibility(View.INVISIBLE);
        }

        // -1 marks a non-numeric wind value; only a numeric one gets the level suffix from
        // resources, so "3" becomes "3" followed by that suffix.
        int level = -1;
        try{
            level = Integer.parseInt(weather.getDayWind());
        }catch(Exception e){
        }
        String tmpLevel = weather.getDayWind();
        if(level != -1){
            tmpLevel += getResources().getString(R.string.level);
        }
        String tmpString = mWeather.getDayWindDirection();
        //"无持续风向"显示为"微风"
        if(tmpString != null && tmpString.equals("无持续风向")){
            tmpString = "微风";
        }
        String windString = "";
        // When the direction and the level text are identical, only one copy is shown; otherwise
        // they are joined with a space.
        if(tmpString != null && tmpLevel != null && tmpString.equals(tmpLevel)){
            windString = tmpString;
        }else{
            windString = tmpString + " "+tmpLevel;
        }
        // The combined wind text is cut to its first 8 characters.
        if(windString.length() > 8){
            windString = windString.substring(0, 8);
        }
        Log.e(TAG, "["+windString.length()+"]"+ windString);
        mWind.setText(windString);
    }

    public String getToDay(){
        return mToDay;
    }

    /**
     * colors needs at least three entries: index 1 colors today's row and index 2 the others.
     * mToDay keeps the formatted date before a fixed label replaces it, and it stays null for rows
     * never marked current.
     */
    public void setCurrentDay(boolean now, Integer[] colors) {
        if (now) {
            mToDay = mDate.getText().toString();
            mDate.setText("今天");
            setBackgroundColor(colors[1]);
        } else {
            setBackgroundColor(colors[2]);
        }
        // Both branches switch to the light icon and the small degree image, replacing the gray
        // icon that setWeather set.
        mWeatherView.setWeatherCodeLight(mWeather.getWeatherCode());
        mDegreeRight.setImageResource(R.drawable.degress_small);
    }
}
