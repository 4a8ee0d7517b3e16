/*
 * Result callback pair: onSuccess passes the result as a plain Object that the receiver must cast,
 * and onFailed passes a text.
 */
package com.talnelin.dispatcher.bean;

public interface ApiCallBack {
    void onSuccess(Object bean);
    void onFailed(String str);
}
