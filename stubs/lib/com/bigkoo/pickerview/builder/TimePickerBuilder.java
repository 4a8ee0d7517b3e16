// Stand-in for Android-PickerView (not served): builds a time picker dialog over Android's own DatePicker and NumberPickers.
package com.bigkoo.pickerview.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Each setter applies to the dialog's views at once. Options a plain picker has no place for
 * (wheel text size, unit labels) are accepted and left out.
 */
public class TimePickerBuilder {
    private static final String[] DATE_FIELDS = {"year", "month", "day"};

    private final Dialog dialog;
    private final LinearLayout container;
    private final LinearLayout titleBar;
    private final TextView cancel;
    private final TextView title;
    private final TextView submit;
    private final DatePicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private boolean dialogMode;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        cancel = button(context, "取消");
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        submit = button(context, "确定");
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);

        datePicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        Calendar now = Calendar.getInstance();
        hourPicker = numberPicker(context, 23, now.get(Calendar.HOUR_OF_DAY));
        minutePicker = numberPicker(context, 59, now.get(Calendar.MINUTE));
        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setGravity(Gravity.CENTER_HORIZONTAL);
        timeRow.addView(hourPicker);
        timeRow.addView(minutePicker);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(Color.WHITE);
        container.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(datePicker);
        container.addView(timeRow);
        FrameLayout root = new FrameLayout(context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onTimeSelect(selected(), v);
        });
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(40, 30, 40, 30);
        return button;
    }

    private static NumberPicker numberPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(v -> String.format(Locale.ROOT, "%02d", v));
        return picker;
    }

    /** The picked date and time; seconds are always 0. */
    private Date selected() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                hourPicker.getValue(), minutePicker.getValue());
        return calendar.getTime();
    }

    /** Which of year, month, day, hours, minutes, seconds are shown (seconds never are). */
    public TimePickerBuilder setType(boolean[] type) {
        for (int i = 0; i < DATE_FIELDS.length; i++) {
            View field = datePicker.findViewById(Resources.getSystem().getIdentifier(DATE_FIELDS[i], "id", "android"));
            if (field != null) {
                field.setVisibility(type[i] ? View.VISIBLE : View.GONE);
            }
        }
        datePicker.setVisibility(type[0] || type[1] || type[2] ? View.VISIBLE : View.GONE);
        hourPicker.setVisibility(type[3] ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(type[4] ? View.VISIBLE : View.GONE);
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        cancel.setText(text);
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submit.setText(text);
        return this;
    }

    /**
     * Ignored in this stub; the library sets the wheels' text size from it.
     */
    public TimePickerBuilder setContentTextSize(int size) {
        return this;
    }

    public TimePickerBuilder setTitleSize(int size) {
        title.setTextSize(size);
        return this;
    }

    public TimePickerBuilder setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * Only the hour and minute pickers wrap here; in the library this setting applies to every
     * wheel, including the date wheels.
     */
    public TimePickerBuilder isCyclic(boolean cyclic) {
        hourPicker.setWrapSelectorWheel(cyclic);
        minutePicker.setWrapSelectorWheel(cyclic);
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submit.setTextColor(color);
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancel.setTextColor(color);
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        titleBar.setBackgroundColor(color);
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        container.setBackgroundColor(color);
        return this;
    }

    /** Presets the pickers; without it they start at the current time. */
    public TimePickerBuilder setDate(Calendar date) {
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        hourPicker.setValue(date.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(date.get(Calendar.MINUTE));
        return this;
    }

    /** Limits the days that can be picked. */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        datePicker.setMinDate(startDate.getTimeInMillis());
        datePicker.setMaxDate(endDate.getTimeInMillis());
        return this;
    }

    /**
     * Unit labels are dropped in this stub; the library shows them beside its wheels.
     */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        return this;
    }

    /**
     * Ignored here; in the library it chooses whether a unit label shows only on the centre row of
     * each wheel.
     */
    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    /** false: the panel fills the width at the bottom of the screen; true: a centred dialog. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        dialogMode = isDialog;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                (view, year, month, day) -> listener.onTimeSelectChanged(selected()));
        NumberPicker.OnValueChangeListener onChange = (picker, oldValue, newValue) -> listener.onTimeSelectChanged(selected());
        hourPicker.setOnValueChangedListener(onChange);
        minutePicker.setOnValueChangedListener(onChange);
        return this;
    }

    public TimePickerView build() {
        // In this mode the library adds the panel to the activity's decor view; this stub keeps
        // using the Dialog and only moves its window to the bottom at full width.
        if (!dialogMode) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return new TimePickerView(dialog, container);
    }
}
