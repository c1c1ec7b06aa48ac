package com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.model.reminder.RTReminder;
import com.samsung.heartwiseVcr.modules.rtproxy.messages.RTMessage;

/**
 * Message to update a particular reminder
 * Any changes to the reminder status are indicated by a change to the on flag in the
 * reminder Object.
 */
public class UpdateReminderMessage extends RTMessage {
    public static final String MESSAGE_NAME = "update_reminder";

    /**
     * Uses the same "reminderJson" key and shape as AddReminderMessage. Turning a reminder on or
     * off arrives as a changed on flag, which ReminderBinder folds into status.
     */
    @SerializedName("reminderJson")
    private RTReminder mReminder;

    public RTReminder getReminder() {
        return mReminder;
    }

    public void setReminder(RTReminder reminder) {
        mReminder = reminder;
    }
}
