// Stand-in for com.roc.baselibrary (not served): the left button of a JCameraView.
package com.roc.baselibrary.listener;

public interface ClickListener {
    void onClick();
}
