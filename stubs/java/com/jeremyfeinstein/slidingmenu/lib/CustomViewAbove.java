// Stand-in for SlidingMenu's CustomViewAbove (com.jeremyfeinstein.slidingmenu.lib, the fork the weather
// module used): the layer holding the activity's content. While the menu is open, a tap on the
// content that the listener lets through closes the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talderel.wonderweather.navigation.main.onSlidingMenuDeterminListener;

public class CustomViewAbove extends FrameLayout {

    /** Decides whether a touch on the content belongs to the menu (true) or to the content. */
    public onSlidingMenuDeterminListener mListener;

    private final SlidingMenu mMenu;

    public CustomViewAbove(Context context, SlidingMenu menu) {
        super(context);
        mMenu = menu;
    }

    private boolean isMenuEvent(MotionEvent ev) {
        return mMenu.isMenuShowing() && (mListener == null || mListener.onEventDetermined(ev));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isMenuEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isMenuEvent(ev)) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mMenu.showContent(true);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
