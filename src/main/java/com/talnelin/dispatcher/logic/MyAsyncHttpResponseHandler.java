package com.talnelin.dispatcher.logic;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.StandardCharsets;

import cz.msebera.android.httpclient.Header;

/**
 * Hands a reply to the app as text: onSuccess(body) for a 2xx reply, onFailure(error, content) for
 * anything else, where content is the reply's text or, without one, the error's message. Both run
 * on the thread that created the handler (the main thread).
 */
public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(error, responseBody != null && responseBody.length > 0
                ? new String(responseBody, StandardCharsets.UTF_8) : error.getMessage());
    }
}
