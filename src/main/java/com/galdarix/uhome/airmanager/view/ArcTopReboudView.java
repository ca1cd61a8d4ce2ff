/*
 * Draws a filled quadratic bulge across the full width, with both ends at mViewHeight + mApexY and
 * the centre control point at the y given to refresh. initDimension must be called first, as width
 * and height start at 0.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArcTopReboudView extends View {
	private float x1, y1, x2, y2, x3, y3;
	private int mViewWidth;
	private int mViewHeight;
	private Path mPath = new Path();
	private Paint mPaint = new Paint();

	public ArcTopReboudView(Context context) {
		this(context, null);
	}

	public ArcTopReboudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#EAE6DD"));
	}

	public void refresh(float moveY, float mApexY) {
		x1 = 0;
		x3 = mViewWidth;
		x2 = (x1 + x3) / 2;

		// Example: height 100 and apex -10 put the ends at y 90; moveY 40 lifts the curve's middle
		// to (90 + 80 + 90) / 4 = 65.
		y1 = y3 = mViewHeight + mApexY;
		y2 = moveY;

		System.out.println(toString());
		initPath();
		invalidate();
	}

	@Override
	public String toString() {
		return "ArcTopReboudView [x1=" + x1 + ", x2=" + x2 + ", x3=" + x3
				+ ", y1=" + y1 + ", y2=" + y2 + ", y3=" + y3 + ", mArcView="
				+ mArcView + "]";
	}

	private void initPath() {
		mPath.reset();
		mPath.moveTo(x1, y1);
		mPath.quadTo(x2, y2, x3, y3);
		mPath.moveTo(x1, y1);
	}

	public void initDimension(int viewHeight, int viewWidth) {
		this.mViewHeight = viewHeight;
		this.mViewWidth = viewWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The default fill style closes the curve back to its start, painting the area between
		// chord and curve.
		canvas.drawPath(mPath, mPaint);
	}

	private ArcView mArcView;

	public ArcView getArcView() {
		return mArcView;
	}

	public void setArcView(ArcView mArcView) {
		this.mArcView = mArcView;
	}
}
