/*
 * Builds the log file name and the line timestamp from two shared SimpleDateFormat instances that
 * are created lazily, and assembles the text line that FileLogTree writes. The getters and
 * getFormattedDate are static synchronized, so creation and formatting run under the class lock.
 * This matters because a SimpleDateFormat is not safe to share across threads without it.
 */
package com.samsung.shealthkit.feature.logger;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log Formatter to print the time of log
 */
public class LogFormatter {

    private static SimpleDateFormat sFileNameFormat;
    private static SimpleDateFormat sLogTimeStampFormat;

    public static synchronized SimpleDateFormat getFileNameFormat() {
        if (sFileNameFormat == null) {
            sFileNameFormat = getFileNameFormatImpl();
        }
        return sFileNameFormat;
    }

    public static String getFormattedLogMessage(int priority, String tag, String timeStamp, String message) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append(timeStamp).append(" ");
        // Only ERROR and WARN get a label. For example, priority WARN, tag "Tag" and message "hi"
        // on thread main give "<timestamp> WARNING Tag hi [main:<id>]" followed by a newline.
        if (priority == Log.ERROR) {
            logMessage.append("ERROR ");
        } else if (priority == Log.WARN) {
            logMessage.append("WARNING ");
        }
        logMessage.append(tag).append(" ").append(message + " " + getThreadInfo()).append("\n");
        return logMessage.toString();
    }

    private static String getThreadInfo() {
        Thread currentThread = Thread.currentThread();
        return "[" + currentThread.getName() + ":" + currentThread.getId() + "]";
    }

    public static String getFileName() {
        return getFormattedDate(getFileNameFormat());
    }

    public static String getLogTimeStamp() {
        return getFormattedDate(getLogTimeStampFormat());
    }

    private static SimpleDateFormat getFileNameFormatImpl() {
        // Day-month-year with no time part, so every entry logged on the same calendar day maps to
        // one file name.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    }

    public static synchronized SimpleDateFormat getLogTimeStampFormat() {
        if (sLogTimeStampFormat == null) {
            sLogTimeStampFormat = getLogTimeStampFormatImpl();
        }
        return sLogTimeStampFormat;
    }

    private static SimpleDateFormat getLogTimeStampFormatImpl() {
        // Month/day with time down to milliseconds; the year is omitted because the file name
        // already carries it.
        return new SimpleDateFormat("MM/dd HH:mm:ss:SSS", Locale.getDefault());
    }

    private static synchronized String getFormattedDate(SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date());
    }
}
