package com.talnelin.dispatcher.ui;

import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.receiver.AndroidtoJs;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows a web page: extras "title" (title bar text) and "url" (nothing is loaded without one).
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.mWebView)
    private WebView mWebView;

    @Override
    protected void initPages() {
        setTopTitle(getIntent().getStringExtra("title"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The pages' name for the bridge appears nowhere in the app; "android" is our choice.
        mWebView.addJavascriptInterface(new AndroidtoJs(this), "android");
        // Links followed on the page stay in this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
