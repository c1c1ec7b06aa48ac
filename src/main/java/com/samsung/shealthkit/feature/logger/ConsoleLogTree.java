/*
 * Sends Timber logs to logcat, prefixing each tag with "SHealthKit" and the caller's line number,
 * and appending the current thread's name and id to every message.
 */
package com.samsung.shealthkit.feature.logger;

import timber.log.Timber;

/**
 * This class will log all statements to the console (logcat)
 */
public class ConsoleLogTree extends Timber.DebugTree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, tag, message + " " + getThreadInfo(), t);
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        return "SHealthKit " + super.createStackElementTag(element) + ":" + element.getLineNumber();
    }

    private String getThreadInfo() {
        Thread currentThread = Thread.currentThread();
        return "[" + currentThread.getName() + ":" + currentThread.getId() + "]";
    }
}
