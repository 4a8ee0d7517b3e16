// Stand-in for com.roc.baselibrary (not served): what a JCameraView took.
package com.roc.baselibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
