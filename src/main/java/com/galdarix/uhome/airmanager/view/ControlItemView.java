/*
 * Wraps a view that already holds an icon, left and right arrows and a value text, and binds it to
 * a Value. A tap on an arrow decreases or increases the bound Value, then reports the parent view
 * and that Value to the listener. Arrow clicks are wired only while a listener is set. They act
 * only when SmartControlActivity.checkToClick() passes and a Value is bound. A click does not
 * refresh the text, so the listener or caller must call updateView to show the new value.
 */
package com.galdarix.uhome.airmanager.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.activity.SmartControlActivity;
import com.galdarix.uhome.airmanager.device.Value;

public class ControlItemView {

	private ImageView mIcon;
	private ImageView mLeft;
	private ImageView mRight;
	private TextView mTextView;

	private Value value;

	private View mParent;
	private OnStatusListener mListener;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// checkToClick is tested first. When it fails, or no Value is bound, the value is left
			// unchanged and the listener is not told.
			if (SmartControlActivity.checkToClick() && value != null) {
				if (v == mLeft) {
					value.decrease();
				} else if (v == mRight) {
					value.increase();
				}
				if (mListener != null) {
					mListener.OnStatusChanged(mParent, value);
				}
			}
		}
	};

	public ControlItemView(View v) {
		this.mParent = v;
		initItem();
	}

	/**
	 * initItem applies the default size of 20, and only the big-decimal case then overrides it
	 * with 30.
	 */
	public ControlItemView(View v, boolean isBigDecimal) {
		mParent = v;
		initItem();
		if (isBigDecimal) {
			mTextView.setTextSize(BIGDECIMAL_TEXT_SIZE);
		}
	}

	private void initItem() {
		mIcon = (ImageView) mParent.findViewById(R.id.sc_iv_icon);
		mLeft = (ImageView) mParent.findViewById(R.id.sc_iv_left_arrow);
		mRight = (ImageView) mParent.findViewById(R.id.sc_iv_right_arrow);
		mTextView = (TextView) mParent.findViewById(R.id.sc_tv_value);
		mTextView.setTypeface(HomeActivity.numberTypeface);
		mTextView.setTextSize(DEFAULT_TEXT_SIZE);
	}

	public void hide() {
		mParent.setVisibility(View.GONE);
	}

	public void show() {
		mParent.setVisibility(View.VISIBLE);
	}

	/**
	 * ICON 尺寸
	 * 
	 * @param width
	 *            长
	 * @param height
	 *            宽
	 */
	public void setIconSize(int width, int height) {
		// Replaces the icon's layout params outright, so any margins or weight set before are
		// dropped.
		mIcon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	/**
	 * 外层布局padding
	 * 
	 * @param paddingLeft
	 * @param paddingTop
	 * @param paddingRight
	 * @param paddingBottom
	 */
	public void setLayoutPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		mParent.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	/**
	 * ICON和左箭头的距离
	 * 
	 * @param margin
	 */
	public void setWidthBetweenIcon2Arrow(int margin) {
		// The cast needs the arrow's parent to be a LinearLayout. The top, right and bottom
		// margins are reset to 0.
		LinearLayout.LayoutParams lle = (LinearLayout.LayoutParams) mLeft.getLayoutParams();
		lle.setMargins(margin, 0, 0, 0);
		mLeft.setLayoutParams(lle);
	}

	public void setTag(Object tag) {
		// The tag goes on both arrows rather than the parent, so it can be read from the clicked
		// view.
		mLeft.setTag(tag);
		mRight.setTag(tag);
	}

	public void setTextSize(float textSize) {
		mTextView.setTextSize(textSize);
	}

	public void setTextValue(String value) {
		mTextView.setText(value);
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setBackground(int color) {
		mParent.setBackgroundColor(color);
	}

	public void setOnStatusChanged(OnStatusListener listener) {
		if (listener == null) {
			mLeft.setOnClickListener(null);
			mRight.setOnClickListener(null);
			this.mListener = null;
		} else {
			mLeft.setOnClickListener(mOnClickListener);
			mRight.setOnClickListener(mOnClickListener);
			this.mListener = listener;
		}
	}

	public void setValue(Value value) {
		this.value = value;
		// A null value throws here. updateView() also needs a Value bound first.
		mTextView.setText(value.valueString());
	}

	public Value getValue() {
		return this.value;
	}

	public void updateView() {
		mTextView.setText(value.valueString());
	}

	public void updateView(String s) {
		mTextView.setText(s);
	}

	public interface OnStatusListener {
		void OnStatusChanged(View parent, Value value);
	}

	/**
	 * TextView.setTextSize(float) reads these values as scaled pixels (sp).
	 */
	private static final int DEFAULT_TEXT_SIZE = 20;
	private static final int BIGDECIMAL_TEXT_SIZE = 30;
}
