/*
 * Limits the mode to cool and heat by swapping in two-entry arrays after the parent constructor
 * runs, so stepping cycles between indexes 0 and 1.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

//智能模式是没有自动模式的
public class AcModeSmart extends AcMode {

	public AcModeSmart(Resources r) {
		super(r);
		init();
	}

	public AcModeSmart(Resources r, int mode) {
		super(r, mode);
		init();
	}

	private void init() {
		drawables = new int[] { R.drawable.nc_sown, R.drawable.nc_hot };
		codeArray = new String[] {
				"30e0M2", // cold
				"30e0M3", // hot
		};
	}
}
