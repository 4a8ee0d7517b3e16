// Stand-in for Android-PickerView (not served): the built time picker, shown in a dialog.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.ViewGroup;

public class TimePickerView {
    private final Dialog dialog;
    private final ViewGroup container;

    public TimePickerView(Dialog dialog, ViewGroup container) {
        this.dialog = dialog;
        this.container = container;
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The panel with the buttons and pickers, a child of a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
