package com.talderel.wonderweather.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

/**
 * Screenshots of an activity for sharing.
 */
public class ScreenShotHelper {

	/**
	 * The screenshot saved as an image file, as the app's own helper saves it.
	 */
	public static Uri getScreenShotAsUri(Activity activity) {
		return com.galdarix.uhome.airmanager.helper.ScreenShotHelper.getScreenShotAsUri(activity);
	}

	/**
	 * A copy of the window's drawing.
	 */
	public static Bitmap getScreenShotAsBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}
}
