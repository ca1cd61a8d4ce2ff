/*
 * Scroll view that, after doing its own scroll handling, passes each new horizontal and vertical
 * scroll position to one optional listener.
 */
package com.talderel.wonderweather.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The weather screen's scroll view; reports each scroll to its listener.
 */
public class UHMainScrollView extends ScrollView {

	private onMainScrollListener mListener;

	public UHMainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(onMainScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Only the new left and top positions are passed on; the old ones are not.
			mListener.onScroll(l, t);
		}
	}
}
