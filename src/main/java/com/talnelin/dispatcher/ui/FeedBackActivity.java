/*
 * Shows a feedback web form in a WebView. Each resume sets the title and reloads the form, so
 * returning to the screen starts the form over.
 */
package com.talnelin.dispatcher.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talnelin.dispatcher.R;
import com.talnelin.dispatcher.ui.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.mWebView)
    private WebView mWebView;

    @Override
    protected void onResume() {
        title.setText("意见反馈");
        mWebView.loadUrl("https://jinshuju.net/f/5x4ytL");
        // Returning true after loading the link itself keeps every followed link inside this
        // WebView instead of handing it to an external browser.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        });
        super.onResume();

    }

    @Override
    protected void initPages() {

    }

    @Event({R.id.back})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }
}
