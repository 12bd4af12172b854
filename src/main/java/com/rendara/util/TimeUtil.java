/*
 * Formats the current time, or a time offset from it, into strings with several fixed patterns or
 * a caller-given pattern. A shared instance comes from getInstance, but callers such as QLog.init
 * also make their own instances. Each method replaces the instance's formatter before use, so a
 * result depends only on the pattern and time zone set within that same call.
 */
package com.rendara.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static volatile TimeUtil instance;

    Calendar calendar;
    private SimpleDateFormat formatter;

    /**
     * The field is volatile, so a thread that sees it non-null also sees the fully built object.
     */
    public static TimeUtil getInstance() {
        if (instance == null) {
            synchronized (TimeUtil.class) {
                if (instance == null) {
                    instance = new TimeUtil();
                }
            }
        }
        return instance;
    }

    @SuppressLint("SimpleDateFormat")
    private void initDefaults() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // A new formatter each time, so an earlier pattern or time zone does not carry over.
        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        formatter = new SimpleDateFormat(DATE_FORMAT_NOW);
    }

    @SuppressLint("SimpleDateFormat")
    private void initWithPattern(String pattern) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException.
        formatter = new SimpleDateFormat(pattern);
    }

    public String formatNow() {
        initDefaults();
        return formatter.format(System.currentTimeMillis());
    }

    public String formatNowWithPattern(String pattern) {
        initWithPattern(pattern);
        return formatter.format(System.currentTimeMillis());
    }

    public String formatOneWeekAgo() {
        initDefaults();
        // The calendar is reset to now on every call before going back 7 days. Calendar.add
        // carries the change across month and year boundaries.
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, -7);
        Date date = calendar.getTime();
        return formatter.format(date);
    }

    public String formatUtcMinusOneSecond() {
        initWithPattern("yyyy-MM-dd HH:mm:ss.SSS");
        // Only this method and the tag method use UTC; the others use the device's default time
        // zone.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        // The Date is moved back 1000 ms, so the text shows one second before now, with
        // milliseconds.
        date.setTime(date.getTime() - 1000);
        return formatter.format(date);
    }

    public String formatPlusOneSecondTag() {
        String pattern = "MMdyyyyh:mma";
        // Fixing Locale.ENGLISH keeps the AM/PM marker in English on any device. The pattern gives
        // a two-digit month, an unpadded day, the year, an unpadded 12-hour hour, minutes and the
        // marker.
        SimpleDateFormat tagFormatter = new SimpleDateFormat(pattern, Locale.ENGLISH);
        tagFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        date.setTime(date.getTime() + 1000);
        long aftertime = date.getTime();
        String tag = tagFormatter.format(date);
        // The suffix is the epoch milliseconds of the same moment that was formatted.
        tag += ("_" + aftertime);
        return tag;
    }

}
