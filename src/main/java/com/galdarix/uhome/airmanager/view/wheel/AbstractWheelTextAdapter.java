/*
 * Supplies a wheel's rows as single-line, centred TextViews whose text comes from the subclass's
 * getItemText. The colour, pixel size and typeface settings are applied each time a row is bound.
 * When a view is passed in as convertView and it is a TextView, it is reused instead of being
 * created again. Data-set observers are kept in a list that is created when the first one
 * registers.
 */
package com.galdarix.uhome.airmanager.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items are TextViews showing getItemText(index), with a settable text size
 * (px), colour and typeface.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    /**
     * The default text size is read as pixels, not sp, because configureTextView applies it with
     * COMPLEX_UNIT_PX.
     */
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;
    private Typeface typeface;
    /**
     * This stays null until the first registration, so unregistering before any registration does
     * nothing.
     */
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Size in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside the range get null, and WheelView's getItemView does not cache a null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Only a TextView can be reused, so any other kind of convertView is ignored and a new
        // view is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        // The settings are applied on every bind, so a change to colour, size or typeface reaches
        // recycled views the next time they are bound.
        configureTextView(view);
        CharSequence text = getItemText(index);
        // A null text is shown as an empty row.
        view.setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : newTextView();
        configureTextView(view);
        view.setText("");
        return view;
    }

    private TextView newTextView() {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // Rows stay one line high, which keeps the wheel's row-height measurement the same for
        // every row.
        view.setSingleLine(true);
        return view;
    }

    private void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A null typeface leaves the view's current typeface alone, so a reused view keeps the one
        // it already had.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
