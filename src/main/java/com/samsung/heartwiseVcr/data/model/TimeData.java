/*
 * Snapshot of a moment and the device's time settings: a timestamp in seconds plus a timezone id,
 * locale and time format, with getters and no setters.
 */
package com.samsung.heartwiseVcr.data.model;

import com.samsung.heartwiseVcr.MainApplication;
import com.samsung.heartwiseVcr.utils.time.TimeFormat;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

public class TimeData {
    private String timeZone;
    private long timestampInSecond;
    private String locale;
    private TimeFormat timeFormat;

    /**
     * Reads the current time and settings from TimeUtil at construction, so the instance keeps
     * those values even if the device time or settings change later.
     */
    public TimeData() {
        this.timestampInSecond = TimeUtil.nowInSeconds();
        this.timeZone = TimeUtil.getTimezoneId();
        this.locale = TimeUtil.getLocale(MainApplication.getAppContext());
        this.timeFormat = TimeUtil.getTimeFormat(MainApplication.getAppContext());
    }

    /**
     * Stores the given values exactly as passed, with no checks; the fields are assigned only in
     * the constructors.
     */
    public TimeData(long timestampInSecond, String timeZone, String locale, TimeFormat timeFormat) {
        this.timestampInSecond = timestampInSecond;
        this.timeZone = timeZone;
        this.locale = locale;
        this.timeFormat = timeFormat;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getLocale() {
        return locale;
    }

    public TimeFormat getTimeFormat() {
        return timeFormat;
    }
}
