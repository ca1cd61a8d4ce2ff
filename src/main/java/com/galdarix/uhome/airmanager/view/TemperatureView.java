/*
 * Draws a horizontal bar: a translucent background over the whole view, and a gradient segment
 * whose left and right edges place curMin and curMax on the scale from minValue to maxValue.
 * setSolidRange sets that scale. setTempRange fits a requested range into it and schedules a
 * redraw, and setColor replaces both paints.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class TemperatureView extends View {

    private Paint mBgPaint;
    private Paint mContentPaint;
    /**
     * These are the ends of the scale; onDraw divides by maxValue - minValue, so the two must
     * differ.
     */
    int minValue = -10;
    int maxValue = 40;
    int curMin = 5;
    int curMax = 20;
    private RectF mBgRect = new RectF();
    private RectF mContentRect = new RectF();

    public TemperatureView(Context context) {
        super(context);

        init();
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * The constructors call this before layout, while getWidth() is still 0, so the gradient spans
     * a fallback of 294 px and mirrors beyond it.
     */
    private void init() {
        mBgPaint = new Paint();
        mBgPaint.setColor(0x33FFFFFF);
        mContentPaint = new Paint();
        mContentPaint.setAntiAlias(true);
        int width = getWidth();
        if (width == 0) {
            width = 294;
        }
        LinearGradient lg = new LinearGradient(0f, 0f, width, 0f, 0xFFC8EEC5, 0xFFEDFDB9, Shader.TileMode.MIRROR);
        mContentPaint.setShader(lg);
    }

    public void setTempRange(int min, int max) {
        // A start that is out of place keeps the requested span but slides it to minValue; on the
        // default scale, -20..0 becomes -10..10.
        if (min < minValue || min > max || min > maxValue) {
            int len = Math.abs(max - min);
            min = minValue;
            max = min + len;
        }

        int newMax = max;
        // The end is then capped at maxValue, so 5..50 becomes 5..40.
        if (newMax > maxValue || newMax < min || newMax < minValue) {
            newMax = maxValue;
        }

        curMin = min;
        curMax = newMax;

        postInvalidate();
    }

    public void setSolidRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public void setColor(int bgColor, int minColor, int maxColor) {
        mBgPaint = new Paint();
        mBgPaint.setColor(bgColor);
        mContentPaint = new Paint();
        mContentPaint.setAntiAlias(true);
        int width = getWidth();
        if (width == 0) {
            width = 294;
        }
        LinearGradient lg = new LinearGradient(0f, 0f, width, 0f, minColor, maxColor, Shader.TileMode.MIRROR);
        mContentPaint.setShader(lg);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int width = getWidth();
        int height = getHeight();

        mBgRect.set(0, 0, width, height);
        canvas.drawRect(mBgRect, mBgPaint);

        // The integer product and division truncate before the float conversion; with the default
        // scale, width 294 and 5..20, left is 4410/50 = 88 and right is 8820/50 = 176.
        float left = (curMin - minValue) * width / (maxValue - minValue);
        float right = (curMax - minValue) * width / (maxValue - minValue);

        mContentRect.set(left, 0, right, height);
        canvas.drawRect(mContentRect, mContentPaint);
    }
}
