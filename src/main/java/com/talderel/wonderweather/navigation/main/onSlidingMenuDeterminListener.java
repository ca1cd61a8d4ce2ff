package com.talderel.wonderweather.navigation.main;

import android.view.MotionEvent;

/**
 * Asked by the sliding menu whether a touch may move the menu (true) or belongs to the content.
 */
public interface onSlidingMenuDeterminListener {
	public boolean onEventDetermined(MotionEvent ev);
}
