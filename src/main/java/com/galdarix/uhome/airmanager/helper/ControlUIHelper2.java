/*
 * Runs the air-conditioner and air-purifier control screen for ControlActivity. It binds the
 * screen's views, keeps the power and timer flags, and turns taps into changes on the activity's
 * Value objects, followed by infrared orders. Each control action is built as a Runnable. For a
 * virtual device it is posted to the UI thread and setAMMode is called. Otherwise it needs a bound
 * device and an infrared code, and if the code is missing it is handed to a background download.
 * All click handlers share one 800 ms throttle. A countdown ticks once a minute on the activity's
 * Handler by rewriting the HH:MM text, and it powers the AC off when it reaches 00:00.
 */
package com.galdarix.uhome.airmanager.helper;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.activity.ControlActivity;
import com.galdarix.uhome.airmanager.activity.ControlActivity.WhatChanged;
import com.galdarix.uhome.airmanager.activity.HomeActivity;
import com.galdarix.uhome.airmanager.device.AcMode;
import com.galdarix.uhome.airmanager.device.Device;
import com.galdarix.uhome.airmanager.device.DeviceManager;
import com.galdarix.uhome.airmanager.device.Healthy;
import com.galdarix.uhome.airmanager.device.Temperature;
import com.galdarix.uhome.airmanager.device.Value;
import com.galdarix.uhome.airmanager.device.WindSpeed;
import com.galdarix.uhome.airmanager.hongwai.HongwaiHelper;
import com.galdarix.uhome.airmanager.server.IRDevice;
import com.galdarix.uhome.airmanager.server.UserAirMode;
import com.galdarix.uhome.airmanager.utils.Util;
import com.galdarix.uhome.airmanager.view.ConfigureLayout;
import com.galdarix.uhome.airmanager.view.wheel.NumericWheelAdapter;
import com.galdarix.uhome.airmanager.view.wheel.OnWheelChangedListener;
import com.galdarix.uhome.airmanager.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

public class ControlUIHelper2 {
    private ControlActivity mControl;
    private View mMengban1;
    // 两个title_line可处理的变量
    private RelativeLayout mACTitleLine,
                           mAPTitleLine;
    private ImageView mBack, mACSwitcher, mTimelimitSwitcher, mAPSwitcher;
    private TextView mTimerValue, mCurrTemp, mCustom;
    private FrameLayout mTimerLine;
    private RelativeLayout mTimerPicker;
    /**
     * Power and timer flags. mACPowerOn gates temperature, wind and mode changes. All three start
     * false until setModeInfo, a power toggle or the timer changes them.
     */
    private boolean mACPowerOn = false, mAPPowerOn = false, mTimeLimitOn = false;

    /**
     * The hour and minute wheels are built lazily, on the first showTimerPicker call.
     */
    private boolean isTimePickerInited = false;
    /**
     * Index 0 holds the hour wheel and index 1 the minute wheel; turnOnTimeLimit, showTimerPicker
     * and the hour listener all rely on this order.
     */
    private final List<ConfigureLayout> mWheelList = new ArrayList<ConfigureLayout>();
    
    /**
     * Minimum gap in milliseconds between two accepted clicks, checked by isTimeToCallonClick.
     */
    private static final long CONTROL_TIME_INTERVEL = 800L;
    /**
     * Static, so the last accepted click time is shared by every instance of this helper in the
     * process, not just this screen.
     */
    private static long mLastControlSysTimeMillis = 0L;
    

    /**
     * Left arrow of the temperature and wind items: lowers whichever Value initGenItem stored as
     * the tag of the tapped arrow.
     */
    private final View.OnClickListener mLeftListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            
            if (isTimeToCallonClick()) {

                final Device device = mControl.getDevice();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The tag is the object getACTemperature or getACWindSpeed returned when
                        // initGenItem ran, so the Value subtype decides which rule below applies.
                        Value value = (Value) v.getTag();
                        if(value instanceof Temperature) {
                            // The change marker is set before the power check, so it is set even
                            // when the early return leaves the value unchanged.
                            mControl.setWhatChanged(WhatChanged.TEMP);
                            // Temperature may change only with the AC on and the activity mode
                            // value at 0. For example, mode 3, which modeSwitcher sets when both
                            // devices are off, returns here.
                            if(! (mACPowerOn && mControl.getMode().value() == 0))
                                return;
                        } else {
                            if(value instanceof WindSpeed) {
                                mControl.setWhatChanged(WhatChanged.WIND_SPEED);
                            }
                            // Wind speed, and any other tagged value, only needs the AC to be on.
                            if(! mACPowerOn)
                                return;
                        }
                        value.decrease();
                        // After the decrease the whole control UI is repainted from activity
                        // state, and only then is the infrared order sent.
                        setControlUI();
                        mControl.sendHongwaiOrder();
                    }
                };
                
                // controlVirtualDevice returns true after it has already posted the runnable,
                // which skips the binding and code checks. Otherwise the AC must be bound, and the
                // runnable runs at once if the infrared code exists, or is passed to the
                // background download.
                if (! controlVirtualDevice(mControl, runnable) && AirBoxIRDeviceHelper.checkBindAC(mControl, device)) {
                    // 检测红外码
                    if (AirBoxIRDeviceHelper.checkIRCode(mControl, device.getAcDevice())) {
                        runnable.run();
                    } else {
                        AirBoxIRDeviceHelper.downLoadIrCodeBackground(mControl, device.mac, device.getAcDevice(),
                                runnable);
                    }
                }
            }
        }
    };

    /**
     * Right arrow of the temperature and wind items: the same gating as the left listener, but it
     * increases the value.
     */
    private final View.OnClickListener mRightListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            
            if (isTimeToCallonClick()) {

                final Device device = mControl.getDevice();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Value value = (Value) v.getTag();
                        if (value instanceof Temperature) {
                            mControl.setWhatChanged(WhatChanged.TEMP);
                            if (!(mACPowerOn && mControl.getMode().value() == 0))
                                return;
                        } else {
                            if(value instanceof WindSpeed) {
                                mControl.setWhatChanged(WhatChanged.WIND_SPEED);
                            }
                            if(!mACPowerOn)
                                return;
                        }
                        value.increase();
                        // The nc_item_temp format string gets the temperature's valueString. Only
                        // the temperature and wind texts are refreshed here, not the full control
                        // UI.
                        String temp = String.format(mControl.getString(R.string.nc_item_temp), mControl
                                .getACTemperature().valueString());
                        mTempItem.setTextValue(temp);
                        mWindItem.setTextValue(mControl.getACWindSpeed().valueString());
                        mControl.sendHongwaiOrder();
                    }
                };
                
                if (! controlVirtualDevice(mControl, runnable)) {
                    // 检测是否绑定
                    if (AirBoxIRDeviceHelper.checkBindAC(mControl, device)) {
                        // 检测红外码
                        if (AirBoxIRDeviceHelper.checkIRCode(mControl, device.getAcDevice())) {
                            runnable.run();
                        } else {
                            AirBoxIRDeviceHelper.downLoadIrCodeBackground(mControl, device.mac, device.getAcDevice(),
                                    runnable);
                        }
                    }
                }
            }
        }
    };

    /**
     * Both arrows of the mode item step the AC mode forward with increase, and only while the AC
     * is on.
     */
    private final View.OnClickListener mAcModeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            
            if (isTimeToCallonClick()) {

                final Device device = mControl.getDevice();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(mACPowerOn) {
                            mControl.getACMode().increase();
                            // setAcModeState repaints the mode icon and text only when the
                            // activity mode value is 0.
                            setAcModeState();
                            mControl.setWhatChanged(WhatChanged.AC_MODE);
                            mControl.sendHongwaiOrder();
                        }
                    }
                };
                
                if (! controlVirtualDevice(mControl, runnable)) {
                    // 检测是否绑定
                    if (AirBoxIRDeviceHelper.checkBindAC(mControl, device)) {
                        // 检测红外码
                        if (AirBoxIRDeviceHelper.checkIRCode(mControl, device.getAcDevice())) {
                            runnable.run();
                        } else {
                            AirBoxIRDeviceHelper.downLoadIrCodeBackground(mControl, device.mac, device.getAcDevice(),
                                    runnable);
                        }
                    }
                }
            }
        }
    };

    /**
     * Items one to four wrap the temperature, mode, wind and healthy layouts, in that order of
     * resource ids.
     */
    private ViewItem mTempItem, mWindItem, mModeItem, mHealItem;
    /**
     * Routes clicks by view id. The healthy item's arrows have ids nc_iv_item2 and nc_iv_item3
     * (see ViewItem.initItem), so a tap on either one toggles the healthy setting.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            if (isTimeToCallonClick()) {
                int i = v.getId();
                if (i == R.id.nc_back) {
                    exitControlPage();

                } else if (i == R.id.nc_ac_switcher) {
                    acPowerSwitcher();

                } else if (i == R.id.nc_ap_switcher) {
                    apPowerSwitcher();

                } else if (i == R.id.nc_timelimit_tv) {
                    showTimerPicker();

                } else if (i == R.id.nc_time_cancel) {
                    showTimerLine();

                } else if (i == R.id.nc_timelimit_switcher) {
                    turnOffTimeLimit(true);

                } else if (i == R.id.nc_time_comfrim) {
                    turnOnTimeLimit();

                } else if (i == R.id.nc_iv_item2 || i == R.id.nc_iv_item3) {
                    healthySwitcher();

                } else if (i == R.id.ha2_custom) {
                    // A virtual device gets an information dialog instead; a real device starts
                    // infrared learn mode for its mac.
                    if (mControl.isVirtualDevice())
                        NewDialogHelper.showPopupDialog(mControl, null, R.string.virtual_device_infrared, true, null, null);
                    else
                        AirBoxIRDeviceHelper.learnModeLogic(mControl, mControl.getDevice().mac);
                }
            }
        }
    };

    /**
     * initGenItem must run before checkHealthyItem, which uses mHealItem. initTimePicker sets
     * mTimeLineMengban, which setACPowerUI later reads.
     */
    public ControlUIHelper2(ControlActivity control) {
        mControl = control;
        initGenItem();
        initTimePicker();
        initAcApTitleLine();

        checkHealthyItem();
    }

    /**
     * Hides the healthy item, then shows it only when an AC infrared device exists and
     * HongwaiHelper reports healthy support for its brand, type and model.
     */
    public void checkHealthyItem() {
        IRDevice irDevice = mControl.getDevice().getAcDevice();
        HongwaiHelper whelper = HongwaiHelper.getInstance(mControl);
        mHealItem.hide();
        if (mHealItem != null && irDevice != null) {

            if (whelper.hasHealthy(irDevice.brand, irDevice.devType, irDevice.devModel))
                mHealItem.show();
            else
                mHealItem.hide();
        }
    }

    /**
     * Binds the title-line views. mMengban1 is the overlay that setACPowerUI shows while the AC is
     * off.
     */
    private void initAcApTitleLine() {
        mBack = (ImageView) mControl.findViewById(R.id.nc_back);
        mBack.setOnClickListener(mOnClickListener);
        mCurrTemp = (TextView) mControl.findViewById(R.id.nc_curr_temp);
        mACSwitcher = (ImageView) mControl.findViewById(R.id.nc_ac_switcher);
        mAPSwitcher = (ImageView) mControl.findViewById(R.id.nc_ap_switcher);
        mACSwitcher.setOnClickListener(mOnClickListener);
        mAPSwitcher.setOnClickListener(mOnClickListener);
        mACTitleLine = (RelativeLayout) mControl.findViewById(R.id.ac_title_line);
        mAPTitleLine = (RelativeLayout) mControl.findViewById(R.id.ap_title_line);
        
        mMengban1 = mControl.findViewById(R.id.mengban1);
        mCustom = (TextView) mControl.findViewById(R.id.ha2_custom);
        mCustom.setOnClickListener(mOnClickListener);
    }

    /**
     * Binds the timer line. On a local network the timer text gets no click listener and its
     * overlay is shown, so the picker cannot be opened from there.
     */
    private void initTimePicker() {
        mTimerLine = (FrameLayout) mControl.findViewById(R.id.nc_timer_line);
        mTimerPicker = (RelativeLayout) mControl.findViewById(R.id.nc_timer_picker_panel);
        mTimerValue = (TextView) mControl.findViewById(R.id.nc_timelimit_tv);
        mTimelimitSwitcher = (ImageView) mControl.findViewById(R.id.nc_timelimit_switcher);
        mTimerValue.setTypeface(HomeActivity.numberTypeface);
        
        mTimeLineMengban = mControl.findViewById(R.id.timer_line_mengban);
        if(DeviceManager.getInstance().isLocalNet()){
            mTimerValue.setOnClickListener(null);
            mTimeLineMengban.setVisibility(View.VISIBLE);
        } else {
            mTimerValue.setOnClickListener(mOnClickListener);
            mTimeLineMengban.setVisibility(View.GONE);
        }
        mTimelimitSwitcher.setOnClickListener(mOnClickListener);
    }

    /**
     * Builds two wheels into nc_time_picker: hours 0 to 12 and minutes 0 to 59, both shown with
     * the %02d format and starting at 0.
     */
    private void initTimePickPanel() {
        Resources resource = mControl.getResources();
        LinearLayout pickerLayout = (LinearLayout) mControl.findViewById(R.id.nc_time_picker);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
        int mWheelTextSize, mWheelTextColor;
        mWheelTextSize = resource.getDimensionPixelSize(R.dimen.ctr_time_pick_panel_wheel_item_textSize);
        mWheelTextColor = resource.getColor(R.color.ctr_time_pick_panel_wheel_item_textColor);
        int selectTextColor = resource.getColor(R.color.ctr_time_pick_panel_wheel_selected_item_textColor);

        for (int i = 0; i < 2; i++) {
            ConfigureLayout layout = new ConfigureLayout(mControl);
            layout.setIsDrawBackgroundGrid(false);
            // These are the hour wheel's bounds; the minute branch overrides end to 59.
            int start = 0, end = 12, step = 1;
            if (i == 0) {
                layout.setUnitName(resource.getString(R.string.hour));
            } else {
                layout.setUnitName(resource.getString(R.string.minute));
                start = 0;
                end = 59;
            }
            NumericWheelAdapter adapter = new NumericWheelAdapter(mControl, start, end, step, "%02d");
            adapter.setTextTypeface(HomeActivity.numberTypeface);
            adapter.setTextSize(mWheelTextSize);
            adapter.setTextColor(mWheelTextColor);
            layout.setSelectedItemTextColor(selectTextColor);
            layout.setViewAdapter(adapter);
            layout.showDefaultValue(0);
            // Only the hour wheel gets a listener, and it reads the minute wheel through
            // mWheelList, which is filled by the time the user can scroll.
            if(i == 0) {
                layout.setOnWheelChangedListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        ConfigureLayout minute = mWheelList.get(1);
                        // This caps the time at 12:00. Moving from 11 to 12 resets the minutes to
                        // 0 and disables that wheel; moving from 12 to 5 enables it again.
                        if(newValue == 12) {
                            minute.setCurrentItem(0);
                            minute.setEnabled(false);
                        } else if(oldValue == 12) {
                            minute.setEnabled(true);
                        }
                    }
                }, "hour");
            }
            pickerLayout.addView(layout.getLayout(), params);
            // Adding at index i keeps the hour wheel at index 0 and the minute wheel at index 1.
            mWheelList.add(i, layout);
        }

        ImageView btnYes, btnNo;
        btnYes = (ImageView) mControl.findViewById(R.id.nc_time_comfrim);
        btnNo = (ImageView) mControl.findViewById(R.id.nc_time_cancel);
        btnYes.setOnClickListener(mOnClickListener);
        btnNo.setOnClickListener(mOnClickListener);
    }

    private void initGenItem() {
        mTempItem = new ViewItem(mControl.findViewById(R.id.nc_item_1));
        mModeItem = new ViewItem(mControl.findViewById(R.id.nc_item_2));
        mWindItem = new ViewItem(mControl.findViewById(R.id.nc_item_3));
        mHealItem = new ViewItem(mControl.findViewById(R.id.nc_item_4));

        mTempItem.setIcon(R.drawable.nc_home);
        mTempItem.setBackground(R.color.nc_gen_item_1);
        mTempItem.setLeftOnClickListener(mLeftListener);
        mTempItem.setRightOnClickListener(mRightListener);
        // The tag hands mLeftListener and mRightListener the Value they change.
        mTempItem.setTag(mControl.getACTemperature());

        mWindItem.setIcon(R.drawable.nc_wind);
        mWindItem.setLeftOnClickListener(mLeftListener);
        mWindItem.setRightOnClickListener(mRightListener);
        mWindItem.setBackground(R.color.nc_gen_item_1);
        mWindItem.setTag(mControl.getACWindSpeed());

        mModeItem.setIcon(R.drawable.nc_sown);
        mModeItem.setBackground(R.color.nc_gen_item_2);
        // The mode item has no direction, so both arrows share mAcModeListener.
        mModeItem.setOnClickListener(mAcModeListener);

        mHealItem.setIcon(R.drawable.nc_leaf);
        mHealItem.setBackground(R.color.nc_gen_item_2);
        // Both arrows go to mOnClickListener, which matches them by their arrow ids.
        mHealItem.setOnClickListener(mOnClickListener);
    }

    public void setHealthyUI() {
        Healthy healthy = mControl.getHealthy();
        mHealItem.setTextValue(healthy.valueString());
    }

    /**
     * Toggles the healthy setting through increase. Unlike temperature and wind, it has no
     * AC-power check.
     */
    private void healthySwitcher() {
        final Device device = mControl.getDevice();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mControl.setWhatChanged(WhatChanged.HEALTHY);
                Healthy healthy = mControl.getHealthy();
                healthy.increase();
                mHealItem.setTextValue(healthy.valueString());
                mControl.sendHongwaiOrder();
            }
        };
        
        if (! controlVirtualDevice(mControl, runnable)) {
            // 检测是否绑定
            if (AirBoxIRDeviceHelper.checkBindAC(mControl, device)) {
                // 检测红外码
                if (AirBoxIRDeviceHelper.checkIRCode(mControl, device.getAcDevice())) {
                    runnable.run();
                } else {
                    AirBoxIRDeviceHelper.downLoadIrCodeBackground(mControl, device.mac, device.getAcDevice(), runnable);
                }
            }
        }
    }

    /**
     * Repaints every item, the title lines and the current room temperature from the activity's
     * state. It is called after a decrease and at the end of setModeInfo.
     */
    public void setControlUI() {
        setCurrTemp(mControl.getDevice().getTemp());

        String temp = String.format(mControl.getString(R.string.nc_item_temp), mControl
                .getACTemperature().valueString());
        mTempItem.setTextValue(temp);
        mWindItem.setTextValue(mControl.getACWindSpeed().valueString());
        // setHealthyUI below writes this same text again.
        mHealItem.setTextValue(mControl.getHealthy().valueString());

        setACPowerUI();
        setAPPowerUI();
        setAcModeState();
        setHealthyUI();
    }

    /**
     * When the mode value is not 0, the icon and text from the last repaint stay as they were.
     */
    private void setAcModeState() {
        if (mControl.getMode().value() == 0) {
            AcMode acMode = mControl.getACMode();
            mModeItem.setIcon(acMode.valueDrawble());
            mModeItem.setTextValue(acMode.valueString());
        }
    }

    /**
     * The HH:MM text is the only store of the remaining timer time; showTimerPicker and
     * mTimerRunnable both parse it back.
     */
    public String getTimerValue() {
        return mTimerValue.getText().toString();
    }

    /**
     * Zero-pads both parts; for example (1, 5) gives "01:05".
     */
    private void setTimerValue(int hour, int min) {
        try {
            String value = String.format("%02d:%02d", hour, min);
            mTimerValue.setText(value);
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Wraps one item layout made of an icon, a left arrow, a right arrow and a text view, all
     * found by fixed child ids.
     */
    private class ViewItem {
        private View mParent;
        ImageView mIcon, mLeft, mRight;
        TextView mTextView;

        public ViewItem(View v) {
            mParent = v;
            initItem();
            bigDecimal();
        }

        public void hide() {
            mParent.setVisibility(View.GONE);
        }

        public void show() {
            mParent.setVisibility(View.VISIBLE);
        }

        /**
         * Only the temperature item (nc_item_1) gets larger text, at size 30.
         */
        private void bigDecimal() {
            if (mParent.getId() == R.id.nc_item_1)
                mTextView.setTextSize(30f);
        }

        public void setLeftOnClickListener(View.OnClickListener l) {
            mLeft.setOnClickListener(l);
        }

        public void setRightOnClickListener(View.OnClickListener l) {
            mRight.setOnClickListener(l);
        }

        /**
         * Sets one listener on both arrows, for items that have no direction.
         */
        public void setOnClickListener(View.OnClickListener l) {
            mLeft.setOnClickListener(l);
            mRight.setOnClickListener(l);
        }

        /**
         * Both arrows carry the same tag, so either arrow listener finds the Value.
         */
        public void setTag(Object tag) {
            mLeft.setTag(tag);
            mRight.setTag(tag);
        }

        private void initItem() {
            mIcon = (ImageView) mParent.findViewById(R.id.nc_iv_item1);
            mLeft = (ImageView) mParent.findViewById(R.id.nc_iv_item2);
            mRight = (ImageView) mParent.findViewById(R.id.nc_iv_item3);
            mTextView = (TextView) mParent.findViewById(R.id.nc_tv_item1);
            mTextView.setTypeface(HomeActivity.numberTypeface);
        }

        public void setTextValue(String value) {
            mTextView.setText(value);
        }

        public void setIcon(int resId) {
            mIcon.setImageResource(resId);
        }

        public void setBackground(int colorResId) {
            mParent.setBackgroundColor(mControl.getResources().getColor(colorResId));
        }
    }

    /**
     * Builds the wheels once, swaps the timer line for the picker and presets the wheels from the
     * current text. If parsing fails, both wheels fall back to 0.
     */
    private void showTimerPicker() {
        if (!isTimePickerInited) {
            initTimePickPanel();
            isTimePickerInited = true;
        }

        mTimerLine.setVisibility(View.GONE);
        mTimerPicker.setVisibility(View.VISIBLE);

        int hour = 0, minute = 0;
        try {
            String[] time = getTimerValue().split(":");
            hour = Integer.valueOf(time[0]);
            minute = Integer.valueOf(time[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWheelList.get(0).setCurrentItem(hour);
        // This keeps the 12:00 cap: for example, the text "12:30" presets the wheels to 12 and 0.
        if (hour == 12)
            minute = 0;
        mWheelList.get(1).setCurrentItem(minute);
    }

    private void showTimerLine() {
        mTimerLine.setVisibility(View.VISIBLE);
        mTimerPicker.setVisibility(View.GONE);
    }

    public boolean isTimeLimitOn() {
        return mTimeLimitOn;
    }

    /**
     * Clears the flag, resets the text to 00:00 and hides the cancel switcher. The pending timer
     * tick then does nothing, because it checks mTimeLimitOn. Only upload true pushes the change
     * through setAMMode.
     */
    public void turnOffTimeLimit(boolean upload) {
        // 定时
        mTimeLimitOn = false;
        showTimerLine();
        setTimerValue(0, 0);
        mTimelimitSwitcher.setVisibility(View.INVISIBLE);
        if (upload)
            mControl.setAMMode();
    }

    /**
     * The wheels start at 0 with step 1, so the view index equals the hour or minute. Confirming
     * 00:00 is treated as turning the timer off.
     */
    public void turnOnTimeLimit() {
        int hour = mWheelList.get(0).getCurrentViewIndex();
        int min = mWheelList.get(1).getCurrentViewIndex();
        if (hour == 0 && min == 0) {
            turnOffTimeLimit(true);
        } else {
            mTimeLimitOn = true;
            showTimerLine();
            setTimerValue(hour, min);
            mTimelimitSwitcher.setVisibility(View.VISIBLE);
            // Schedules the first countdown tick 60 seconds from now, before the mode is uploaded.
            refreshTimer();
            mControl.setAMMode();
        }
    }

    /**
     * Flips the purifier flag without sending an order, then repaints its title line.
     */
    public void apPowerFlagSwitcher() {
        mAPPowerOn = !mAPPowerOn;
        setAPPowerUI();
    }

    /**
     * Flips the AC flag without sending an order, then repaints its title line.
     */
    public void acPowerFlagSwitcher() {
        mACPowerOn = !mACPowerOn;
        setACPowerUI();
    }
    public boolean isACPowerOn(){
        return mACPowerOn;
    }
    public boolean getAPPower(){
        return mAPPowerOn;
    }
    /**
     * The activity mode becomes 3 only when both devices are off; otherwise it is 0.
     */
    private void modeSwitcher() {
        if (!mACPowerOn && !mAPPowerOn) {
            mControl.getMode().setValue(3);
        } else {
            mControl.getMode().setValue(0);
        }
    }

    /**
     * toMode is 3 when switching off and 0 when switching on. Only switching on asks
     * Util.getDialogMsg for a confirmation message based on the device's current mode. A non-empty
     * message, on an activity that is not finishing, shows a popup whose confirm button runs
     * doAcSwitcher. Every other case runs it directly.
     */
    public void acPowerSwitcher() {
        final int toMode = mACPowerOn ? 3 : 0;

        if(! mACPowerOn && mControl.getDevice() != null) {
            final String msg = Util.getDialogMsg(mControl.getDevice().getMode(), toMode, false);
            Log.e("ControlActivity", msg);
            if(!mControl.isFinishing() && msg != null && ! msg.isEmpty()) {
                mControl.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        NewDialogHelper.getPopupDialog(mControl, msg, 0, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doAcSwitcher();
                            }
                        }, null, true).show();
                    }
                });
            } else {
                doAcSwitcher();
            }
        } else {
            doAcSwitcher();
        }
    }
    
    /**
     * The runnable flips the AC flag, recomputes the mode and sends the power order. Switching off
     * also clears the timer without uploading it.
     */
    private void doAcSwitcher() {
        final Device device = mControl.getDevice();
        final String mac = device.mac;

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                acPowerFlagSwitcher();
                modeSwitcher();
                mControl.sendPowerOrder(mACPowerOn);
                if (!mACPowerOn) {
                    turnOffTimeLimit(false);
                }
            }
        };
        
        if (! controlVirtualDevice(mControl, runnable)) {
            
            // 检测是否绑定Ac
            if (AirBoxIRDeviceHelper.checkBindAC(mControl, device)) {
                // 检测红外码是否存在
                if (AirBoxIRDeviceHelper.checkIRCode(mControl, device.getAcDevice())) {
                    runnable.run();
                } else {
                    AirBoxIRDeviceHelper.downLoadIrCodeBackground(mControl, mac, device.getAcDevice(), runnable);
                }
            }
        }
    }
    
    /**
     * Same confirmation flow as acPowerSwitcher, for the purifier.
     */
    public void apPowerSwitcher() {
        final int toMode = mAPPowerOn ? 3 : 0;
        if(!mAPPowerOn && mControl.getDevice() != null){
            final String msg = Util.getDialogMsg(mControl.getDevice().getMode(), toMode, false);
            Log.e("ControlActivity", msg);
            if(!mControl.isFinishing() && msg != null && !msg.isEmpty()) {
                mControl.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        NewDialogHelper.getPopupDialog(mControl, msg, 0, false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doApSwitcher();
                            }
                        }, null, true).show();
                    }
                });
            } else {
                doApSwitcher();
            }
        } else {
            doApSwitcher();
        }
    }
    
    /**
     * The purifier runnable reads its power from the activity's purifier state after increase,
     * rather than negating the flag, and then sends the infrared order to the purifier device.
     * Binding is checked with checkBindAP.
     */
    private void doApSwitcher() {
        final Device device = mControl.getDevice();
        
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                mControl.getJinghuaqiState().increase();
                mAPPowerOn = mControl.getJinghuaqiState().status();
                modeSwitcher();
                setAPPowerUI();
                mControl.sendJinghuaqiHongwai(device.getApDevice());
            }
        };
        
        if (! controlVirtualDevice(mControl, runnable)) {
            if(AirBoxIRDeviceHelper.checkBindAP(mControl, device)) {
                if(AirBoxIRDeviceHelper.checkIRCode(mControl, device.getApDevice())) {
                    runnable.run();
                } else {
                    AirBoxIRDeviceHelper.downLoadIrCodeBackground(mControl, device.mac, device.getApDevice(), runnable);
                }
            }
        }
        
    }

    public void exitControlPage() {
        mControl.onBackPressed();
    }

    /**
     * Formats the room temperature into the nc_curr_temp string.
     */
    public void setCurrTemp(int temp) {
        Resources r = mControl.getResources();
        mCurrTemp.setText(String.format(r.getString(R.string.nc_curr_temp), temp));
    }

    private View mTimeLineMengban;
    /**
     * Besides the switcher icon and title color, on a local network the timer overlay is shown
     * while the AC is on and hidden while it is off. mMengban1 covers the controls only while the
     * AC is off.
     */
    public void setACPowerUI() {
        if (mACPowerOn) {
            mACSwitcher.setImageResource(R.drawable.nc_poweron);
            mACTitleLine.setBackgroundColor(mControl.getResources().getColor(R.color.nc_title_line_on));
            if(DeviceManager.getInstance().isLocalNet()){
                mTimeLineMengban.setVisibility(View.VISIBLE);
            }
            mMengban1.setVisibility(View.GONE);
        } else {
            mACSwitcher.setImageResource(R.drawable.nc_poweroff);
            mACTitleLine.setBackgroundColor(mControl.getResources().getColor(R.color.nc_title_line_off));
            mMengban1.setVisibility(View.VISIBLE);
            if(DeviceManager.getInstance().isLocalNet()){
                mTimeLineMengban.setVisibility(View.GONE);
            }
        }
    }

    public void setAPPowerUI() {
        if (mAPPowerOn) {
            mAPSwitcher.setImageResource(R.drawable.nc_poweron);
            mAPTitleLine.setBackgroundColor(mControl.getResources().getColor(R.color.nc_title_line_on));
        } else {
            mAPSwitcher.setImageResource(R.drawable.nc_poweroff);
            mAPTitleLine.setBackgroundColor(mControl.getResources().getColor(R.color.nc_title_line_off));
        }
    }
    
    /**
     * Rejected clicks do not move the timestamp, so the window counts from the last accepted
     * click. For example, clicks at 1000 and 1500 ms: the second is rejected (500 < 800), while a
     * click at 1900 ms is accepted.
     */
    private boolean isTimeToCallonClick() {
        if(System.currentTimeMillis() - mLastControlSysTimeMillis < CONTROL_TIME_INTERVEL) return false;
        mLastControlSysTimeMillis = System.currentTimeMillis();
        return true;
    }
    
    /**
     * Loads a saved UserAirMode into the flags and the activity's values, then repaints. A null
     * mode changes nothing.
     */
    public void setModeInfo(UserAirMode mode) {
        if (mode != null) {
            // 红外
            mACPowerOn = false;
            // The AC counts as on only when onoff matches this exact string, an AC device is bound
            // and mode.mode is 0.
            if(mode.onoff != null && mode.onoff.equals("20e00E") && mControl.getDevice().getAcDevice() != null && mode.mode == 0) {
                mACPowerOn = true;
            }
            
            mControl.getMode().setValue(0);
            mControl.getACTemperature().setValue(mode.temperature);
            mControl.getACWindSpeed().setValue(mode.windspeed);
            mControl.getACMode().setValue(mode.acmode);
            mControl.getHealthy().setValue(Healthy.valueOf(mode.healthy));
            // An AC mode value of 2 is replaced by 0 while the activity mode is 0.
            if(mControl.getMode().value() == 0 && mControl.getACMode().value() == 2) {
                mControl.getACMode().setValue(0);
            }
            // A null time leaves the timer as it was. "9999" turns it off. Otherwise the first two
            // characters are hours and the rest are minutes; for example, "0130" shows 01:30 and
            // starts the countdown.
            String time = mode.time;
            if (time != null) {
                if (time.equals("9999")) {
                    turnOffTimeLimit(false);
                } else {
                    mTimeLimitOn = true;
                    int hour = Integer.valueOf(time.substring(0, 2));
                    int min = Integer.valueOf(time.substring(2));
                    showTimerLine();
                    setTimerValue(hour, min);
                    mTimelimitSwitcher.setVisibility(View.VISIBLE);
                    refreshTimer();
                }
            }
            // With the AC off, any timer loaded just above is cleared again, without uploading.
            if(!mACPowerOn) {
                turnOffTimeLimit(false);
            }
            
            // 净化器
            mAPPowerOn = false;
            
            // The purifier follows the same rule as the AC, using apOnoff and the purifier device.
            if(mode.apOnoff != null && mode.apOnoff.equals("20e00E") && mControl.getDevice().getApDevice() != null && mode.mode == 0) {
                mAPPowerOn = true;
            }
            
            mControl.setJinghuaqiState(mAPPowerOn);
            
            setControlUI();
        }
    }
    
    /**
     * Each tick first reschedules itself through refreshTimer, so it repeats every 60 seconds
     * while the timer is on. It then subtracts one minute from the displayed text: "01:00" becomes
     * "00:59".
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimer();
            if (mTimeLimitOn) {
                try {
                    String[] timeS = getTimerValue().split(":");
                    int hour = Integer.valueOf(timeS[0]);
                    int minute = Integer.valueOf(timeS[1]);

                    if (minute > 0) {
                        --minute;
                    } else {
                        if (hour > 0) {
                            minute = 59;
                            --hour;
                        } else {
                            minute = 0;
                            hour = 0;
                        }
                    }
                    setTimerValue(hour, minute);
                    // Reaching 00:00, for example from "00:01", switches the AC flag off, clears
                    // the timer, sends the power-off order and repaints the AC line. The activity
                    // mode is not recomputed here.
                    if (hour == 0 && minute == 0) {
                        mACPowerOn = false;
                        turnOffTimeLimit(false);
                        mControl.sendPowerOrder(mACPowerOn);
                        setACPowerUI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Removing callbacks before posting keeps a single tick chain, even when turnOnTimeLimit,
     * setModeInfo and the tick all call this.
     */
    private void refreshTimer() {
        if (mTimeLimitOn) {
            Handler handler = mControl.getHandler();
            handler.removeCallbacks(mTimerRunnable);
            handler.postDelayed(mTimerRunnable, 60 * 1000);
        }
    }
    
    /**
     * For a virtual device the action is only posted to the UI thread and followed by setAMMode;
     * no binding or infrared checks apply. It returns false when the activity or runnable is null,
     * or the device is real.
     */
    private boolean controlVirtualDevice(ControlActivity ca, Runnable r) {
        boolean isVirtual = false;
        if(ca != null && ca.isVirtualDevice() && r != null) {
            ca.runOnUiThread(r);
            ca.setAMMode();
            isVirtual = true;
        }
        
        return isVirtual;
    }
}
