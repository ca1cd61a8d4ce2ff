/*
 * Draws a fixed nine-point overnight curve of degree values, 22:00 to 6:00, picked from static
 * tables by mAcMode and mSleepMode, and shows a value tip above a touched dot. Each onDraw
 * rebuilds the curve, places its dots inside mSCLineRect, and paints grid, labels, line, gradient
 * shadow and hollow dots into an off-screen bitmap, which is then scaled onto the view canvas.
 * onLayout must run before the first draw, because it sizes mSCLineRect and creates that bitmap.
 * onTouchEvent reads the curve left by the last draw and only changes mClickItem.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galdarix.uhome.airmanager.R;

public class SleepCurveView extends View {

	/**
	 * Rows are picked by the sleep mode (0 to 3) and columns match COORDINATE one to one. Any
	 * other mode index throws ArrayIndexOutOfBoundsException in createCurveLine.
	 */
	private static final int[][] CURVE_SUMMER_ARRAY = {{25,26,27,27,28,28,27,27,27},{23,24,25,26,26,26,26,26,26},{24,25,26,27,27,27,27,27,27},{25,26,27,27,28,28,28,27,27}};
	private static final String[] COORDINATE = {"22:00","23:00","0:00","1:00","2:00","3:00","4:00","5:00","6:00"};
	private static final int[][] CURVE_WINTER_ARRAY = {{21,23,24,24,25,25,25,24,24},{19,20,22,23,23,23,23,22,22},{21,22,23,24,24,24,24,23,23},{22,23,24,25,25,25,25,24,24}};
	private int mDotRadius;
	/**
	 * Dot whose tip is drawn on the next frame; null means no tip.
	 */
	private CurveViewLayout.Dot mClickItem = null;
	

	private int mWidth,mHeight;
	/**
	 * Smallest dot y of the current frame, which is the highest point on screen; the shadow
	 * gradient starts there.
	 */
	private int mShadowTopY;

	private Paint mCoordinatePaint,mRectPaint,mCoordinateLinePaint,mLinePaint,mDotPaint,mShadowPaint;
	private int mSleepCurveCoordinateMarginLeft,mSleepCurveCoordinateTextSize,mSleepCurveMarginLeft,mSleepCurveMarginBottom;
	private int mSleepCurveDivYCnt,mSCDivHeightY,mSCDivWidthX,mSleepCurvePaddingX,mSleepCurvePaddingY;

	/**
	 * Off-screen target of every frame; onLayout recreates it and recycle() sets it to null.
	 */
	private Bitmap mBitmap;
	private Rect mSCLineRect;
	private Resources mResources;
	/**
	 * Wraps mBitmap and is rebuilt in each onDraw; the private draw helpers paint through it.
	 */
	private Canvas mCanvas;

	private int mAcMode = 0;
	private int mSleepMode = 0; 

	private CurveViewLayout.CurveLines mCurveLines;

	public SleepCurveView(Context context) {
		super(context);
		init(context);
	}

	public SleepCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SleepCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		mResources = context.getResources();
		
		mWidth = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_width);
		mHeight = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_height);
		mDotRadius = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_dot_radius);

		mSleepCurveMarginLeft = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_margin_left);
		mSleepCurveMarginBottom = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_margin_bottom);

		mSleepCurveCoordinateTextSize = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_coordinate_textSize);
		mSleepCurveCoordinateMarginLeft = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_coordinate_margin_left);
		mSleepCurvePaddingX = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_padding_x);
		mSleepCurvePaddingY = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_padding_y);

		mSleepCurveDivYCnt = 5;
		// Plot area where the dots lie, inset by the padding inside the left and bottom margins;
		// onLayout resets it to the real view size.
		mSCLineRect = new Rect(mSleepCurveMarginLeft + mSleepCurvePaddingX,mSleepCurvePaddingY,mWidth - mSleepCurvePaddingX,mHeight - mSleepCurveMarginBottom - mSleepCurvePaddingY);

		mCoordinatePaint = new Paint();
		mRectPaint = new Paint();
		mCoordinateLinePaint = new Paint();
		mLinePaint= new Paint();
		mDotPaint = new Paint();
		mShadowPaint = new Paint();

		mCoordinatePaint.setColor(mResources.getColor(R.color.sc_sleep_curve_coordinate));
		mCoordinatePaint.setAntiAlias(true);
		mCoordinatePaint.setTextAlign(Paint.Align.CENTER);
		mCoordinatePaint.setTextSize(mSleepCurveCoordinateTextSize);

		mRectPaint.setColor(mResources.getColor(R.color.sc_sleep_curve_coordinate));
		mRectPaint.setStyle(Paint.Style.STROKE);

		mCoordinateLinePaint.setColor(mResources.getColor(R.color.sc_sleep_curve_coordinate));
		mCoordinateLinePaint.setStyle(Paint.Style.STROKE);

		// Dashes of 5 px drawn and 5 px skipped for the grid lines.
		PathEffect effects = new DashPathEffect(new float[] {5, 5, 5, 5},1);
		mCoordinateLinePaint.setPathEffect(effects);

		mLinePaint.setColor(mResources.getColor(R.color.sc_sleep_curve_line));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setAntiAlias(true);

		mDotPaint.setColor(mResources.getColor(R.color.sc_sleep_curve_line));
		mDotPaint.setStyle(Paint.Style.STROKE);
		mDotPaint.setStrokeWidth(2);
		mDotPaint.setAntiAlias(true);

		mShadowPaint.setAntiAlias(true);

		// Placeholder gradient; drawShadow replaces it on every frame with one that starts at the
		// highest dot.
		Shader shade = new LinearGradient(0, mSCLineRect.top, 0, mSCLineRect.bottom, mResources.getColor(R.color.sc_sleep_curve_shadow_top),mResources.getColor(R.color.curve_view_shadow_bottom),  
				Shader.TileMode.CLAMP);
		mShadowPaint.setShader(shade); 
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mWidth = right - left;
		mHeight = bottom - top;
		if (mSCLineRect != null) {
			mSCLineRect.set(mSleepCurveMarginLeft + mSleepCurvePaddingX,mSleepCurvePaddingY,mWidth - mSleepCurvePaddingX,mHeight - mSleepCurveMarginBottom - mSleepCurvePaddingY);	
		}
		// The old bitmap is freed before a new one of the new view size is made. RGB_565 has no
		// alpha, which is why onDraw erases it to white.
		recycle();
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
	}

	/**
	 * 大致判断手指是否在指定Dot上
	 */
	private boolean isClick(CurveViewLayout.Dot dot,int x,int y){

		// A 40 by 40 px box centred on the dot; Rect.contains counts the left and top edges but
		// not the right and bottom ones.
		int radius = 20;
		Rect rect = new Rect(dot.x - radius, dot.y - radius, dot.x + radius, dot.y + radius);
		return rect.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.e("sleep", "x:" + (int)event.getX() + "    y:" + (int)event.getY());
		// Only the first dot of each column is tested. Before the first draw mCurveLines is null;
		// the exception is caught and the code falls through to clear the selection.
		try {
			for (CurveViewLayout.DotsInVertical temp : mCurveLines.lines) {
				if (isClick(temp.dots.get(0),(int)event.getX(),(int)event.getY())) {
					// Touching the dot that is already selected causes no redraw.
					if (mClickItem != temp.dots.get(0)) {
						mClickItem = temp.dots.get(0);
						postInvalidate();
					}   
					return super.onTouchEvent(event);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// A touch that misses every dot clears the tip, and redraws only if one was shown.
		if (mClickItem != null) {
			mClickItem = null;
			postInvalidate();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The curve is rebuilt from the tables on every frame, so setMode takes effect on the next
		// draw.
		mCurveLines = createCurveLine(mAcMode, mSleepMode);
		// Nine dots give eight gaps. Integer division can leave the last column a few pixels short
		// of mSCLineRect.right.
		mSCDivWidthX = mSCLineRect.width() / (mCurveLines.dotCnt - 1);
		mSCDivHeightY = mSCLineRect.height() / mSleepCurveDivYCnt;
		mShadowTopY = mSCLineRect.bottom;


		mCurveLines.initDotsPosition(mSCLineRect,mSCDivWidthX);  

		// Every frame starts from a white bitmap, so nothing from the previous frame is left
		// behind.
		mBitmap.eraseColor(Color.WHITE);

		mCanvas = new Canvas(mBitmap);
		drawBackground();

		// Line, dots and shadow go into a separate layer so that fixDot can punch holes in them
		// without erasing the grid drawn below.
		int sc = mCanvas.saveLayer(new  RectF(mCanvas.getClipBounds()), mShadowPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		Path shadowPath = new Path();
		Path path = new Path();
		path.moveTo(mCurveLines.lines.get(0).dots.get(0).x, mCurveLines.lines.get(0).dots.get(0).y);
		// The shadow outline starts at the bottom-left corner of the plot, follows the dots and
		// closes at the bottom-right, so the filled area hangs under the curve.
		shadowPath.moveTo(mSCLineRect.left, mSCLineRect.bottom);
		
		try {
			for (CurveViewLayout.DotsInVertical temp : mCurveLines.lines) {
				drawDots(temp.dots.get(0));
				// Keeps the minimum y seen so far.
				mShadowTopY = mShadowTopY > temp.dots.get(0).y  ? temp.dots.get(0).y : mShadowTopY;
				path.lineTo(temp.ShadowDots.x, temp.ShadowDots.y);
				shadowPath.lineTo(temp.ShadowDots.x, temp.ShadowDots.y);
			}
		} catch (Exception e) {
			recycle();
			e.printStackTrace();
		}
		
		shadowPath.lineTo(mSCLineRect.right, mSCLineRect.bottom);

		drawPath(path);
		drawShadow(shadowPath);
		// Clears the dot centres and merges the layer back into the bitmap; it must come after the
		// line and the shadow so that both are cut out.
		fixDot(sc);
		 
		if (mClickItem != null) {
			drawValueTip(mClickItem);
		}	
		// The tip is drawn after the layer is merged, so fixDot's clearing never touches it.
		canvas.drawBitmap(mBitmap, mCanvas.getClipBounds(), canvas.getClipBounds(), new Paint());
		super.onDraw(canvas);	
	}

	public void setMode(int acMode, int sleepMode) {
		mAcMode = acMode;
		mSleepMode = sleepMode;
		// The selection is dropped because the old dot does not belong to the new curve. This
		// method does not trigger a redraw.
		mClickItem = null;
	}
	
	private void drawValueTip(CurveViewLayout.Dot dot){
		Bitmap bmp = BitmapFactory.decodeResource(mResources, R.drawable.tankuang);
		int width = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_tankuang_width);
		int height = mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_tankuang_height);
		// The tip box is centred on the dot's x and sits 10 px above it.
		Rect rect = new Rect(dot.x - width/2,dot.y - 10 - height, dot.x + width/2, dot.y - 10);
		int baseLine = rect.bottom - mResources.getDimensionPixelSize(R.dimen.sc_sleep_curve_tankuang_baseline);
		if (bmp == null) {
			Log.e("lyh", "null");
		}
		mCanvas.drawBitmap(bmp, null, rect, null);

		Paint paint = new Paint(mCoordinatePaint);
		paint.setColor(mResources.getColor(R.color.sc_sleep_curve_line));
		mCanvas.drawText(dot.value + mResources.getString(R.string.temp_unit2), dot.x, baseLine, paint);
		// The copied paint keeps the default fill style, so this paints a half-transparent disc
		// over the selected dot.
		paint.setAlpha(128);		
		mCanvas.drawCircle(dot.x, dot.y, mDotRadius - 1, paint);
	}

	private void drawShadow(Path path){		
		mShadowPaint.setAntiAlias(true);
		// For example, with the highest dot at y 40 and the plot bottom at 200, the gradient runs
		// from the top colour at 40 to the bottom colour at 200 and is clamped outside that range.
		Shader shade = new LinearGradient(0, mShadowTopY, 0, mSCLineRect.bottom, mResources.getColor(R.color.sc_sleep_curve_shadow_top),mResources.getColor(R.color.curve_view_shadow_bottom),  
				Shader.TileMode.CLAMP);
		mShadowPaint.setShader(shade); 
		mCanvas.drawPath(path, mShadowPaint);		
	}

	private void drawDots(CurveViewLayout.Dot dot){
		mCanvas.drawCircle(dot.x, dot.y, mDotRadius,mDotPaint);
		Log.e("sleep", "Dot:x[" + dot.x + "]" + "  y[" + dot.y + "]");
	}

	private void drawPath(Path path){	
		mCanvas.drawPath(path, mLinePaint);
	}

	private void drawBackground(){
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		mCanvas.drawRect(mCanvas.getClipBounds(), paint);

		// The frame runs from the left margin to the last pixel column and down to the bottom
		// margin. The x labels are drawn below it, on the bitmap's bottom edge.
		Rect rect = new Rect(mSleepCurveMarginLeft,0,mWidth - 1,mHeight - mSleepCurveMarginBottom);
		mCanvas.drawRect(rect, mRectPaint);
		for (int i = 0; i < mCurveLines.dotCnt; i ++) {
			int x = mSCLineRect.left + mSCDivWidthX * i;
			int y = rect.top;
			mCanvas.drawLine(x, y, x, rect.bottom, mCoordinateLinePaint);
			mCanvas.drawText(mCurveLines.lines.get(i).coordinate, x, mCanvas.getClipBounds().bottom, mCoordinatePaint);
		}

		// Each grid row's label step. For example, a range of 20 to 30 gives a step of 2, so the
		// labels are 30, 28, 26, 24, 22 and 20. Integer division drops any remainder.
		int CoordinateDValueY = (mCurveLines.getMax() - mCurveLines.getMin()) / mSleepCurveDivYCnt;

		for (int i = 0; i < (mSleepCurveDivYCnt + 1); i ++) {
			int x = rect.left;
			int y = mSCLineRect.top + mSCDivHeightY * i;
			mCanvas.drawLine(x, y, rect.right, y, mCoordinateLinePaint);
			// Half the text size is added to the baseline so that each label sits about level with
			// its line.
			mCanvas.drawText(String.format("%d°", mCurveLines.getMax() - i * CoordinateDValueY), mCanvas.getClipBounds().left + mSleepCurveCoordinateMarginLeft, mSleepCurveCoordinateTextSize/2 + y, mCoordinatePaint);
		}
	}


	/**
	 * The dot stroke is 2 px wide, so it spans mDotRadius minus 1 to plus 1. Clearing a disc of
	 * radius mDotRadius minus 1 removes the line and the shadow inside each ring but keeps the
	 * ring itself, which leaves the dots hollow.
	 */
	private void fixDot(int sc){
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		for (int i = 0; i < mCurveLines.lines.size(); i++) {	
			CurveViewLayout.DotsInVertical temp = mCurveLines.lines.get(i);
			for (int j = 0; j < temp.dots.size(); j ++) {
				mCanvas.drawCircle(temp.dots.get(j).x, temp.dots.get(j).y, mDotRadius - 1, paint);
			}
		}
		paint.setXfermode(null);
		// Merges the layer opened in onDraw; sc must be the value that saveLayer returned.
		mCanvas.restoreToCount(sc);
	}

	private CurveViewLayout.CurveLines createCurveLine(int acMode, int mode){
		CurveViewLayout.CurveLines mCurveLines = new CurveViewLayout.CurveLines();;
		
		// mAcMode 0 selects the summer table; any other value selects the winter table.
		if (acMode == 0) {
			for (int i = 0; i < COORDINATE.length; i ++) {
				mCurveLines.addDots(CURVE_SUMMER_ARRAY[mode][i], COORDINATE[i]);
			}
		}else {
			for (int i = 0; i < COORDINATE.length; i ++) {
				mCurveLines.addDots(CURVE_WINTER_ARRAY[mode][i], COORDINATE[i]);
			}
		}
		// The range is widened to multiples of 5: the minimum is rounded down and the maximum
		// always moves to the next multiple above it. For example, 23 becomes 20, and both 28 and
		// 25 become 30.
		mCurveLines.setMin(mCurveLines.getMin() / 5 * 5);
		mCurveLines.setMax((mCurveLines.getMax() / 5 + 1) * 5);

		return mCurveLines;
	}

	/**
	 * After this call onDraw has no bitmap until onLayout runs again.
	 */
	public void recycle(){
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}	
		mBitmap = null;
	}
}
