/*
 * Callback that receives a parse status flag and a delay.
 */
package com.galdarix.uhome.airmanager.view.gifview;

public interface GifAction {
	public void parseOk(boolean parseStatus, int delay);
	
}
