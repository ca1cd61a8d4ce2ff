// Stand-in for Android-PullToRefresh's PullToRefreshScrollView (com.handmark.pulltorefresh.library),
// as the weather module's fork had it: the scrolling view is the weather screen's UHMainScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.talderel.wonderweather.controls.UHMainScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<UHMainScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected UHMainScrollView createRefreshableView(Context context, AttributeSet attrs) {
        UHMainScrollView scrollView = new UHMainScrollView(context, null);
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
