// Stand-in for com.roc.baselibrary (not served): draws a watermark picture and label lines onto a copy of a picture.
package com.roc.baselibrary.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

public class Stamper {
    private String label;
    private String label2;
    private int labelColor;
    private int labelSize;
    private Bitmap masterBitmap;
    private Bitmap watermark;
    private StampType stampType;
    private StampPadding stampPadding;
    private StampWatcher stampWatcher;
    private int requestId;

    public static Stamper with(Context context) {
        return new Stamper();
    }

    public Stamper setLabel(String label) {
        this.label = label;
        return this;
    }

    public Stamper setLabel2(String label2) {
        this.label2 = label2;
        return this;
    }

    public Stamper setLabelColor(int labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    /** Pixels. */
    public Stamper setLabelSize(int labelSize) {
        this.labelSize = labelSize;
        return this;
    }

    public Stamper setMasterBitmap(Bitmap masterBitmap) {
        this.masterBitmap = masterBitmap;
        return this;
    }

    public Stamper setWatermark(Bitmap watermark) {
        this.watermark = watermark;
        return this;
    }

    public Stamper setStampType(StampType stampType) {
        this.stampType = stampType;
        return this;
    }

    public Stamper setStampPadding(StampPadding stampPadding) {
        this.stampPadding = stampPadding;
        return this;
    }

    public Stamper setStampWatcher(StampWatcher stampWatcher) {
        this.stampWatcher = stampWatcher;
        return this;
    }

    public Stamper setRequestId(int requestId) {
        this.requestId = requestId;
        return this;
    }

    /**
     * Draws at once: for IMAGE the watermark picture with its bottom-left corner at the padding
     * point, and the non-empty labels (label above label2) stacked above it. Then hands the new
     * bitmap to the watcher.
     */
    public void build() {
        Bitmap result;
        try {
            result = masterBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            float bottom = stampPadding.y;
            if (stampType == StampType.IMAGE) {
                bottom -= watermark.getHeight();
                canvas.drawBitmap(watermark, stampPadding.x, bottom, null);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(labelColor);
            paint.setTextSize(labelSize);
            for (String line : new String[]{label2, label}) {
                if (!TextUtils.isEmpty(line)) {
                    canvas.drawText(line, stampPadding.x, bottom - paint.descent(), paint);
                    bottom -= paint.getFontSpacing();
                }
            }
        } catch (RuntimeException e) {
            stampWatcher.onError(e.getMessage(), requestId);
            return;
        }
        stampWatcher.onSuccess(result, requestId);
    }
}
