package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

/**
 * Steps rows are addressed by an integer timestamp. The update methods return how many rows
 * changed.
 */
public abstract class StepsDao extends HWDao {
    public abstract long insert(Steps steps);

    public abstract int updateStepCount(int timestamp, int stepCount);

    // use with care
    public abstract void deleteAll();

    public abstract List<Steps> getAllUnsyncedBefore(int time);

    public abstract Steps getSteps(int timestamp);

    public abstract int updateSyncStatus(int startTime, int endTime, SyncStatus syncStatus);

    public abstract int updateStepsServerCodeAndSyncStatusIf(int startTime, int endTime, int serverCode, SyncStatus syncStatus);

    public abstract List<Steps> getAll();

    /**
     * The sum runs over the timestamp range from startTime to endTime.
     */
    public abstract int getStepsSum(int startTime, int endTime);
}
