/*
 * Renders integer series as a chart in a horizontally scrollable strip under a title. Callers fill
 * a CurveLines with columns of one or two dots, each column with an axis label, set the spacing
 * between dots, then call updateUI. updateUI sizes a bitmap from the column count. CurveDrawable
 * lays out dot positions in onBoundsChange, then paints guides, dots, values, connecting lines,
 * labels and a gradient fill under the lower dots. The bitmap goes into a fresh ImageView, and the
 * strip scrolls to its right end. The layout holds that bitmap and recycles it on the next redraw
 * or on recycle.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;

import java.util.ArrayList;

public class CurveViewLayout extends LinearLayout {
	
	private static final String TAG = "CurveViewLayout";
	

	private View mView;

	private Drawable mBackground;
	private Resources mResources;
	private Bitmap mBitmap;
	private Handler mHandler;
	
	private String mTitle;
	
	private int mPaddingLeft = 0;
	private int mPaddingRight = 0;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	private int mImageWidth;
	
	/**
	 * Pixels between adjacent columns; stays 0 until setWidthBetweenDots is called, and with 0
	 * every column lands on the same x.
	 */
	private int mWidthBetweenDots;
	
	private CurveLines mCurveLines;
	
	public CurveViewLayout(Context context) {
		super(context);
		mHandler = new Handler();
		mImageWidth = -1;
		mWidthBetweenDots = 0;
		
		init(context);
		initView();
	}

	
	public CurveViewLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		mHandler = new Handler();
		mImageWidth = -1;
		mWidthBetweenDots = 0;
		
		init(context, attrs);
		initView();
	}

	/**
	 * init(context) runs first because it resets mTitle to an empty string; reading the styled
	 * title afterwards lets a title from XML survive.
	 */
	private void init(Context context, AttributeSet attrs) {	
		init(context);
		
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CurveViewLayout);
		// Index 0 is the first attribute of the CurveViewLayout styleable; when it is absent the
		// empty title from init(context) stays.
		if (typeArray.getText(0) != null ) {
			mTitle = typeArray.getText(0).toString();
		}
		
		typeArray.recycle();
	}
	
	private void init(Context context) {
		mResources = context.getResources();
		mCurveLines = new CurveLines();
		
		mView = LinearLayout.inflate(context, R.layout.layout_curve_view, null);
		
		mPaddingLeft = mResources.getDimensionPixelSize(R.dimen.curve_view_layout_padding_left);
		mPaddingTop = mResources.getDimensionPixelSize(R.dimen.curve_view_layout_padding_top);
		mPaddingRight = mResources.getDimensionPixelSize(R.dimen.curve_view_layout_padding_right);
		mPaddingBottom = mResources.getDimensionPixelSize(R.dimen.curve_view_layout_padding_bottom);
		
		mBackground = getBackground();
		mTitle = new String("");
	}
	
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		this.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
		this.setBackgroundDrawable(mBackground);
		
		TextView textView = (TextView)mView.findViewById(R.id.curve_title);
		textView.setText(mTitle);
		textView.setTextSize(mResources.getDimension(R.dimen.curve_view_sub_title_textSize));
		addView(mView);
	}
	
	/**
	 * Rebuilds the chart from the current CurveLines, title and spacing; it touches views and
	 * posts to the Handler bound to the thread that built this layout.
	 */
	public void updateUI() {
		if (mCurveLines == null) return;
		
		TextView textView = (TextView)mView.findViewById(R.id.curve_title);
		textView.setText(mTitle);
		
		LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.curve_img_view);
		// Removing the old ImageView here detaches the bitmap that drawBitmap is about to recycle.
		linearLayout.removeAllViews();
		
		// Width covers the gaps between columns plus the horizontal padding on both sides, e.g. 7
		// dots at 50 px with 20 px padding give 6*50 + 2*20 = 340 px; the inner curve area is then
		// exactly 300 px, which passes the width check in initDotsPosition and puts the last
		// column on its right edge. With no dots the previous width is kept.
		if (mCurveLines.dotCnt > 0) {
			mImageWidth = (mCurveLines.dotCnt -1) * mWidthBetweenDots 
					   + 2 * mResources.getDimensionPixelSize(R.dimen.curve_view_curveline_horizontal_padding);
		}
		
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The height is the container's current laid-out height.
		drawBitmap(mImageWidth, linearLayout.getHeight(), new CurveDrawable(mWidthBetweenDots));
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mImageWidth, LayoutParams.MATCH_PARENT);
		
		imageView.setImageBitmap(mBitmap);
		linearLayout.addView(imageView,params);
		invalidate();
		// Deferred so the new wide child is in place before scrolling; scrolling fully right shows
		// the last columns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HorizontalScrollView scrollView = (HorizontalScrollView) mView.findViewById(R.id.curve_scroll);
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				
			}
		}, 5);
	}
	
	/**
	 * A null or already recycled bitmap is left alone, so repeated calls do nothing more.
	 */
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	private void drawBitmap(int width, int height, CurveDrawable curveDrawable) {
		// CurveDrawable.getOpacity returns 0 (PixelFormat.UNKNOWN), never OPAQUE, so this drawable
		// always gets an ARGB_4444 bitmap with an alpha channel, which the cleared dot centres
		// need.
		Bitmap.Config mDrawableBitmapConfig = curveDrawable.getOpacity() != PixelFormat.OPAQUE?
				Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;

		recycle();

		mBitmap = Bitmap.createBitmap(width, height, mDrawableBitmapConfig);
		Canvas canvas = new Canvas(mBitmap);
		// setBounds must come before draw: it triggers onBoundsChange, which computes the drawing
		// rectangles, positions every dot and creates the paints draw uses.
		curveDrawable.setBounds(0, 0, width, height);
		curveDrawable.draw(canvas);
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public CurveLines getCurveLines() {
		return mCurveLines;
	}

	public void setCurveLines(CurveLines curveLines) {
		this.mCurveLines = curveLines;
	}
	
	/**
	 * Also resets the scale, so the next addDots calls rebuild max and min from scratch.
	 */
	public void clearCurveLines() {
		mCurveLines.removeAllDots();
	}

	public void setWidthBetweenDots(int widthBetweenDots) {
		this.mWidthBetweenDots = widthBetweenDots;
	}

	/**
	 * One plotted point: value comes from the caller, while x and y are filled in by
	 * CurveLines.initDotsPosition.
	 */
	public static class Dot {
		
		public static final int ABOVE_DOT = -1;
		public static final int BELOW_DOT = 1;
		
		public int x;
		public int y;
		public int value;
		/**
		 * valuePosition also serves as the sign of the vertical text offset in drawDotValue.
		 */
		public int valuePosition;//用来标识当前点过X轴是在上方还是在下方, 在上方为-1, 在下方为1
		
		public Dot(int value, boolean isAbove) {
			this.value = value;
			this.valuePosition = isAbove? ABOVE_DOT : BELOW_DOT;
		}
		
		public boolean isAbove() {
			if (this.valuePosition == ABOVE_DOT){
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Ordered columns of the chart plus the running max and min of every value added, which set
	 * the vertical scale. Because max starts at 0, a series of only negative values keeps 0 as the
	 * top of the scale.
	 */
	public static class CurveLines {
		public ArrayList<DotsInVertical> lines = new ArrayList<DotsInVertical>();
		private int max = 0;
		private int min = Integer.MAX_VALUE;
		/**
		 * Mirrors lines.size() after every add or clear.
		 */
		public int dotCnt = 0;

		/**
		 * Adds a column with a single dot, which also carries the shadow outline, guide line and
		 * label.
		 */
		public void addDots(int dotValue, String coordinate) {
			if (max < dotValue) {
				max = dotValue;
			}
			if (min > dotValue) {
				min = dotValue;
			}
			Dot dot = new Dot(dotValue, true);
			lines.add(new DotsInVertical(dot, coordinate));
			dotCnt = lines.size();
		}

		/**
		 * Adds a column with an upper and a lower dot; the lower one carries the shadow outline,
		 * guide line and label. max only moves when one of the pair exceeds it and then takes the
		 * larger, e.g. max 40 with (35, 60) becomes 60.
		 */
		public void addDots(int dotAboveValue, int dotBelowValue,
				String coordinate) {
			Dot dotAbove;
			Dot dotBelow;

			if (max < dotAboveValue || max < dotBelowValue) {
				max = dotAboveValue > dotBelowValue ? dotAboveValue
						: dotBelowValue;
			}
			if (min > dotAboveValue || min > dotBelowValue) {
				min = dotAboveValue < dotBelowValue ? dotAboveValue
						: dotBelowValue;
			}

			dotAbove = new Dot(dotAboveValue, true);
			dotBelow = new Dot(dotBelowValue, false);

			lines.add(new DotsInVertical(dotAbove, dotBelow, coordinate));
			dotCnt = lines.size();
		}
		
		public void removeAllDots() {
			max = 0;
			min = Integer.MAX_VALUE;
			dotCnt = 0;
			lines.clear();
		}
		
		/**
		 * Maps values linearly into posRect with max on the top edge and min on the bottom, e.g.
		 * top 10, height 100, max 80, min 20 and value 50 give y = 10 + 100*30/60 = 60. Columns
		 * start at posRect.left and step by widthBetweenDots; integer division truncates y.
		 */
		public void initDotsPosition(Rect posRect, int widthBetweenDots) {
			
			
			//判断是否需要画点
			if (posRect.width() < (dotCnt - 1) * widthBetweenDots) return;
			
			// If the columns do not fit, the return above leaves every position unchanged, so new
			// dots stay at 0,0.
			int dValue = max - min;
			
			DotsInVertical dotsInVertical;
			
			// Equal values would divide by zero, so every dot is placed at the vertical middle
			// instead.
			if (dValue == 0) {
				for (int i = 0; i < lines.size(); i++) {
					dotsInVertical = lines.get(i);
					for (Dot dot : dotsInVertical.dots) {
						dot.x = posRect.left + i * widthBetweenDots;
						dot.y = posRect.top + posRect.height()/2;
					}
				}
			} else {
				for (int i = 0; i < lines.size(); i++) {
					dotsInVertical = lines.get(i);
					for (Dot dot : dotsInVertical.dots) {
						dot.x = posRect.left + i * widthBetweenDots;
						dot.y = posRect.top + posRect.height() * (max - dot.value) / dValue ;
					}
				}
			}
		}
		
		public int getMax() {
			return max;
		}

		/**
		 * An overridden max or min changes the scale of the next initDotsPosition; values outside
		 * the range map outside posRect.
		 */
		public void setMax(int max) {
			this.max = max;
		}

		public int getMin() {
			return min;
		}

		public void setMin(int min) {
			this.min = min;
		}
		
		/**
		 * Debug dump of every dot's position and value at error level.
		 */
		public void logLines() {
			for (int i = 0; i < lines.size(); i++) {
				DotsInVertical dotsInVertical = lines.get(i);
				for (int j = 0; j < dotsInVertical.dots.size(); j++) {
					Dot dot = dotsInVertical.dots.get(j);
					Log.e(TAG, String.format("x:%-5dy:%-5dval:%-5d", dot.x,dot.y,dot.value));
				}
			}
		}
	}
	/**
	 * One x position on the chart: its dots, the dot the shadow outline passes through, and the
	 * label drawn under it.
	 */
	public static class DotsInVertical {
		public ArrayList<Dot> dots;
		public Dot ShadowDots;
		public String coordinate;//坐标值
	
		public DotsInVertical(Dot dotAbove, String coordinate) {
			dots = new ArrayList<Dot>();
			dots.add(dotAbove);
			ShadowDots = dotAbove;
			this.coordinate = coordinate;
		}
		
		public DotsInVertical(Dot dotAbove, Dot dotBelow,
				String coordinate) {
			dots = new ArrayList<Dot>();
			dots.add(dotAbove);
			dots.add(dotBelow);
			ShadowDots = dotBelow;
			this.coordinate = coordinate;
		}
	}
	
	/**
	 * Everything draw paints depends on the rectangles set in onBoundsChange, so bounds must be
	 * set before draw.
	 */
	class CurveDrawable extends Drawable {
		//绘制曲线的矩形区域
		private Rect rootRect;
		//绘制坐标的矩形区域
		private Rect curveRect;
		//绘制曲线区的矩形区域
		private Rect curveLineRect;
		//数据点半径
		private int dotRadius; 
		//点间宽度
		private int widthBetweenDots;
		// 阴影上下填充距离
		private int curvePadding;
		
		private Paint mShadowPaint;
		private Paint mDotPaint;
		private Paint mDotValuePaint;
		private Paint mCoordinatePaint;
		private Paint mDotLinePaint;
		private Paint mConnectLinePaint;
		private Path shadowPath;
		/**
		 * Canvas of the current draw call, shared by the helper methods below.
		 */
		private Canvas mCanvas;


		public CurveDrawable() {
			dotRadius = mResources.getDimensionPixelSize(R.dimen.curve_view_dot_radius);
			widthBetweenDots = mResources.getDimensionPixelSize(R.dimen.curve_view_width_between_dots);
			// Fixed pixel inset of the guide lines, also added to the label baseline offset.
			curvePadding = 10;
			shadowPath = new Path();
		}
		
		public CurveDrawable(int widthBetweenDots) {
			this.dotRadius = mResources.getDimensionPixelSize(R.dimen.curve_view_dot_radius);
			this.widthBetweenDots = widthBetweenDots;
			curvePadding = 10;
			shadowPath = new Path();
		}

		/**
		 * Needs curveRect, because the shadow gradient runs from its top to its bottom.
		 */
		private void initPaint() {
			
			mDotPaint= new Paint();
			mDotValuePaint = new Paint();
			mCoordinatePaint = new Paint();
			mDotLinePaint = new Paint();
			mConnectLinePaint = new Paint();
			mShadowPaint = new Paint();
			
			//绘制点的画笔
			mDotPaint.setColor(Color.WHITE); //设置画笔颜色
			mDotPaint.setStyle(Paint.Style.STROKE);//設置畫筆為空心的畫筆  
			mDotPaint.setAntiAlias(true); //抗鋸齒
			mDotPaint.setStrokeWidth(2);
			
			//绘制数据点值的画笔
			mDotValuePaint.setColor(Color.WHITE); //设置画笔颜色
			mDotValuePaint.setTextAlign(Paint.Align.CENTER);
			mDotValuePaint.setAntiAlias(true); //抗鋸齒
			mDotValuePaint.setTextSize(mResources.getDimensionPixelSize(R.dimen.curve_view_dot_value_textSize));
			
			//绘制坐标的画笔
			mCoordinatePaint.setColor(Color.WHITE); //设置画笔颜色
			mCoordinatePaint.setAlpha(0x66);
			mCoordinatePaint.setTextAlign(Paint.Align.CENTER);
			mCoordinatePaint.setAntiAlias(true); //抗鋸齒
			mCoordinatePaint.setTextSize(mResources.getDimensionPixelSize(R.dimen.curve_view_coordinate_textSize));
			
			//绘制点辅助线画笔
			mDotLinePaint.setColor(Color.WHITE); //设置画笔颜色
			mDotLinePaint.setAlpha(0x7f);
			mDotLinePaint.setStyle(Paint.Style.STROKE);
			PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);//虚线的画笔效果
			mDotLinePaint.setPathEffect(effects);
			
			//绘制连接点线画笔
			mConnectLinePaint.setColor(Color.WHITE); //设置画笔颜色
			mConnectLinePaint.setStyle(Paint.Style.STROKE); //設置畫筆為空心的畫筆 
			mConnectLinePaint.setStrokeWidth(2);
			mConnectLinePaint.setAntiAlias(true); //抗鋸齒

			//设置阴影画笔
			mShadowPaint.setAntiAlias(true);
			// CLAMP keeps the end colours beyond the gradient's span.
			Shader mShader = new LinearGradient(0, curveRect.top, 0, curveRect.bottom, 
					mResources.getColor(R.color.curve_view_shadow_top), mResources.getColor(R.color.curve_view_shadow_bottom), Shader.TileMode.CLAMP);
			mShadowPaint.setShader(mShader);
		}
		
		@Override
		public void draw(Canvas canvas)
		{
			mCanvas = canvas;
			// The background lines go onto the canvas before the layer is saved, so the clearing
			// in fixDot does not erase them.
			drawBackground();
			
			if (mCurveLines == null) return;
			
			RectF r = new RectF(rootRect);
		    // Everything until fixDot is drawn into this offscreen layer so the CLEAR circles
		    // punch holes only in it; restoreToCount then composites it back.
		    int sc = canvas.saveLayer(r, mShadowPaint, Canvas.MATRIX_SAVE_FLAG |
		                                        Canvas.CLIP_SAVE_FLAG |
		                                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
		                                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
		                                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			
			if (shadowPath == null) {
				shadowPath = new Path();
			}

		    // The fill outline starts on the curve area's bottom edge at the plotting area's left,
		    // climbs through each shadow dot in turn and ends on the bottom edge at the right;
		    // filling it shades the area beneath that series.
		    shadowPath.moveTo(curveLineRect.left, curveRect.bottom);
			for (int i = 0; i < mCurveLines.lines.size(); i++) {
				DotsInVertical dotsInVertical = mCurveLines.lines.get(i);
				shadowPath.lineTo(dotsInVertical.ShadowDots.x, dotsInVertical.ShadowDots.y);
				drawDotLine(dotsInVertical.ShadowDots);
				
				for (int j = 0; j < dotsInVertical.dots.size(); j++) {
					drawDot(dotsInVertical.dots.get(j));
					drawDotValue(dotsInVertical.dots.get(j));
					// Each dot joins the dot at the same index in the next column, so every column
					// needs at least as many dots as the one before it, or get(j) throws
					// IndexOutOfBoundsException. A zero value gets a dashed segment.
					if (i+1 != mCurveLines.lines.size()) {
						if (dotsInVertical.dots.get(j).value != 0) {
							drawConnectLine(mCurveLines.lines.get(i).dots.get(j), mCurveLines.lines.get(i+1).dots.get(j), false);
						} else {
							drawConnectLine(mCurveLines.lines.get(i).dots.get(j), mCurveLines.lines.get(i+1).dots.get(j), true);
						}
					}
				}
				
				drawDotCoordinate(dotsInVertical);
			}
			
			shadowPath.lineTo(curveLineRect.right, curveRect.bottom);
			// The fill is painted after the lines and dots in the same layer, so it lies on top of
			// them.
			drawShadow();
			fixDot(sc);
		}


		
		/**
		 * Debug dump of each column's label, positions and values at error level.
		 */
		private void LogData(){
			Log.e(TAG, mTitle + ":");
			for (int i = 0; i < mCurveLines.lines.size(); i++) {
				
				StringBuilder sb = new StringBuilder();
				DotsInVertical dotsInVertical = mCurveLines.lines.get(i);
				sb.append("coordinate[" + dotsInVertical.coordinate + "]:");
				for (int j = 0; j < dotsInVertical.dots.size(); j++) {
					sb.append("x" + "-" + dotsInVertical.dots.get(j).x);
					sb.append("   ");
					sb.append("y" + "-" + dotsInVertical.dots.get(j).y);
					sb.append("   ");
					sb.append("value" + "-" + dotsInVertical.dots.get(j).value);
					sb.append("   ");
				}
				Log.e(TAG, sb.toString());
			}
		}
		
		/**
		 * Two semi-transparent lines: one along the top edge and one where the bottom label strip
		 * begins.
		 */
		private void drawBackground() {
			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			paint.setColor(Color.WHITE);
			paint.setAlpha(0x80);
			
			mCanvas.drawLine(rootRect.left, rootRect.top, rootRect.right, rootRect.top, paint);
			mCanvas.drawLine(rootRect.left, curveRect.bottom, rootRect.right, curveRect.bottom, paint);
		}
		
		private void drawDot(Dot dot) {
			mCanvas.drawCircle(dot.x, dot.y, dotRadius, mDotPaint);
		}
		
		/**
		 * Clears a disc of radius dotRadius-1 at each dot, inside the 2 px ring from drawDot that
		 * spans about dotRadius±1, so the ring stays and everything inside it becomes transparent;
		 * then restores the layer saved in draw.
		 */
		private void fixDot(int sc) {
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		    
		    for (int i = 0; i < mCurveLines.lines.size(); i++) {
				DotsInVertical dotsInVertical = mCurveLines.lines.get(i);
				for (int j = 0; j < dotsInVertical.dots.size(); j++) {
					mCanvas.drawCircle(dotsInVertical.dots.get(j).x, dotsInVertical.dots.get(j).y, dotRadius-1, paint);
				}
			}
		    
		    paint.setXfermode(null);
		    mCanvas.restoreToCount(sc);
		}
		
		/**
		 * Above dots get a baseline 4 radii over the centre; below dots go 4 radii under plus half
		 * the text size, since text rises from its baseline. E.g. radius 4 and text size 20 give
		 * y-16 above and y+26 below. A zero lower value gets no text.
		 */
		private void drawDotValue(Dot dot) {
			float offset = mResources.getDimensionPixelSize(R.dimen.curve_view_dot_value_textSize);
			float valueY ;
			if (dot.isAbove()) {
				offset = 0;
			} else {
				if (dot.value == 0) {
					return;
				}
			}

			valueY = dot.y + dot.valuePosition * 4 * dotRadius + dot.valuePosition * offset / 2;
			
			mCanvas.drawText(String.format("%d", dot.value), dot.x, valueY, mDotValuePaint);
		}
		
		private void drawDotCoordinate(DotsInVertical dotsInVertical) {
			// Baseline sits curvePadding plus half the bottom strip height below the curve area,
			// e.g. 10 + 0.5*40 = 30 px.
			mCanvas.drawText(dotsInVertical.coordinate, dotsInVertical.ShadowDots.x, 
					curveRect.bottom + curvePadding + 0.5f * mResources.getDimensionPixelSize(R.dimen.curve_view_bottom_divide_line_padding_bottom),
					mCoordinatePaint);
		}
		
		//画点辅助线
		private void drawDotLine(Dot dot) {
			Path path = new Path();
			
			path.moveTo(dot.x, curveRect.top + curvePadding);
			path.lineTo(dot.x, curveRect.bottom - curvePadding);
			mCanvas.drawPath(path, mDotLinePaint);
		}
		
		//连接点
		private void drawConnectLine(Dot dotAbove, Dot dotBelow, boolean isDash) {
			// The paint is shared, so its effect is set on every call instead of carrying over
			// from the previous segment.
			if (isDash) {
				PathEffect effects = new DashPathEffect(new float[]{10,5,10,5},1);//虚线的画笔效果
				mConnectLinePaint.setPathEffect(effects);
			} else {
				mConnectLinePaint.setPathEffect(null);
			}
			
			Path path = new Path();
			path.moveTo(dotAbove.x, dotAbove.y);
			path.lineTo(dotBelow.x, dotBelow.y);
			mCanvas.drawPath(path, mConnectLinePaint);
		}
		
        private void drawShadow() {
        	mCanvas.drawPath(shadowPath, mShadowPaint);
		}
	
		@Override
		public void setAlpha(int alpha) {
		}
	
		@Override
		public void setColorFilter(ColorFilter cf) {
		}
	
		@Override
		public int getOpacity() {
			return 0;
		}
		
		
		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			rootRect = bounds;
			curveRect = new Rect(rootRect.left, rootRect.top, 
					rootRect.right, rootRect.bottom - mResources.getDimensionPixelSize(R.dimen.curve_view_bottom_divide_line_padding_bottom));
			curveLineRect = new Rect(curveRect.left + mResources.getDimensionPixelSize(R.dimen.curve_view_curveline_horizontal_padding),
					curveRect.top + mResources.getDimensionPixelSize(R.dimen.curve_view_max_value_padding_top),
					curveRect.right - mResources.getDimensionPixelSize(R.dimen.curve_view_curveline_horizontal_padding),
					curveRect.bottom - mResources.getDimensionPixelSize(R.dimen.curve_view_min_value_padding_bottom));
			// Without CurveLines no dots are positioned and no paints exist; draw returns right
			// after the background in that case.
			if (mCurveLines != null) {
				mCurveLines.initDotsPosition(curveLineRect, widthBetweenDots);
				initPaint();
			}
		}

	}

}
