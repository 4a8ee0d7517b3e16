/*
 * Stacks every item view from the adapter in one vertical LinearLayout inside the scroll view, so
 * a scroll offset of index × itemHeight puts that item in the middle row. onMeasure takes the
 * first item's height as the row height and pads the top and bottom by half the visible rows to
 * make that offset centre the item. onScrollChanged maps each offset to the nearest index and
 * passes it to select, which restyles the items through the adapter and tells the listeners. When
 * the finger lifts, settle snaps the wheel to that index. setViewAdapter must come before
 * setCurrentItem or any scroll, because select calls the adapter.
 */
package com.talnelin.dispatcher.customview.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talnelin.dispatcher.customview.wheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: a vertical column of the adapter's items, visibleItems rows high, whose middle
 * row is the current item. It scrolls and flings, and settles with an item in the middle row.
 * All items must be as high as the first.
 */
public class WheelView extends ScrollView {

    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private AbstractWheelTextAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem;
    private int itemHeight;
    private boolean scrollPending;
    /**
     * -1 means no settle poll is running; no scroll offset is negative here, so the first poll
     * after a lift always waits another 50 ms before it snaps.
     */
    private int lastScrollY = -1;

    /** Runs until a fling has stopped, then moves the nearest item into the middle row. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else {
                lastScrollY = -1;
                // currentItem already holds the row nearest the resting offset, because
                // onScrollChanged keeps it up to date.
                smoothScrollTo(0, currentItem * itemHeight);
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The items scroll through the top and bottom padding, which centres the first and last.
        setClipToPadding(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        viewAdapter = adapter;
        itemsLayout.removeAllViews();
        // Every item view is built up front with no recycling, and each is inflated fresh because
        // no convertView is passed.
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            itemsLayout.addView(adapter.getItem(i, 0, null, itemsLayout));
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        select(index);
        // Before the first layout itemHeight is still 0, so the scroll waits for onLayout.
        if (isLaidOut()) {
            scrollTo(0, index * itemHeight);
        } else {
            scrollPending = true;
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void select(int index) {
        int old = currentItem;
        currentItem = index;
        // This runs even when the index has not changed, so the adapter still restyles; listeners
        // hear only real changes.
        viewAdapter.moveChange(itemsLayout, index);
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    /** As wide as given, visibleItems rows high; the items column is as high as all its items. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
        // With visibleItems 5 and itemHeight 40, padding is 2 rows (80 px) and the view is 200 px
        // high; at scroll 0, item 0 spans y 80 to 120, which is the middle row.
        int padding = itemHeight * (visibleItems / 2);
        // Padding is set only when it differs, so a stable layout is not disturbed on each
        // measure.
        if (getPaddingTop() != padding || getPaddingBottom() != padding) {
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
        }
        setMeasuredDimension(width, itemHeight * visibleItems);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, currentItem * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight == 0) {
            return;
        }
        // This picks the nearest row, clamped to the item range: with itemHeight 40, t 95 gives
        // 2.375 and row 2, while t 100 gives 2.5 and Math.round picks row 3.
        int index = Math.max(0, Math.min(itemsLayout.getChildCount() - 1, Math.round(t / (float) itemHeight)));
        if (index != currentItem) {
            select(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Dropping a pending settle keeps a single poll chain for each gesture.
            removeCallbacks(settle);
            lastScrollY = -1;
            post(settle);
        }
        return handled;
    }
}
