/*
 * Declares storage for Exercise records and their HrmData samples. Samples are inserted in bulk
 * and deleted and looked up by exercise UUID, while the exercise row is inserted and deleted on
 * its own. The remaining methods track sync state: they change the status for one exercise or for
 * all of them, and select which exercises still need sending to the server or to the watch.
 */
package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.exercise.Exercise;
import com.samsung.heartwiseVcr.data.model.exercise.HrmData;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

public abstract class ExerciseDao extends HWDao {
    public abstract long[] insertHrmData(List<HrmData> hrmData);

    public abstract int deleteHrmData(String exerciseUuid);

    public abstract List<HrmData> getHrmDataByUuid(String exerciseUuid);

    public abstract long insertExerciseWithoutHrmData(Exercise exercise);

    public abstract int deleteExerciseWithoutHrmData(String exerciseUuid);

    public abstract int getCountOfExercisesByUuid(String exerciseUuid);

    public abstract int updateAllSyncStatuses(SyncStatus newSyncStatus);

    public abstract int updateSyncStatus(String clientUuid, SyncStatus syncStatusToBeSynced);

    public abstract int updateServerCodeAndSyncStatusIf(
            String clientUuid, int serverCode, SyncStatus syncStatusToBeSynced);

    public abstract List<Exercise> getAllToBeSyncedToServer(final int serverCode);

    public abstract List<Exercise> getAllToBeSyncedToWatch(final SyncStatus syncStatus);
}
