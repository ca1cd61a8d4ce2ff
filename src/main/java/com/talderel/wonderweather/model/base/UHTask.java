/*
 * Wraps an async request handle so callers can cancel the request.
 */
package com.talderel.wonderweather.model.base;

import com.loopj.android.http.RequestHandle;

public class UHTask 
{
    public RequestHandle mHandler;

	public RequestHandle getHandler() {
		return mHandler;
	}

	public void setHandler(RequestHandle handler) {
		this.mHandler = handler;
	}
	
	/**
	 * Does nothing if no handle was set; cancel(true) also interrupts a request that is already
	 * running.
	 */
	public void cancel()
	{
		if (mHandler != null)
		{
			mHandler.cancel(true);
		}
	}
}
