/*
 * Paints a band one view-height tall whose top edge is a quadratic curve across the full width,
 * reshaped by drag offsets passed to moving. The offset minus the height becomes the edge y, and
 * moveToUp or moveToDown derives the control point from it. Two runnables move only the control
 * point in 5 px steps, posting each value to a Handler that rebuilds the path on the thread that
 * created the view.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ArcView extends View {
	private int mViewWidth;
	private int mViewHeight;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint();
	/**
	 * Serves as the step count in both runnables: 30 steps of 5 px out and 30 back, a 150 px
	 * swing.
	 */
	private static final int DOWN_REBOUND_HEIGHT = 60;
	public static final int ARC_TOP_HEIGHT = 10;
	private float x1, y1, x2, y2, x3, y3,x4,y4,x5,y5;
	private boolean isScrolling = false;

	public ArcView(Context context) {
		this(context, null);
	}

	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#EAE6DD"));
	}
	
	/**
	 * Bottom corners lie one height below the edge, computed before y1 is capped at the height.
	 */
	private void initValue(){
		y3 = y1;
		y4 = y5 = y1 +mViewHeight;
		if(y3>=mViewHeight){
			y1 = y3 = mViewHeight;
		}
	}

	public void initView() {
		y1 = y2 = 0;
		initValue();
		initPath();
	}

	/**
	 * postInvalidate lets this run from the Handler or any thread.
	 */
	private void initPath() {
		initValue();
		mPath.reset();
		mPath.moveTo(x1, y1);
		mPath.quadTo(x2, y2, x3, y3);
		mPath.lineTo(x4, y4);
		mPath.lineTo(x5, y5);
		mPath.lineTo(x1, y1);
		postInvalidate();
	}

	private void moveToDown(float moveY) {
		y1 = moveY;
		// Example: height 100, moveY 50 gives a control point at 70; from moveY about 64.3, 1.4
		// times it reaches 90 and the point pins to 100.
		if (moveY * 1.4f >= (mViewHeight - ARC_TOP_HEIGHT)) {
			y2 = mViewHeight;
		} else {
			y2 = moveY * 1.4f;
		}
	}

	private void moveToUp(float moveY) {
		// Outside 0 to the height nothing changes. Example: height 100, moveY 50 gives 50 - 10 =
		// 40; moveY 10 gives -8, under ARC_TOP_HEIGHT, so it becomes 0.
		if (moveY >= 0 && moveY <= mViewHeight) {
			y1 = moveY;
			float d = (float) (moveY - (mViewHeight - moveY) * 0.2);
			if (d < ARC_TOP_HEIGHT) {
				y2 = 0;
			} else {
				y2 = d;
			}
		}
	}

	@Override
	public String toString() {
		return "ArcView [y1=" + y1 + ", y2=" + y2 + ", y3=" + y3 + ", y4="
				+ y4 + ", y5=" + y5 + ", unitDistance=" + unitDistance + "]";
	}

	public void moving(boolean isUpFlag, float offset) {
		// Example: height 100 and offset -150 become an edge at 50.
		offset = Math.abs(offset) - mViewHeight;
		if (isUpFlag) {
			moveToUp(offset);
		} else {
			moveToDown(offset);
		}
		initPath();
	}

	public void downFinished() {

	}

	public void upFinshed() {

	}

	/**
	 * Must run before any moving or rebound call, since every x coordinate is set only here.
	 */
	public void initDimension(int viewHeight, int viewWidth) {
		this.mViewWidth = viewWidth;
		this.mViewHeight = viewHeight;
		x5 = 0;
		x1 = 0;
		x3 = x4 = mViewWidth;
		x2 = (x1 + x3) / 2;
		initPath();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mPath, mPaint);
	}

	private double unitDistance;

	private class BottomReboundThread implements Runnable {

		@Override
		public void run() {
			int i = 0;
			try {
				int curHeight = mViewHeight;
				isScrolling = true;
				// Starts at the height, dips 150 px and returns over 60 steps of 5 ms each.
				while (i != DOWN_REBOUND_HEIGHT) {
					if (i < DOWN_REBOUND_HEIGHT / 2) {
						curHeight -= 5;
					} else {
						curHeight += 5;
					}

					handler.sendEmptyMessage(curHeight);
					i += 1;
					Thread.sleep(5);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isScrolling = false;
		}
	}

	private class TopReboundTread implements Runnable {

		@Override
		public void run() {
			int i = 0;
			int curHeight = 0;
			try {
				isScrolling = true;
				while (i != DOWN_REBOUND_HEIGHT) {
					if (i < DOWN_REBOUND_HEIGHT / 2) {
						curHeight += 5;
					} else {
						curHeight -= 5;
					}

					handler.sendEmptyMessage(curHeight);
					i += 1;
					Thread.sleep(5);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isScrolling = false;
		}
	}

	/**
	 * Bound to the constructing thread's Looper, so other threads can post control-point values;
	 * msg.what carries the y.
	 */
	private final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			y2 = msg.what;
			initPath();
			return false;
		}
	});

	private ArcTopReboudView mArcTopReboudView;

	public ArcTopReboudView getArcTopReboudView() {
		return mArcTopReboudView;
	}

	public void setArcTopReboudView(ArcTopReboudView mArcTopReboudView) {
		this.mArcTopReboudView = mArcTopReboudView;
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public void setScrolling(boolean isScrolling) {
		this.isScrolling = isScrolling;
	}
}
