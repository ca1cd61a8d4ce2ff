/*
 * Connects the air-conditioner control screen's widgets to a ControlActivity, which holds the
 * device state, and writes that state back into the widgets. initView fills the view fields and
 * attaches the listeners. setModeInfo(UserAirMode) copies a mode from the server into the
 * activity, and setControlInfo then redraws from it. A click that changes the device first passes
 * the shared throttle in isTimeToCallonClick, then an IR binding check and an IR code check, and
 * then either runs its change at once or hands it to a background download. The countdown lives
 * only as "h:mm" text in mTimerValue, which mTimerRunnable lowers by one minute per tick through
 * the activity's Handler.
 */
package com.galdarix.uhome.airmanager.helper;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.ControlActivity;
import com.galdarix.uhome.airmanager.activity.ControlActivity.WhatChanged;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.device.AcMode;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.Temperature;
import com.galdarix.uhome.airmanager.device.Value;
import com.galdarix.uhome.airmanager.device.WindSpeed;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.view.ConfigureLayout;
import com.galdarix.uhome.airmanager.view.TimerImageButton;
import com.galdarix.uhome.airmanager.view.wheel.NumericWheelAdapter;
import com.galdarix.uhome.airmanager.view.wheel.OnWheelChangedListener;
import com.galdarix.uhome.airmanager.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

public class ControlUIHelper {
    /**
     * Shortest gap, in milliseconds, between two control clicks that isTimeToCallonClick will
     * accept.
     */
    private static final long CONTROL_TIME_INTERVEL = 800L;
    private static final boolean DEBUG = true;
    private ControlActivity mActivity;
    private int mWheelTextColor;
    private int mWheelTextSize;

    /**
     * Static, so one throttle window is shared by every ControlUIHelper instance in the process,
     * not kept per screen.
     */
    private static long mLastControlSysTimeMillis;
    private ImageButton mACPowerButton;
    private ImageView mAcModeImage;
    private TextView mAcModelValue;
    private ImageButton mAcModeLeft;
    private ImageButton mAcModeRight;

    private TextView mCurrentTempValue;
    private ImageButton mJinghuaqiButton;
    private ImageButton mJinghuaqiLeft;
    private ImageButton mJinghuaqiRight;
    private TextView mJinghuaqiValue;
    private TextView mModeValue;

    private View mMengBan1;
    private View mMengBan2;

    private ImageButton mTempLeft;
    private ImageButton mTempRight;
    private TextView mTempValue;

    private RelativeLayout mTimePanel;
    private LinearLayout mTimePickPanel;
    private TimerImageButton mTimePicker;
    private ImageButton mTimerSwitcher;
    private TextView mTimerValue;

    private ImageButton mWindLeft;
    private ImageButton mWindRight;
    private TextView mWindValue;

    private boolean isTimePickerInited = false;
    private final List<ConfigureLayout> mWheelList = new ArrayList<ConfigureLayout>();


    static {
        // Starting at zero means the first click is always accepted, because the current time
        // minus 0 is far above 800.
        ControlUIHelper.mLastControlSysTimeMillis = 0L;
    }

    /**
     * Only stores the activity; no views are looked up here, so initView must run once the
     * activity's layout is set.
     */
    public ControlUIHelper(ControlActivity activity) {
        this.mMengBan1 = null;
        this.mMengBan2 = null;
        this.mActivity = activity;
    }

    /**
     * The AC mode, temperature and wind layouts reuse the child ids tv_value, ib_decrease and
     * ib_increase, so each lookup goes through its own container view to reach the right widget.
     */
    private void initACModePart() {
        View acModeLayout = this.mActivity.findViewById(R.id.layout_ac_mode);
        this.mAcModelValue = (TextView) acModeLayout.findViewById(R.id
                .tv_value);
        this.mAcModeLeft = (ImageButton) acModeLayout.findViewById(R.id
                .ib_decrease);
        // Both arrows share mAcModeListener, whose runnable only calls increase, so the left arrow
        // also steps the AC mode forward.
        this.mAcModeLeft.setOnClickListener(mAcModeListener);
        this.mAcModeRight = (ImageButton) acModeLayout.findViewById(R.id
                .ib_increase);
        this.mAcModeRight.setOnClickListener(mAcModeListener);

        this.mAcModeImage = (ImageView) this.mActivity.findViewById(R.id.ac_mode_img);
    }

    private void initACPowerButton() {
        // The two mengban views must be found before setACPowerUI runs below, because that method
        // changes their visibility.
        this.mMengBan1 = this.mActivity.findViewById(R.id.mengban1);
        this.mMengBan2 = this.mActivity.findViewById(R.id.mengban2);

        this.mACPowerButton = (ImageButton) this.mActivity.findViewById(R.id.order_swicther);
        this.setACPowerUI(this.mActivity.isDevicePowerOn());
        this.mACPowerButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A click rejected by the throttle does nothing. An accepted click on a device
                // with no bound AC also does nothing, but it still starts a new 800 ms window.
                if (ControlUIHelper.this.isTimeToCallonClick()) {
                    final Device device = ControlUIHelper.this.mActivity.getDevice();
                    String mac = device.mac;
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            // Flips power first, then redraws the button and timer from the new
                            // state and sends that state. Turning off also clears the time limit.
                            ControlUIHelper.this.mActivity.setDevicePowerOn(!ControlUIHelper.this.mActivity.isDevicePowerOn());
                            ControlUIHelper.this.setACPowerUI(ControlUIHelper.this.mActivity.isDevicePowerOn());
                            ControlUIHelper.this.setTimerSwitcherUI();
                            ControlUIHelper.this.mActivity.sendPowerOrder(ControlUIHelper.this.mActivity.isDevicePowerOn());
                            if(!ControlUIHelper.this.mActivity.isDevicePowerOn())
                            {
                                ControlUIHelper.this.mActivity.setTimeLimitOn(false);
                            }
                        }
                    };
                    // 查看设备是否已经绑定红外
                    if (AirBoxIRDeviceHelper.checkBindAC(mActivity, device)) {
                        // 查看资源文件是否已存在红外编码库定制文件
                        if (AirBoxIRDeviceHelper
                                .checkIRCode(mActivity, device.getAcDevice())) {
                            // The IR code is already present, so the toggle runs now on the UI
                            // thread.
                            runnable.run();
                        } else {
                            // With no IR code yet, the same runnable goes to the download helper
                            // with the device mac, and the toggle happens only if that helper runs
                            // it.
                            AirBoxIRDeviceHelper
                                    .downLoadIrCodeBackground(mActivity, mac,
                                            device.getAcDevice(), runnable);
                        }
                    }
                }
            }
        });
    }

    private void initJinghuaqiPart() {
        // The purifier button sits inside layout_jinghuaqi and is looked up through it.
        this.mJinghuaqiButton = ((ImageButton) this.mActivity.findViewById(R.id.layout_jinghuaqi).findViewById(R.id.jinghuaqi_order_swicther));
        this.mJinghuaqiButton.setOnClickListener(mJinghuaqiListener);
        // Draws the starting icon from the activity's current purifier state.
        setJinghuaqiState();
    }

    private void initTempPart() {
        View tempLayout = this.mActivity.findViewById(R.id.layout_temp);
        this.mTempValue = (TextView) tempLayout.findViewById(R.id.tv_value);
        this.mTempValue.setTypeface(HomeActivity.numberTypeface);
        this.mCurrentTempValue = (TextView) this.mActivity.findViewById(R.id.tv_current_temp);
        this.mCurrentTempValue.setTypeface(HomeActivity.numberTypeface);
        this.mTempLeft = (ImageButton) tempLayout.findViewById(R.id.ib_decrease);
        // Each arrow's tag holds the activity's Temperature object. The shared mLeftListener and
        // mRightListener read the tag to find which Value to change.
        this.mTempLeft.setTag(this.mActivity.getACTemperature());
        this.mTempLeft.setOnClickListener(mLeftListener);
        this.mTempRight = (ImageButton) tempLayout.findViewById(R.id.ib_increase);
        this.mTempRight.setTag(this.mActivity.getACTemperature());
        this.mTempRight.setOnClickListener(mRightListener);
    }

    private void initTimerLine() {
        // The clock icon and the time text both open the picker, through this one listener.
        OnClickListener showPanelListener = new OnClickListener() {
            public void onClick(View v) {
                ControlUIHelper.this.showTimePickPanel();
            }
        };
        this.mTimePanel = (RelativeLayout) this.mActivity.findViewById(R.id.timer_line_normal);
        this.mTimePicker = (TimerImageButton) this.mActivity.findViewById(R.id.iv_timer);
        this.mTimePickPanel = (LinearLayout) this.mActivity.findViewById(R.id.time_picker_panel);
        this.mTimePicker.setOnClickListener(showPanelListener);
        this.mTimerValue = (TextView) this.mActivity.findViewById(R.id.tv_time_value);
        this.mTimerValue.setTypeface(HomeActivity.numberTypeface);
        this.mTimerValue.setOnClickListener(showPanelListener);
        this.mTimerSwitcher = (ImageButton) this.mActivity.findViewById(R.id.ib_timer_switcher);
        this.mTimerSwitcher.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The switcher works only while powered. Switching on sets 1:00. Switching off
                // sets 0:00, and setTimerValue then also forces the limit off. After that,
                // refreshTimer schedules the countdown only if the limit ended up on.
                if (ControlUIHelper.this.mActivity.isDevicePowerOn()) {
                    ControlUIHelper.this.mActivity.setTimeLimitOn(!ControlUIHelper.this.mActivity.isTimeLimitOn());
                    if (!ControlUIHelper.this.mActivity.isTimeLimitOn()) {
                        ControlUIHelper.this.setTimerValue(0, 0);
                    } else {
                        ControlUIHelper.this.setTimerValue(1, 0);
                    }
                    ControlUIHelper.this.refreshTimer();
                    ControlUIHelper.this.setTimerSwitcherUI();
                    ControlUIHelper.this.mActivity.setAMMode();
                }
            }
        });
        // The timer starts out showing 1:00, the same default the switcher and setModeInfo use
        // when no limit is set.
        this.setTimerValue(1, 0);
        this.setTimerSwitcherUI();
    }

    /**
     * Builds the two picker wheels: index 0 for hours 0 to 12 and index 1 for minutes 0 to 59. It
     * is called lazily from showTimePickPanel, and only once, because isTimePickerInited guards
     * it.
     */
    private void initTimePickPanel() {
        Resources resources = this.mActivity.getResources();
        LinearLayout pickerLayout = (LinearLayout) this.mActivity.findViewById(R.id.time_picker);
        // -1 is MATCH_PARENT, and weight 1.0 gives each of the two wheels an equal share of the
        // width.
        LayoutParams params = new LayoutParams(-1, -1, 1.0f);
        this.mWheelTextSize = resources.getDimensionPixelSize(R.dimen.ctr_time_pick_panel_wheel_item_textSize);
        this.mWheelTextColor = resources.getColor(R.color.ctr_time_pick_panel_wheel_item_textColor);
        int selectTextColor = resources.getColor(R.color.ctr_time_pick_panel_wheel_selected_item_textColor);
        for (int index = 0; index < 2; index++) {
            ConfigureLayout layout = new ConfigureLayout(this.mActivity);
            layout.setIsDrawBackgroundGrid(false);
            int start = 0;
            // These defaults set the hour wheel; the minute branch below replaces the end with 59.
            int end = 12;
            int step = 1;
            if (index == 0) {
                layout.setUnitName(resources.getString(R.string.hour));
            } else {
                layout.setUnitName(resources.getString(R.string.minute));
                start = 0;
                end = 59;
            }
            NumericWheelAdapter adapter = new NumericWheelAdapter
                    (this.mActivity, start, end, step);
            adapter.setTextTypeface(HomeActivity.numberTypeface);
            adapter.setTextSize(this.mWheelTextSize);
            adapter.setTextColor(this.mWheelTextColor);
            layout.setSelectedItemTextColor(selectTextColor);
            layout.setViewAdapter(adapter);
            layout.showDefaultValue(0);
            if (index == 0) {
                // Only the hour wheel gets this listener. Moving to 12 sets minutes to 0 and locks
                // them, so the longest setting is 12:00. Leaving 12 unlocks them. The minute wheel
                // is read at call time, by which point index 1 already exists.
                layout.setOnWheelChangedListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        ConfigureLayout minute = ControlUIHelper.this.mWheelList.get(1);
                        if (newValue == 12) {
                            minute.setCurrentItem(0);
                            minute.setEnabled(false);
                        } else if (oldValue == 12) {
                            minute.setEnabled(true);
                        }
                    }
                }, "hour");
            }
            pickerLayout.addView(layout.getLayout(), params);
            // Adding at the index keeps the list as hour then minute, which the get(0) and get(1)
            // calls rely on.
            this.mWheelList.add(index, layout);
        }
        Button btnYes = (Button) this.mActivity.findViewById(R.id.btn_yes);
        Button btnNo = (Button) this.mActivity.findViewById(R.id.btn_no);
        // Confirming hides the picker, turns the limit on and shows the chosen time. A choice of 0
        // hours and 0 minutes makes setTimerValue turn the limit back off.
        btnYes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ControlUIHelper.this.mTimePanel.setVisibility(View.VISIBLE);
                ControlUIHelper.this.mTimePickPanel.setVisibility(View.GONE);
                ControlUIHelper.this.mActivity.setTimeLimitOn(true);
                int hour = ControlUIHelper.this.mWheelList.get(0).getCurrentViewIndex();
                int min = ControlUIHelper.this.mWheelList.get(1).getCurrentViewIndex();
                ControlUIHelper.this.setTimerValue(hour, min);
                ControlUIHelper.this.mActivity.setAMMode();
            }
        });
        // Cancelling only closes the picker; the timer value and the limit stay as they were.
        btnNo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ControlUIHelper.this.mTimePanel.setVisibility(View.VISIBLE);
                ControlUIHelper.this.mTimePickPanel.setVisibility(View.GONE);
            }
        });
    }

    private void initWindPart() {
        View windLayout = this.mActivity.findViewById(R.id.layout_wind);
        this.mWindValue = (TextView) windLayout.findViewById(R.id.tv_value);
        this.mWindLeft = (ImageButton) windLayout.findViewById(R.id.ib_decrease);
        // As with temperature, both wind arrows carry the activity's WindSpeed object as their
        // tag, for the shared listeners.
        this.mWindLeft.setTag(this.mActivity.getACWindSpeed());
        this.mWindLeft.setOnClickListener(mLeftListener);
        this.mWindRight = (ImageButton) windLayout.findViewById(R.id.ib_increase);
        this.mWindRight.setTag(this.mActivity.getACWindSpeed());
        this.mWindRight.setOnClickListener(mRightListener);
    }

    /**
     * Example: if the last accepted click was at 10,000 ms, a click at 10,500 gives 500 < 800 and
     * is rejected without moving the timestamp. A click at 10,900 is accepted and becomes the new
     * timestamp.
     */
    private boolean isTimeToCallonClick() {
        if (System.currentTimeMillis() - ControlUIHelper.mLastControlSysTimeMillis < CONTROL_TIME_INTERVEL) {
            return false;
        }
        ControlUIHelper.mLastControlSysTimeMillis = System.currentTimeMillis();
        return true;
    }

    /**
     * Removing before posting keeps at most one tick pending, so a repeated call restarts the
     * 60-second wait instead of stacking ticks. mTimerRunnable calls this first, so it re-posts
     * itself each minute while the limit stays on.
     */
    private void refreshTimer() {
        if (this.mActivity.isTimeLimitOn()) {
            Handler handler = this.mActivity.getHandler();
            handler.removeCallbacks(this.mTimerRunnable);
            handler.postDelayed(this.mTimerRunnable, 60000L);
        }
    }

    private void setAcModeState() {
        // Mode value 0 shows the arrows plus the AcMode's own drawable and text. Value 1 shows the
        // comfort icon and text, and any other value shows the energy-saving ones, with the arrows
        // hidden in both cases.
        if (this.mActivity.getMode().value() == 0) {
            this.mAcModeLeft.setVisibility(View.VISIBLE);
            this.mAcModeRight.setVisibility(View.VISIBLE);

            AcMode acMode = mActivity.getACMode();
            this.mAcModeImage.setImageDrawable(mActivity.getResources().getDrawable(
                    acMode.valueDrawble()));
            this.mAcModelValue.setText(acMode.valueString());

        } else {
            this.mAcModeLeft.setVisibility(View.GONE);
            this.mAcModeRight.setVisibility(View.GONE);

            if (this.mActivity.getMode().value() == 1) {
                this.mAcModeImage.setImageDrawable(mActivity.getResources().getDrawable(
                        R.drawable.ic_suit));
                this.mAcModelValue.setText(R.string.mode_comfortable);
            } else {
                this.mAcModeImage.setImageDrawable(mActivity.getResources().getDrawable(
                        R.drawable.ic_energy_saving));

                this.mAcModelValue.setText(R.string.mode_energy_save);

            }

        }
    }

    /**
     * Drawable level 1 marks the switcher as on and level 0 as off. When power is off or there is
     * no limit, the text resets to 0:00 and the clock stops rotating. When a limit is active, the
     * text is left untouched.
     */
    private void setTimerSwitcherUI() {
        Drawable drawable = this.mTimerSwitcher.getDrawable();
        if (!this.mActivity.isDevicePowerOn()) {
            drawable.setLevel(0);
            this.mTimerValue.setText("0:00");
            this.mTimePicker.stopRotate();
        } else if (this.mActivity.isTimeLimitOn()) {
            drawable.setLevel(1);
            this.mTimePicker.startRotate();
        } else {
            mTimerValue.setText("0:00");
            drawable.setLevel(0);
            this.mTimePicker.stopRotate();
        }
    }

    /**
     * The two mengban views are hidden while the power is on and shown while it is off.
     */
    public void setACPowerUI(boolean isPowerOn) {
        int resid = R.drawable.ic_ctrl_off;
        if (isPowerOn) {
            resid = R.drawable.ic_ctrl_on;
            this.mMengBan1.setVisibility(View.GONE);
            this.mMengBan2.setVisibility(View.GONE);
        } else {
            this.mMengBan1.setVisibility(View.VISIBLE);
            this.mMengBan2.setVisibility(View.VISIBLE);
        }
        this.mACPowerButton.setImageResource(resid);

    }

    /**
     * Call this once after the layout is set and before setControlInfo or setModeInfo, which use
     * the view fields it fills in.
     */
    public void initView() {
        this.initACPowerButton();
        this.initTimerLine();
        this.initACModePart();
        this.initTempPart();
        this.initWindPart();
        this.initJinghuaqiPart();
    }

    public void setCurrentTemp(int temp) {
        String valueString = String.valueOf(temp);
        this.mCurrentTempValue.setText(valueString);
    }

    /**
     * Redraws temperature, wind, purifier and AC mode. The temperature and wind arrows show only
     * when the mode value is 0.
     */
    public void setControlInfo() {
        int visibility = View.VISIBLE;
        this.mTempValue.setText(this.mActivity.getACTemperature().valueString());
        this.mWindValue.setText(this.mActivity.getACWindSpeed().valueString());
        this.setJinghuaqiState();
        this.setAcModeState();

        boolean enabled = this.mActivity.getMode().value() == 0;
        if (!enabled) {
            visibility = View.GONE;
        }
        this.mTempLeft.setVisibility(visibility);
        this.mTempRight.setVisibility(visibility);
        this.mWindLeft.setVisibility(visibility);
        this.mWindRight.setVisibility(visibility);

    }

    public void setJinghuaqiState() {
        // A purifier state value of 0 shows the on icon, and any other value shows the off icon.
        if (this.mActivity.getJinghuaqiState().value() == 0) {
            this.mJinghuaqiButton.setImageResource(R.drawable.ic_ctrl_on);
        } else {
            this.mJinghuaqiButton.setImageResource(R.drawable.ic_ctrl_off);
        }
    }

    public void setModeInfo() {
        this.mModeValue.setText(this.mActivity.getMode().valueString());
    }

    public void setModeInfo(UserAirMode mode) {
        // A null mode is ignored. The power state counts as on only when onoff exactly equals the
        // fixed string; a null or any other value means off.
        if (mode != null) {
            boolean isDevicePowerOn = false;
            if (mode.onoff != null && mode.onoff.equals("20e00E")) {
                isDevicePowerOn = true;
            }
            this.mActivity.setDevicePowerOn(isDevicePowerOn);
            this.setACPowerUI(isDevicePowerOn);
            // The mode is forced to 0 before the server's temperature, wind speed and AC mode are
            // copied into the activity.
            this.mActivity.getMode().setValue(0);
            this.mActivity.getACTemperature().setValue(mode.temperature);
            this.mActivity.getACWindSpeed().setValue(mode.windspeed);
            this.mActivity.getACMode().setValue(mode.acmode);

            // With the mode at 0, an AC mode value of 2 coming from the server is replaced by 0.
            if (this.mActivity.getMode().value() == 0 && this
                    .mActivity.getACMode().value() == 2) {
                this.mActivity.getACMode().setValue(0);
            }

            // A null time leaves the timer as it was. "9999" means no limit and shows 1:00.
            // Otherwise the first two characters are hours and the rest minutes, so "0130" gives
            // 1:30 and "0000" gives 0:00, which setTimerValue turns off again. If parsing fails,
            // the old text stays while the limit is still set on.
            String time = mode.time;
            if (time != null) {
                if (time.equals("9999")) {
                    this.mActivity.setTimeLimitOn(false);
                    this.setTimerValue(1, 0);
                } else {
                    this.mActivity.setTimeLimitOn(true);
                    try {
                        int hour = Integer.valueOf(time.substring(0, 2));
                        int min = Integer.valueOf(time.substring(2));
                        this.setTimerValue(hour, min);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    this.refreshTimer();
                }
            }
            this.setTimerSwitcherUI();
            boolean isApPowerOn = false;
            // The purifier state is taken from apOnoff, compared with the same fixed string as
            // onoff.
            if (mode.apOnoff != null && mode.apOnoff.equals("20e00E")) {
                isApPowerOn = true;
            }

            this.mActivity.setJinghuaqiState(isApPowerOn);
            // Runs last, so the redraw reflects every value copied above.
            this.setControlInfo();
        }
    }

    /**
     * Example: (1, 5) formats as "1:05". Any call with 0 and 0 also switches the limit off and
     * redraws the switcher, which every caller relies on to end a countdown.
     */
    private void setTimerValue(int hour, int min) {
        try {
            String value = String.format("%d:%02d", hour, min);
            this.mTimerValue.setText(value);
            if (hour == 0 && min == 0) {
                this.mActivity.setTimeLimitOn(false);
                this.setTimerSwitcherUI();
            }
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }

    private void showTimePickPanel() {
        // The picker opens only while the device is powered and a limit is active.
        if (mActivity.isDevicePowerOn() && this.mActivity.isTimeLimitOn()) {
            if (!isTimePickerInited) {
                initTimePickPanel();
                isTimePickerInited = true;
            }
            this.mTimePanel.setVisibility(View.GONE);
            this.mTimePickPanel.setVisibility(View.VISIBLE);
            int hour = 0;
            int min = 0;
            try {
                // The wheels are preset from the displayed "h:mm" text; if that text does not
                // parse, both start at 0.
                String[] multiValue = this.mTimerValue.getText().toString().split(":");
                hour = Integer.valueOf(multiValue[0]);
                min = Integer.valueOf(multiValue[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mWheelList.get(0).setCurrentItem(hour);
            // The hour wheel's listener locks the minutes at 12 hours, so 0 is used here to match.
            if (hour == 12)
                min = 0;
            this.mWheelList.get(1).setCurrentItem(min);
        }
    }

    public String getTimerValue() {
        // Returns the displayed text, for example "1:30", or "0:00" when there is no limit or the
        // power is off.
        return mTimerValue.getText().toString();
    }

    private int getHourInTimer() {
        int i = 0;
        try {
            // Parses the hour part of the timer text and returns 0 if that fails.
            i = Integer.valueOf(this.mTimerValue.getText().toString().split(":")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * Uses the same throttle, binding check and IR code check as the power button. The runnable
     * checks power again because it may run later, after a download.
     */
    private final OnClickListener mAcModeListener = new OnClickListener() {
        public void onClick(View v) {
            if (isTimeToCallonClick()) {
                final Device device = mActivity.getDevice();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        if (!mActivity.isDevicePowerOn()) {
                            return;
                        }
                        mActivity.getACMode().increase();
                        setAcModeState();
                        // WhatChanged is set before sending, so the activity's order can tell
                        // which field changed.
                        mActivity.setWhatChanged(WhatChanged.AC_MODE);
                        mActivity.sendHongwaiOrder();
                    }
                };
                // 查看设备是否已经绑定红外
                if (AirBoxIRDeviceHelper.checkBindAC(mActivity, device)) {
                    // 查看资源文件是否已存在红外编码库定制文件
                    if (AirBoxIRDeviceHelper.checkIRCode(mActivity, device.getAcDevice())) {
                        runnable.run();
                    } else {
                        AirBoxIRDeviceHelper.downLoadIrCodeBackground(
                                mActivity, device.mac, device.getAcDevice(), runnable);
                    }
                }
            }

        }
    };


    /**
     * These mode listeners use no throttle and no IR checks. They step the mode, let the activity
     * react, then send the order.
     */
    private final OnClickListener mModeLeftListener = new OnClickListener() {
        public void onClick(View v) {
            if (!mActivity.isDevicePowerOn()) {
                return;
            }
            mActivity.getMode().decrease();
            mActivity.onModeChanged();
            mActivity.sendHongwaiOrder();
        }
    };
    private final OnClickListener mModeRightListener = new OnClickListener() {
        public void onClick(View v) {
            if (!mActivity.isDevicePowerOn()) {
                return;
            }
            mActivity.getMode().increase();
            mActivity.onModeChanged();
            mActivity.sendHongwaiOrder();
        }
    };
    private final OnClickListener mLeftListener = new OnClickListener() {
        public void onClick(final View v) {
            if (isTimeToCallonClick()) {
                final Device device = mActivity.getDevice();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {

                        // The tag identifies the value: temperature changes only while powered and
                        // in mode 0, and anything else only needs power. WhatChanged is set even
                        // when the change is then refused.
                        Value value = (Value) v.getTag();
                        if (value instanceof Temperature) {
                            mActivity.setWhatChanged(WhatChanged.TEMP);
                            if (!mActivity.isDevicePowerOn() || mActivity.getMode().value() != 0) {
                                return;
                            }
                        } else {
                            if (value instanceof WindSpeed) {
                                mActivity.setWhatChanged(WhatChanged.WIND_SPEED);
                            }
                            if (!mActivity.isDevicePowerOn()) {
                                return;
                            }
                        }
                        // Changes the shared Value object in place, redraws every control from the
                        // activity, then sends the order.
                        value.decrease();
                        setControlInfo();
                        mActivity.sendHongwaiOrder();

                    }
                };
                // 查看设备是否已经绑定红外
                if (AirBoxIRDeviceHelper.checkBindAC(mActivity, device)) {
                    // 查看资源文件是否已存在红外编码库定制文件
                    if (AirBoxIRDeviceHelper.checkIRCode(mActivity, device.getAcDevice())) {
                        runnable.run();
                    } else {
                        AirBoxIRDeviceHelper.downLoadIrCodeBackground(
                                mActivity, device.mac, device.getAcDevice(), runnable);
                    }
                }
            }

        }
    };
    /**
     * Mirrors mLeftListener exactly, except that it calls increase.
     */
    private final OnClickListener mRightListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (isTimeToCallonClick()) {
                final Device device = mActivity.getDevice();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {

                        Value value = (Value) v.getTag();
                        if (value instanceof Temperature) {
                            mActivity.setWhatChanged(WhatChanged.TEMP);
                            if (!mActivity.isDevicePowerOn() || mActivity.getMode().value() != 0) {
                                return;
                            }
                        } else {
                            if (value instanceof WindSpeed) {
                                mActivity.setWhatChanged(WhatChanged.WIND_SPEED);
                            }
                            if (!mActivity.isDevicePowerOn()) {
                                return;
                            }
                        }
                        value.increase();
                        setControlInfo();
                        mActivity.sendHongwaiOrder();

                    }
                };
                // 查看设备是否已经绑定红外
                if (AirBoxIRDeviceHelper.checkBindAC(mActivity, device)) {
                    // 查看资源文件是否已存在红外编码库定制文件
                    if (AirBoxIRDeviceHelper.checkIRCode(mActivity, device.getAcDevice())) {
                        runnable.run();
                    } else {
                        AirBoxIRDeviceHelper.downLoadIrCodeBackground(
                                mActivity, device.mac, device.getAcDevice(), runnable);
                    }
                }
            }
        }
    };
    /**
     * Uses the AP binding and the AP device's IR code instead of the AC ones. There is no power
     * check, so the purifier toggles whatever the AC power state.
     */
    private final OnClickListener mJinghuaqiListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isTimeToCallonClick()) {
                final Device device = mActivity.getDevice();
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        // Steps the activity's purifier state, redraws its icon, and sends the
                        // order for the AP device.
                        mActivity.getJinghuaqiState().increase();
                        setJinghuaqiState();
                        mActivity.sendJinghuaqiHongwai(device.getApDevice());
                    }
                };
                // 查看设备是否已经绑定红外
                if (AirBoxIRDeviceHelper.checkBindAP(mActivity, device)) {
                    // 查看资源文件是否已存在红外编码库定制文件
                    if (AirBoxIRDeviceHelper.checkIRCode(mActivity, device.getApDevice())) {
                        runnable.run();
                    } else {
                        AirBoxIRDeviceHelper.downLoadIrCodeBackground(
                                mActivity, device.mac, device.getApDevice(), runnable);
                    }
                }
            }
        }
    };
    /**
     * Each tick first re-posts itself, then lowers the displayed time by one minute. For example,
     * 1:00 becomes 0:59, and 0:01 becomes 0:00.
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posting happens before the count. When 0:00 turns the limit off, the tick already
            // posted finds the limit off and ends the chain.
            refreshTimer();
            if (mActivity.isTimeLimitOn()) {
                try {
                    String[] multiTime = mTimerValue.getText().toString().split(":");
                    int hour = Integer.valueOf(multiTime[0]);
                    int min = Integer.valueOf(multiTime[1]);
                    if (min > 0) {
                        min--;
                    } else if (hour > 0) {
                        hour--;
                        min = 59;
                    } else {
                        min = 0;
                        hour = 0;
                    }
                    setTimerValue(hour, min);
                    // When the count reaches zero, the device is marked off in the activity and
                    // the power and timer widgets are redrawn.
                    if (hour == 0 && min == 0) {
                        mActivity.setDevicePowerOn(false);
                        mActivity.setTimeLimitOn(false);
                        setTimerSwitcherUI();
                        setACPowerUI(mActivity.isDevicePowerOn());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


}
