/*
 * A TextView that, when built with attributes, switches to the typeface held statically by the
 * application class.
 */
package com.talderel.wonderweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talderel.wonderweather.UHWeatherApplication;

/**
 * 带自定义字体的文本
 * 
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(UHWeatherApplication.typeface);
    }

}
