/*
 * Copies the id, due time, name and due time zone from an RTReminder onto a new Reminder. The
 * status is derived from the on flag and the recurrence list through ReminderUtil. Other Reminder
 * fields keep whatever a newly constructed Reminder holds.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.messages.reminder;

import com.samsung.heartwiseVcr.data.model.reminder.RTReminder;
import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.utils.ReminderUtil;

/**
 * Binds an RTReminder from a reminder message to a Reminder
 */
public class ReminderBinder {

    public static Reminder bindRTReminder(RTReminder rtReminder) {
        Reminder reminder = new Reminder();
        reminder.setId(rtReminder.getId());
        reminder.setDueTime(rtReminder.getDueTime());
        reminder.setName(rtReminder.getName());
        reminder.setDueTimezone(rtReminder.getDueTimezone());
        reminder.setStatus(ReminderUtil.getStatusFromRecurrenceList(
                rtReminder.isOn(), rtReminder.getRecurrenceList()));
        return reminder;
    }

}
