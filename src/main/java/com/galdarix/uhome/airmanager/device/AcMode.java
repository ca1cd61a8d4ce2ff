/*
 * Holds an air-conditioner mode as an index into parallel icon and command-code arrays, saving the
 * previous index in oldValue on each change. A mode can be set by index or parsed from a code,
 * stepped with wraparound, and mapped back to an icon or a code.
 */
package com.galdarix.uhome.airmanager.device;

import android.content.res.Resources;

import com.galdarix.uhome.airmanager.R;

import java.util.ArrayList;
import java.util.Arrays;

public class AcMode extends Value {
	public static final int AC_AUTO = 2;
	public static final int AC_COOL = 0;
	public static final int AC_HEAT = 1;
	protected int[] drawables = { R.drawable.nc_sown, R.drawable.nc_hot, R.drawable.nc_sown };
	protected String[] codeArray = {
		"30e0M2",	// cold
		"30e0M3",	// hot
		"30e0M1",	// auto
	};

	public AcMode(Resources r) {
		// The default mode is 1, which is AC_HEAT.
		this.value = 1;
		this.oldValue = value;
		this.valueString = r.getStringArray(R.array.ac_mode);
	}

	public AcMode(Resources r, int mode) {
		this.value = mode;
		this.oldValue = value;
		this.valueString = r.getStringArray(R.array.ac_mode);
	}

	public void setValue(int mode) {
		oldValue = value;
		value = mode;
	}

	public void setValue(String m) {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(codeArray));
		int modeValue = list.indexOf(m);
		// An unrecognised code falls back to 0, which is AC_COOL.
		if (modeValue < 0) {
			modeValue = 0;
		}
		oldValue = value;
		this.value = modeValue;
	}

	public int increase() {
		oldValue = value;
		value++;
		value %= drawables.length;
		return value;
	}

	public int decrease() {
		oldValue = value;
		// Adding length minus one keeps the sum non-negative before the modulo; with three modes,
		// 0 becomes (0 + 2) % 3 = 2.
		value = value + drawables.length - 1;
		value %= drawables.length;
		return value;
	}

	public int valueDrawble() {
		return drawables[value];
	}

	@Override
	public String valueCode() {
		String code;
		if (value == AC_HEAT) {
			code = "30e0M3"; 
		} else if (value == AC_COOL) {
			code = "30e0M2";
		} else {
			code = "30e0M1";
		}
		return code;
	}

}
