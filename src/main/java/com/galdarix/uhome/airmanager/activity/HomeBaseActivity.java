/*
 * Hosts a slide menu whose secondary-side drag reshapes an arrow image and whose slide-state
 * changes can call the overridable gotoNearBy hook. setContentView in onCreate triggers
 * onContentChanged, which finds the SlideMenu and attaches the shared listener. Subclasses decide
 * through isLastPage whether the menu may scroll, and can add menu content with setSlideRole once
 * the layout is set.
 */
package com.galdarix.uhome.airmanager.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarix.uhome.airmanager.R;

import me.tangke.slidemenu.SlideMenu;

public class HomeBaseActivity extends BaseActivity {
    private SlideMenu mSlideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_home2);
	nearLayout = (LinearLayout) findViewById(R.id.near_layout);
	mArrow = (ImageView) findViewById(R.id.nearbyarrow);
    }

    @Override
    public void onContentChanged() {
	super.onContentChanged();
	mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
	mSlideMenu.setSecondaryShadowWidth(0);
	mSlideMenu.setOnSlideStateChangeListener(mStateChangeListener);
    }

    SlideMenu.OnSlideStateChangeListener mStateChangeListener = new SlideMenu.OnSlideStateChangeListener() {

	@Override
	public void onSlideStateChange(int state) {
	    // secondary menu fully opened
	    if ((state & 6) == 4) {
		gotoNearBy();
	    }

	}

	@Override
	public void onSlideOffsetChange(float percent) {
	    if (percent >= 0)
		return;
	    // The listener is attached before onCreate caches these views, so they are looked up again
	    // here if still missing.
	    if (nearLayout == null || mArrow == null) {
		nearLayout = (LinearLayout) findViewById(R.id.near_layout);
		mArrow = (ImageView) findViewById(R.id.nearbyarrow);
	    }
	    // Horizontal scale falls linearly with the offset, for example -0.25 gives 0.5, -0.5 gives
	    // 0 and -1 gives -1, mirroring the arrow past the midpoint; beyond that point the vertical
	    // scale 2+percent applies, so -0.75 gives 1.25 and -1 gives 1.
	    float x = percent * 2 + 1.0f;
	    Matrix mat = new Matrix();
	    mat.setScale(x, 1.0f, mArrow.getWidth() / 2, mArrow.getHeight() / 2);
	    if (percent < -0.5) {
		mat.setScale(x, 2.0f + percent, mArrow.getWidth() / 2, mArrow.getHeight() / 2);
	    }
	    mArrow.setScaleType(ImageView.ScaleType.MATRIX);
	    mArrow.setImageMatrix(mat);
	}

	@Override
	public boolean isScrollEnable() {
	    // The base class returns false, so scrolling is enabled only where a subclass overrides
	    // isLastPage.
	    return isLastPage();
	}
    };

    protected boolean isLastPage() {
	return false;
    }

    protected void gotoNearBy() {
    }

    public void setSlideRole(int res) {
	// Does nothing until setContentView has found the menu.
	if (mSlideMenu != null) {
	    getLayoutInflater().inflate(res, mSlideMenu, true);
	}
    }

    public SlideMenu getSlideMenu() {
	return mSlideMenu;
    }

    private LinearLayout nearLayout;
    private ImageView mArrow;
}
