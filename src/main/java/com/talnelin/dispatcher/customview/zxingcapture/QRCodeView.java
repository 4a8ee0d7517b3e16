package com.talnelin.dispatcher.customview.zxingcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Scan view: takes camera frames and hands the text of a code found in one to the
 * {@link Delegate}; subclasses do the decoding.
 * <p>
 * The camera is a stand-in (no camera device here): it sees one picture, set with
 * {@link #setFramePath(String)} by a test or for a run.
 */
public abstract class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private static volatile String framePath;

    private Delegate delegate;
    private boolean cameraOpen;
    private boolean showRect;
    private final Paint rectPaint = new Paint();

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Dark, as a camera's preview is, so the white hint and 开灯 label over it read.
        setBackgroundColor(0xff202020);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(4);
        rectPaint.setColor(0xff1e6fff);
    }

    /** The picture the stand-in camera sees; null for none. */
    public static void setFramePath(String path) {
        framePath = path;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void stopCamera() {
        cameraOpen = false;
    }

    /** The stand-in camera has no torch. */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void startSpotAndShowRect() {
        showRect = true;
        invalidate();
        startSpot();
    }

    /**
     * Looks once for a code in the current frame, on a background thread; a code found is posted
     * to the delegate, nothing happens otherwise.
     */
    public void startSpot() {
        final String path = framePath;
        if (!cameraOpen || path == null) {
            return;
        }
        new Thread(() -> {
            Bitmap frame = BitmapFactory.decodeFile(path);
            final String result = frame == null ? null : processData(frame);
            if (result != null) {
                // Not View.post: a post racing the view's attachment to its window can be lost.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (delegate != null) {
                        delegate.onScanQRCodeSuccess(result);
                    }
                });
            }
        }).start();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    /** The text of the code in the frame, or null if there is none. */
    protected abstract String processData(Bitmap frame);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRect) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, rectPaint);
        }
    }
}
