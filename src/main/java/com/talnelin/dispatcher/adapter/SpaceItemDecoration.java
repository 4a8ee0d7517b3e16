/*
 * Adds fixed spacing around every item in a list that uses a LinearLayoutManager. Which edges get
 * spacing depends on the manager's orientation.
 */
package com.talnelin.dispatcher.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public SpaceItemDecoration(int left_right, int top_bottom) {
        leftRight = left_right;
        topBottom = top_bottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws nothing beyond the default; spacing comes only from getItemOffsets.
        super.onDraw(c, parent, state);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast requires a LinearLayoutManager or a subclass. Vertical lists get top, left and
        // right offsets but no bottom; horizontal lists get top, left and bottom but no right.
        // With (8, 4), a vertical item gets top 4, left 8 and right 8.
        int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;
        } else {
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }

    }
}
