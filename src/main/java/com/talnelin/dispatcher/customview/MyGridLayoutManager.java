package com.talnelin.dispatcher.customview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid for short option lists inside a scroll view or a popup: the list never scrolls itself,
 * so it shows all its rows and the enclosing view does the scrolling.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
