package com.talnelin.dispatcher.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image: the served CircleImageView under the app's own name, as the layouts use it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
