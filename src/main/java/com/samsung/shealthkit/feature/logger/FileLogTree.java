/*
 * Appends each Timber log entry to a daily file named "shk-<day>.log" in the configured directory.
 * The line text comes from LogFormatter, and each tag carries the caller's line number.
 */
package com.samsung.shealthkit.feature.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;

import timber.log.Timber;

/**
 * This class will append log statements to a daily log file in the given directory
 */
public class FileLogTree extends Timber.DebugTree {

    private static final String LOG_TAG = "FileLogTree";

    private String mLogDirectoryPath;

    public FileLogTree(String logPath) {
        mLogDirectoryPath = logPath;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        try {
            // The name uses LogFormatter's day-month-year pattern, so entries from a new day go to
            // a new file in the same directory.
            String fileName = "shk-" + LogFormatter.getFileName() + ".log";
            String timeStamp = LogFormatter.getLogTimeStamp();

            File logDirectory = new File(mLogDirectoryPath);
            if (!logDirectory.exists()) {
                // mkdirs' result is not checked; if the directory cannot be made, opening the
                // writer fails and is handled by the catch below.
                logDirectory.mkdirs();
            }

            File logFile = new File(logDirectory, fileName);

            // Write; the writer is closed even when appending fails.
            try (FileWriter writer = new FileWriter(logFile, true)) {
                String logMessage = LogFormatter.getFormattedLogMessage(priority, tag, timeStamp, message);
                writer.append(logMessage);
                writer.flush();
            }
        } catch (Exception e) {
            // Reports through android.util.Log rather than Timber so that the failure does not
            // pass back into this tree; the entry itself is dropped.
            Log.e(LOG_TAG, "Error while writing log into file : " + e);
        }
    }


    @Override
    protected String createStackElementTag(StackTraceElement element) {
        return super.createStackElementTag(element) + ":" + element.getLineNumber();
    }
}
