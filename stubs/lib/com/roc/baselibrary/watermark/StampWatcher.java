// Stand-in for com.roc.baselibrary (not served): told when a Stamper is done.
package com.roc.baselibrary.watermark;

import android.graphics.Bitmap;

public class StampWatcher {
    public void onSuccess(Bitmap bitmap, int requestId) {
    }

    public void onError(String errorMsg, int requestId) {
    }
}
