/*
 * Displays a read-only summary of the device: the Android release string, the configuration
 * locale, the default time zone ID, the language name of the default locale and the screen size in
 * pixels. The layout and the five TextViews are bound through xUtils annotations, and initPages
 * reads each value once and writes it into its view.
 */
package com.talnelin.dispatcher.ui.activity;

import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import java.util.Locale;
import java.util.TimeZone;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_adapter_safe_info)
public class AdapterSafeInfoActivity extends BaseActivity {


    @ViewInject(R.id.tv_local)
    TextView tv_local;
    @ViewInject(R.id.tv_time_zone)
    TextView tv_time_zone;
    @ViewInject(R.id.tv_language)
    TextView tv_language;
    @ViewInject(R.id.tv_os_version)
    TextView tv_os_version;

    @ViewInject(R.id.tv_screen_resolution)
    TextView tv_screen_resolution;

    @Override
    protected void initPages() {
        setTopTitle("APP适配及安全性");

        final String release = Build.VERSION.RELEASE; // Android系统版本号
        String local=getResources().getConfiguration().locale.toString();
        String timeZome=TimeZone.getDefault().getID();
        String language= Locale.getDefault().getDisplayLanguage();

        DisplayMetrics dm= getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;


        tv_os_version.setText(release);
        tv_local.setText(local);
        tv_time_zone.setText(timeZome);
        tv_language.setText(language);
        // Height comes before width, so a portrait screen 1080 pixels wide and 2340 high shows
        // "2340*1080".
        tv_screen_resolution.setText(screenH+"*"+screenW);

    }
}
