package com.talnelin.dispatcher.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Date-times are "yyyy-MM-dd HH:mm:ss", dates "yyyy-MM-dd", times in milliseconds.
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String dateToString(Date date) {
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(date);
    }

    /** Now, in milliseconds. */
    public static long dateTolong() {
        return System.currentTimeMillis();
    }

    /** A date-time string in milliseconds (0 when it does not parse). */
    public static long dateToInt(String time) {
        return parseDateTime(time);
    }

    /** A date-time string in milliseconds (0 when it does not parse). */
    public static long parseDateTime(String time) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Whether a date-time string falls on another day than today. */
    public static boolean isNotToday(String time) {
        return !time.startsWith(new SimpleDateFormat(DATE, Locale.getDefault()).format(new Date()));
    }

    /** The date the given number of days before today. */
    public static String getPastDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(calendar.getTime());
    }

    /** Whether date lies between start and end, both included; false when one is missing or bad. */
    public static boolean isDateInRange(String date, String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.getDefault());
        try {
            Date d = format.parse(date);
            return !d.before(format.parse(start)) && !d.after(format.parse(end));
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether end is days or more after start (so the range holds more than days dates). */
    public static boolean isMoreThanDays(String start, String end, int days) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.getDefault());
        try {
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            return Math.round(diff / 86400000.0) >= days;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Today's weekday, e.g. "星期一". */
    public static String getDayOfWeek() {
        return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
