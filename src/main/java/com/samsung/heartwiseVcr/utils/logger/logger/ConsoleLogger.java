/*
 * Writes log entries to Android's logcat. It asks the shared LoggingPolicy on every call whether
 * console output is on for the entry's type, then uses the Log method that matches the level.
 */
package com.samsung.heartwiseVcr.utils.logger.logger;

import android.util.Log;

import com.samsung.heartwiseVcr.utils.logger.LogContent;
import com.samsung.heartwiseVcr.utils.logger.policy.LoggingPolicy;

public class ConsoleLogger implements LoggerInterface {
    private LoggingPolicy loggingPolicy;

    public ConsoleLogger(LoggingPolicy loggingPolicy) {
        this.loggingPolicy = loggingPolicy;
    }

    @Override
    public void initiate() {
    }

    @Override
    public void printLog(LogContent logContent) {
        // The policy is checked for each entry, and a disabled type returns before any text is
        // built.
        if (!loggingPolicy.isConsoleLoggingEnabled(logContent.type)) {
            return;
        }

        String tag = logContent.tag;
        // The tag is passed to logcat separately, while info and message are joined; for example,
        // info "onCreate" and message "started" give "onCreate - started".
        String log = logContent.info + " - " + logContent.message;

        switch (logContent.type) {
            case ERROR:
                Log.e(tag, log);
                break;
            case WARNING:
                Log.w(tag, log);
                break;
            case INFO:
                Log.i(tag, log);
                break;
            case DEBUG:
                Log.d(tag, log);
                break;
        }
    }
}
