/*
 * Shared keys and codes for local notifications. The string keys name the Intent extras that the
 * scheduler writes and the alarm receiver reads back, and the integers are request codes and a
 * default delay.
 */
package com.samsung.heartwiseVcr.services.notifications.localnotification;

public class Constants {
    public static final String LOCAL_NOTIFICATION_CHANNEL_ID = "LocalNotification";
    public static final String LOCAL_NOTIFICATION_CHANNEL_NAME = "LocalNotificationChannel";

    public static final String LOCAL_NOTIFICATION_DELAY_IN_SECOND_KEY = "local_delay_in_second";
    public static final String LOCAL_NOTIFICATION_MESSAGE_KEY = "local_notification_message";
    public static final String LOCAL_NOTIFICATION_REQUEST_CODE_KEY = "local_notification_request";
    public static final String LOCAL_NOTIFICATION_SHOULD_REPEAT_KEY = "local_notification_should_repeat";

    public static final int LOCAL_NOTIFICATION_REQUEST_CODE = 0;
    public static final int LOCAL_NOTIFICATION_DEFAULT_REQUEST_CODE = 31416;
    public static final int APP_OPEN_ON_PRESS_NOTIFICATION_REQUEST_CODE = 20;
    /**
     * 86400 seconds is 24 hours. The receiver uses it as the delay when a repeating alarm's Intent
     * has no delay extra.
     */
    public static final int LOCAL_NOTIFICATION_DEFAULT_TRIGGER_AFTER = 86400;
}
