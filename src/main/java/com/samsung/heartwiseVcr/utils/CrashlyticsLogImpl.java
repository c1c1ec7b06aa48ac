/*
 * Bridges the logger's CrashlyticsLog interface to Firebase Crashlytics. Error messages become
 * recorded non-fatal exceptions. Static helpers add log lines, record throwables and set the user
 * id.
 */
package com.samsung.heartwiseVcr.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.samsung.shealthkit.feature.logger.CrashlyticsLog;

public class CrashlyticsLogImpl implements CrashlyticsLog {
    public CrashlyticsLogImpl() {}

    @Override
    public void error(String msg) {
        // Wrapping the message in a Throwable lets Crashlytics record it as a non-fatal exception.
        logCrashlyticsException(new Throwable(msg));
    }

    public static void logCrashlyticsException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void logCrashlytics(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void setUserId(String userId) { FirebaseCrashlytics.getInstance().setUserId(userId); }
}
