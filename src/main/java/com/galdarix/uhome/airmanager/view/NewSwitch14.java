package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the settings rows. setRefersh(false) redraws it dimmed for a state the
 * user can't change (not logged in); taps still reach the checked-change listener, which shows
 * the reason.
 */
public class NewSwitch14 extends Switch {

    public NewSwitch14(Context context) {
        super(context);
    }

    public NewSwitch14(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewSwitch14(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefersh(boolean operable) {
        setAlpha(operable ? 1f : 0.4f);
        invalidate();
    }
}
