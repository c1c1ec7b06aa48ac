/*
 * Carries the id of a scheduled local notification to cancel, read from the JSON key
 * notificationId.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.localnotification;

import com.google.gson.annotations.SerializedName;

public class DeleteScheduledLocalNotificationMessage {
    public static final String MESSAGE_NAME = "delete_scheduled_local_notification";

    @SerializedName("notificationId")
    int mNotificationId;
}
