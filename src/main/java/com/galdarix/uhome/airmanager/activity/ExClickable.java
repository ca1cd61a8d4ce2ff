/*
 * A text span that passes a tap on to the listener given at construction and keeps ClickableSpan's
 * default drawing.
 */
package com.galdarix.uhome.airmanager.activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ExClickable extends ClickableSpan implements View.OnClickListener {
	private final View.OnClickListener mListener;
	public ExClickable(View.OnClickListener listener) {
		mListener = listener;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
	}
	@Override
	public void onClick(View widget) { 
		mListener.onClick(widget);
	}
}
