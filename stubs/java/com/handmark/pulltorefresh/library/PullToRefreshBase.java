// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout with a
// header above a scrolling view. Pulling the view down from its top past the header's height and
// letting go, or setRefreshing(true), starts a refresh and tells the OnRefreshListener;
// onRefreshComplete hides the header again. Children given in XML go into the scrolling view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Handles only a pull down from the top, while the library also has modes that pull from the
 * bottom end or from both ends.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pulled distance is the finger's travel divided by this. */
    private static final float FRICTION = 2.0f;
    private static final int HEADER_HEIGHT_DP = 64;

    private final LoadingLayout mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mHeaderHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    private int mPulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view is scrolled to its top, so that a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows the header in its refreshing state and, when starting, tells the listener.
     */
    public final void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!mRefreshing) {
                mRefreshing = true;
                mHeader.setLabel(LoadingLayout.REFRESHING_LABEL);
                setHeaderHeight(mHeaderHeight);
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
            }
        } else {
            onRefreshComplete();
        }
    }

    /**
     * Hides the header at once; the library scrolls it back smoothly instead.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setLabel(LoadingLayout.PULL_LABEL);
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // XML children belong to the scrolling view
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (dy > mTouchSlop && isReadyForPull()) {
                    mLastY = event.getY();
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mInitialY = mLastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && event.getY() - mLastY > mTouchSlop && isReadyForPull()) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    mPulled = Math.max(0, Math.round((mLastY - mInitialY) / FRICTION));
                    mHeader.setLabel(mPulled >= mHeaderHeight ? LoadingLayout.RELEASE_LABEL : LoadingLayout.PULL_LABEL);
                    setHeaderHeight(Math.min(mPulled, mHeaderHeight * 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (event.getAction() == MotionEvent.ACTION_UP && mPulled >= mHeaderHeight) {
                        setRefreshing(true);
                    } else {
                        setHeaderHeight(0);
                    }
                    mPulled = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
