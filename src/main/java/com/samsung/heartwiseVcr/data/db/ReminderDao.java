package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

/**
 * Reminders are keyed by their string id. A delete only flags the row, which stays readable. The
 * update methods return how many rows changed.
 */
public abstract class ReminderDao extends HWDao {

    public abstract long insertOrUpdate(Reminder reminder);

    public abstract int updateSyncStatus(String reminderId, SyncStatus syncStatus);

    public abstract int updateNotDeletedSyncStatuses(SyncStatus syncStatus);

    public abstract int setIsDeletedAndSyncStatus(String reminderId, SyncStatus syncStatus);

    public abstract int getCountOfRemindersByUuid(String reminderId);

    public abstract Reminder getById(String reminderId);

    public abstract List<Reminder> getAllUnsynced(SyncStatus syncStatus);
}
