// Stand-in for com.roc.baselibrary (not served): the shutter of a JCameraView was pressed, or its picture dropped.
package com.roc.baselibrary.listener;

public interface ButtonCaptureListener {
    void capture();

    void back();
}
