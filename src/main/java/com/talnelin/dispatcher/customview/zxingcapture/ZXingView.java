/*
 * Decodes a frame by copying its pixels into an ARGB array, turning them into luminance,
 * binarizing them with HybridBinarizer and letting MultiFormatReader try each format with the
 * TRY_HARDER hint. It returns the code's text, or null when no code is found.
 */
package com.talnelin.dispatcher.customview.zxingcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * Scan view that decodes QR codes and barcodes of every format ZXing reads.
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String processData(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // The array holds one int per pixel, so a 1000 by 1000 frame needs a million entries.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new MultiFormatReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (NotFoundException e) {
            // A frame with no code gives null, which QRCodeView.startSpot takes as nothing to
            // report.
            return null;
        }
    }
}
