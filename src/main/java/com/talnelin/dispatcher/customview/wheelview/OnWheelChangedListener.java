package com.talnelin.dispatcher.customview.wheelview;

/**
 * Told each time the centred item of a {@link WheelView} changes, also while it is still moving.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
