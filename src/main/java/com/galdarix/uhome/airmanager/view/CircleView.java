/*
 * Animates a progress ring: a full background circle plus a foreground arc from the top, growing
 * 10 degrees per frame with a frame every 100 ms. The arc holds at 350 degrees until
 * canStop(true); the next frame then draws the full circle, calls OnFinishListener and stops
 * rescheduling.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galdarix.uhome.airmanager.R;

/**
 * 圆环动态条
 *
 */
public class CircleView extends View {
    private boolean mCanStopFlag;
    private Paint mPaint = null;
    private RectF mRectF = null;
    private int angle = 0;
    private int angleStep = 10;
    private int bgColor = 0;
    private int fgColor = 0;
	OnFinishListener mOnFinishListener;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDimension(R.dimen.binding_air_manual_circleview_color_width));
        bgColor = getResources().getColor(R.color.circleview_color_bg);
        fgColor = getResources().getColor(R.color.circleview_color_fg);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest; e.g. 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 用于控制何时停止动画
     * 
     * @param flag
     */
    public void canStop(boolean flag) {
        mCanStopFlag = flag;
    }

	/**
	 * 设置动画结束监听
	 * 
	 * @param l
	 */
	public void setOnFinishListener(OnFinishListener l) {
		mOnFinishListener = l;
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval is set on first draw with a 20 px inset and is not rebuilt if the view resizes.
        if (mRectF == null) {
            mRectF = new RectF();
            mRectF.left = 20;
            mRectF.top = 20;
            mRectF.right = getWidth() - 20;
            mRectF.bottom = getHeight() - 20;
        }

        // 计算前景角度
        angle += angleStep;
        angle = angle <= 360 ? angle : 360;
		Log.d("angle", "angle : " + angle);

		// Trace: 350 passes; the next frame reaches 360 and, without the stop flag, steps back to
		// 350, so the arc holds there.
		if (angle > 350) {
			if (mCanStopFlag == true) {
				if (mOnFinishListener != null) {
					mOnFinishListener.onFinish();
				}
				drawS(canvas);
				return;
			} else {
				angle -= angleStep;
			}
		}

        drawS(canvas);

        // Each draw schedules the next, so the loop runs while frames keep coming and ends only
        // through the return above.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                CircleView.this.invalidate();
            }
        }, 100);
    }

    private void drawS(Canvas canvas) {
        // 绘制背景
        mPaint.setColor(bgColor);
        canvas.drawArc(mRectF, 0, 360, false, mPaint);
        mPaint.setColor(fgColor);
        // Angle 270 is the top, as canvas angles run clockwise from three o'clock.
        canvas.drawArc(mRectF, 270, angle, false, mPaint);

    }

	public interface OnFinishListener {
		public void onFinish();
	}

}
