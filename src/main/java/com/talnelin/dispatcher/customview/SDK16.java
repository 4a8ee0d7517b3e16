/*
 * Forwards to View.postOnAnimation, which runs the runnable on the next animation frame.
 */
package com.talnelin.dispatcher.customview;

import android.view.View;

public class SDK16 {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }

}
