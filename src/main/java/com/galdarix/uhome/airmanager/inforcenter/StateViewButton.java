package com.galdarix.uhome.airmanager.inforcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.galdarix.uhome.airmanager.R;

public class StateViewButton extends Button {
    Context context;
    public StateViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Every action except ACTION_UP and ACTION_CANCEL, including DOWN and MOVE, shows white text on blue. UP
    	// or CANCEL restores the white background and regist_color text.
    	if (MotionEvent.ACTION_UP != event.getAction() && MotionEvent.ACTION_CANCEL != event.getAction()) {
    		setTextColor(getResources().getColor(R.color.white));
			setBackgroundResource(R.drawable.bg_blue);
		}else if (MotionEvent.ACTION_DOWN != event.getAction()) {
			setTextColor(getResources().getColor(R.color.regist_color));
			setBackgroundResource(R.drawable.bg_white);
		}
        // Calling super keeps the normal click handling after the restyle.
        return super.onTouchEvent(event);
    }
}
