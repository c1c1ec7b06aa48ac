/*
 * Keeps exercise records in an ExerciseStore and passes them to the server and the watch through
 * three replaying streams. insert writes through the store and, on a create or update, tells
 * DataSyncManager. syncToServer and syncToWatch read pending rows and emit them on the matching
 * stream, registering each item with ExerciseSyncManager under a string key before emitting, and
 * clearing the batch key once the read finishes. Server codes reach the watch through
 * updateServerCodeAndSyncStatusIf, which persists the code and then calls
 * startServerCodeUpdateToWatch, which checks the Bluetooth session before emitting on the
 * server-code stream. setDao must have run before any method that calls getStore.
 */
package com.samsung.heartwiseVcr.data.resource;

import android.util.Pair;

import com.samsung.heartwiseVcr.data.db.ExerciseDao;
import com.samsung.heartwiseVcr.data.db.HWDao;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.ExerciseType;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.store.ExerciseStore;
import com.samsung.heartwiseVcr.data.store.StoreResponse;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.data.sync.ExerciseSyncManager;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

public class ExerciseResource extends HWResource<ExerciseStore> {
    /************************************************************************
     *                           STATIC MEMBERS                             *
     ************************************************************************/
    private static ExerciseResource sInstance;

    /************************************************************************
     *                       NON STATIC MEMBERS                             *
     ************************************************************************/
    private BehaviorSubject<Exercise> mSyncToServerPublisher = BehaviorSubject.create();
    /**
     * These subjects are BehaviorSubjects, so a subscriber that attaches late immediately receives
     * the last exercise emitted, not only the ones that follow.
     */
    private BehaviorSubject<Exercise> mSyncToWatchPublisher = BehaviorSubject.create();
    /**
     * Carries (serverCode, uuid) pairs, and replays the latest pair to a new subscriber.
     */
    private BehaviorSubject<Pair<Integer,String>> mServerCodePublisher = BehaviorSubject.create();

    /************************************************************************
     *                        STATIC METHODS                                *
     ************************************************************************/
    public static ExerciseResource getInstance() {
        if (sInstance == null) {
            sInstance = new ExerciseResource();
        }
        return sInstance;
    }

    /************************************************************************
     *                           PUBLIC METHODS                             *
     ************************************************************************/
    public void insert(Exercise exercise) {
        Logger.debug("insert exercise with uuid " + exercise.getUuid() + " type " + exercise.getType());
        // The Single is subscribed here and its outcome goes only to handleInsertResponse or the
        // error log, so callers get no result back.
        getStore().insert(exercise)
                .subscribe(this::handleInsertResponse, error -> {
                    Logger.error("ExerciseResource insert", error);
                });
    }

    /************************************************************************
     *                          PRIVATE METHODS                             *
     ************************************************************************/
    private void handleInsertResponse(StoreResponse<Exercise> insertResponse) {
        Exercise insertedExercise = insertResponse.getData();
        StoreResponse.Result transactionResult = insertResponse.getResult();
        Logger.debug("handleInsertResponse transactionResult " + transactionResult);
        // CREATE and UPDATE both count as a change worth syncing. Any other Result, such as
        // SUCCESS, is logged as unrecognized and nothing is synced.
        switch (transactionResult) {
            case CREATE:
            case UPDATE:
                DataSyncManager.getInstance().exerciseInserted(insertedExercise);
                break;
            case ERROR:
                Logger.error("ExerciseResource handleInsertResponse", insertResponse.getError());
                break;
            default:
                Logger.error("ExerciseResource Unrecognized transactionResult: " + transactionResult);
        }
    }

    /**
     * hide() returns a view that cannot be cast back to the subject, so only this class can push
     * values into these streams.
     */
    public Observable<Exercise> getSyncToServerStream() {
        return mSyncToServerPublisher.hide();
    }

    public Observable<Exercise> getSyncToWatchStream() {
        return mSyncToWatchPublisher.hide();
    }

    public Observable<Pair<Integer,String>> getServerCodeStream() {
        return mServerCodePublisher.hide();
    }

    /**
     * Emits straight onto the server-code stream, without the Bluetooth connection check that
     * startServerCodeUpdateToWatch makes first.
     */
    public void publishServerCode(int serverCode, String uuid) {
        mServerCodePublisher.onNext(new Pair<>(serverCode, uuid));
    }

    /************************************************************************
     *                      INHERITED CLASS METHODS                         *
     ************************************************************************/

    @Override
    protected void setDao(HWDao hwDao) {
        // HWResourceManager pairs this resource with exerciseDao(), so the cast holds; a DAO of
        // another type would throw ClassCastException.
        ExerciseDao exerciseDao = (ExerciseDao) hwDao;
        setStore(new ExerciseStore(exerciseDao));
    }

    @Override
    protected void unpairFromWearable() {
        // Resetting every exercise to UNSYNCED_TO_WATCH puts each one in the full-send branch of
        // syncToWatch the next time it reads them.
        getStore().updateAllSyncStatuses(SyncStatus.UNSYNCED_TO_WATCH)
                .subscribe(
                        result -> {
                            Logger.debug("exercises unpairFromWearable updateSyncStatus to UNSYNCED_TO_WATCH success");
                        },
                        error -> {
                            Logger.error("ExerciseResource unpairFromWearable", error);
                        }
                );
    }

    /**
     * Returns the store's Single without subscribing, so the caller must subscribe and handle the
     * response and any error.
     */
    public Single<StoreResponse<String>> updateSyncStatus(String uuid, SyncStatus newStatus) {
        return getStore().updateSyncStatus(uuid, newStatus);
    }

    public void syncToServer() {
        Logger.info("Time to do server sync of exercises");
        // The batch key is registered before the store read starts, and it is removed on both the
        // success and the error path.
        ExerciseSyncManager.getInstance().addSyncWork("exerciseToServer_sync");
        getStore().getAllToBeSyncedToServer()
                .subscribe(
                        response -> {
                            // A result other than SUCCESS emits nothing, but control still falls
                            // through to clear the batch key.
                            if(response.getResult() == StoreResponse.Result.SUCCESS) {
                                for (Exercise exercise : response.getData()) {
                                    // Only WEARABLE exercises are sent; any other type in the
                                    // pending list is skipped and gets no work key. Example:
                                    // pending [A WEARABLE, B another type] adds
                                    // "exerciseToServer_A" and emits only A.
                                    if (exercise.getType() == ExerciseType.WEARABLE) {
                                        // The per-item key is added before onNext because subjects
                                        // deliver to current subscribers on the calling thread. A
                                        // subscriber that finishes and removes the key inside
                                        // onNext therefore finds it already registered.
                                        ExerciseSyncManager.getInstance().addSyncWork("exerciseToServer_" + exercise.getUuid());
                                        mSyncToServerPublisher.onNext(exercise);
                                    }
                                }
                            }
                            ExerciseSyncManager.getInstance().removeSyncWork("exerciseToServer_sync", "");
                        },
                        error -> {
                            Logger.error("syncToServer", error);
                            // The error message is passed as the removal reason, where the success
                            // path passes an empty string.
                            ExerciseSyncManager.getInstance().removeSyncWork("exerciseToServer_sync", error.getMessage());
                        }
                );
    }

    public void syncToWatch() {
        ExerciseSyncManager.getInstance().addSyncWork("exerciseToWatch_sync");
        getStore().getAllToBeSyncedToWatch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if(response.getResult() == StoreResponse.Result.SUCCESS) {
                                List<Exercise> items = response.getData();
                                Logger.debug("syncToWearable exercises.size " + items.size());
                                for (Exercise exercise : items) {
                                    String uuid = exercise.getUuid();
                                    // The status picks the action. UNSYNCED_TO_WATCH sends the
                                    // whole exercise, NEEDS_STATUS_UPDATE sends only its server
                                    // code, and any other status is ignored. Example: u1
                                    // UNSYNCED_TO_WATCH and u2 NEEDS_STATUS_UPDATE give the keys
                                    // "exerciseToWatch_u1" and "syncStatusUpdate_u2".
                                    if (exercise.getSyncStatus() == SyncStatus.UNSYNCED_TO_WATCH) {
                                        ExerciseSyncManager.getInstance().addSyncWork("exerciseToWatch_" + uuid);
                                        mSyncToWatchPublisher.onNext(exercise);
                                    } else if (exercise.getSyncStatus() == SyncStatus.NEEDS_STATUS_UPDATE) {
                                        ExerciseSyncManager.getInstance().addSyncWork("syncStatusUpdate_" + uuid);
                                        // startServerCodeUpdateToWatch clears the key added just
                                        // above when the watch is not connected or the status read
                                        // fails.
                                        startServerCodeUpdateToWatch(exercise.getServerCode(), uuid);
                                    }
                                }
                            }
                            ExerciseSyncManager.getInstance().removeSyncWork("exerciseToWatch_sync", "");
                        },
                        error -> {
                            Logger.warning("ExerciseResource syncToWatch resource error", error);
                            ExerciseSyncManager.getInstance().removeSyncWork("exerciseToWatch_sync", error.getMessage());
                        }
                );
    }

    public void updateServerCodeAndSyncStatusIf(int serverCode, String uuid) {
        // Persists the code through the store, then forwards it to the watch. On a store error,
        // the "syncStatusUpdate_" key for this uuid is cleared with the error message.
        getStore().updateServerCodeAndSyncStatusIf(uuid, serverCode)
                .subscribe(
                        response -> {
                            Logger.debug("updateServerCodeAndSyncStatus success for " + uuid);
                            startServerCodeUpdateToWatch(serverCode, uuid);
                        },
                        error -> {
                            Logger.warning("updateServerCodeAndSyncStatus", error);
                            ExerciseSyncManager.getInstance().removeSyncWork("syncStatusUpdate_" + uuid, error.getMessage());
                        }
                );
    }

    public void startServerCodeUpdateToWatch(int serverCode, String uuid) {
        // take(1) reads a single connection status and then disposes, so this is a one-shot check
        // and does not wait for a later reconnect.
        BluetoothPublisher.getInstance().getBtSessionStatus()
                .take(1)
                .subscribe(
                        isConnected -> {
                            // When connected, the pair goes out on the server-code stream and this
                            // method leaves the "syncStatusUpdate_" key registered. When not
                            // connected, the key is cleared with an empty reason.
                            if (isConnected) {
                                publishServerCode(serverCode, uuid);
                            } else {
                                Logger.debug("SyncWork startServerCodeUpdateToWatch watch is not connected");
                                ExerciseSyncManager.getInstance().removeSyncWork("syncStatusUpdate_" + uuid, "");
                            }
                        }, error -> {
                            Logger.warning("startServerCodeUpdateToWatch", error);
                            ExerciseSyncManager.getInstance().removeSyncWork("syncStatusUpdate_" + uuid, error.getMessage());
                        }
                );
    }
}
