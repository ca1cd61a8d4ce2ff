package com.talderel.wonderweather.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that passes its touch events to a listener before scrolling.
 */
public class UHHorizentalScrollView extends HorizontalScrollView {

	private onHourScrollViewTouchListener mListener;

	public UHHorizentalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(onHourScrollViewTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mListener != null) {
			mListener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
