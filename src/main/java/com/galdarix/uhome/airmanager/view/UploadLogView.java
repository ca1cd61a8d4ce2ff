/*
 * Draws a ring of 40 tiles around the center of the square formed by the view's width. The share
 * of green tiles matches progress from 0 to 100, the percentage sits in the middle and a formatted
 * size line sits below. setStart launches a thread that raises progress by one every 100 ms.
 * setPause and setStop hold or end it through volatile flags, and the optional listener learns at
 * the end whether 100 was reached. Bitmaps are decoded lazily in onDraw and released by onDesorty.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.airmanager.R;

import java.text.DecimalFormat;

public class UploadLogView extends View {

    private int progress = 0;

    private String mSize = "0.0M";

    private Paint mPaint;

    private Bitmap mGray;

    private Bitmap mGreen;

    private volatile boolean mPause = false;

    private volatile boolean mStop = false;

    private OnProcessListener mOnProcessListener;

    public UploadLogView(Context context) {
        super(context);

        mPaint = new Paint();
    }

    public UploadLogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
    }

    public UploadLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setSize(long size) {
        this.mSize = formatFileSize(size);
    }

    public boolean isFinished() {
        return progress >= 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        Resources r = getResources();
        // This re-decodes a bitmap after onDesorty has recycled and cleared it, so the view can
        // still draw afterwards.
        if (null == mGray || mGray.isRecycled()) {
            mGray = BitmapFactory.decodeResource(r, R.drawable.log_gray);
        }
        if (null == mGreen || mGreen.isRecycled()) {
            mGreen = BitmapFactory.decodeResource(r, R.drawable.log_green);
        }

        Matrix m = new Matrix();
        // Each tile starts at the top center, and every pass adds 9 degrees about (w/2, w/2), so
        // 40 passes close a full ring.
        m.postTranslate(w / 2.0f, 0);

        for (int i = 0; i < 40; i++) {
            m.postRotate(9.0f, w / 2.0f, w / 2.0f);
            // At progress 50 the limit is 20, so tiles 0 to 19 are green and the other 20 are
            // gray.
            if (i < (progress / 100.0f) * 40) {
                canvas.drawBitmap(mGreen, m, mPaint);
            } else {
                canvas.drawBitmap(mGray, m, mPaint);
            }
        }

        mPaint.setTextSize(70f);
        mPaint.setColor(Color.rgb(100, 196, 60));
        mPaint.setTextAlign(Paint.Align.CENTER);

        Rect r1 = new Rect();
        String ts = String.valueOf(progress);
        mPaint.getTextBounds(ts, 0, ts.length(), r1);
        // Adding half the text height to the baseline centers the number vertically on the ring
        // center.
        canvas.drawText(ts, w / 2.0f, w / 2.0f + r1.height() / 2.0f, mPaint);

        mPaint.setTextSize(45f);
        mPaint.setColor(Color.LTGRAY);
        // (h + w) / 2 puts the size line midway between the bottom of the square and the bottom of
        // the view.
        canvas.drawText(String.format(r.getString(R.string.upload_log_7), mSize), w / 2.0f, (h + w) / 2.0f, mPaint);


    }

    public String formatFileSize(long size) {
        String result;

        // The size is divided by the largest fitting power of 1024 and shown with two decimals, so
        // 1536 gives "1.50K". A size of 0 gives ".00B", because the pattern has no required
        // integer digit.
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            result = df.format((double) size) + "B";
        } else if (size < 1048576) {
            result = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            result = df.format((double) size / 1048576) + "M";
        } else {
            result = df.format((double) size / 1073741824) + "G";
        }

        return result;
    }

    public void onDesorty() {
        if (null != mGray && !mGray.isRecycled()) {
            mGray.recycle();
            mGray = null;
        }
        if (null != mGreen && !mGreen.isRecycled()) {
            mGreen.recycle();
            mGreen = null;
        }
    }

    private void simulate() {
        new Thread() {
            public void run() {
                int i = 0;
                while (!isFinished()) {
                    if (mStop) {
                        break;
                    }
                    // Up to 80 the pause flag is ignored; because setStart sets it, progress stops
                    // at 80 until setPause(false).
                    if (i <= 80) {
                        setProgress(i++);
                    } else {
                        if (mPause) {
                            // While paused, the loop checks again at once without sleeping.
                            continue;
                        }
                        setProgress(i++);
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (null != mOnProcessListener) {
                    try {
                        // The listener runs on the worker thread: at once with true when 100 was
                        // reached, or after 3 s with false when stopped early.
                        Thread.sleep(isFinished() ? 0 : 3000);
                        mOnProcessListener.onFinished(isFinished());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void setStart() {
        mPause = true;
        simulate();
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }

    public void setStop() {
        mStop = true;
    }

    public void setOnProcessListener(OnProcessListener listener) {
        this.mOnProcessListener = listener;
    }

    public interface OnProcessListener {
        void onFinished(boolean result);
    }

}
