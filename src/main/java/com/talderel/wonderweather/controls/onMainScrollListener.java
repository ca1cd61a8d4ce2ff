/*
 * Callback that reports a scroll event as a tag and a status integer.
 */
package com.talderel.wonderweather.controls;

public interface onMainScrollListener {
	public void onScroll(int tag, int status);
	
}
