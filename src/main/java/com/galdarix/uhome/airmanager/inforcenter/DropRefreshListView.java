/*
 * Drives drag-down refresh from raw touch events: a pull at the top moves the header's top padding
 * and steps mState from DONE through PULL to RELEASE, and lifting in RELEASE enters REFRESHING and
 * calls the refresh listener. Load-more starts from the list's own scroll callback and is guarded
 * by mLoading. Both share mState, so no load starts during a refresh, and each waits for its
 * complete call before it can run again.
 */
package com.galdarix.uhome.airmanager.inforcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;

/**
 * ListView with drag-down refresh (a header revealed by pulling at the top of the list) and
 * load-more (a footer shown when the list comes to rest on its last row). The owner ends each
 * with onRefreshComplete / onLoadComplete.
 */
public class DropRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface onLoadListener {
        void onLoad();
    }

    /**
     * DONE: header hidden; PULL: pulled less than the header's height; RELEASE: pulled at least
     * its height, so lifting starts a refresh; REFRESHING: held open until onRefreshComplete.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** finger distance per pixel of header shown */
    private static final int RATIO = 2;

    private TextView mHeaderView;
    /**
     * Natural header height in pixels, measured once in init; mPad below is the 12 dp padding in
     * pixels.
     */
    private int mHeaderHeight;
    private int mPad;
    private LinearLayout mFooterLayout;
    private TextView mFooterView;

    private int mState = STATE_DONE;
    private boolean mLoading = false;
    /**
     * True while a gesture is tracked from a point where the first row was visible; mStartY is
     * that point's y.
     */
    private boolean mTracking = false;
    private float mStartY;

    private OnRefreshListener mRefreshListener;
    private onLoadListener mLoadListener;

    public DropRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public DropRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 12 dp in pixels, e.g. 24 at a density of 2.0.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mPad = pad;

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setPadding(0, pad, 0, pad);
        mHeaderView.setText(R.string.drop_refresh_pull);
        // Measured unconstrained before any layout, so its height (text plus both paddings) is
        // known for hiding it.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        // With a height of 60 and a pad of 24, the top padding becomes -36, so the view's height
        // is 12 - 36 + 24 = 0.
        setHeaderTop(-mHeaderHeight);
        addHeaderView(mHeaderView, null, false);

        // Only the inner text is shown or hidden; the layout stays the list's footer row, and GONE
        // text collapses it.
        mFooterLayout = new LinearLayout(context);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setText(R.string.drop_load_loading);
        mFooterView.setVisibility(View.GONE);
        mFooterLayout.addView(mFooterView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(mFooterLayout, null, false);

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mRefreshListener = l;
    }

    public void setOnLoadListener(onLoadListener l) {
        mLoadListener = l;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Until this runs, pulls are ignored and load-more cannot start.
     */
    public void onRefreshComplete() {
        mState = STATE_DONE;
        mHeaderView.setText(R.string.drop_refresh_pull);
        setHeaderTop(-mHeaderHeight);
    }

    public void onLoadComplete() {
        mLoading = false;
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * Moves the header's top edge: -mHeaderHeight hides it, 0 shows it whole.
     */
    private void setHeaderTop(int top) {
        mHeaderView.setPadding(0, top + mPad, 0, mPad);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Tracking starts only with the header row on top, so a drag lower in the list just
            // scrolls.
            if (getFirstVisiblePosition() == 0) {
                mTracking = true;
                mStartY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag that began lower starts tracking once the list reaches the top, measuring
            // from there.
            if (!mTracking && getFirstVisiblePosition() == 0) {
                mTracking = true;
                mStartY = ev.getY();
            }
            // Without a refresh listener the header never moves, so RELEASE is only reached when
            // onRefresh can be called.
            if (mTracking && mState != STATE_REFRESHING && mRefreshListener != null) {
                // E.g. a 150 px drag gives dist 75; with a 60 px header that is RELEASE, with the
                // header's top edge 15 px below its resting place.
                int dist = (int) (ev.getY() - mStartY) / RATIO;
                if (dist > 0) {
                    setHeaderTop(dist - mHeaderHeight);
                    if (dist >= mHeaderHeight) {
                        mState = STATE_RELEASE;
                        mHeaderView.setText(R.string.drop_refresh_release);
                    } else {
                        mState = STATE_PULL;
                        mHeaderView.setText(R.string.drop_refresh_pull);
                    }
                    // Pins the list at its first row while the header grows.
                    setSelection(0);
                } else if (mState != STATE_DONE) {
                    mState = STATE_DONE;
                    setHeaderTop(-mHeaderHeight);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTracking = false;
            // Shows the whole header and calls onRefresh on the thread that delivers touches.
            if (mState == STATE_RELEASE) {
                mState = STATE_REFRESHING;
                mHeaderView.setText(R.string.drop_refresh_refreshing);
                setHeaderTop(0);
                mRefreshListener.onRefresh();
            } else if (mState == STATE_PULL) {
                mState = STATE_DONE;
                setHeaderTop(-mHeaderHeight);
            }
            break;
        }
        // Every event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires when scrolling stops with
        // the footer row in view.
        if (scrollState == SCROLL_STATE_IDLE && mLoadListener != null && !mLoading
                && mState != STATE_REFRESHING
                && getLastVisiblePosition() == getCount() - 1) {
            mLoading = true;
            mFooterView.setVisibility(View.VISIBLE);
            mLoadListener.onLoad();
        }
    }

    /**
     * Required by the interface; load-more is decided in onScrollStateChanged alone.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
