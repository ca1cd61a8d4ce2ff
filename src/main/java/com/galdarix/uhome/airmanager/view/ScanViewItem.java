/*
 * Holds one marker for ScanView: an icon bitmap centered on a given point and kept inside the view
 * width, with its entry's name centered below it. The constructor fixes the icon and text
 * positions and a box covering both. onClick uses that box for hit tests, and ScanView places its
 * bubble through getItemX, getItemY and getBottomY. setItemPadding pushes the name and the box
 * bottom down, and recycle frees the icon.
 */
package com.galdarix.uhome.airmanager.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.galdarix.uhome.airmanager.AirBoxApplication;
import com.galdarix.uhome.airmanager.device.SmartAInfo;

/**
 * 每个扫描到的设备，封装类——每个扫描到的设备的数据，图片，以及位置
 * 
 */
public class ScanViewItem {

    private Bitmap mIconImg;
    private int mIconDx;
    private int mIconDy;
    private SmartAInfo mSmartAInfo;
    private int mNameDx;
    private int mNameDy;
    private Paint mTxtPaint;
    private int mItemWidth;
    private int mItemHeight;
    private int mNamePadding = 0;

    private boolean isClickable = true;

    public ScanViewItem(int dx, int dy, int imgId, SmartAInfo smartAInfo, int viewWidth,
            Paint paint) {
        mIconImg = BitmapFactory.decodeResource(AirBoxApplication.getInstance().getResources(),
                imgId);

        // The icon is centered on (dx, dy); if it would cross an edge it is kept 2 px inside, and
        // dx moves to the icon's new center so the name follows it.
        mIconDx = dx - (mIconImg.getWidth() >> 1);
        if (mIconDx < 0) {
            mIconDx = 2;
            dx = mIconDx + (mIconImg.getWidth() >> 1);
        } else if (mIconDx + mIconImg.getWidth() > viewWidth) {
            mIconDx = viewWidth - mIconImg.getWidth() - 2;
            dx = mIconDx + (mIconImg.getWidth() >> 1);
        }
        mIconDy = dy - (mIconImg.getHeight() >> 1);
        mSmartAInfo = smartAInfo;

        // The text paint and name position are set only when there is a name, and onDraw checks
        // the same condition.
        if (mSmartAInfo != null && !TextUtils.isEmpty(smartAInfo.getName())) {
            Rect targetTxtRect = new Rect();
            paint.getTextBounds(smartAInfo.getName(), 0, smartAInfo.getName().length(),
                    targetTxtRect);

            mNameDx = dx - (targetTxtRect.width() >> 1);
            if (mNameDx < 0) {
                mNameDx = 2;
            } else if (mNameDx + targetTxtRect.width() > viewWidth) {
                mNameDx = viewWidth - targetTxtRect.width() - 2;
            }
            // The name baseline is one text height below the icon's bottom.
            mNameDy = mIconDy + mIconImg.getHeight() + targetTxtRect.height();
            mTxtPaint = paint;

            mItemWidth = mIconImg.getWidth() > targetTxtRect.width() ? mIconImg.getWidth()
                    : targetTxtRect.width();
            // The box is as wide as the wider of icon and name, and as tall as the icon plus two
            // text heights.
            mItemHeight = mIconImg.getHeight() + (targetTxtRect.height() << 1);
        } else {
            mItemWidth = mIconImg.getWidth();
            mItemHeight = mIconImg.getHeight();
        }

    }

    public void onDraw(Canvas canvas) {
        if (mIconImg != null && !mIconImg.isRecycled()) {
            canvas.drawBitmap(mIconImg, mIconDx, mIconDy, null);
        }

        if (mSmartAInfo != null && !TextUtils.isEmpty(mSmartAInfo.getName())) {
            canvas.drawText(mSmartAInfo.getName(), mNameDx, mNameDy, mTxtPaint);
        }
    }

    public void setItemPadding(int padding) {
        // Applies only the change from the previous padding: going from 10 to 4 moves the name and
        // box bottom up by 6.
        mNameDy += -mNamePadding + padding;
        mItemHeight += -mNamePadding + padding;
        mNamePadding = padding;
    }

    public boolean onClick(int x, int y) {
        boolean isClick = false;
        // The box starts at the icon's top-left corner, so a name wider than the icon widens it to
        // the right only.
        Rect rect = new Rect(mIconDx, mIconDy, mIconDx + mItemWidth, mIconDy + mItemHeight);
        if (rect.contains(x, y)) {
            if (isClickable) {
                isClick = true;
            }
        }
        return isClick;
    }

    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public int getItemY() {
        // Top of the icon, where ScanView points the bubble arrow from above.
        return mIconDy;
    }

    public int getItemX() {
        // The icon's center x, or its left edge once the icon has been freed.
        return mIconImg == null ? mIconDx : (mIconDx + (mIconImg.getWidth() >> 1));
    }

    public int getBottomY() {
        // Bottom of the box, including the name and padding.
        return mIconDy + mItemHeight;
    }

    public SmartAInfo getSmartAInfo() {
        return mSmartAInfo;
    }

    public void recycle() {
        if (mIconImg != null) {
            if (!mIconImg.isRecycled()) {
                mIconImg.recycle();
            }
            mIconImg = null;
        }
    }

}
