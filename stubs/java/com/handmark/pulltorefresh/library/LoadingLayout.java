// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the header shown while
// pulling: an icon, the state text and the last-updated text.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Draws an icon beside the state label and an optional last-updated line; the labels are fixed
 * English text here, while the library reads them from string resources that follow the app's
 * locale.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

    static final String PULL_LABEL = "Pull down to refresh";
    static final String RELEASE_LABEL = "Release to refresh";
    static final String REFRESHING_LABEL = "Loading...";

    private final ImageView mImage;
    private final TextView mLabel;
    private final TextView mSubLabel;

    LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        addView(mImage);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setText(PULL_LABEL);
        mSubLabel = new TextView(context);
        mSubLabel.setVisibility(View.GONE);
        texts.addView(mLabel);
        texts.addView(mSubLabel);
        addView(texts);
    }

    void setLabel(String label) {
        mLabel.setText(label);
    }

    CharSequence getLabel() {
        return mLabel.getText();
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }
}
