/*
 * Draws six bitmap frames stacked in one column and cycles them, so the loading indicator appears
 * to move down the column. A java.util.Timer ticks every 100 ms and advances a shared offset. Each
 * tick posts a redraw, and onDraw uses the offset to shift every frame one slot. The timer starts
 * in the constructor, is cancelled on detach, and is rebuilt on reattach. The view's size comes
 * only from the first frame's bitmap.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.airmanager.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载模块
 */
public class LoadingBar extends View {

    private static final int DRAWABLE_NUM = 6;
    private Drawable[] mDrawables;
    /**
     * Rotation offset in 0..5. It is advanced on the timer thread and read by onDraw to pick each
     * frame's slot.
     */
    private int mStartIndex = 0;

    /**
     * Set to twice the first bitmap's width, so the view is wider than each frame and onDraw
     * centers the frames horizontally.
     */
    private int mDrawableWidth;
    private int mDrawableHeight;

    private final static int DRAWABLE_MARGIN = 0;

    private static final long ANIMATION_DURATION = 100;

    public LoadingBar(Context context) {
        super(context);
        init(context);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private Paint mPaint = new Paint();
    /**
     * Created at field initialization, which runs before the constructor body, so init() can
     * schedule on it right away.
     */
    private Timer timer = new Timer();

    /**
     * Schedules a repeating task that starts at once and runs every ANIMATION_DURATION ms; each
     * run shifts the offset by one slot.
     */
    private void startAnimation() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mStartIndex += 1;
                mStartIndex = mStartIndex % DRAWABLE_NUM;
                // The task runs on the Timer's own thread, so it must use postInvalidate rather
                // than invalidate.
                postInvalidate();
            }
        }, 0, ANIMATION_DURATION);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer is non-null after construction, so this only restarts the animation after
        // onDetachedFromWindow has cancelled and cleared it.
        if (timer == null) {
            timer = new Timer();
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // A cancelled Timer accepts no more tasks, so the field is cleared and
            // onAttachedToWindow builds a new one.
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    private void init(Context context) {
        Resources res = context.getResources();
        mDrawables = new Drawable[] {
            res.getDrawable(R.drawable.loading_1),
            res.getDrawable(R.drawable.loading_2),
            res.getDrawable(R.drawable.loading_3),
            res.getDrawable(R.drawable.loading_4),
            res.getDrawable(R.drawable.loading_5),
            res.getDrawable(R.drawable.loading_6)
        };

        // Sizes come from the first frame only, and the cast assumes every entry is a
        // BitmapDrawable.
        BitmapDrawable bd = (BitmapDrawable) mDrawables[0];
        mDrawableWidth = bd.getBitmap().getWidth() * 2;
        mDrawableHeight = bd.getBitmap().getHeight();
        startAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: with 40x40 frames the view is 80 wide and 0 + 40 * 6 = 240
        // tall.
        setMeasuredDimension(mDrawableWidth, DRAWABLE_MARGIN + mDrawableHeight * DRAWABLE_NUM);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        for (int i = 0; i < DRAWABLE_NUM; i++) {
            canvas.save();
            // Frame i goes to slot (mStartIndex + i) % 6, so each tick moves every frame one slot
            // down and the last wraps to the top; with offset 2, frame 5 lands in slot 1. For a
            // square 40x40 frame, the x shift of (80 - 40) / 2 = 20 centers it.
            canvas.translate((mDrawableWidth - mDrawableHeight) / 2,
                    ((mStartIndex + i) % DRAWABLE_NUM) * (mDrawableHeight + DRAWABLE_MARGIN));
            BitmapDrawable bd = (BitmapDrawable) mDrawables[i];
            canvas.drawBitmap(bd.getBitmap(), 0, 0, mPaint);
            canvas.restore();
        }
    }
}
