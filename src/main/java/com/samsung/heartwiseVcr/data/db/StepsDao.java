package com.samsung.heartwiseVcr.data.db;

import com.samsung.heartwiseVcr.data.model.steps.Steps;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

/**
 * Steps rows are addressed by an integer localDay. The update methods return how many rows
 * changed.
 */
public abstract class StepsDao extends HWDao {
    public abstract long insert(Steps steps);

    public abstract int updateStepCount(int localDay, int stepCount);

    // use with care
    public abstract void deleteAll();

    public abstract List<Steps> getAllUnsyncedBefore(int localDay);

    public abstract Steps getSteps(int localDay);

    public abstract int updateSyncStatus(int localDay, int serverCode, SyncStatus syncStatus);

    public abstract int updateStepsServerCodeAndSyncStatusIf(int localDay, int serverCode, int currentServerCode, SyncStatus syncStatus);

    public abstract List<Steps> getAll();

    /**
     * The sum runs over the localDay range from firstDay to lastDay.
     */
    public abstract int getStepsSum(int firstDay, int lastDay);
}
