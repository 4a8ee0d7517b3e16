/*
 * Shows a vehicle track page, bundled in the app's assets, inside a WebView with JavaScript, DOM
 * storage and geolocation enabled. initPages reads the token from an AccountMgr and the
 * "tranNumber" extra, then loads driver_track.html. After each finished load the page's gethistory
 * function is called with both values escaped for a JavaScript string. The WebView's pause, resume
 * and destroy follow the activity's lifecycle.
 */
package com.talnelin.dispatcher.ui;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.logic.AccountMgr;
import com.talnelin.dispatcher.logic.UniqueKey;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_map)
public class MyMapActivity extends BaseActivity {

    @ViewInject(R.id.mWebView)
    WebView mWebView;

    private WebSettings mWebSettings;
    /**
     * This class's own AccountMgr, created in initPages from the application context and read once
     * for the token.
     */
    protected AccountMgr mgr;

    @ViewInject(R.id.title)
    private TextView title;

    /**
     * Both start empty; tranNumber becomes null when the intent has no "tranNumber" extra.
     */
    private String tokens = "";
    private String tranNumber = "";

    @Override
    protected void initPages() {
        mgr = new AccountMgr(getApplicationContext());
        tokens = mgr.getVal(UniqueKey.TOKEN);
        tranNumber = getIntent().getStringExtra("tranNumber");
        title.setText("车辆轨迹跟踪");

        WebSettings webSettings = mWebView.getSettings();
        mWebSettings = webSettings;
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setDefaultTextEncodingName("UTF-8"); //设置默认为utf-8

        webSettings.setSupportZoom(true);        //是否可以缩放，默认true
        webSettings.setSavePassword(false);       //是否应该保存密码
        webSettings.setLoadsImagesAutomatically(true); //是否自动加载图像
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The minimum font size is the current minimum logical size plus 8; for example, a logical
        // minimum of 6 gives 14.
        webSettings.setMinimumFontSize(webSettings.getMinimumLogicalFontSize() + 8);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        mWebView.setVerticalScrollbarOverlay(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebView.setHapticFeedbackEnabled(false);
        // gethistory runs when the page reports it has finished
        // loading.
        mWebView.setWebViewClient(new WebViewClient() {
                                 @Override
                                 public void onPageFinished(WebView view, String url) {
                                     super.onPageFinished(view, url);
                                     // Runs on every finished load, including the reloads from
                                     // refresh, so gethistory is called again each time.
                                     view.loadUrl("javascript:gethistory('" + jsEscape(tokens) + "','" + jsEscape(tranNumber) + "')");
                                 }
                             });
        mWebView.loadUrl("file:///android_asset/myproject/driver_track.html");


    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String jsEscape(String value) {
        // String.valueOf turns null into the text "null". Backslashes are doubled first so that
        // the backslashes added for quotes and line breaks are not doubled again; for example
        // a'b\c becomes a\'b\\c.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Event({R.id.back, R.id.refresh})
    private void onClick(View v) {

        // back finishes the activity; refresh reloads the page, which calls gethistory again
        // through onPageFinished.
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.refresh:
                mWebView.reload();
                break;
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed along with the activity.
        mWebView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the superclass teardown and is not used afterwards.
        mWebView.destroy();
    }

    @Override
    public String getName() {
        return "MyMapActivity";
    }


}
