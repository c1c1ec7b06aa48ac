/*
 * Carries a reminder to add, parsed from the JSON key reminderJson into an RTReminder, which the
 * reminder handler binds to a Reminder before storing it.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.reminder.RTReminder;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Message to add a reminder
 */
public class AddReminderMessage extends RTMessage {
    public static final String MESSAGE_NAME = "add_reminder";

    @SerializedName("reminderJson")
    private RTReminder mReminder;

    public RTReminder getReminder() {
        return mReminder;
    }

    public void setReminder(RTReminder reminder) {
        mReminder = reminder;
    }
}
