package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

public class ReminderSerializer {

    private static final int REMINDER_DEFAULT_SIZE = 77;

    //TODO As of now, not using Reminder start date/time
    //TODO As of now, not using Reminder end date/time
    //TODO As of now, not using Reminder created date/time
    //TODO As of now, no way to track last updated Reminder
    public static byte[] serialize(Reminder reminder) {
        ByteData byteData = new ByteData(REMINDER_DEFAULT_SIZE);

        // 1. write reminder id
        byteData.writeCString(reminder.getId().getBytes());

        // 2. write reminder start date/time
        // 3. write reminder end date/time
        // 4. write reminder created date/time
        // 5. write reminder last updated date/time
        long reminderTimeStamp = TimeUtil.nowInMilliSeconds();
        // All four date/time slots get the same current time, since the reminder's own start, end,
        // created and updated times are not used. The four longs still keep their positions in the
        // record.
        byteData.writeLong(reminderTimeStamp);
        byteData.writeLong(reminderTimeStamp);
        byteData.writeLong(reminderTimeStamp);
        byteData.writeLong(reminderTimeStamp);

        // 6.  write dueTimeStamp
        byteData.writeCString(reminder.getDueTime().getBytes());

        // 7. write reminder status
        byteData.writeShort(reminder.getStatus());

        return byteData.asBytes();
    }

    public static byte[] serializeUuid(Reminder reminder) {
        // Capacity is the id length plus one for the terminating byte that writeCString adds.
        ByteData byteData = new ByteData(reminder.getId().length() + 1);
        // 1. write reminder id
        byteData.writeCString(reminder.getId().getBytes());
        return byteData.asBytes();
    }
}
