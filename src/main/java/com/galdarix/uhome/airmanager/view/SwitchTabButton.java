/*
 * Two-sided toggle built from a layout with a left and a right TextView; one side at a time shows
 * its "on" background and text colour. The XML constructor reads the images, labels, colours and
 * starting side from styled attributes before init inflates the layout, because init copies the
 * labels and updateUI applies the colours. A tap on either side flips the state, reports this view
 * to the listener stored by setOnClickListener, then repaints both buttons. initModeToView sets
 * the state without notifying anyone.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;

/**
 * 左右模式选择的控件
 */
public class SwitchTabButton extends LinearLayout implements
		android.view.View.OnClickListener {

	/** 分两种情况 选中和未选中 */
	private static final int CHECK_ON = 0;
	/**
	 * Indexes into the drawable pairs: slot 0 holds the "on" image and slot 1 the "off" image.
	 */
	private static final int CHECK_OFF = 1;

	/** 默认背景图片 */
	private final int[] defaultLeftDrawables = { R.drawable.switch_btn_left_on,
			R.drawable.switch_btn_left_off };

	private final int[] defaultRightDrawables = {
			R.drawable.switch_btn_right_on, R.drawable.switch_btn_right_off };

	private int mLeftOnImg = defaultLeftDrawables[CHECK_ON],
			mLeftOffImg = defaultLeftDrawables[CHECK_OFF],
			mRightOnImg = defaultRightDrawables[CHECK_ON],
			mRightOffImg = defaultRightDrawables[CHECK_OFF];

	// 2个文字描述
	private String mLeftText, mRightText;
	// 字体颜色
	private int mCheckOnTextColor;
	/**
	 * With the one-argument constructor both colours stay 0, which is fully transparent text, and
	 * both labels stay null.
	 */
	private int mCheckOffTextColor;

	private boolean isLeftChecked = true;

	// 左右两个按钮
	private TextView mLeftBtn, mRightBtn;

	// 从布局文件中获取到的view对象
	private View mView;

	/**
	 * Replaces the base View listener: it is called only from onClick here, and it receives this
	 * whole control rather than the tapped side.
	 */
	private OnClickListener mOnClickListener;

	@Override
	public void setOnClickListener(OnClickListener li) {
		mOnClickListener = li;
	}

	public SwitchTabButton(Context context) {
		super(context);
		init(context);
	}

		public SwitchTabButton(Context context, AttributeSet attrs) {
			super(context, attrs);

			// Attributes are read by position 0 to 8, so their order in the styleable must match:
			// left on, left off, right on, right off images, left text, right text, on colour, off
			// colour, checked side.
			TypedArray t = context.obtainStyledAttributes(attrs,
					R.styleable.SwitchTabButton);
			// 获取自定义属性和默认值
			mLeftOnImg = t.getResourceId(0,
					defaultLeftDrawables[CHECK_ON]);
			mLeftOffImg = t.getResourceId(1,
					defaultLeftDrawables[CHECK_OFF]);
			mRightOnImg = t.getResourceId(
					2,
					defaultRightDrawables[CHECK_ON]);
			mRightOffImg = t.getResourceId(
					3,
					defaultRightDrawables[CHECK_OFF]);
	
			if (null != t.getText(4)) {
				mLeftText = t.getText(4)
						.toString();
			}
	
			if (null != t.getText(5)) {
				mRightText = t.getText(5)
						.toString();
			}
	
			mCheckOnTextColor = t.getColor(
					6, Color.BLUE);
	
			mCheckOffTextColor = t.getColor(
					7, Color.BLACK);
	
			// 0 or a missing value starts on the left; any other value starts on the right.
			int checked = t.getInt(8, 0);
			if (checked == 0) {
				isLeftChecked = true;
			} else {
				isLeftChecked = false;
			}
	
			t.recycle();
			init(context);
		}

	/** 初始化他的事件 */
	private void init(Context context) {
		// With a null root the inflated view's own layout attributes are dropped, and addView
		// gives it default params.
		mView = inflate(context, R.layout.layout_switch_btn, null);
		mLeftBtn = (TextView) mView.findViewById(R.id.smart_ctrl_switch_left);
		mRightBtn = (TextView) mView.findViewById(R.id.smart_ctrl_switch_right);

		mLeftBtn.setText(mLeftText);
		mRightBtn.setText(mRightText);

		// 设置事件
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		addView(mView);

		updateUI();
	}

	public boolean isLeftChecked() {
		return isLeftChecked;
	}

	public void initModeToView(boolean isLeftChecked) {
		this.isLeftChecked = isLeftChecked;
		updateUI();
	}

	private void updateUI() {
		if (isLeftChecked) {
			mLeftBtn.setTextColor(mCheckOnTextColor);
			mLeftBtn.setBackgroundResource(mLeftOnImg);

			mRightBtn.setTextColor(mCheckOffTextColor);
			mRightBtn.setBackgroundResource(mRightOffImg);
		} else {
			mLeftBtn.setTextColor(mCheckOffTextColor);
			mLeftBtn.setBackgroundResource(mLeftOffImg);

			mRightBtn.setTextColor(mCheckOnTextColor);
			mRightBtn.setBackgroundResource(mRightOnImg);
		}
	}

	@Override
	public void onClick(View v) {
		// Any tap flips the state, even a tap on the side that is already checked.
		if (isLeftChecked) {
			isLeftChecked = false;
		} else {
			isLeftChecked = true;
		}

		// The listener runs before the repaint but after the flip, so isLeftChecked() already
		// returns the new side.
		if (null != mOnClickListener) {
			mOnClickListener.onClick(this);
		}
		updateUI();
	}
}
