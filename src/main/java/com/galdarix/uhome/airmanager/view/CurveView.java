/*
 * Draws a horizontally scrollable chart of several parameters, each in its own horizontal band,
 * with one or two value lines per band plotted over shared column labels. Callers hand over a list
 * of Param objects through setDotData, and refreshView then asks for a layout. On layout, onLayout
 * splits the height into bands, turns every Dot value into a pixel point and allocates an
 * offscreen bitmap. onDraw renders everything into that bitmap through drawView and copies it onto
 * the screen. Drags and flings drive a Scroller whose position computeScroll clamps into mOffset,
 * which shifts the plotted columns; a tap on the mode icon goes to the click listener instead.
 */
package com.galdarix.uhome.airmanager.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.galdarix.uhome.airmanager.R;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("DefaultLocale")  
public class CurveView extends View {

    private static final int DEFAULT_DOTS = 5;
    public static final int DEFAULT_PARAMS = 4;
    private static final int DEFAULT_PADDING_LEFT = 80; // 第一个点区域宽
    private static final int DEFAULT_PADDING_TOP = 80; // 第一个点区域高度
    private static final int DEFAULT_VALUE_MARGIN = 20;
    private static final int DEFAULT_WIDTH = 130;
    private static final int DEFAULT_LINE_HEIGHT = 500;
    private static final int DEFAULT_TEXT_LINE_HEIGHT = 80;
    private static final int DEFAULT_DIVIDE_LINE_HEIGHT = 2;
    /**
     * Values of mMode; drawModeSwitchBtn shows the day icon only for MODE_DAY, and any other
     * value, including the initial -1, shows the hour icon.
     */
    public static final int MODE_DAY = 0;
    public static final int MODE_HOUR = 1;
    private static final int DEFAULT_VALUE_UNIT = 1;
    public static final int SNAP_VELOCITY = 200;
    private static final String TAG = "CurveView";
    private static final boolean DEBUG = false;
    
    private Resources mResources;
    private Paint mLinePaint;
    private Paint mDotPaint;
    private Paint mPathPaint;
    private Paint mValueTextPaint; // 数值字体颜色
    private Paint mDashPathPaint;
    private Paint mCoordinatePaint;

    /**
     * Copied from getWidth and getHeight on each layout pass; every position below is derived from
     * these.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Left quarter of the width reserved for parameter names; the plot is clipped to the other
     * three quarters, e.g. a width of 1080 gives 270 for names and 810 for the plot.
     */
    private int mLabelWidth;

    /**
     * Top inset added to every band position, to the background rectangles and to the axis label
     * row.
     */
    private int mPaddingLeft = DEFAULT_PADDING_LEFT;
    private int mPaddingTop = DEFAULT_PADDING_TOP;

    /**
     * Horizontal step between columns; refreshDotCoordinate spaces columns by this plus one pixel,
     * while onLayout's scroll range multiplies it without that extra pixel.
     */
    private int mWidthBetweenLines = DEFAULT_WIDTH;
    private int mDivideLineHeight = DEFAULT_DIVIDE_LINE_HEIGHT;
    /**
     * Vertical pixel span that values map onto inside a band: band height minus room for a value
     * label with its margins above and another below.
     */
    private int mLineHeight = DEFAULT_LINE_HEIGHT;
    /**
     * Height of one parameter band, recomputed in onLayout as height / (count + 1) so one band's
     * worth of space is left under the last band.
     */
    private int mPartHeight = 0;
    private int mTextLineHeight = DEFAULT_TEXT_LINE_HEIGHT;
    private int mValueUnit = DEFAULT_VALUE_UNIT;
    
    /**
     * One Param per band, top to bottom. The first Param's first line sets the columns for grid
     * lines, bottom dots, axis labels and scroll width, so it is expected to hold at least as many
     * Dots as any other line.
     */
    private ArrayList<Param> mData = new ArrayList<Param>();
    /**
     * Size of mData captured at layout time; onDraw draws nothing while it is zero.
     */
    private int mCount = 0;
    /**
     * X position at which the last drag step was applied; it only moves once travel exceeds the
     * touch slop, so slow small moves add up until they pass it.
     */
    private float mDownX;
    /**
     * Offscreen target that drawView paints into through mCanvas before onDraw copies it to the
     * screen.
     */
    private Bitmap mDrawBitmap;
    private Canvas mCanvas;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    private int mTouchSlop;
    private int mMaximumVelocity;
    private int mMinimumVelocity;
    /**
     * Current horizontal scroll in pixels, subtracted from the plot translation so larger values
     * reveal later columns; computeScroll keeps it within 0 to mOffsetMaxX.
     */
    private int mOffset;
    /**
     * Content width minus visible plot width; zero or negative when all columns fit, and
     * computeScroll then ignores the scroller entirely.
     */
    private int mOffsetMaxX;
    /**
     * Screen bounds of the mode icon, set by calcModeSwitchPos and hit-tested on ACTION_DOWN.
     */
    private Rect mModeDisplayRect;
    private Bitmap mModeHourBitmap;
    private Bitmap mModeDayBitmap;
    /**
     * Starts at -1 so the first setDotData call with a mode always counts as a change and resets
     * the scroll.
     */
    private int mMode = -1;
    private OnClickListener mOnClickListener;
    /**
     * Lets onDraw request exactly one extra frame after its first successful draw.
     */
    private boolean mIsFirstDraw = true;
    private int mNeedWidth;
    private int mValueMarginH;
    private int mValueMarginV;
    /**
     * Height of the measured digit string, taken once in init and used to reserve label space
     * above and below the value range.
     */
    private int mValueTextHeight;

    private int mFirstDotMarginLeft;

    /**
     * Radius shared by value dots and the bottom column dots.
     */
    private float mDotAreaRadius;
    
    /**
     * Each constructor runs the same two steps: init loads resources and builds paints, then
     * initScroller sets up scroll physics from the platform's view configuration.
     */
    public CurveView(Context context) {
        super(context);
        init(context);
        initScroller(context);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initScroller(context);
    }

    public CurveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initScroller(context);
    }
    
    /**
     * Reads each dimension and color, falling back to a built-in default when a lookup throws
     * NotFoundException, then builds the paints and decodes the two mode icons. Order matters
     * where one value feeds another: mValueTextHeight must be measured before mLineHeight is
     * derived from it.
     */
    private void init(Context context) {
        mResources = context.getResources();
        
        try {
            mDivideLineHeight = mResources.getDimensionPixelSize(R.dimen.curve_view_divide_line_height);
        } catch (NotFoundException e) {
            mDivideLineHeight = DEFAULT_DIVIDE_LINE_HEIGHT;
        }
        
        try {
            mPartHeight = mResources.getDimensionPixelSize(R.dimen.curve_view_part_height);
        } catch (NotFoundException e) {
            mPartHeight = DEFAULT_LINE_HEIGHT;
        }

        try {
            mValueMarginH = mResources.getDimensionPixelSize(R.dimen.curve_view_value_area_margin_h);
        } catch (NotFoundException e) {
            mValueMarginH = DEFAULT_VALUE_MARGIN;
        }

        try {
            mValueMarginV = mResources.getDimensionPixelSize(R.dimen.curve_view_value_area_margin_v);
        } catch (NotFoundException e) {
            mValueMarginV = DEFAULT_VALUE_MARGIN;
        }
        
        try {
            mWidthBetweenLines = mResources.getDimensionPixelSize(R.dimen.curve_view_width_between_lines);
        } catch (NotFoundException e) {
            mLineHeight = DEFAULT_WIDTH;
        }

        try {
            mTextLineHeight = mResources.getDimensionPixelSize(R.dimen.curve_view_textLineHeiht);
        } catch (NotFoundException e) {
            mTextLineHeight = DEFAULT_TEXT_LINE_HEIGHT;
        }

        try {
            mPaddingLeft = mResources.getDimensionPixelSize(R.dimen.curve_view_paddingLeft);
        } catch (NotFoundException e) {
            mTextLineHeight = DEFAULT_TEXT_LINE_HEIGHT;
        }
        
        try {
            mPaddingTop = mResources.getDimensionPixelSize(R.dimen.curve_view_paddingTop);
        } catch (NotFoundException e) {
            mPaddingTop = DEFAULT_PADDING_TOP;
        }
        
        try {
            mFirstDotMarginLeft = mResources.getDimensionPixelSize(R.dimen.curve_view_first_dot_marginLeft);
        } catch (NotFoundException e) {
            mFirstDotMarginLeft = 2;
        }
        
        try {
            mDotAreaRadius = mResources.getDimensionPixelSize(R.dimen.curve_view_dot_radius);
        } catch (NotFoundException e) {
            mDotAreaRadius = 4f;
        }
        
        int lineColor = mResources.getColor(R.color.curve_view_divide_line);
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 pixels on and 5 off, shared by the grid paint and the dashed curve paint.
        PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        mLinePaint.setPathEffect(effects);
        mLinePaint.setColor(lineColor);
        
        int dotColor;
        try {
            dotColor = mResources.getColor(R.color.curve_view_dot);
        } catch (NotFoundException e) {
            dotColor = mResources.getColor(android.R.color.black);
        }

        try {
            mDotAreaRadius = mResources.getDimensionPixelSize(R.dimen.curve_view_dot_radius);
        } catch (NotFoundException e) {
        }
        
        mDotPaint = new Paint();
        mDotPaint.setColor(dotColor);
        
        int valueColor;
        try {
            valueColor = mResources.getColor(R.color.curve_view_value_textColor);
        } catch (NotFoundException e) {
            valueColor = mResources.getColor(android.R.color.black);
        }
        
        int valueTextSize ;
        try {
            valueTextSize = mResources.getDimensionPixelSize(R.dimen.curve_view_value_textSize);
        } catch (NotFoundException e) {
            valueTextSize = 24;
        }
        
        mValueTextPaint = new Paint();
        mValueTextPaint.setTextSize(valueTextSize);
        mValueTextPaint.setColor(valueColor);
        
        // Measuring all ten digits together gives a height that covers the tallest digit glyph, so
        // one height fits any numeric value label.
        String test = "1234567890";
        Rect bounds = new Rect();
        mValueTextPaint.getTextBounds(test, 0, test.length(), bounds);
        mValueTextHeight = bounds.height();
        
        // Initial value only, since onLayout recomputes it from the real band height; e.g. a band
        // of 300 with a vertical margin of 20 and text height 24 gives 300 - (40 + 24) * 2 = 172
        // pixels for values.
        mLineHeight = mPartHeight - (mValueMarginV * 2 + mValueTextHeight) * 2;
        
        
        
        int pathColor;
        try {
            pathColor = mResources.getColor(R.color.curve_view_path_line);
        } catch (NotFoundException e) {
            pathColor = mResources.getColor(android.R.color.black);
        }
        
        int pathHeight ;
        try {
            pathHeight = mResources.getDimensionPixelSize(R.dimen.curve_view_path_line_height);
        } catch (NotFoundException e) {
            pathHeight = 2;
        }
        
        mPathPaint = new Paint();
        mPathPaint.setAntiAlias(true);
        mPathPaint.setStrokeWidth(pathHeight);
        mPathPaint.setColor(pathColor);
        
        // Copies color, stroke width and antialiasing from the solid curve paint, then adds stroke
        // style and the dash effect; drawPath uses it for segments that start at a zero value.
        mDashPathPaint = new Paint(mPathPaint);
        mDashPathPaint.setStyle(Paint.Style.STROKE);
        mDashPathPaint.setPathEffect(effects);
        
        
        
        
        int coordinateColor;
        try {
            coordinateColor = mResources.getColor(R.color.white);
        } catch (NotFoundException e) {
            coordinateColor = mResources.getColor(android.R.color.black);
        }
        
        int coordinateTextSize;
        try {
            coordinateTextSize = mResources.getDimensionPixelSize(R.dimen.curve_view_coordinate_textSize);
        } catch (NotFoundException e) {
            coordinateTextSize = 2;
        }
        
        mCoordinatePaint = new Paint();
        mCoordinatePaint.setColor(coordinateColor);
        mCoordinatePaint.setTextSize(coordinateTextSize);
        
        
        // Decoded once here and not recreated elsewhere; calcModeSwitchPos sizes the hit rectangle
        // from the day icon for both modes.
        mModeDayBitmap = BitmapFactory.decodeResource(mResources, R.drawable.mode_day);
        mModeHourBitmap = BitmapFactory.decodeResource(mResources, R.drawable.mode_hour);
        
        mModeDisplayRect = new Rect(); 
    }

    private void initScroller(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator(0.5f));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The slop is the minimum travel before a drag step is applied; the fling velocities bound
        // what ACTION_UP passes to fling.
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void setDotData() {
        mData.clear();
        
        ArrayList<String> coordinates = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        long today = System.currentTimeMillis();
        for(int index = DEFAULT_DOTS - 1; index >= 0 ; index --) {
            long now = today - index * 24 * 60 * 60 * 1000;
            calendar.setTimeInMillis(now);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String coordinate = String.format("%d.%02d", month, day);
            coordinates.add(coordinate);
        }
        
        int color = mResources.getColor(R.color.gray);
        for (int index = 0; index < DEFAULT_PARAMS; index++) {
            Param param = new Param();
            ArrayList<Dot> line1 = new ArrayList<CurveView.Dot>();
            for (int col = 0; col < DEFAULT_DOTS; col++) {
                String coordinate = coordinates.get(col);
                Dot dot = new Dot((int) ((param.Max - param.Min) * Math.random()) * mValueUnit, coordinate, color, color);
                line1.add(dot);
            }
            param.lines.add(line1);
            
            if(index != 0) {
                ArrayList<Dot> line2 = new ArrayList<CurveView.Dot>();
                for (int col = 0; col < DEFAULT_DOTS; col++) {
                    String coordinate = coordinates.get(col);
                    Dot dot = new Dot((int) ((param.Max - param.Min) * Math.random()) * mValueUnit, coordinate, color, color);
                    line2.add(dot);
                }
                param.lines.add(line2);
            }
            mData.add(param);
        }
        refreshView();
    }
    
    /**
     * A mode different from the current one resets the scroll to the first column, and the new
     * mode is stored even when data is null; the same mode keeps the current offset.
     */
    public void setDotData(ArrayList<Param> data, int mode) {
        if(mode != mMode) {
            mOffset = 0;
            mMode  = mode;
        }
        setDotData(data);
    }
    
    public int getDotMode() {
        return mMode;
    }
    
    /**
     * Replaces the contents of mData with the caller's Param objects, which are shared rather than
     * copied, so their point fields are filled by the next layout; null leaves the current data
     * untouched.
     */
    public void setDotData(ArrayList<Param> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            refreshView();
        }
    }

    /**
     * Turns every Dot value into a pixel point relative to the plot origin. Values are first
     * clamped into [Min, Max], so out-of-range data sticks to the band's top or bottom edge of the
     * value range.
     */
    private void refreshDotCoordinate() {
        for (int index = 0; index < mData.size(); index++) {
            Param param = mData.get(index);
            for (int lineIndex = 0; lineIndex < param.lines.size(); lineIndex ++) {
                ArrayList<Dot> dots = param.lines.get(lineIndex);
                for (int col = 0; col < dots.size(); col++) {
                    Dot dot = dots.get(col);
                    int value = dot.value;
                    if(value > param.Max) {
                        value = param.Max;
                    }
                    if(value < param.Min) {
                        value = param.Min;
                    }
                    
                    // Column x, e.g. padding 80, first-dot margin 2 and step 130 put column 2 at
                    // 80 + 2 + 131 * 2 = 344.
                    int x = mPaddingLeft + mFirstDotMarginLeft + (mWidthBetweenLines + 1) * col;
                    // Band top plus the band height minus one label row gives the Min baseline,
                    // and the value's share of mLineHeight is subtracted from it. Example: top
                    // inset 80, band 300, divider 2, margin 20, text 24, span 172, band 1, range 0
                    // to 100, value 50: 80 + 302 + 236 - 86 = 532. The max(…, 1) keeps Max equal
                    // to Min from dividing by zero, and integer division truncates.
                    int y = mPaddingTop + ((mPartHeight + mDivideLineHeight) * index) + (mPartHeight - ((mValueMarginV << 1) + mValueTextHeight))  - (mLineHeight * (value - param.Min) / Math.max(Math.abs(param.Max - param.Min), 1));
                    
                    
                    dot.point = new Point(x, y);
                }
            }
        }
    }
    
    /**
     * A layout is requested as well as a redraw because band sizes and dot points are only
     * computed in onLayout.
     */
    private void refreshView() {
        requestLayout();
        invalidate();
    }

    /**
     * Recycles the offscreen bitmap and both mode icons and drops the references. The icons are
     * decoded only in init, so they stay null afterwards. Any exception raised during the release
     * is swallowed.
     */
    public void destory() {
        try {
            if(mCanvas != null)
                mCanvas = null;
            
            if(mDrawBitmap != null && !mDrawBitmap.isRecycled()) {
                mDrawBitmap.recycle();
            }
            
            if(mModeDayBitmap != null && !mModeDayBitmap.isRecycled()) {
                mModeDayBitmap.recycle();
            }
            
            if(mModeHourBitmap != null && !mModeHourBitmap.isRecycled()) {
                mModeHourBitmap.recycle();
            }
            
            mModeHourBitmap = null;
            mModeDayBitmap = null;
            mDrawBitmap = null;
            
            System.gc();
        }catch(Exception e) {
            
        }
    }
    
    /**
     * Recomputes band sizes, dot points, icon position and scroll range on every layout pass, but
     * only when there is data; with no data the previous geometry and bitmap stay as they were.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();

        // A shift by 2 divides by four, e.g. 1080 becomes 270, leaving 810 for the chart.
        mLabelWidth = mWidth >> 2;
        int chartWidth = mWidth - mLabelWidth;
        
        mCount = mData.size();
        if (mCount > 0) {
            // One extra share goes below the bands, e.g. a height of 1500 with 4 params gives
            // bands of 300 and leaves room for axis labels and the mode icon.
            mPartHeight = mHeight / (mCount + 1);
            mLineHeight = mPartHeight - (mValueMarginV * 2 + mValueTextHeight) * 2;
            refreshDotCoordinate();
            calcModeSwitchPos();
            int width = mWidthBetweenLines;
            ArrayList<Dot> line = mData.get(0).lines.get(0);
            
            // Scroll range comes from the first line's column count only, e.g. 5 columns * 130 =
            // 650 against a chart of 810 gives -160, so no scrolling is possible.
            mNeedWidth = line.size() * width;
            mOffsetMaxX = mNeedWidth - chartWidth;
            // Allocated at the first layout with data and reused afterwards. It is rebuilt
            // after destory recycled it or when the view size changes.
            if(mDrawBitmap == null || mDrawBitmap.isRecycled()
                    || mDrawBitmap.getWidth() != mWidth || mDrawBitmap.getHeight() != mHeight) {
                mDrawBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_4444);
                mCanvas = new Canvas(mDrawBitmap);
            }
        }
    }
    
    /**
     * Places the icon half a band above the bottom edge and right-aligned with a gap of a third of
     * the label width, e.g. width 1080, label 270 and a 60-pixel icon give left = 1080 - 60 - 90 =
     * 930.
     */
    private void calcModeSwitchPos() {
        mModeDisplayRect.top = mHeight - (mPartHeight >> 1);
        mModeDisplayRect.left = mWidth - mModeDayBitmap.getWidth() - (mLabelWidth / 3); 
        mModeDisplayRect.right = mModeDisplayRect.left + mModeDayBitmap.getWidth();
        mModeDisplayRect.bottom = mModeDisplayRect.top + mModeDayBitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas localCanvas) {
        super.onDraw(localCanvas);
        // Every frame is rendered into the offscreen bitmap first and then copied, so nothing is
        // drawn before the first layout with data has created the bitmap.
        if(mCount > 0 && mDrawBitmap != null && mCanvas != null) {
            drawView(mCanvas);
            localCanvas.drawColor(0);
            localCanvas.drawBitmap(mDrawBitmap, 0, 0, null);
            // After the first frame, one more invalidate runs another full draw pass.
            if(mIsFirstDraw) {
                mIsFirstDraw = false;
                invalidate();
            }
        }
    }
    
    /**
     * Fixed parts come first: background, mode icon and parameter names, which are neither clipped
     * nor scrolled. The plot is then clipped to the area right of the names and shifted by the
     * label width minus mOffset, so scrolling moves only the columns.
     */
    private void drawView(Canvas localCanvas) {
        localCanvas.drawColor(0);
        
        drawBg(localCanvas);
        
        drawModeSwitchBtn(localCanvas);
        
        // Names are drawn 20 pixels lower, inside a save and restore so the shift does not reach
        // the plot.
        localCanvas.save();
        localCanvas.translate(0, 20);
        drawLableText(localCanvas);
        localCanvas.restore();
        
        localCanvas.save();
        localCanvas.clipRect(mLabelWidth, 0, mWidth, mHeight);
        localCanvas.translate(mLabelWidth - mOffset, 0);

        // Bottom dots, grid lines and axis labels use the unshifted plot frame; curves and values
        // are drawn 20 pixels lower inside the nested save.
        drawBottomDots(localCanvas);

        drawBase(localCanvas);
        
        drawText(localCanvas);
        
        localCanvas.save();
        localCanvas.translate(0, 20);
        
        for (int index = 0; index < mData.size(); index++) {
            Param param = mData.get(index);
            int lineSize = param.lines.size();
            for (int lineIndex = 0; lineIndex < lineSize; lineIndex ++) {
                ArrayList<Dot> dots = param.lines.get(lineIndex);
                drawPath(localCanvas, dots);
                // A band with one line, or the first of several, puts value text above its dots;
                // every later line puts it below, so two lines in one band keep their labels
                // apart.
                if(lineSize == 1) {
                    drawValues(localCanvas, dots, true);
                } else {
                    if(lineIndex == 0) {
                        drawValues(localCanvas, dots, true);
                    } else {
                        drawValues(localCanvas, dots, false);
                    }
                }
            }
        }
        
        // Closes the two nested saves, undoing first the 20-pixel shift and then the clip and
        // scroll translation.
        localCanvas.restore();
        localCanvas.restore();
    }

    /**
     * Draws each dot and its value text centered horizontally on it, using the first dot's color
     * for the whole line. Above means the text baseline sits mValueMarginV over the dot; below
     * means the baseline sits the text height plus the margin under it, so the glyph tops start
     * about one margin below the dot.
     */
    private void drawValues(Canvas canvas, ArrayList<Dot> dots, boolean up) {
        int size = dots.size();
        if(size > 0) {
            int color = dots.get(0).dotColor;
            mDotPaint.setColor(color);
            for (int index = 0; index < size; index++) {
                Dot dot = dots.get(index);
                canvas.drawCircle(dot.point.x, dot.point.y, mDotAreaRadius, mDotPaint);
                
                String text = String.valueOf(dot.value);
                Rect bounds = new Rect();
                mValueTextPaint.getTextBounds(text, 0, text.length(), bounds);
                int x = dot.point.x;
                int y = dot.point.y;
                if(up) {
                    x = x - (bounds.width() >> 1);
                    y = y - mValueMarginV ;
                } else {
                    x = x - (bounds.width() >> 1);
                    y = y + bounds.height() + mValueMarginV ;
                }
                canvas.drawText(text, x, y, mValueTextPaint);
            }
        }
    }
    
    private void drawValues(Canvas canvas, ArrayList<Dot> dots) {
        int size = dots.size();
        if(size > 0) {
            int color = dots.get(0).dotColor;
            mDotPaint.setColor(color);
            for (int index = 0; index < size; index++) {
                Dot dot = dots.get(index);
                canvas.drawCircle(dot.point.x, dot.point.y, mDotAreaRadius, mDotPaint);
                
                final int LEFT_UP = 100;
                final int LEFT_DOWN = 101;
                final int RIGHT_UP = 102;
                final int RIGHT_DOWN = 103;
                
                int where = LEFT_DOWN;
                int value = dot.value;
                
                if(index == size - 1) {
                    Dot pre = dots.get(index - 1);
                    if(pre.value < value) {
                        where = LEFT_UP;
                    } else {
                        where = LEFT_DOWN;
                    }
                } else {
                    if(index == 0) {
                        Dot next = dots.get(1);
                        if(next.value > value) {
                            where = RIGHT_DOWN;
                        } else {
                            where = RIGHT_UP;
                        }
                            
                    } else {
                        int leftValue = dots.get(index - 1).value;
                        int rightValue = dots.get(index + 1).value;
                      
                        if(leftValue < value) {
                            if(rightValue <= value) {
                                where = RIGHT_UP;
                            } else {
                                where = LEFT_UP;
                            }
                        } else {
                            if(rightValue < value) {
                                where = RIGHT_UP;
                            } else {
                                where = LEFT_DOWN;
                            }
                        }
                    }
                }
                
                String text = String.valueOf(dot.value);
                Rect bounds = new Rect();
                mValueTextPaint.getTextBounds(text, 0, text.length(), bounds);
                int x = dot.point.x;
                int y = dot.point.y;
                switch(where) {
                case LEFT_UP:
                    x = x - bounds.width() - mValueMarginH;
                    break;
                case LEFT_DOWN:
                    x = x - bounds.width() - mValueMarginH;
                    y = y + bounds.height() + mValueMarginV ;
                    break;
                case RIGHT_UP:
                    x = x + mValueMarginH;
                    y = y - mValueMarginV ;
                    break;
                case RIGHT_DOWN:
                    x = x + mValueMarginH;
                    y = y + bounds.height() + mValueMarginV ;
                    break;
                }
                
                canvas.drawText(text, x, y, mValueTextPaint);
            }
        }
    }

    /**
     * Draws a dashed vertical grid line at each column from the top of the canvas down to the
     * bottom of the last band. With a top inset of 80, 4 bands of 300 and dividers of 2, it ends
     * at 300 + 302 * 3 + 80 = 1286.
     */
    private void drawBase(Canvas canvas) {
        ArrayList<Dot> dots = mData.get(0).lines.get(0);
        int dotSize = dots.size();
        int rightY = mPartHeight + (mDivideLineHeight + mPartHeight) * (mData.size() - 1) + mPaddingTop;
        for (int index = 0; index < dotSize; index++) {
            Dot dot = dots.get(index);
            Path path = new Path();
            path.moveTo(dot.point.x, 0);
            path.lineTo(dot.point.x, rightY);
            canvas.drawPath(path, mLinePaint);
        }
    }
    
    /**
     * Fills the area below the last band with the bottom color, then paints the bands alternating
     * white and the division color starting with white. The mDivideLineHeight gaps between bands
     * are left unpainted.
     */
    private void drawBg(Canvas canvas) {
        int color = mResources.getColor(R.color.history_bottom_bg_color);
        
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        paint.setColor(color);
        // The fill starts mDivideLineHeight below the bottom edge of the last band.
        canvas.drawRect(0, (mPartHeight + mDivideLineHeight) * mCount + mPaddingTop, mWidth, mHeight, paint);
        
        Paint paint2 = new Paint();
        paint2.setStyle(Style.FILL);
        
        for(int index = 0; index < mCount; index ++) {
            if(index % 2 == 0) {
                paint2.setColor(mResources.getColor(R.color.white));
            } else {
                paint2.setColor(mResources.getColor(R.color.history_division_color));
            }
            
            canvas.drawRect(0, (mPartHeight + mDivideLineHeight) * index + mPaddingTop,  mWidth, (mPartHeight + mDivideLineHeight) * index + mPartHeight + mPaddingTop, paint2);
        }
        
    }
    
    /**
     * Puts one dot per column on the bottom edge of the last band, the same y where the grid lines
     * end.
     */
    private void drawBottomDots(Canvas canvas) {
        ArrayList<Dot> dots = mData.get(0).lines.get(0);
        int dotSize = dots.size();
        int rightY = mPartHeight + (mDivideLineHeight + mPartHeight) * (mData.size() - 1) + mPaddingTop;
        Paint dotPaint = new Paint();
        int dotColor = mResources.getColor(R.color.curve_view_bottom_dot);
        dotPaint.setColor(dotColor);
        
        for (int index = 0; index < dotSize; index++) {
            Dot dot = dots.get(index);
            canvas.drawCircle(dot.point.x, rightY, mDotAreaRadius, dotPaint);
        }
    }
    
    /**
     * Draws the icon for the current mode and, to its left, the time-unit label with a gap of the
     * vertical value margin dimension.
     */
    private void drawModeSwitchBtn(Canvas canvas){
        Bitmap bitmap = (mMode == MODE_DAY ? mModeDayBitmap : mModeHourBitmap);
            
        canvas.drawBitmap(bitmap, mModeDisplayRect.left, mModeDisplayRect.top, null);
        
        Paint paint = new Paint();
        paint.setColor(mResources.getColor(R.color.white));
        paint.setTextSize(mResources.getDimension(R.dimen.curve_view_mode_label_textSize));
     
        String label = mResources.getString(R.string.time_unit);
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        
        int x = (int) (mModeDisplayRect.left - bounds.width() - mResources.getDimension(R.dimen.curve_view_value_area_margin_v));
        // Centers the text vertically against the day icon's height, e.g. icon 60 and text 24 put
        // the baseline at top + 18 + 16.
        int y = ((mModeDayBitmap.getHeight() - bounds.height()) >> 1) + mModeDisplayRect.top + bounds.height() * 2 / 3;
        canvas.drawText(label, x, y, paint); 
    }

    /**
     * Writes each Param's name in the left column, vertically centered in its band. Only the first
     * name is measured, so every name shares its x and centering; x is a quarter of the space that
     * name leaves. Returns early when the first Param or its name is null.
     */
    private void drawLableText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setTextSize(mResources.getDimension(R.dimen.history_data_param_name_textSize));
        paint.setColor(mResources.getColor(R.color.history_data_param_name));
        if(mData.get(0) == null || mData.get(0).name == null)
            return;
        
        String test = mData.get(0).name;
        Rect bounds = new Rect();
        paint.getTextBounds(test, 0, test.length(), bounds);
        
        int x = (mLabelWidth - bounds.width()) >> 2;
        int y = ((mPartHeight - bounds.height()) >> 1) + bounds.height();
        
        for(int index = 0; index < mCount ; index ++) {
            Param data = mData.get(index);
            // Each row steps down by mPartHeight per band.
            canvas.drawText(data.name, x, mPartHeight * index + y, paint);
        }
    }

    /**
     * Connects consecutive dots with straight segments in the first dot's line color. A pair is
     * skipped when either point is still null, and a segment is drawn dashed when its starting
     * dot's value is 0.
     */
    private void drawPath(Canvas canvas, ArrayList<Dot> dots) {
        
        int size = dots.size();
        if(size > 1) {
            Path path = new Path();
            
             int color = dots.get(0).lineColor;
             mDashPathPaint.setColor(color);
             mPathPaint.setColor(color);
            
            for(int index = 0 ; index < size - 1 ; index ++) {
                Point start = dots.get(index).point;
                Point end = dots.get(index + 1).point;
                if(start == null || end == null) {
                    continue;
                }
                
                if(dots.get(index).value == 0) {
                        // The path is reset for each segment so only the current pair is stroked.
                        path.reset();
                        path.moveTo(start.x, start.y);
                        path.lineTo(end.x, end.y);
                        canvas.drawPath(path, mDashPathPaint);
                } else {
                    canvas.drawLine(start.x, start.y, end.x, end.y, mPathPaint);
                }
            }
        }
    }
    
    /**
     * Writes each column's coordinate text centered under it, in the row below the bands, using
     * the first Param's first line.
     */
    private void drawText(Canvas canvas) {
        if(!mData.isEmpty()) {
            ArrayList<ArrayList<Dot>> dots = mData.get(0).lines;
            int size = dots.size();
            if(size > 0) {
                for(Dot dot : dots.get(0)) {
                    Rect bounds = new Rect();
                    String text = dot.coordinate;
                    mCoordinatePaint.getTextBounds(text, 0, text.length(), bounds);
                    int x = dot.point.x - (bounds.width() / 2);
                    // Baseline sits below the last band, centered in mTextLineHeight, e.g. text
                    // height 20 and row height 80 put it 20 + 30 pixels under the band area's end.
                    int y = mPaddingTop + ((mDivideLineHeight + mPartHeight) * mData.size()) + (bounds.height()) + ((mTextLineHeight - bounds.height() )/ 2);
                    canvas.drawText(text, x, y, mCoordinatePaint);
                }
            }
        }
    }

    
    /**
     * Feeds every event to the velocity tracker and always returns true so the whole gesture keeps
     * arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        createVelocityTracker(event);
        int action = event.getAction(); 
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        switch (action) { 
            case MotionEvent.ACTION_DOWN:
                // A press inside the icon calls the listener with a null view, and no drag starts.
                if(mModeDisplayRect.contains(x, y) && mOnClickListener != null) { 
                    mOnClickListener.onClick(null);
                    break;
                }
                
                if (!mScroller.isFinished()) { 
                    mScroller.forceFinished(true); 
                } 
                mDownX = event.getX(); 
                mIsBeingDragged = true;
                break; 
            case MotionEvent.ACTION_MOVE: 
                if (mIsBeingDragged) { 
                    float currentX = event.getX(); 
                    // The difference is down minus current, so moving the finger left gives a
                    // positive dx, which raises mOffset and reveals later columns.
                    int dx = (int) (mDownX - currentX); 
                    if (Math.abs(dx) > mTouchSlop) { 
                        mDownX = currentX; 
                        // A zero duration makes the next computeScroll land on mOffset + dx at
                        // once, and the clamping happens there.
                        mScroller.startScroll(mOffset, getScrollY(), dx, 0, 0); 
                        invalidate(); 
                    } 
                } 
                break; 
            case MotionEvent.ACTION_CANCEL: 
                break; 
            case MotionEvent.ACTION_UP: 
                if(mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker; 
                    // Velocity in pixels per second, capped at the platform maximum; it is negated
                    // for fling because the offset moves opposite to the finger.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity); 
                    int initialVelocity = (int) velocityTracker.getXVelocity(); 
                    if (Math.abs(initialVelocity) > mMinimumVelocity) { 
                        fling(-initialVelocity); 
                    } 
                    
                    mIsBeingDragged = false;
                    if (mVelocityTracker != null) { 
                        mVelocityTracker.recycle(); 
                        mVelocityTracker = null; 
                    } 
                }
                break; 
        } 
        return true;
    }

    /**
     * Only when the scroll range is positive, copies the scroller's x into mOffset clamped to 0 to
     * mOffsetMaxX and posts another frame while the scroller is still running.
     */
    @Override
    public void computeScroll() { 
        super.computeScroll(); 
        final Scroller scroller = mScroller; 
        
        if (scroller.computeScrollOffset() && mOffsetMaxX > 0) { 
            mOffset = scroller.getCurrX();
            if(mOffset > mOffsetMaxX) { 
                mOffset = mOffsetMaxX;
            } else if (mOffset < 0) {
                mOffset = 0;
            }
            
            postInvalidate(); 
        } 
    } 
    
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) { 
            mVelocityTracker = VelocityTracker.obtain(); 
        } 
        mVelocityTracker.addMovement(event);
    }
    
    /**
     * The scroller may run from the negative of the maximum up to the maximum, and computeScroll
     * clamps the shown offset at zero.
     */
    public void fling(int velocityX) { 
        mScroller.fling(mOffset, getScrollY(), velocityX, 0, -Math.max(0, mOffsetMaxX), Math.max(0, mOffsetMaxX), 0, 0);
    }
    
    /**
     * Keeps the listener here instead of passing it to View, so only a press on the mode icon
     * reaches it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }
    
    /**
     * Data for one band: the value range that clamps and scales its dots, the name shown at left,
     * and one or more lines of Dots.
     */
    public static class Param {
        public String name; 
        public int Max = 100;
        public int Min = 0;
        public int unit = 1;
        public ArrayList<ArrayList<Dot>> lines = new ArrayList<ArrayList<Dot>>();
 
        public Param() {
            super();
        }
        
        public Param(int Max, int Min) {
            this();
            this.Max = Max;
            this.Min = Min; 
        }
       
    }
    
    /**
     * One column entry; point stays null until refreshDotCoordinate assigns it during layout.
     */
    public static class Dot {
        public String coordinate; // 坐标轴点名
        public int value; // 值
        public Point point; //坐标点位置
        public int lineColor; // 线条颜色 
        public int dotColor; //坐标点颜色

        public Dot(int value, String coordinate, int lineColor, int dotColor) {
            this.coordinate = coordinate;
            this.value = value;
            this.lineColor = lineColor;
            this.dotColor = dotColor;
        }
        
    }
}
