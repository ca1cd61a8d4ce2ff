/*
 * Inflates left_view_item and adds it as its only child, whether created from code or from XML.
 * Both constructors cast the context to Activity, so it must be an Activity.
 */
package com.talderel.wonderweather.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talderel.wonderweather.R;

public class UHHeaderBar extends LinearLayout{

    public UHHeaderBar(Context context) {
        super(context);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View convertView = inflater.inflate(R.layout.left_view_item, null, false);
        addView(convertView);
    }

    public UHHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View convertView = inflater.inflate(R.layout.left_view_item, null, false);
        addView(convertView);
    }

}
