// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the header shown while pulling.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLoadingDrawable(Drawable drawable);

    void setLastUpdatedLabel(CharSequence label);
}
