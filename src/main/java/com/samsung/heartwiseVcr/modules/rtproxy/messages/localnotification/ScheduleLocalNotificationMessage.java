/*
 * Holds the JSON fields of a schedule request: notification id, message text, delay in seconds
 * before it fires, and whether it repeats.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.localnotification;

import com.google.gson.annotations.SerializedName;

public class ScheduleLocalNotificationMessage {
    public static final String MESSAGE_NAME = "schedule_local_notification";

    @SerializedName("notificationId")
    int mNotificationId;
    @SerializedName("notificationMessage")
    String mNotificationMessage;
    @SerializedName("triggerAfterSecond")
    int mTriggerAfterSecond;
    @SerializedName("willNotificationRepeat")
    boolean mWillNotificationRepeat;
}
