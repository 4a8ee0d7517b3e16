package com.talnelin.dispatcher.logic;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's HTTP client: AsyncHttpClient with the app's default timeout.
 */
public class MyAsyncHttpClient extends AsyncHttpClient {

    public MyAsyncHttpClient() {
        setTimeout(30 * 1000);
    }
}
