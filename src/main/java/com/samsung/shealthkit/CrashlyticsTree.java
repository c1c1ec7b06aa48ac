/*
 * A Timber tree that forwards only ERROR-priority messages to the kit's Crashlytics logger when
 * one is set. The tag and throwable are dropped.
 */
package com.samsung.shealthkit;

import timber.log.Timber;

public class CrashlyticsTree extends Timber.DebugTree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (priority == android.util.Log.ERROR) {
            if (SHealthKit.getInstance().getCrashlyticsLog() != null) {
                SHealthKit.getInstance().getCrashlyticsLog().error(message);
            }
        } else {
            return;
        }
    }
}
