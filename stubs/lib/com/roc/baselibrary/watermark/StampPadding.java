// Stand-in for com.roc.baselibrary (not served): where a Stamper draws, as the bottom-left corner in pixels.
package com.roc.baselibrary.watermark;

public class StampPadding {
    final int x;
    final int y;

    public StampPadding(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
