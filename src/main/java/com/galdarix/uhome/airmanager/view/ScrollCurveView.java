/*
 * Horizontally scrollable holder that creates one CurveView and adds it as its child, so a wide
 * curve can be scrolled. Each constructor calls init, and setDotData passes the dot list straight
 * to that child.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class ScrollCurveView extends HorizontalScrollView {

	private CurveView mCurveView;

	public ScrollCurveView(Context context) {
		super(context);
		init(context);
	}

	public ScrollCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Wrap-content width lets the child grow wider than the scroll view, which is what makes
		// scrolling possible.
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mCurveView = new CurveView(context);
		// HorizontalScrollView accepts only one direct child, so adding another view later would
		// fail.
		addView(mCurveView, lp);
	}

	public CurveView getCurveView() {
		return mCurveView;
	}

	public void setDotData(ArrayList<CurveView.Param> mData) {
		mCurveView.setDotData(mData);

	}

}
