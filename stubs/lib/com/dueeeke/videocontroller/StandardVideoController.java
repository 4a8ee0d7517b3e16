// Stand-in for DKVideoPlayer's controller (not served): a plain overlay that shows the title.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StandardVideoController extends FrameLayout {
    private final TextView title;

    public StandardVideoController(Context context) {
        super(context);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setPadding(0, 40, 0, 0);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Only sets the title; the library adds its playback control components here too.
     */
    public void addDefaultControlComponent(String title, boolean isLive) {
        this.title.setText(title);
    }
}
