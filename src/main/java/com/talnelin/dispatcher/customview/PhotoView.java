package com.talnelin.dispatcher.customview;

import android.content.Context;

/**
 * Pinch-zoomable image with a photo tap listener, from the served PhotoView library.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }
}
