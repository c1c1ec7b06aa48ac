/*
 * Default LoggingPolicy: allows calling class and method names, tags entries "HeartWiseNative",
 * and returns a new DefaultFileLoggingPolicy on each getFileLogPolicy call.
 */
package com.samsung.heartwiseVcr.utils.logger.policy;

import android.content.Context;

import com.samsung.heartwiseVcr.utils.logger.LogType;

public class DefaultLoggingPolicy implements LoggingPolicy {
    private static final String DEFAULT_TAG = "HeartWiseNative";
    private Context context;

    public DefaultLoggingPolicy(Context context) { this.context = context; }

    @Override
    public boolean isCallingClassNameAllowed() {
        return true;
    }

    @Override
    public boolean isMethodNameAllowed() { return true; }

    @Override
    public boolean isConsoleLoggingEnabled(LogType logType) {
        return isDefaultLoggingEnabled(logType);
    }

    @Override
    public boolean isFileLoggingEnabled(LogType logType) {
        return isDefaultLoggingEnabled(logType);
    }

    @Override
    public String getDefaultTag() {
        return DEFAULT_TAG;
    }

    @Override
    public FileLoggingPolicy getFileLogPolicy() {
        return new DefaultFileLoggingPolicy(context);
    }

    /**
     * Returns false for every type, so under this policy both ConsoleLogger and FileLogger drop
     * all entries before writing anything.
     */
    private boolean isDefaultLoggingEnabled(LogType logType) {
        return false;
    }
}
