/*
 * Builds one parameter row by inflating a layout once, at construction, and finding its wheel and
 * its unit label. Callers take the row from getLayout and place it in their own view tree. Nearly
 * every other method forwards to the wheel. Each listener setter first passes its operateId to the
 * wheel, then adds the listener.
 */
package com.galdarix.uhome.airmanager.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.airmanager.R;
import com.galdarix.uhome.airmanager.view.wheel.OnWheelChangedListener;
import com.galdarix.uhome.airmanager.view.wheel.OnWheelClickedListener;
import com.galdarix.uhome.airmanager.view.wheel.OnWheelScrollListener;
import com.galdarix.uhome.airmanager.view.wheel.WheelView;
import com.galdarix.uhome.airmanager.view.wheel.WheelViewAdapter;

/**
 * @Description wheelView的配置layout
 */
public class ConfigureLayout {
    private Context mContext;
    private WheelView mWheelView;
    private TextView mItemUnit;
    private LinearLayout mLinearLayout;

    public ConfigureLayout(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflating with a null root ignores the layout_* attributes of the XML root. Sizing comes
        // from whichever parent the caller adds the layout to.
        mLinearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_param_item, null);
        mItemUnit = (TextView) mLinearLayout.findViewById(R.id.item_unit);
        mWheelView = (WheelView) mLinearLayout.findViewById(R.id.param_wv);
    }

    /**
     * 设置单位名称
     *
     * @param unitName
     */
    public void setUnitName(String unitName) {
        mItemUnit.setText(unitName);
    }


    public void setViewAdapter(WheelViewAdapter wheelViewAdapter) {
        mWheelView.setViewAdapter(wheelViewAdapter);
    }

    /**
     * 获取该布局
     *
     * @return
     */
    public LinearLayout getLayout() {
        return mLinearLayout;
    }

    /**
     * 获取选中的viewIndex
     *
     * @return
     */
    public int getCurrentViewIndex() {
        // Returns the wheel's selected position, not the value shown at that position.
        return mWheelView.getCurrentItem();
    }

    /**
     * 设置当前项
     *
     * @param index
     */
    public void setCurrentItem(int index) {
        mWheelView.setCurrentItem(index);
    }


    /**
     * 显示默认值
     *
     * @param defaultValue
     */
    public void showDefaultValue(Integer defaultValue) {
        // Unlike setCurrentItem, this passes false as a second argument. Unboxing a null
        // defaultValue throws NullPointerException.
        mWheelView.setCurrentItem(defaultValue, false);
    }

    public void setOnWheelChangedListener(OnWheelChangedListener wheelChangedListener, String operateId) {
        mWheelView.setCurrentOperateId(operateId);
        mWheelView.addChangingListener(wheelChangedListener);
    }

    public void setOnWheelScrollListener(OnWheelScrollListener scrollListener, String operateId) {
        mWheelView.setCurrentOperateId(operateId);
        mWheelView.addScrollingListener(scrollListener);
    }

    public void setOnWheelClickedListener(OnWheelClickedListener wheelClickedListener, String operateId) {
        mWheelView.setCurrentOperateId(operateId);
        mWheelView.addClickingListener(wheelClickedListener);
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        mWheelView.setOnTouchListener(touchListener);
    }

    /**
     * 设置WheelView是否能滑动
     *
     * @param enabled
     */
    public void setWheelViewEnabled(boolean enabled) {
        // The selected-item colour is switched before the redraw is posted, so the wheel repaints
        // showing the new state. setEnabled below changes only the enabled flag and keeps the
        // colour.
        mWheelView.setSelectedItemColor(enabled);
        mWheelView.postInvalidate();
        mWheelView.setEnabled(enabled);
    }

    /**
     * 设置布局是否可用点击
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        // Leaves the selected-item colour and the drawing untouched, unlike setWheelViewEnabled.
        mWheelView.setEnabled(enabled);
    }

    /**
     * 设置是否画WheelView中间选中按钮的背景网格
     *
     * @param isDraw
     */
    public void setIsDrawBackgroundGrid(boolean isDraw) {
        mWheelView.setIsDrawItemBackground(isDraw);
    }

    /**
     * 设置wheelView中间选中的文字颜色
     *
     * @param itemSelectedTextColor
     */
    public void setSelectedItemTextColor(int itemSelectedTextColor) {
        mWheelView.setSelectedItemTextColor(itemSelectedTextColor);
    }
}
