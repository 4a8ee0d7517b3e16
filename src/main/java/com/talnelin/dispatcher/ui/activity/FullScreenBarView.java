/*
 * Turns the caller's tag number into a barcode bitmap once, in onCreate, by copying ZXing's bit
 * matrix pixel by pixel. The bitmap takes its size from the matrix itself. The screen then waits
 * for the first finger lift anywhere to close.
 */
package com.talnelin.dispatcher.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.talnelin.dispatcher.R;

/**
 * Full-screen Code 128 barcode of the vehicle tag number (extra "cq_number"), with the number
 * below it; a tap closes the screen.
 */
public class FullScreenBarView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_bar);
        String number = getIntent().getStringExtra("cq_number");
        int width = getResources().getDisplayMetrics().widthPixels;
        // The requested size is the screen width by a third of it, e.g. 1080 x 360 px on a
        // 1080-wide screen; the bitmap below is sized from the matrix, not from these numbers.
        BitMatrix matrix = new Code128Writer().encode(number, BarcodeFormat.CODE_128, width, width / 3);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major layout: pixel (x, y) sits at y * width + x, so each set module becomes
                // black and every other pixel white.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap barcode = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        ((ImageView) findViewById(R.id.iv_bar_code)).setImageBitmap(barcode);
        ((TextView) findViewById(R.id.tv_bar_number)).setText(number);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift closes the screen; the down and move events of the same tap are consumed
        // with no effect.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        // Returning true for the down event is what makes the view system deliver the later up
        // event to this method.
        return true;
    }
}
