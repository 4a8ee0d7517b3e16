package com.talnelin.dispatcher.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;

import java.lang.reflect.Method;

public class StatusBarUtils {

    /** Colours the status bar; darkIcons gives dark icons for a light colour. */
    public static void setStatusBarStyle(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        BarUtils.setStatusBarLightMode(activity, darkIcons);
    }

    /** MIUI's own dark-icon switch (older MIUI ignores the standard flag); no effect elsewhere. */
    public static void setMiuiStatusBarDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        try {
            Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? flag : 0, flag);
        } catch (Exception e) {
            // not MIUI
        }
    }
}
