// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, the fork the weather module used):
// a menu laid behind the activity's window content, shown by sliding the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu lies at the left of the content. */
    public static final int LEFT = 0;

    /** The content cannot be dragged to open the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: the whole window, title included, slides. */
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** Holds the activity's content, above the menu. */
    public CustomViewAbove mViewAbove;

    private FrameLayout mViewBehind;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_NONE;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private OnOpenedListener mOnOpenedListener;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
        mViewBehind = new FrameLayout(activity);
        mViewBehind.setVisibility(View.INVISIBLE);
        mViewAbove = new CustomViewAbove(activity, this);
        addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Moves the window's content into this menu's upper layer and puts the menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        mViewAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mViewBehind.removeAllViews();
        mViewBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /**
     * Slides the content to the right, leaving the behind offset of it in view, and shows the menu.
     */
    public void showMenu() {
        mViewBehind.setVisibility(View.VISIBLE);
        mViewBehind.setAlpha(1f);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mViewAbove.setTranslationX(Math.max(0, width - mBehindOffset));
        mViewAbove.setElevation(mShadowWidth);
        if (!mMenuShowing) {
            mMenuShowing = true;
            if (mOnOpenedListener != null) {
                mOnOpenedListener.onOpened();
            }
        }
    }

    /**
     * Slides the content back over the menu.
     */
    public void showContent(boolean animate) {
        mViewAbove.setTranslationX(0);
        mViewBehind.setAlpha(1f - mFadeDegree);
        mViewBehind.setVisibility(View.INVISIBLE);
        if (mMenuShowing) {
            mMenuShowing = false;
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        }
    }
}
