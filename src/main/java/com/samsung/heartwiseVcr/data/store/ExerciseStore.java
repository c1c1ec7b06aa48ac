/*
 * Stores exercises together with their HrmData samples, linked by exercise uuid, and tracks their
 * sync state toward the server and the watch. Writes put the sample rows first and the exercise
 * row second. Reads load exercises by status, then attach sample lists with one query per
 * exercise. Every public method runs on the io scheduler and returns failures as
 * StoreResponse.error through onSuccess.
 */
package com.samsung.heartwiseVcr.data.store;

import com.samsung.heartwiseVcr.data.db.ExerciseDao;
import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.network.HttpConstants;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ExerciseStore extends ResourceStore<ExerciseDao> {

    public ExerciseStore(ExerciseDao dao) {
        super(dao);
    }

    public Single<StoreResponse<Exercise>> insert(Exercise exercise) {
        return Single.create((SingleOnSubscribe<StoreResponse<Exercise>>)
                insertEmitter -> handleInsert(exercise, insertEmitter))
                .subscribeOn(Schedulers.io());
    }

    private void handleInsert(Exercise exercise,
                              SingleEmitter<StoreResponse<Exercise>> insertEmitter) {
        ExerciseDao dao = getDao();
        String exerciseUuid = exercise.getUuid();
        // Checked before any write, so a uuid already present yields an update response even
        // though its rows are written again.
        boolean isInsert = dao.getCountOfExercisesByUuid(exerciseUuid) == 0;
        List<HrmData> hrmDataList = exercise.getHrmDataList();
        // Each sample is tagged with the exercise uuid, the key later used by getHrmDataByUuid and
        // deleteHrmData.
        for (int i = 0; i < hrmDataList.size(); i++) {
            hrmDataList.get(i).setExerciseUuid(exerciseUuid);
        }
        // One row id comes back per inserted sample, so an empty sample list gives 0 of 0 and
        // passes. The exercise row is written only after all samples succeed.
        int hrmInsertCount = dao.insertHrmData(hrmDataList).length;
        if (hrmInsertCount != hrmDataList.size()) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("HRM insert failed")));
        } else if (dao.insertExerciseWithoutHrmData(exercise) == -1L) {
            insertEmitter.onSuccess(StoreResponse.error(new Throwable("Exercise insert failed")));
        } else if (isInsert) {
            insertEmitter.onSuccess(StoreResponse.create(exercise));
        } else {
            insertEmitter.onSuccess(StoreResponse.update(exercise));
        }
    }

    public Single<StoreResponse<String>> updateServerCodeAndSyncStatusIf(String exerciseUuid,
                                                                         int serverCode) {
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter -> {
            ExerciseDao dao = getDao();
            // Passes NEEDS_STATUS_UPDATE along with the server code. Only -1 counts as failure, so
            // an update that matches no row still reports an update.
            long updateCount = dao.updateServerCodeAndSyncStatusIf(exerciseUuid,
                                                                        serverCode,
                                                                        SyncStatus.NEEDS_STATUS_UPDATE);
            if (updateCount == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("updateServerCodeAndSyncStatus failed")));
            } else {
                emitter.onSuccess(StoreResponse.update(exerciseUuid));
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<List<Exercise>>> getAllToBeSyncedToServer() {
        return Single.create((SingleOnSubscribe<StoreResponse<List<Exercise>>>) emitter -> {
            // HTTP_SUCCESS is passed to the query; the returned exercises lack samples until
            // getHrmDataForExercises fills them in place.
            List<Exercise> exercises = getDao().getAllToBeSyncedToServer(HttpConstants.HTTP_SUCCESS);
            getHrmDataForExercises(exercises);
            emitter.onSuccess(StoreResponse.success(exercises));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<List<Exercise>>> getAllToBeSyncedToWatch() {
        return Single.create((SingleOnSubscribe<StoreResponse<List<Exercise>>>) emitter -> {
            // Queries with SYNCED_TO_WATCH and likewise attaches samples before emitting.
            List<Exercise> exercises = getDao().getAllToBeSyncedToWatch(SyncStatus.SYNCED_TO_WATCH);
            getHrmDataForExercises(exercises);
            emitter.onSuccess(StoreResponse.success(exercises));
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateAllSyncStatuses(SyncStatus syncStatus) {
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter -> {
            ExerciseDao dao = getDao();
            if (dao.updateAllSyncStatuses(syncStatus) == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("updateAllSyncStatuses failed")));
            } else {
                // Reports success with empty data, while the per-uuid variant below reports an
                // update carrying the uuid.
                emitter.onSuccess(StoreResponse.success(""));
            }
        }).subscribeOn(Schedulers.io());
    }

    public Single<StoreResponse<String>> updateSyncStatus(String exerciseUuid, SyncStatus syncStatus) {
        return Single.create((SingleOnSubscribe<StoreResponse<String>>) emitter -> {
            ExerciseDao dao = getDao();
            if (dao.updateSyncStatus(exerciseUuid, syncStatus) == -1) {
                emitter.onSuccess(StoreResponse.error(new Throwable("updateSyncStatus failed")));
            } else {
                emitter.onSuccess(StoreResponse.update(exerciseUuid));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Mutates each exercise in the given list, issuing one DAO query per exercise.
     */
    private void getHrmDataForExercises(List<Exercise> exercises) {
        for (Exercise exercise : exercises) {
            exercise.setHrmDataList(getDao().getHrmDataByUuid(exercise.getUuid()));
        }
    }

    /**
     * Deletes samples first, and deletes the exercise only if at least one sample was removed. It
     * returns 1 only when exactly one exercise row was deleted. An exercise with no samples is
     * left in place and 0 is returned.
     */
    private int deleteByUuid(String uuid) {
        ExerciseDao dao = getDao();
        int hrmDeleteCount = dao.deleteHrmData(uuid);
        if (hrmDeleteCount == 0) {
            return 0;
        } else {
            int exerciseDeleteCount = dao.deleteExerciseWithoutHrmData(uuid);
            if (exerciseDeleteCount != 1) {
                return 0;
            } else {
                return 1;
            }
        }
    }

}
