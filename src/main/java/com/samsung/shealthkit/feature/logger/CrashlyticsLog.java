package com.samsung.shealthkit.feature.logger;

/**
 * Reports error messages to Crashlytics.
 */
public interface CrashlyticsLog {
    /**
     * Implementations receive only the message text, with no priority or throwable.
     */
    void error(String message);
}
