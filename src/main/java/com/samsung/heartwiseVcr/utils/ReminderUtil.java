/*
 * Packs a reminder's on/off flag and its weekdays into one short bitmask: bit 0 holds on/off, and
 * Sunday through Saturday hold 0x02 to 0x80.
 */
package com.samsung.heartwiseVcr.utils;

import java.util.List;

public class ReminderUtil {
    public static short getStatusFromRecurrenceList(boolean isReminderOn, List<String> recurrencelist) {
        short status = isReminderOn ? (short) 1 : (short) 0;
        // Days are summed, so Monday and Friday with the reminder on give 1 + 0x04 + 0x40 = 0x45,
        // and a repeated day is summed twice.
        for (String day : recurrencelist) status += getIntFromRecurrenceDay(day);
        return status;
    }

    public static short getIntFromRecurrenceDay(String day) {
        if ("SUNDAY".equalsIgnoreCase(day)) return 0x02;
        if ("MONDAY".equalsIgnoreCase(day)) return 0x04;
        if ("TUESDAY".equalsIgnoreCase(day)) return 0x08;
        if ("WEDNESDAY".equalsIgnoreCase(day)) return 0x10;
        if ("THURSDAY".equalsIgnoreCase(day)) return 0x20;
        if ("FRIDAY".equalsIgnoreCase(day)) return 0x40;
        if ("SATURDAY".equalsIgnoreCase(day)) return 0x80;
        return 0;
    }

}
