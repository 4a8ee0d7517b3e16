package com.talnelin.dispatcher.ui;

import android.content.Intent;
import android.net.Uri;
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
        String url = getIntent().getStringExtra("url");
        // Links followed on the page stay in this WebView while they stay on the page's host, since
        // the bridge answers every page that the view shows; a link to another site opens in the browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost())) {
                    return false;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                return true;
            }
        });
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }
}
