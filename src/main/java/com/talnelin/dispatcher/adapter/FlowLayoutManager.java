/*
 * Places every adapter item in wrapping rows inside the padding and moves them all together on
 * vertical scrolls. onLayoutChildren measures the items, stores the content height in totalHeight
 * and reapplies the saved offset. scrollVerticallyBy and the scroll-range methods read and update
 * those two fields, so a layout pass has to run before scrolling has proper limits.
 */
package com.talnelin.dispatcher.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out left to right, starting a new row when the next one does not fit, and
 * scrolls vertically. It is a LinearLayoutManager only because SpaceItemDecoration casts to one;
 * all items are laid out at once, which suits short tag lists.
 */
public class FlowLayoutManager extends LinearLayoutManager {

    private int totalHeight;
    private int scrolled;

    public FlowLayoutManager() {
        super(null); // LinearLayoutManager does not use the context
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each pass starts from scratch: all views are scrapped, and every item is fetched and
        // placed again.
        detachAndScrapAttachedViews(recycler);
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        int left = start;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // A row wraps only when it already holds an item, so an item wider than the row sits
            // alone on its own row. With a 300px row and 120px items, the third item starts at
            // 240, and 360 > 300 sends it to the next row.
            if (left + w > end && left > start) {
                left = start;
                top += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, left, top, left + w, top + h);
            left += w;
            rowHeight = Math.max(rowHeight, h);
        }
        totalHeight = top + rowHeight + getPaddingBottom();
        // Clamps the kept offset into 0..totalHeight-getHeight(), so content that got shorter is
        // not left scrolled past its end.
        scrolled = Math.max(0, Math.min(scrolled, totalHeight - getHeight()));
        offsetChildrenVertical(-scrolled);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, totalHeight - getHeight());
        // Limits the move so scrolled stays in 0..max. With max 600, scrolled 550 and dy 100, only
        // 50 is applied and returned, which tells RecyclerView the end was reached.
        int delta = Math.max(-scrolled, Math.min(dy, max - scrolled));
        scrolled += delta;
        offsetChildrenVertical(-delta);
        return delta;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrolled;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return totalHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }
}
