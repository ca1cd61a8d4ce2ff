package com.talderel.wonderweather.controls;

import android.view.MotionEvent;

/**
 * Receives the touch events of a UHHorizentalScrollView.
 */
public interface onHourScrollViewTouchListener {
	public void onTouch(MotionEvent event);
}
