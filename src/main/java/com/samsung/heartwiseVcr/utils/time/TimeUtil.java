/*
 * Static time helpers: the current time in milliseconds or seconds, the default zone ID, aligning
 * a seconds timestamp to its ten-minute block, and the device's clock style and locale.
 */
package com.samsung.heartwiseVcr.utils.time;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {
    public static final int DAYS_PER_WEEK = 7;
    /**
     * Ten minutes minus one second, so subtracting this from an inclusive block end gives the
     * block start.
     */
    public static final int SECONDS_IN_10_MINUTE_INTERVAL = 599;
    /**
     * 21600 seconds, which is six hours.
     */
    public static final int TOO_LARGE_TIME_GAP = 60 * 360;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
    public static final int SECONDS_PER_WEEK = 7 * SECONDS_PER_DAY;
    public static final int SECONDS_IN_ONE_YEAR = 365 * SECONDS_PER_DAY;

    public static long nowInMilliSeconds() {
        return System.currentTimeMillis();
    }

    public static long nowInSeconds() {
        return nowInMilliSeconds() / 1000;
    }

    public static String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Example: a timestamp at hh:23:15 has 405 seconds to hh:30:00, so the block ends at hh:29:59
     * and starts 599 seconds earlier at hh:20:00. A timestamp exactly on hh:20:00 gets 600
     * seconds, so it also maps to hh:20:00.
     */
    public static int getStartOf10MinuteInterval(int toNext10MinutesIntervalTimestamp) {
        return getEndOf10MinuteInterval(toNext10MinutesIntervalTimestamp) - SECONDS_IN_10_MINUTE_INTERVAL;
    }

    private static int getEndOf10MinuteInterval(int toNext10MinuteIntervalTimestamp) {
        return toNext10MinuteIntervalTimestamp + getSecondsToNext10MinuteInterval(toNext10MinuteIntervalTimestamp) - 1;
    }

    private static int getSecondsToNext10MinuteInterval(int timestamp) {
        Calendar cal = Calendar.getInstance();
        // The cast to long comes before multiplying, so timestamps above about 2,147,483 seconds
        // do not overflow int milliseconds.
        cal.setTimeInMillis((long) timestamp * 1000);
        // Calendar.getInstance uses the default time zone, so the minute and second come from
        // local clock time.
        int minutesToNearest10MinutesInterval = 10 - cal.get(Calendar.MINUTE) % 10;
        int secondsToNearest10MinutesInterval = SECONDS_PER_MINUTE - cal.get(Calendar.SECOND);

        return secondsToNearest10MinutesInterval + (minutesToNearest10MinutesInterval - 1) * SECONDS_PER_MINUTE;
    }

    public static TimeFormat getTimeFormat(Context context) {
        if (DateFormat.is24HourFormat(context)) {
            return TimeFormat.TWENTY_FOUR_HOUR;
        }
        return TimeFormat.TWELVE_HOUR;
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }
}
