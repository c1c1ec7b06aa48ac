/*
 * Stores reminders and pushes them to the watch. insert and markDeleted write through
 * ReminderStore and, when a row changed, ask DataSyncManager for a watch-only sync. syncToWatch
 * then reads unsynced reminders on the main thread and emits each one on the deleted or the
 * updated stream, registering a "reminder_<id>" work key per item under the batch key
 * "reminder_sync". unpairFromWearable marks every non-deleted reminder unsynced for the next
 * syncToWatch.
 */
package com.samsung.heartwiseVcr.data.resource;

import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.db.ReminderDao;
import com.samsung.heartwiseVcr.data.model.reminder.Reminder;
import com.samsung.heartwiseVcr.data.store.ReminderStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class ReminderResource extends HWResource<ReminderStore> {
    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static ReminderResource sInstance;

    /************************************************************************
     *                       NON STATIC MEMBERS                             *
     ************************************************************************/
    private BehaviorSubject<Reminder> mReminderAddedPublisher = BehaviorSubject.create();
    /**
     * All three are BehaviorSubjects, so a late subscriber receives the last reminder emitted on
     * that stream.
     */
    private BehaviorSubject<Reminder> mReminderUpdatedPublisher = BehaviorSubject.create();
    private BehaviorSubject<Reminder> mReminderDeletedPublisher = BehaviorSubject.create();

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    public static ReminderResource getInstance() {
        if (sInstance == null) {
            sInstance = new ReminderResource();
        }
        return sInstance;
    }

    /************************************************************************
     *                           PUBLIC METHODS                             *
     ************************************************************************/
    public void insert(Reminder reminder) {
        // The result is consumed here; the caller gets nothing back and errors reach only the log.
        getStore().insert(reminder)
                .subscribe(this::handleInsertResponse, error -> {
                    Logger.error("ReminderResource insert", error);
                });
    }

    /************************************************************************
     *                          PRIVATE METHODS                             *
     ************************************************************************/
    private void handleInsertResponse(StoreResponse<Reminder> insertResponse) {
        StoreResponse.Result transactionResult = insertResponse.getResult();
        Logger.debug("handleInsertResponse transactionResult " + transactionResult);
        // CREATE and UPDATE trigger only the watch-side sync, whereas exercises go through
        // exerciseInserted. Other results are logged.
        switch (transactionResult) {
            case CREATE:
            case UPDATE:
                DataSyncManager.getInstance().tryToSyncOnlyToWatch(false);
                break;
            case ERROR:
                Logger.error("ReminderResource handleInsertResponse ", insertResponse.getError());
                break;
            default:
                Logger.error("ReminderResource Unrecognized transactionResult: " + transactionResult);
        }
    }

    public void markDeleted(Reminder reminder) {
        // Hands the reminder to the store's markDeleted. syncToWatch later routes reminders whose
        // isDeleted() is true to the deleted stream.
        getStore().markDeleted(reminder)
                .subscribe(this::handleMarkDeletedResponse, error -> {
                    Logger.error("resource", error);
                });
    }

    private void handleMarkDeletedResponse(StoreResponse<Reminder> markDeletedResponse) {
        StoreResponse.Result transactionResult = markDeletedResponse.getResult();
        // Only UPDATE starts a sync here. A CREATE result falls to the default branch and is
        // logged as unrecognized.
        switch (transactionResult) {
            case UPDATE:
                DataSyncManager.getInstance().tryToSyncOnlyToWatch(false);
                break;
            case ERROR:
                Logger.error("returned markDeletedResponse", markDeletedResponse.getError());
                break;
            default:
                Logger.error("Unrecognized transactionResult: " + transactionResult);
        }
    }

    public Single<StoreResponse<String>> updateSyncStatus(String uuid, SyncStatus newStatus) {
        // Returns the store's Single unsubscribed; the caller must subscribe for the status change
        // to be applied and reported.
        return getStore().updateSyncStatus(uuid, newStatus);
    }

    public Observable<Reminder> getReminderAddedStream() {
        return mReminderAddedPublisher.hide();
    }

    public Observable<Reminder> getReminderUpdatedStream() {
        return mReminderUpdatedPublisher.hide();
    }

    public Observable<Reminder> getReminderDeletedStream() {
        return mReminderDeletedPublisher.hide();
    }

    /************************************************************************
     *                      INHERITED CLASS METHODS                         *
     ************************************************************************/

    @Override
    protected void setDao(HWDao hwDao) {
        ReminderDao reminderDao = (ReminderDao) hwDao;
        setStore(new ReminderStore(reminderDao));
    }

    @Override
    protected void unpairFromWearable() {
        // Deleted reminders keep their current status; only the others are marked unsynced.
        getStore().updateNotDeletedSyncStatusesAsUnsynced()
                .subscribe(
                        result -> {
                            Logger.debug("unpairFromWearable success");
                        },
                        error -> {
                            Logger.error("ReminderResource unpairFromWearable", error);
                        }
                );
    }

    public void syncToWatch() {
        // Reminders register their work keys with DataSyncManager, whereas exercises use
        // ExerciseSyncManager. The batch key is added before the read and removed on both the
        // success and the error path.
        DataSyncManager.getInstance().addSyncWork("reminder_sync");
        getStore().getUnsyncedItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if(response.getResult() == StoreResponse.Result.SUCCESS) {
                                List<Reminder> reminders = response.getData();
                                Logger.debug("SyncWork syncToWatch reminders " + reminders);
                                for (Reminder reminder : reminders) {
                                    // The per-item key uses getId(), not a uuid. It is added
                                    // before the emit, so it is already registered when a
                                    // subscriber receives the reminder on this thread.
                                    DataSyncManager.getInstance().addSyncWork("reminder_" + reminder.getId());
                                    // Deleted reminders go to the deleted stream and all others to
                                    // the updated stream. Example: unsynced [r1 deleted, r2 not]
                                    // emits r1 as deleted and r2 as updated, adding keys
                                    // "reminder_" plus r1's id and "reminder_" plus r2's id.
                                    if (reminder.isDeleted()) {
                                        mReminderDeletedPublisher.onNext(reminder);
                                    } else {
                                        mReminderUpdatedPublisher.onNext(reminder);
                                    }
                                }
                            }
                            Logger.debug("SyncWork syncToWatch remove reminder_sync");
                            // This runs even when the result is not SUCCESS, so a read that
                            // returns no data still clears the batch key.
                            DataSyncManager.getInstance().removeSyncWork("reminder_sync", "");
                        },
                        error -> {
                            Logger.error("ReminderResource syncToWatch", error);
                            DataSyncManager.getInstance().removeSyncWork("reminder_sync", error.getMessage());
                        }
                );
    }
}
