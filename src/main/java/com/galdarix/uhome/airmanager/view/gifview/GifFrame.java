/*
 * Holds one bitmap and its delay, linked to a next frame for chaining.
 */
package com.galdarix.uhome.airmanager.view.gifview;

import android.graphics.Bitmap;

public class GifFrame {
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;


	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
}
