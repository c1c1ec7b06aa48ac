package com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Message to delete a reminder
 * where reminderId is the id of the reminder to delete
 */
public class DeleteReminderMessage extends RTMessage {
    public static final String MESSAGE_NAME = "delete_reminder";

    /**
     * Only the id is sent; the handler wraps it in an otherwise empty Reminder for markDeleted.
     */
    @SerializedName("reminderId")
    private String mReminderId;

    public String getReminderId() {
        return mReminderId;
    }
}
