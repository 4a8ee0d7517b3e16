// Stand-in for SmartRefreshLayout 1.x (not served): pull-to-refresh over androidx SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * The last child is the content that is pulled; any child before it is a header, kept above the
 * top edge and slid into view by the pull offset.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private final View spinner;
    private View content;
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnMultiPurposeListener multiListener;
    private RefreshState state = RefreshState.None;
    private int offset;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = getChildAt(0);
        super.setOnRefreshListener(this::refresh);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // SwipeRefreshLayout pulls its first child besides the spinner, so the headers go after the content.
        content = getChildAt(getChildCount() - 1);
        while (getChildCount() > 2 && getChildAt(1) != content) {
            bringChildToFront(getChildAt(1));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            if (isHeader(getChildAt(i))) {
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View header = getChildAt(i);
            if (!isHeader(header)) {
                continue;
            }
            int bottomEdge = getPaddingTop() + offset;
            header.layout(getPaddingLeft(), bottomEdge - header.getMeasuredHeight(),
                    getPaddingLeft() + header.getMeasuredWidth(), bottomEdge);
        }
    }

    /** The spinner moves itself to the end of the children, so headers are told apart by identity. */
    private boolean isHeader(View child) {
        return child != spinner && child != content;
    }

    /** Follows the spinner while the user pulls, and drops back when the pull ends without a refresh. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (!isRefreshing()) {
            int action = ev.getActionMasked();
            boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            moveHeader(ended ? 0 : Math.max(0, spinner.getTop() - mOriginalOffsetTop), !ended);
            setState(offset > 0 ? RefreshState.PullDownToRefresh : RefreshState.None);
        }
        return handled;
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        setEnabled(enabled);
    }

    /** Shows the spinner and starts a refresh at once, unless one is running. */
    public void autoRefresh() {
        if (isRefreshing()) {
            return;
        }
        setRefreshing(true);
        moveHeader(getProgressViewEndOffset(), false);
        refresh();
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
        moveHeader(0, false);
        setState(RefreshState.None);
    }

    private void refresh() {
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiListener != null) {
            multiListener.onRefresh(this);
        }
    }

    private void moveHeader(int newOffset, boolean dragging) {
        if (newOffset == offset) {
            return;
        }
        offset = newOffset;
        int headerHeight = getProgressViewEndOffset();
        if (multiListener != null) {
            multiListener.onHeaderMoving(null, dragging, offset / (float) headerHeight, offset, headerHeight, 2 * headerHeight);
        }
        requestLayout();
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (multiListener != null && oldState != newState) {
            multiListener.onStateChanged(this, oldState, newState);
        }
    }
}
