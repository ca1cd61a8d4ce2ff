/*
 * Shows an image button with a pointer drawable that turns one step per second while rotation is
 * on. startRotate sets the flag and posts a runnable, and each run advances the step count,
 * invalidates and reposts itself. The loop lasts until stopRotate clears the flag, which also puts
 * the pointer back at its starting angle. onDraw rotates the pointer about its own center by the
 * current step.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galdarix.uhome.airmanager.R;

public class TimerImageButton extends ImageButton {

    private Drawable mPointerDrawable;

    private Camera mCamera;
    private Matrix mMatrix;

    private int mRotateTimes = 0;
    private static final int ROTATE_DEGREE_ONCE = 30;

    /**
     * 360 / 30 gives 12 steps per full turn.
     */
    private static final int TOTAL_TIMES = 360 / ROTATE_DEGREE_ONCE;

    private static final int ROTATE_TIME_DELLAY = 1000;

    private boolean mFlagRotate = false;

    /**
     * Checking the flag here lets a callback queued before stopRotate end the loop without taking
     * another step.
     */
    private Runnable mRotateRunnable = new Runnable() {

        @Override
        public void run() {

            if (mFlagRotate) {
                doRotate();
                rotate();
            }

        }
    };

    public TimerImageButton(Context context) {
        super(context);

        init();
    }

    public TimerImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TimerImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {

        mCamera = new Camera();
        mMatrix = new Matrix();

        mPointerDrawable = getResources().getDrawable(R.drawable.ic_timer_pointer);
    }

    public void startRotate() {
        mFlagRotate = true;
        rotate();
    }

    public void stopRotate() {
        mRotateTimes = 0;
        mFlagRotate = false;
        postInvalidate();
    }

    private void rotate() {
        if (mFlagRotate) {
            // Removing the pending callback first keeps repeated startRotate calls from running
            // several loops at once.
            removeCallbacks(mRotateRunnable);
            postDelayed(mRotateRunnable, ROTATE_TIME_DELLAY);
        }
    }

    private void doRotate() {
        // The count wraps through 0..11; after three ticks the pointer is drawn at -90 degrees.
        mRotateTimes = (mRotateTimes + 1) % TOTAL_TIMES;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != mPointerDrawable) {
            int saveCount = canvas.getSaveCount();
            canvas.save();

            Rect rec = mPointerDrawable.getBounds();
            // While the pointer has no width, it takes the background's bounds.
            if (rec.right - rec.left <= 0) {
                mPointerDrawable.setBounds(getBackground().getBounds());
            }
            rec = mPointerDrawable.getBounds();
            int dx = (rec.right - rec.left) >> 1;
            int dy = (rec.bottom - rec.top) >> 1;

            mCamera.save();

            mCamera.rotateZ(0 - mRotateTimes * ROTATE_DEGREE_ONCE);
            mCamera.getMatrix(mMatrix);

            // Shifting to the origin before the rotation and back after it makes the pivot the
            // pointer's center.
            mMatrix.preTranslate(-dx, -dy);
            mMatrix.postTranslate(dx, dy);

            canvas.concat(mMatrix);

            mPointerDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);

            mCamera.restore();
        }
    }
}
