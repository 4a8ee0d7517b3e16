// Stand-in for com.roc.baselibrary (not served): camera errors of a JCameraView.
package com.roc.baselibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
