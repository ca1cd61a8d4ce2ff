/*
 * Draws a vertical picker whose position is currentItem plus scrollingOffset, a pixel shift of
 * less than one row. Touch goes through a GestureDetector: a drag calls doScroll directly, while a
 * fling or an animated setCurrentItem drives the Scroller, and scrollStep feeds its movement to
 * doScroll once per frame. When the movement stops, justify snaps to the nearest row and calls
 * finishScrolling. Row views come from the adapter through getItemView and are cached by index.
 * invalidateItems moves the cached views to a recycled list and clears the cached row height, so
 * both are rebuilt from the adapter's new data.
 */
package com.galdarix.uhome.airmanager.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker: the adapter's item views are stacked and scrolled by dragging or flinging;
 * the item under the centre line is the current item. When it ends a scroll it snaps to the
 * nearest item. Disabled wheels do not scroll.
 */
public class WheelView extends View {

    /**
     * onMeasure sizes the view to this many rows; onDraw draws visibleItems/2+1 rows on each side
     * of the current row, so 5 gives 3 on each side.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * The length in milliseconds of an animated setCurrentItem scroll.
     */
    private static final int SNAP_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * 0 means not yet measured; getItemHeight fills it lazily and invalidateItems resets it.
     */
    private int itemHeight = 0;
    /** Pixels the items are moved down from their rest position (negative: up). */
    private int scrollingOffset = 0;
    /**
     * Makes startScrolling and finishScrolling report only once per scroll, even when they are
     * called repeatedly.
     */
    private boolean isScrollingPerformed;

    private String currentOperateId;
    /**
     * When true, onDraw paints the current row's TextView in selectedItemTextColor.
     */
    private boolean selectedItemColorEnabled = true;
    /**
     * Controls the two separator lines above and below the centre row.
     */
    private boolean drawItemBackground = true;
    private int selectedItemTextColor = Color.BLACK;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    /** Parent handed to the adapter; the item views are drawn by this view, not added to it. */
    private LinearLayout itemsParent;
    /**
     * Row views built by the adapter, keyed by item index; recycled holds views released by
     * invalidateItems so they can be handed back as convertView.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final List<View> recycled = new LinkedList<View>();

    private Scroller scroller;
    /**
     * The scroller Y that scrollStep last read. It is reset to 0 before every startScroll or
     * fling, because both start at Y 0 and each step scrolls by the difference.
     */
    private int lastScrollY;
    private GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();

    /**
     * Any data change from the adapter drops the cached rows and height and schedules a new
     * measure and draw.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItems();
        }

        @Override
        public void onInvalidated() {
            invalidateItems();
        }
    };

    /**
     * Runs on each animation frame while the Scroller is active. Scroller Y grows as the rows move
     * up, so the sign is flipped into scrollingOffset. For example, moving from row 0 to row 2
     * with 48 px rows runs Y from 0 to 96, which sums to a delta of -96 and ends on row 2.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = lastScrollY - y;
                lastScrollY = y;
                if (delta != 0) {
                    doScroll(delta);
                }
                // When the animation has finished, justify removes any leftover part-row offset;
                // otherwise the next frame is scheduled.
                if (scroller.isFinished()) {
                    justify();
                } else {
                    postOnAnimation(this);
                }
            } else {
                // The scroller was already stopped, for example forced to finish, so the step only
                // snaps.
                justify();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press disabled, holding a finger down and then dragging still produces
        // onScroll calls.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
    }

    public void setCurrentOperateId(String operateId) {
        this.currentOperateId = operateId;
    }

    /** false draws the current item like the others instead of in the selected colour. */
    public void setSelectedItemColor(boolean enabled) {
        this.selectedItemColorEnabled = enabled;
        invalidate();
    }

    public void setIsDrawItemBackground(boolean isDraw) {
        this.drawItemBackground = isDraw;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        this.selectedItemTextColor = color;
        invalidate();
    }

    /**
     * The old adapter is unregistered first so it can no longer trigger invalidateItems; a null
     * adapter just leaves the wheel empty.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateItems();
    }

    private int getItemsCount() {
        // With no adapter the count is 0, which the drawing, scrolling and measuring code treats
        // as an empty wheel.
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out-of-range indexes are clamped. Animated moves scroll there and report the change as the
     * centre passes each item; otherwise the change is reported at once.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        // An empty wheel ignores the call and notifies no one.
        if (count == 0) {
            return;
        }
        // Clamping example with 10 items: index 15 becomes 9 and index -3 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        // Already resting on the target row, so no listener is called.
        if (index == currentItem && scrollingOffset == 0) {
            return;
        }
        // An animation needs a known row height; without one the wheel jumps there directly.
        if (animated && getItemHeight() > 0) {
            scroller.forceFinished(true);
            lastScrollY = 0;
            // The current offset is included so the animation lands exactly on the target.
            // Example: at row 3 with offset 20, a target of 5 and 40 px rows gives 2*40+20 = 100,
            // which ends with offset 0 on row 5.
            int distance = (index - currentItem) * getItemHeight() + scrollingOffset;
            scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
            startScrolling();
            postOnAnimation(scrollStep);
        } else {
            // Any running fling or animation is stopped first, so a pending scrollStep cannot move
            // the wheel away from the new row.
            scroller.forceFinished(true);
            removeCallbacks(scrollStep);
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            if (old != currentItem) {
                notifyChangingListeners(old, currentItem);
            }
            invalidate();
            // Reports the end of an interrupted scroll; it does nothing if no scroll was running.
            finishScrolling();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves every cached view to the recycle list and forgets the row height. If the list shrank,
     * the current row is clamped (4 items with current 6 gives 3); an empty list leaves
     * currentItem unchanged.
     */
    private void invalidateItems() {
        for (int i = 0; i < itemViews.size(); i++) {
            recycled.add(itemViews.valueAt(i));
        }
        itemViews.clear();
        itemHeight = 0;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        // A relayout is needed because the wheel's measured size depends on row widths and height.
        requestLayout();
        invalidate();
    }

    /**
     * Returns the cached view, or else builds one, offering the first recycled view as
     * convertView. A null from the adapter is returned without being cached.
     */
    private View getItemView(int index) {
        View view = itemViews.get(index);
        if (view == null && viewAdapter != null) {
            View convert = recycled.isEmpty() ? null : recycled.remove(0);
            view = viewAdapter.getItem(index, convert, itemsParent);
            if (view != null) {
                itemViews.put(index, view);
            }
        }
        return view;
    }

    /**
     * Measures the current row with no constraints and takes its height as the height of every
     * row. It stays 0 while there are no rows or the adapter returns null, so later calls try
     * again.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = getItemView(currentItem);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
        }
        return itemHeight;
    }

    /**
     * Builds and measures every item, so the cost grows with the item count.
     */
    private int getMaxItemWidth() {
        int width = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            View view = getItemView(i);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize fits the desired size into the parent's spec; for example, 5 rows of 48 px
        // with no padding asks for a height of 240.
        int width = resolveSize(getMaxItemWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Moves the items by delta pixels; whole items passed move the current item, which stops at
     * the first and last item.
     */
    private void doScroll(int delta) {
        // With no measured height or no rows there is nothing to move.
        int height = getItemHeight();
        int count = getItemsCount();
        if (height == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole rows count. Example: 40 px rows at
        // row 5 of 10 with delta -95 gives itemsMoved -2, row 7, and a remaining offset of -15.
        int itemsMoved = scrollingOffset / height;
        int pos = currentItem - itemsMoved;
        // Clamping at the ends: at row 1 with delta +130, pos is -2, so itemsMoved becomes 1, pos
        // becomes 0, and the offset becomes 90.
        if (pos < 0) {
            itemsMoved = currentItem;
            pos = 0;
        } else if (pos >= count) {
            itemsMoved = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset - itemsMoved * height;
        // Pulling past the first or last row is cancelled, so the wheel cannot drift beyond its
        // ends.
        if ((pos == 0 && offset > 0) || (pos == count - 1 && offset < 0)) {
            offset = 0;
        }
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            // One notification covers all the rows passed in this step, from the old row to the
            // new one.
            notifyChangingListeners(old, currentItem);
        }
        scrollingOffset = offset;
        invalidate();
    }

    /** Snaps to the nearest item, then reports the end of scrolling. */
    private void justify() {
        // After doScroll the offset is always less than one row, so snapping moves at most one
        // row. The offset must be more than half a row: with 40 px rows, -25 advances one row,
        // while exactly 20 stays.
        int height = getItemHeight();
        if (height > 0 && Math.abs(scrollingOffset) > height / 2) {
            int old = currentItem;
            int pos = currentItem + (scrollingOffset > 0 ? -1 : 1);
            pos = Math.max(0, Math.min(getItemsCount() - 1, pos));
            currentItem = pos;
            if (old != currentItem) {
                notifyChangingListeners(old, currentItem);
            }
        }
        scrollingOffset = 0;
        invalidate();
        // This runs after the snap, so scroll listeners see the final current row.
        finishScrolling();
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any fling or animation where it is; returning true lets the detector
            // follow the rest of the gesture.
            scroller.forceFinished(true);
            removeCallbacks(scrollStep);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the previous Y minus the current Y, so it is negated to make rows
            // follow the finger.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int height = getItemHeight();
            int count = getItemsCount();
            lastScrollY = 0;
            // Limits the fling to one row past each end, with doScroll clamping the rest. Example:
            // row 2 of 10 with 40 px rows gives maxY 120 and minY -320, which becomes a scroller Y
            // range of -120 to 320.
            int maxY = currentItem * height + height;
            int minY = -(count - 1 - currentItem) * height - height;
            // The velocity is negated to match scrollStep's sign flip: a downward fling gives
            // negative Y and so a positive offset.
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -maxY, -minY);
            startScrolling();
            postOnAnimation(scrollStep);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int height = getItemHeight();
            if (height > 0) {
                // Finds the tapped row from its distance to the centre. Example: a 200 px view
                // with 40 px rows, a tap at Y 150 and offset 0 gives dy 50 and a shift of
                // round(1.25) = 1. A tap only notifies click listeners and does not change the
                // current row.
                int dy = (int) e.getY() - getHeight() / 2;
                int shift = Math.round((dy - scrollingOffset) / (float) height);
                int item = currentItem + shift;
                if (item >= 0 && item < getItemsCount()) {
                    notifyClickListenersAboutClick(item);
                }
            }
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled wheel, or one with no adapter, still consumes touches but does nothing with
        // them.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The finger has lifted with no fling started, so the wheel snaps now; when a fling is
        // running, scrollStep snaps when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int height = getItemHeight();
        if (count == 0 || height == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // The top of the centre row, chosen so that row sits in the vertical middle of the view.
        int centerTop = (getHeight() - height) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = getItemView(i);
            if (view == null) {
                continue;
            }
            // Each TextView row is rebound on every draw so the adapter resets its normal colour;
            // the current row then gets the selected colour on top.
            if (view instanceof TextView && i == currentItem && selectedItemColorEnabled) {
                // The adapter set the normal colour when it built the view.
                viewAdapter.getItem(i, view, itemsParent);
                ((TextView) view).setTextColor(selectedItemTextColor);
            } else if (view instanceof TextView) {
                // Rebinding the other rows removes the selected colour from a row that was current
                // on an earlier draw.
                viewAdapter.getItem(i, view, itemsParent);
            }
            // The rows are not attached to any parent, so each one is measured and laid out by
            // hand at the full width and one row height before drawing.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            canvas.save();
            // Example: a 200 px view with 40 px rows puts centerTop at 80, so the row after the
            // current one with offset -15 is drawn at 105.
            canvas.translate(getPaddingLeft(), centerTop + (i - currentItem) * height + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        if (drawItemBackground) {
            // The two lines frame the centre row, top and bottom.
            canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
            canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
        }
    }
}
