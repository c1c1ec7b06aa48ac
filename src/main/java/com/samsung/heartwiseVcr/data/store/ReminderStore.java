/*
 * Persists reminders and their watch-sync state through the DAO, each operation wrapped in a
 * Single created lazily and run on the io scheduler. Outcomes arrive through onSuccess as
 * StoreResponse values, so callers check getResult for ERROR rather than relying on onError.
 * Inserts tell create from update by a count query made before the write, and removal is a soft
 * delete that flags the row as unsynced to the watch.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.ReminderDao;
import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ReminderStore extends ResourceStore<ReminderDao> {
    public ReminderStore(ReminderDao dao) {
        super(dao);
    }

    public Single<StoreResponse<Reminder>> insert(Reminder reminder) {
        return Single.<StoreResponse<Reminder>>create(emitter -> handleInsert(reminder, emitter))
                .subscribeOn(Schedulers.io());
    }

    private void handleInsert(Reminder reminder, SingleEmitter<StoreResponse<Reminder>> emitter) {

        ReminderDao reminderDao = getDao();
        // The count must be read before insertOrUpdate runs; afterwards the row would exist and
        // every call would report UPDATE.
        boolean isInsert = reminderDao.getCountOfRemindersByUuid(reminder.getId()) == 0;
        long insertId = reminderDao.insertOrUpdate(reminder);

        // -1 from the DAO is the only value treated as a failed write.
        if (insertId == -1L) {
            emitter.onSuccess(StoreResponse.error(new Throwable("Reminder insert failed")));
            return;
        }
        if (isInsert) {
            emitter.onSuccess(StoreResponse.create(reminder));
            return;
        }
        emitter.onSuccess(StoreResponse.update(reminder));
    }


    public Single<StoreResponse<Reminder>> markDeleted(Reminder reminder) {
        return Single.<StoreResponse<Reminder>>create(emitter -> handleRemove(reminder, emitter))
                .subscribeOn(Schedulers.io());
    }

    private void handleRemove(Reminder reminder, SingleEmitter<StoreResponse<Reminder>> emitter) {
        // Exactly one affected row counts as success; zero rows (an unknown id) or any other count
        // goes to the error branch.
        if (getDao().setIsDeletedAndSyncStatus(reminder.getId(), SyncStatus.UNSYNCED_TO_WATCH) == 1) {
            emitter.onSuccess(StoreResponse.update(reminder));
            return;
        }
        emitter.onSuccess(StoreResponse.error(new Throwable("Reminder remove failed")));
    }

    public Single<StoreResponse<List<Reminder>>> getUnsyncedItems() {
        return Single.<StoreResponse<List<Reminder>>>create(emitter -> {
            // Only reminders whose status matches UNSYNCED_TO_WATCH are returned, and the list is
            // wrapped as SUCCESS even when empty.
            List<Reminder> unsyncedItems = getDao().getAllUnsynced(SyncStatus.UNSYNCED_TO_WATCH);
            emitter.onSuccess(StoreResponse.success(unsyncedItems));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateNotDeletedSyncStatusesAsUnsynced() {
        return Single.<StoreResponse<String>>create(emitter -> {
            long result = getDao().updateNotDeletedSyncStatuses(SyncStatus.UNSYNCED_TO_WATCH);
            if (result == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("Reminder updateAllSyncStatuses failed")));
            } else {
                // The payload is an empty string; only the UPDATE result carries meaning for
                // callers.
                emitter.onSuccess(StoreResponse.update(""));
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateSyncStatus(String uuid, SyncStatus syncStatus) {
        return Single.<StoreResponse<String>>create(emitter -> {
            int updateResult = getDao().updateSyncStatus(uuid, syncStatus);
            if (updateResult == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("Reminder updateSyncStatus failed")));
            } else {
                emitter.onSuccess(StoreResponse.update(""));
            }
        }).subscribeOn(Schedulers.io());
    }
}
