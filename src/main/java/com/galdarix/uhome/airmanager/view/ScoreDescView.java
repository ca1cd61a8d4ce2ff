package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import com.galdarix.uhome.airmanager.R;

public class ScoreDescView extends View
{

	private Bitmap mScoreCircle;
	private Bitmap mScoreRange;
	private Paint mPaint;
	private float angleTotal; //需要转过的总角度
	private float currentAngle = 0; //当前的绝对角度
	private int mScore;
	private int mLevelId;
	private volatile int  mCurrScore;
	public ScoreDescView(Context context)
	{
		super(context);
	}

	public ScoreDescView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScoreDescView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Starts a background counter that redraws every 40 ms. onDraw adds 2 to mCurrScore on each
	 * frame. The thread gives up after mScore + 3 posts, about twice the frames the sweep needs, so
	 * it also ends while the view is hidden or detached and not drawn.
	 */
	private void startAnim(){
		new Thread(new Runnable()
		{
			public void run() {
				mCurrScore = 0;
				for (int posts = 0; mCurrScore <= mScore && posts <= mScore + 2; posts++) {
					postInvalidate();
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The loop exits with mCurrScore past mScore (e.g. 84 to 86 for a score of 85), or
				// short of it when the view was not drawn, so the counter is set to the score and
				// drawn once more.
				if (mCurrScore != mScore) {
					mCurrScore = mScore;
					postInvalidate();
				}
			}
		}).start();
	}
	/**
	 * @param score 需要显示分数
	 */
	public void setScore(int score, int levelId)
	{
		mScore = score;
		// Each grade band spans 65 degrees. For example, 95 gives 195 + 32.5 = 227.5, 70 gives 65
		// + 32.5 = 97.5, and 30 gives 32.5.
		float anglePerStep = 65.0f;
		if (mScore >= 90)
		{ //A：  anglePerStep * 3  ~ anglePerStep * 4
			angleTotal = anglePerStep * 3 + anglePerStep * (mScore - 90) / 10;
		} else if (mScore >= 80 && mScore < 90)
		{ //B: anglePerStep * 2  ~ anglePerStep * 3
			angleTotal = anglePerStep * 2 + anglePerStep * (mScore - 80) / 10;
		} else if (mScore >= 60 && mScore < 80)
		{ //C:  anglePerStep  ~ anglePerStep * 2
			angleTotal = anglePerStep * 1 + anglePerStep * (mScore - 60) / 20;
		} else
		{//D:  0~ anglePerStep
			angleTotal = anglePerStep * 1 * (mScore / 60.0f);
		}
		mLevelId = levelId;
		startAnim();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int h = getHeight();
		int w = getWidth();
		Resources r = this.getResources();
		if (mPaint == null) 
		{
			mPaint = new Paint();
		}
		mPaint.reset();
		if ((mScoreCircle == null || mScoreCircle.isRecycled()) && mLevelId != 0)
		{
			// mLevelId is read only when the bitmap is missing or recycled. A new levelId shows
			// only after onDestroy.
			mScoreCircle = BitmapFactory.decodeResource(r, mLevelId);
		}
		if (mScoreRange == null || mScoreRange.isRecycled())
		{
			mScoreRange = BitmapFactory.decodeResource(r, R.drawable.score_range);
		}
		int sw = mScoreCircle == null ? 0 : mScoreCircle.getWidth();
		int sh = mScoreCircle == null ? 0 : mScoreCircle.getHeight();
		int rw = mScoreRange.getWidth();
		int rh = mScoreRange.getHeight();		
		canvas.drawBitmap(mScoreRange, (w - rw) / 2.0f, (h - rh) / 2.0f, mPaint);
		if (mScore != 0)
		{ 
			// The angle follows the counter, so the sweep finishes when the counter reaches the
			// score. For example, a score of 90 gives 195 degrees over 45 frames, about 4.33 per frame.
			currentAngle = angleTotal * Math.min(mCurrScore, mScore) / mScore;
			// The marker starts at 40 degrees. Canvas y grows downward, so a larger currentAngle
			// moves it counterclockwise on screen.
			float angle = 40 - currentAngle; // 初始角度为40度
			float cx = (float) w / 2;
			// Moves the centre down by half the marker width. The text baseline below uses the
			// same offset.
			float cy = (float) (h + sw) / 2;
			float rad = (float) rw / 2;
			float x = cx + FloatMath.cos((float) Math.toRadians(angle)) * rad;
			float y = cy + FloatMath.sin((float) Math.toRadians(angle)) * rad;
			canvas.drawBitmap(mScoreCircle, x - sw / 2.0f, y - sh / 2.0f, mPaint);
		}
		Rect rect = new Rect();
		String value = String.valueOf(mScore == 0 ? "--" : Math.min(mCurrScore, mScore));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(100);
		mPaint.setColor(Color.rgb(0, 173, 235));
		mPaint.getTextBounds(value, 0, value.length(), rect);
	     
		canvas.drawText(value, (float) w / 2, (h + sw + rect.height()) / 2, mPaint);
		    
		mCurrScore += 2 ;
	}
	
	public void onDestroy()
	{
		mPaint = null;
		if (mScoreRange != null && !mScoreRange.isRecycled())
		{
			mScoreRange.recycle();
			mScoreRange = null;
		}
		if (mScoreCircle != null && !mScoreCircle.isRecycled())
		{
			mScoreCircle.recycle();
			mScoreCircle = null;
		}
	}

}
