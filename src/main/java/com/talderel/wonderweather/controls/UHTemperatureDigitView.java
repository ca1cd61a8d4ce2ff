/*
 * Renders a temperature string as a horizontal row of images, one image per decimal digit, with a
 * minus image first when the text starts with "-". Each setTempature call removes all child views,
 * rebuilds the row and remembers the raw string for getTempature. Any character other than 0-9
 * adds no image.
 */
package com.talderel.wonderweather.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talderel.wonderweather.R;

/**
 * Shows a temperature string as a row of digit images.
 * */
public class UHTemperatureDigitView extends LinearLayout {
	private Context mContext;
	/**
	 * Looked up by digit value, so entry n must be the image for digit n.
	 */
	private static int NUMBERS[] = {
			R.drawable.tb_0,
			R.drawable.tb_1,
			R.drawable.tb_2,
			R.drawable.tb_3,
			R.drawable.tb_4,
			R.drawable.tb_5,
			R.drawable.tb_6,
			R.drawable.tb_7,
			R.drawable.tb_8,
			R.drawable.tb_9
	};
	private String mTempature;

	public UHTemperatureDigitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public String getTempature() {
		return mTempature;
	}
	
	public void setTempature(String tempature) {
		// A null string is ignored, which leaves the previous images and stored text in place.
		if(tempature != null) {
			this.removeAllViews();
			Log.d("DIGIT", tempature);
			mTempature = tempature;
			if(tempature.startsWith("-")) {
				ImageView imageView = new ImageView(mContext);
				LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				imageView.setLayoutParams(lp);
				imageView.setImageResource(R.drawable.tb_subzero);
				this.addView(imageView);
			}
			for (int i = 0; i < tempature.length(); i++) {
				char fig = tempature.charAt(i);
				// Subtracting 48, the code of '0', maps '0'..'9' to 0..9. For "-12" the '-' gives
				// -3 and is skipped, so the row shows the minus image, then 1, then 2.
				int number = fig - 48;
				if(number >= 0 && number <= 9) {
					ImageView imageView = new ImageView(mContext);
			        imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					imageView.setImageResource(NUMBERS[number]);
			        this.addView(imageView);
				}
			}
		}
	}
}
