// Stand-in for haibin CalendarView (not served): a month grid with day-range selection, months 1-based.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Shows one month under a week bar (Sunday first). The first tap on a day starts a range, the
 * second ends it; days are counted as days since 1970-01-01 to compare them.
 */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    private static final int NONE = Integer.MIN_VALUE;

    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float weekBarHeight;
    private final float rowHeight;
    private int year;
    private int month;
    private int minDay = epochDay(1900, 1, 1);
    private int maxDay = epochDay(2099, 12, 31);
    private int minMonth = 1900 * 12;
    private int maxMonth = 2099 * 12 + 11;
    private int minSize = 1;
    private int maxSize = Integer.MAX_VALUE;
    private int start = NONE;
    private int end = NONE;
    private OnCalendarInterceptListener interceptListener;
    private OnCalendarRangeSelectListener rangeSelectListener;
    private OnMonthChangeListener monthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = today.get(java.util.Calendar.YEAR);
        curMonth = today.get(java.util.Calendar.MONTH) + 1;
        curDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        year = curYear;
        month = curMonth;
        weekBarHeight = dp(32);
        rowHeight = dp(40);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private static int epochDay(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return (int) (calendar.getTimeInMillis() / DAY_MS);
    }

    /** Column of the shown month's first day, 0 = Sunday (1970-01-01 was a Thursday). */
    private int firstColumn() {
        return ((epochDay(year, month, 1) + 4) % 7 + 7) % 7;
    }

    private int daysInMonth() {
        return epochDay(year, month + 1, 1) - epochDay(year, month, 1);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    /** Only days from the min date to the max date can be picked or scrolled to. */
    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        minDay = epochDay(minYear, minYearMonth, minYearDay);
        maxDay = epochDay(maxYear, maxYearMonth, maxYearDay);
        minMonth = minYear * 12 + minYearMonth - 1;
        maxMonth = maxYear * 12 + maxYearMonth - 1;
        invalidate();
    }

    /** Days a range may span, both ends counted. */
    public void setSelectRange(int minRange, int maxRange) {
        minSize = minRange;
        maxSize = maxRange;
    }

    /**
     * Here this also caps the length of a range; in the library it limits multi-select mode only.
     */
    public void setMaxMultiSelectSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void clearSelectRange() {
        start = NONE;
        end = NONE;
        invalidate();
    }

    public void scrollToCurrent() {
        showMonth(curYear, curMonth);
    }

    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
    }

    /**
     * smoothScroll is ignored: the month changes at once, where the library can animate it.
     */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(year, month - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(year, month + 1);
    }

    /** Shows the month, kept within the range, and reports it. */
    private void showMonth(int year, int month) {
        int index = Math.max(minMonth, Math.min(maxMonth, year * 12 + month - 1));
        this.year = index / 12;
        this.month = index % 12 + 1;
        invalidate();
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(this.year, this.month);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (weekBarHeight + 6 * rowHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), weekBarHeight / 2 + textOffset, paint);
        }
        int first = epochDay(year, month, 1);
        int today = epochDay(curYear, curMonth, curDay);
        int column = firstColumn();
        for (int day = 1, count = daysInMonth(); day <= count; day++) {
            int cell = column + day - 1;
            float left = cell % 7 * cellWidth;
            float top = weekBarHeight + cell / 7 * rowHeight;
            int date = first + day - 1;
            boolean selected = start != NONE && date >= start && date <= (end == NONE ? start : end);
            if (selected) {
                paint.setColor(0xFF008EF1);
                canvas.drawRect(left, top + dp(2), left + cellWidth, top + rowHeight - dp(2), paint);
                paint.setColor(0xFFFFFFFF);
            } else if (date < minDay || date > maxDay) {
                paint.setColor(0xFFCCCCCC);
            } else {
                paint.setColor(date == today ? 0xFF008EF1 : 0xFF333333);
            }
            canvas.drawText(String.valueOf(day), left + cellWidth / 2, top + rowHeight / 2 + textOffset, paint);
        }
    }

    /**
     * Only taps are handled here; in the library's month pager, a swipe also moves between months.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() >= weekBarHeight) {
            int column = (int) (event.getX() / (getWidth() / 7f));
            int day = (int) ((event.getY() - weekBarHeight) / rowHeight) * 7 + column - firstColumn() + 1;
            if (column < 7 && day >= 1 && day <= daysInMonth()) {
                onDayClick(day);
            }
        }
        return true;
    }

    /** A tap on a day of the shown month. */
    private void onDayClick(int day) {
        Calendar calendar = new Calendar(year, month, day);
        int date = epochDay(year, month, day);
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (date < minDay || date > maxDay) {
            if (rangeSelectListener != null) {
                rangeSelectListener.onCalendarSelectOutOfRange(calendar);
            }
            return;
        }
        boolean isEnd = start != NONE && end == NONE && date >= start;
        if (isEnd) {
            int size = date - start + 1;
            if (size < minSize || size > maxSize) {
                if (rangeSelectListener != null) {
                    rangeSelectListener.onSelectOutOfRange(calendar, size < minSize);
                }
                return;
            }
            end = date;
        } else {
            start = date;
            end = NONE;
        }
        invalidate();
        if (rangeSelectListener != null) {
            rangeSelectListener.onCalendarRangeSelect(calendar, isEnd);
        }
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
