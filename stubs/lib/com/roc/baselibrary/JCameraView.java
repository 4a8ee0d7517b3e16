// Stand-in for com.roc.baselibrary's camera view (not served): no camera; a tap takes a plain picture, the left button closes.
package com.roc.baselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.roc.baselibrary.listener.ButtonCaptureListener;
import com.roc.baselibrary.listener.ClickListener;
import com.roc.baselibrary.listener.ErrorListener;
import com.roc.baselibrary.listener.JCameraListener;

import java.io.File;

/**
 * A tap anywhere but on the left button is the shutter (unless only recording, 258, is allowed):
 * it reports capture() and then hands over the picture set by setPicturePath, or a grey 480×640 one.
 */
public class JCameraView extends FrameLayout {
    private static String picturePath;

    private final TextView tip;
    private int features;
    private ButtonCaptureListener captureListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView left = new TextView(context);
        left.setText("返回");
        left.setTextColor(Color.WHITE);
        left.setPadding(48, 48, 48, 48);
        left.setOnClickListener(v -> leftClickListener.onClick());
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        setOnClickListener(v -> {
            if (features != 258) {
                captureListener.capture();
                cameraListener.captureSuccess(takePicture());
            }
        });
    }

    /** The picture file every later shot hands over; null for the plain grey one. */
    public static void setPicturePath(String path) {
        picturePath = path;
    }

    private static Bitmap takePicture() {
        if (picturePath != null) {
            return BitmapFactory.decodeFile(picturePath);
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }

    /** Makes the folder, as recordings would go there. */
    public void setSaveVideoPath(String path) {
        new File(path).mkdirs();
    }

    /** 257 pictures only, 258 recording only, 259 both. */
    public void setFeatures(int features) {
        this.features = features;
    }

    public void setMediaQuality(int bitRate) {
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    /** This camera never fails. */
    public void setErrorLisenter(ErrorListener listener) {
    }

    public void setBtnCaptureListener(ButtonCaptureListener listener) {
        captureListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
