/*
 * Lays out a plate selection screen by inflating view_plate_select into itself, but only when
 * built from XML attributes; the context-only constructor adds no children.
 */
package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.talnelin.dispatcher.R;

public class PlateView extends LinearLayout {

    public PlateView(Context context) {
        super(context);
    }

    public PlateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The last argument true attaches the inflated views directly to this layout.
        inflater.inflate(R.layout.view_plate_select, this,true);
    }
}
