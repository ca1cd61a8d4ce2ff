/*
 * Shows one hour's forecast cell. The constructor inflates hour_forecast and caches its views,
 * setWeather writes the hour label, the gray icon and the temperature, and setCurrentHour switches
 * between the selected and the normal colors and images. setCurrentHour reads mWeather, so
 * setWeather must be called first.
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

public class UHHourForecastView extends LinearLayout {

    private static final String TAG = "UHHourForecastView";

    private TextView mHour;
    private UHWeatherImageView mWeatherView;
    private TextView mTemperatureView;
    private ImageView mDegreeView;

    private UHWeather mWeather;

    public UHHourForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "constructor " + context);
        // The context must be an Activity, or this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View convertView = inflater.inflate(R.layout.hour_forecast, this,
                false);
        addView(convertView);
        mHour = (TextView) convertView.findViewById(R.id.hour_forecast_hour);
        mWeatherView = (UHWeatherImageView) convertView
                .findViewById(R.id.hour_forecast_weather_image);
        mTemperatureView = (TextView) convertView.findViewById(R.id.hour_forecast_temperature);
        mDegreeView = (ImageView) convertView.findViewById(R.id.hour_forecast_degree);
    }

    public void setWeather(UHWeather weather, int index) {
        Log.d(TAG, weather.toString());
        mWeather = weather;
        StringBuffer buffer = new StringBuffer();
        // Pads single-digit hours with a leading zero: 7 gives "07:00" and 14 gives "14:00".
        if(index < 10){
            buffer.append("0");
        }
        buffer.append(index);
        buffer.append(":00");
        mHour.setText(buffer.toString());
        mWeatherView.setWeatherCodeGray(mWeather.getWeatherCode());
        mTemperatureView.setText(mWeather.getCurrentTemperature());
    }

    /**
     * The highlighted branch uses the selected text color, the light icon and the selected degree
     * image. The other branch restores the look that setWeather left, so the cell can be toggled
     * back and forth.
     */
    public void setCurrentHour(boolean now) {
        if (now) {
            mHour.setTextColor(getResources().getColor(R.color.hour_text_color_select));
            mTemperatureView.setTextColor(getResources()
                    .getColor(R.color.hour_text_color_select));
            mWeatherView.setWeatherCodeLight(mWeather.getWeatherCode());
            mDegreeView.setImageResource(R.drawable.degress_small_small_selected);
        } else {
            mHour.setTextColor(getResources().getColor(R.color.hour_text_color));
            mTemperatureView.setTextColor(getResources().getColor(R.color.hour_text_color));
            mWeatherView.setWeatherCodeGray(mWeather.getWeatherCode());
            mDegreeView.setImageResource(R.drawable.degress_small_small);
        }
    }
}
