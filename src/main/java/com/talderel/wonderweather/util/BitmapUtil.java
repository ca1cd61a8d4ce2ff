package com.talderel.wonderweather.util;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * The bitmap scaled to the given width and height.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
