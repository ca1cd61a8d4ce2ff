/*
 * Shows a radar-style scan. While rotating, it draws a prompt and a scan bitmap spinning about the
 * center, rescheduling itself every 20 ms. After stop(), it draws three concentric rings with the
 * local entry at the center and up to three devices on the rings. addItems stores the device list
 * and requests layout; onLayout then sets the radius and rebuilds the ScanViewItem list. Touches
 * pass through a GestureDetector to onClickEvent, which picks the selected item. That item's
 * bubble is placed by drawDialogBg, which sets mDialogRect, and is then filled by
 * drawDialogContent.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.device.SmartAInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * 扫描+分布+诱导页面
 * 
 * @see 分布
 * @see 定位
 * @see 动画
 * @see 诱导
 */
public class ScanView extends View {

    private String mPrompText;// 提示文字,显示扫描设备文字提示

    private int mRotate = 0;// 图片旋转角度
    /**
     * Degrees added per frame; with the 20 ms redraw in drawScanView, a full turn takes 60 frames,
     * at least 1.2 s.
     */
    private static final int ROTATE_RATE = 6;// 图片旋转速度

    /**
     * False while scanning; onDraw switches to the result view when this is true.
     */
    private boolean mStopRotate = false;
    private String mMiddleName = "";// 中心文字
    private float mItemsPadding = 0;// 每个指示灯下方文字的偏移

    private Paint mTxtPaint;
    private Paint mItemTxtPaint;
    private Bitmap mScanImg;
    private Context mContext;

    private GestureDetector mGesture = null;// 手势事件监听

    private int mRadius;// 扫描View控件半径
    /**
     * After initItemViews, index 0 holds the own center entry and devices follow at indexes 1 to
     * 3.
     */
    private ArrayList<ScanViewItem> mItemList; // 所有扫到的
    private ScanViewItem mClickItem;// 被点击的item
    private static final int ARROW_HEIGHT = 16;

    /**
     * Set by addItems; only the first three entries are placed.
     */
    private ArrayList<SmartAInfo> mSmartAInfos;

    private float mDialogWidth;//弹窗宽度
    private float mDialogHeight;//弹窗高度
    /**
     * Minimum gap kept between the bubble and the view's left, right and top edges.
     */
    private int mDialogEdge;
    private float mDialogMargin;//弹窗对话框与气泡标志框间距
    private static final int RECT_ANGLE = 8;//弹窗对话框圆角

    private Bitmap icon;
    /**
     * Bubble bounds from the last drawDialogBg call; drawDialog translates to it, and onClickEvent
     * uses it so that taps inside the bubble do not close it.
     */
    private RectF mDialogRect;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Attributes are read by position in R.styleable.scanview, so these indexes must follow
        // the declared attribute order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.scanview);
        if (ta != null) {
            mPrompText = ta.getString(0);
            mItemsPadding = ta.getDimension(6, 0);
            mMiddleName = ta.getString(5);
            int resId = ta.getResourceId(4, -1);
            // -1 marks an absent attribute, for which getBitmap(int) returns null and drawScanView
            // draws no image.
            mScanImg = getBitmap(resId);
            mTxtPaint = new Paint();
            mTxtPaint.setTextSize(ta.getDimension(1, 18));
            mTxtPaint.setColor(ta.getColor(3, Color.WHITE));
            // STROKE style makes this paint draw outlines, which is how the rings and the bubble
            // divider are drawn with it.
            mTxtPaint.setStyle(Paint.Style.STROKE);
            mTxtPaint.setAntiAlias(true);

            // Copies color and style from the prompt paint, changing only the text size.
            mItemTxtPaint = new Paint(mTxtPaint);
            mItemTxtPaint.setTextSize(ta.getDimension(2, 12));
            ta.recycle();
        }

        Resources res = context.getResources();
        mDialogWidth = res.getDimension(R.dimen.scanview_dialog_width);
        mDialogHeight = res.getDimension(R.dimen.scanview_dialog_height);
        mDialogMargin = res.getDimension(R.dimen.scanview_dialog_margin);
        mDialogEdge = (int) res.getDimension(R.dimen.scanview_dialog_edge);

        mGesture = new GestureDetector(context, mGestureListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        // Radius is half the shorter side less 10 px: 720x600 gives 300 - 10 = 290.
        mRadius = (w > h ? h : w) >> 1;
        mRadius -= 10;
        // Items are rebuilt on every layout because their positions depend on the view size.
        initItemViews(w, h);
    }

    /**
     * 初始化数据，把设备数据转换成定位指示灯坐标数据
     * 
     * @param w
     * @param h
     */
    private void initItemViews(int w, int h) {
        // The old selection is remembered by list index so it survives the rebuild; index 0 is the
        // own entry, so device i is reselected when clickIndex is i + 1.
        int clickIndex = -1;
        if (mItemList != null) {
            clickIndex = mItemList.indexOf(mClickItem);
            mClickItem = null;
            for (ScanViewItem item : mItemList) {
                // Frees each old icon bitmap before the list is refilled.
                item.recycle();
            }
            mItemList.clear();
        } else {
            mItemList = new ArrayList<ScanViewItem>();
        }

        int centerX = w >> 1;
        int centerY = h >> 1;
        SmartAInfo saInfo = new SmartAInfo();
        saInfo.setName(mMiddleName);
        // The own entry sits at the view center and does not respond to taps.
        ScanViewItem ownItem = new ScanViewItem(centerX, centerY, R.drawable.ic_me, saInfo,
                getWidth(), mItemTxtPaint);
        ownItem.setItemPadding((int) mItemsPadding);
        ownItem.setClickable(false);
        mItemList.add(ownItem);

        if (mSmartAInfos != null && mSmartAInfos.size() > 0) {
            // Device i goes on ring i + 1: with radius 290, r is 96, 193 and 290.
            for (int i = 0; i < mSmartAInfos.size() && i < 3; ++i) {
                SmartAInfo intlite = mSmartAInfos.get(i);
                int r = mRadius * (i + 1) / 3;
                // Picks a random x within r of the center, then keeps it at least 50 px from both
                // sides.
                int x = getRondom(centerX - r, centerX + r);// 该点的X坐标
                if (x < 50) {// 太靠近左边
                    x = 50;
                } else if (getWidth() - x < 50) { // 太靠近右边
                    x = getWidth() - 50;
                }

                // getItemViewY returns the point below the center, and the first device is
                // mirrored above it.
                int y = getItemViewY(x, r, centerX, centerY);
                if (i == 0 && y > centerY) {
                    y = centerY - (y - centerY);
                }
                ScanViewItem item = new ScanViewItem(x, y, R.drawable.ic_other, intlite, getWidth(),
                        mItemTxtPaint);
                item.setItemPadding((int) mItemsPadding);
                // A pending popItemDialog index takes precedence over the remembered selection and
                // is used once, then reset to -1.
                if (mPopItemIndex == i) {
                    mClickItem = item;
                    mPopItemIndex = -1;
                } else if (clickIndex == i + 1) {
                    mClickItem = item;
                }
                mItemList.add(item);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on antialiasing and bitmap filtering for all drawing on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        if (!mStopRotate) {
            drawScanView(canvas);
        } else {
            drawScanResultView(canvas);
        }
    }

    /**
     * 停止旋转，加载网卡定位展示出来的View
     * 
     * @param canvas
     */
    private void drawScanResultView(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        drawScanResultBg(canvas);// 绘制背景

        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); ++i) {
                ScanViewItem item = mItemList.get(i);
                item.onDraw(canvas);
            }
            // 绘制点击事件弹窗
            if (mClickItem != null) {
                // The bubble is drawn after the items so it covers them.
                drawDialog(canvas);
            }
        }
    }

    private void drawScanResultBg(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        // Three rings at full, two-thirds and one-third radius, matching the device placement in
        // initItemViews.
        canvas.drawCircle(w >> 1, h >> 1, mRadius, mTxtPaint);
        canvas.drawCircle(w >> 1, h >> 1, (mRadius << 1) / 3, mTxtPaint);
        canvas.drawCircle(w >> 1, h >> 1, (mRadius / 3), mTxtPaint);
    }

    /**
     * 绘制点击时的dialog, dialog指设备的pm2.5等信息的气泡
     * 
     * @param canvas
     */
    private void drawDialog(Canvas canvas) {
        if (mClickItem != null) {
            drawDialogBg(canvas);// 绘制底部气泡图片
            // drawDialogBg must run first because it computes mDialogRect; the content then draws
            // in bubble-local coordinates clipped to the bubble size.
            canvas.save();
            canvas.translate(mDialogRect.left, mDialogRect.top);
            canvas.clipRect(0, 0, mDialogWidth, mDialogHeight);
            drawDialogContent(canvas);
            canvas.restore();
        }
    }

    /**
     * 绘制气泡里的文字和图片
     * 
     * @param canvas
     */
    private void drawDialogContent(Canvas canvas) {
        // Bubble layout: the left third holds the icon and the right two thirds the location and
        // PM2.5. The bottom quarter, below a divider line, holds temperature and humidity.
        SmartAInfo smartAInfo = mClickItem.getSmartAInfo();
        drawDailogIconImg(smartAInfo, canvas);

        Resources res = mContext.getResources();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(res.getDimension(R.dimen.scanview_local_textsize));

        Rect targetRect = new Rect();
        if (!TextUtils.isEmpty(smartAInfo.getLocal())) {
            paint.getTextBounds(smartAInfo.getLocal(), 0, smartAInfo.getLocal().length(),
                    targetRect);
            // Centers the location text in the right two thirds, with its baseline near one
            // quarter of the height: for width 300 and text 80 wide, x = (200 - 80) / 2 + 100 =
            // 160.
            canvas.drawText(smartAInfo.getLocal(),
                    (mDialogWidth * 2 / 3 - targetRect.width()) / 2 + mDialogWidth / 3,
                    mDialogHeight / 4 + targetRect.height() / 2, paint);
        }

        paint.setTextSize(res.getDimension(R.dimen.scanview_pm25_textsize));
        paint.setColor(Color.RED);
        String pm25 = new StringBuilder().append(smartAInfo.getPM25()).toString();
        paint.getTextBounds(pm25, 0, pm25.length(), targetRect);
        // The PM2.5 value is right-aligned to end one margin before the two-thirds line; its label
        // and the pollution degree start at that line.
        canvas.drawText(pm25, mDialogWidth * 2 / 3 - targetRect.width()
                - res.getDimension(R.dimen.scanview_horizontal_margin),
                mDialogHeight / 2 + (targetRect.height() >> 1) + 3, paint);

        paint.setTextSize(res.getDimension(R.dimen.scanview_pollution_textsize));
        paint.setColor(0x77000000);
        String pmStr = mContext.getString(R.string.pm25);
        paint.getTextBounds(pmStr, 0, pmStr.length(), targetRect);
        canvas.drawText(pmStr, mDialogWidth * 2 / 3, mDialogHeight / 2, paint);
        if (!TextUtils.isEmpty(smartAInfo.getPollutionDegree())) {
            canvas.drawText(smartAInfo.getPollutionDegree(), mDialogWidth * 2 / 3, mDialogHeight
                    / 2 + targetRect.height() * 3 / 2, paint);
        }

        canvas.drawLine(0, mDialogHeight * 3 / 4, mDialogWidth, mDialogHeight * 3 / 4, mTxtPaint);
        paint.setColor(res.getColor(R.color.black_with_aphla));
        paint.setTextSize(res.getDimension(R.dimen.scanview_lable_textsize));
        // Baseline at the middle of the bottom quarter (7/8 of the height) plus half the text
        // size: with height 200 and size 20 that is 25 + 150 + 10 = 185.
        float baseline = mDialogHeight / 8 + mDialogHeight * 3 / 4 + paint.getTextSize() / 2;
        float padding = res.getDimension(R.dimen.scanview_item_margin);
        canvas.drawText(res.getString(R.string.temperature), padding, baseline, paint);
        canvas.drawText(res.getString(R.string.humidity), mDialogWidth / 2 + padding, baseline,
                paint);
        paint.setColor(res.getColor(R.color.black));
        // Each value is right-aligned within its half, opposite its left-aligned label.
        if (!TextUtils.isEmpty(smartAInfo.getTemp())) {
            paint.getTextBounds(smartAInfo.getTemp(), 0, smartAInfo.getTemp().length(), targetRect);
            canvas.drawText(smartAInfo.getTemp(), mDialogWidth / 2 - targetRect.width() - padding,
                    baseline, paint);
        }
        if (!TextUtils.isEmpty(smartAInfo.getHumidity())) {
            paint.getTextBounds(smartAInfo.getHumidity(), 0, smartAInfo.getHumidity().length(),
                    targetRect);
            canvas.drawText(smartAInfo.getHumidity(), mDialogWidth - targetRect.width() - padding,
                    baseline, paint);
        }
    }

    private void drawDailogIconImg(SmartAInfo mSmartAInfo, Canvas canvas) {
        if (mSmartAInfo != null) {
            // The previous icon is freed and the icon is decoded again each time the bubble is
            // drawn.
            if (icon != null) {
                if (!icon.isRecycled()) {
                    icon.recycle();
                }
                icon = null;
            }
            icon = BitmapFactory.decodeResource(getResources(), mSmartAInfo.getIconResID());

            if (icon != null) {
                Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                Rect target = null;
                // The icon box is one third of the bubble wide and 90% of its upper three quarters
                // tall, shifted down by a tenth of that upper part.
                int targetW = (int) mDialogWidth / 3;
                int targetH = (int) mDialogHeight * 3 / 4 * 9 / 10;
                // An icon small enough for the box is centered in it at its own size.
                if (src.width() <= targetW && src.height() <= targetH) {
                    int dx = (targetW - src.width()) / 2;
                    int dy = (int) ((mDialogHeight * 3 / 4 * 9 / 10 - src.height()) / 2 + mDialogHeight
                            * 3 / 4 / 10);
                    target = new Rect(dx, dy, dx + src.width(), dy + src.height());
                } else {
                    // Larger icons are scaled by the larger ratio so both sides fit: a 200x135
                    // icon in a 100x135 box has ratios 2 and 1, so it becomes 100x67.
                    float scaleW = (float) src.width() / targetW;
                    float scaleH = (float) src.height() / targetH;
                    if (scaleW > scaleH) {
                        int targetHeight = (int) (src.height() / scaleW);
                        int dy = (int) ((mDialogHeight * 3 / 4 * 9 / 10 - targetHeight) / 2 + mDialogHeight
                                * 3 / 4 / 10);
                        target = new Rect(8, dy, (int) (mDialogWidth / 3) + 8, dy + targetHeight);// 显示在背景左边区域
                    } else {
                        int targetWidth = (int) (src.width() / scaleH);
                        int dx = ((int) ((mDialogWidth / 3 - targetWidth) / 2)) + 8;
                        target = new Rect(dx, ((int) (mDialogHeight * 3 / 4) / 10), dx
                                + targetWidth, (int) (mDialogHeight * 3 / 4));
                    }
                }
                canvas.drawBitmap(icon, src, target, null);
            }
        }
    }

    private void drawDialogBg(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(-1056964609);
        paint.setAntiAlias(true);
        // The bubble is centered on the icon's center x. With view 720, bubble 300, edge 10 and
        // item x 650, xend is 810, so xstart moves from 500 to 410 and the right side ends at 710.
        float xstart = mClickItem.getItemX() - mDialogWidth / 2;
        float xend = xstart + mDialogWidth + mDialogEdge;
        Path path = new Path();
        if (xend > getWidth()) {
            xstart -= xend - getWidth();
        } else if (xstart < mDialogEdge) {// 左边太靠近左边框
            xstart = mDialogEdge;
        }
        float arrowx = mClickItem.getItemX();
        float arrowy = mClickItem.getItemY() - mDialogMargin;
        float arrowBaseY = arrowy - ARROW_HEIGHT;
        // By default the bubble sits above the icon top, separated by the margin and the arrow. If
        // that would come within mDialogEdge of the top, it moves below the item's bottom and the
        // arrow flips to point up.
        float ystart = mClickItem.getItemY() - ARROW_HEIGHT - mDialogMargin - mDialogHeight;
        if (ystart < mDialogEdge) {// 上方空间不足时显示在下方
            ystart = mClickItem.getBottomY() + ARROW_HEIGHT + mDialogMargin;
            arrowy = mClickItem.getBottomY() + mDialogMargin;
            arrowBaseY = arrowy + ARROW_HEIGHT;
        }
        mDialogRect = new RectF(xstart, ystart, xstart + mDialogWidth, ystart + mDialogHeight);
        canvas.drawRoundRect(mDialogRect, RECT_ANGLE, RECT_ANGLE, paint);

        // 画小三角形
        path.moveTo(arrowx, arrowy);
        // The triangle is 16 px wide with its tip at arrowy; the paint's default fill style closes
        // the open path.
        path.lineTo(arrowx - 8, arrowBaseY);
        path.lineTo(arrowx + 8, arrowBaseY);
        path.moveTo(arrowx, arrowy);

        canvas.drawPath(path, paint);
    }

    private void drawScanView(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (!TextUtils.isEmpty(mPrompText)) {
            Rect targetTxtRect = new Rect();
            mTxtPaint.getTextBounds(mPrompText, 0, mPrompText.length(), targetTxtRect);
            // Shift binds looser than minus, so x is (w - textWidth) / 2; the baseline sits two
            // text heights below the vertically centered text box.
            canvas.drawText(mPrompText, w - targetTxtRect.width() >> 1, (h - targetTxtRect.height() >> 1)
                    + (targetTxtRect.height() << 1), mTxtPaint);
        }

        if (mScanImg != null) {
            canvas.save();
            int x = w >> 1;
            int y = h >> 1;
            // Rotates about the view center: the image is drawn offset by half its size around the
            // translated origin.
            canvas.translate(x, y);
            canvas.rotate(mRotate);
            int bgx = (w - mScanImg.getWidth()) >> 1;
            int bgy = (h - mScanImg.getHeight()) >> 1;
            canvas.drawBitmap(mScanImg, bgx - x, bgy - y, null);
            canvas.restore();

            // The redraw is rescheduled only here, so the loop ends once stop() sends onDraw down
            // the result path; restart() resumes it through postInvalidate.
            mRotate = (mRotate + ROTATE_RATE) % 360;
            postInvalidateDelayed(20);// 间隔20ms重新刷新
        }
    }

    /**
     * Returns the bitmap behind a BitmapDrawable, or null for null input; any other Drawable type
     * makes the cast throw ClassCastException.
     */
    private Bitmap getBitmap(Drawable id) {
        Bitmap bitmap = null;
        if (id != null) {
            bitmap = ((BitmapDrawable) id).getBitmap();
        }
        return bitmap;
    }

    private Bitmap getBitmap(int id) {
        Bitmap bitmap = null;
        if (id != -1) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
        }
        return bitmap;
    }

    /**
     * Device index to open a bubble for at the next initItemViews; -1 means none.
     */
    private int mPopItemIndex = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the gesture detector, and its result is returned
        // unchanged.
        return mGesture.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
            // Both long-press and show-press run the same hit test.
            onClickEvent(e);
            super.onLongPress(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            onClickEvent(e);
            super.onShowPress(e);
        }
    };

    private void onClickEvent(MotionEvent e) {
        boolean isClick = false;
        // The first item in list order whose box contains the touch is selected; the own entry
        // never matches because it is not clickable.
        if (mItemList != null) {
            for (int i = 0; i < mItemList.size(); ++i) {
                ScanViewItem item = mItemList.get(i);
                isClick = item.onClick((int) e.getX(), (int) e.getY());
                if (isClick) {
                    mClickItem = item;
                    postInvalidate();
                    break;
                }
            }
        }

        // A touch on no item and outside the current bubble clears the selection, while a touch
        // inside the bubble keeps it open.
        if (!isClick && (mDialogRect == null || !mDialogRect.contains(e.getX(), e.getY()))) {
            mClickItem = null;
            mDialogRect = null;
            postInvalidate();// 点击空白处，取消显示弹窗
        }
    }

    /**
     * 外部调用circleview停止旋转
     */
    public void stop() {
        // Only sets the flag; the next redraw switches to the result view.
        mStopRotate = true;
    }

    public void restart() {
        mStopRotate = false;
        // Clears the selection and starts the rotation loop again.
        mClickItem = null;
        postInvalidate();
    }
    
    public void addItems(ArrayList<SmartAInfo> smartAInfos) {
        // Keeps the caller's list reference; requestLayout leads to onLayout, which rebuilds the
        // items from it.
        this.mSmartAInfos = smartAInfos;
        requestLayout();
        postInvalidate();
    }

    private int getRondom(int x, int y) {
        Random rand = new Random();
        // nextInt(y) needs y > 0, and the remainder bounds the result: for x = 100 and y = 300,
        // 0..299 % 201 + 100 gives 100..300.
        int k = rand.nextInt(y) % (y - x + 1) + x;
        return k;
    }

    /**
     * Y坐标等于所有正数开根号，需要知道画x坐标以及画的圆，进而能算出对应y坐标
     * 
     * @param x 请求一个点的X坐标
     * @param raius 画的圆半径
     * @param centerX 圆心在X轴
     * @param centerY 圆心在Y轴
     * @return 返回一个Y坐标
     */
    private int getItemViewY(int x, int raius, int centerX, int centerY) {
        // Uses the lower half of the circle, since screen y grows downward: x = centerX + 60 with
        // radius 100 gives centerY + 80.
        int y = (int) Math.sqrt(raius * raius - (x - centerX) * (x - centerX)) + centerY;
        return y;
    }

    /**
     * 触发某一个SmartAInfo弹窗
     * 
     * @param index
     */
    public void popItemDialog(int index) {
        // Takes effect at the next layout pass, such as the one requested by addItems.
        mPopItemIndex = index;
    }

    /**
     * Frees the bubble icon, the scan image and every item icon; afterwards drawScanView draws no
     * image and items skip their icons.
     */
    public void recycle() {
        if (icon != null) {
            if (!icon.isRecycled()) {
                icon.recycle();
            }
            icon = null;
        }

        if (mScanImg != null) {
            if (!mScanImg.isRecycled()) {
                mScanImg.recycle();
            }
            mScanImg = null;
        }

        if (mItemList != null) {
            for (ScanViewItem item : mItemList) {
                item.recycle();
            }
        }

    }
}
