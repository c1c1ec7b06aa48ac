/*
 * Holds the current sync job type, whether that sync was forced, and the time of the last job type
 * change, which isSyncStuck compares against a three-minute limit. Each setSyncJobType call
 * refreshes that time, so a sync counts as stuck only when its type has not changed for more than
 * 180 seconds.
 */
package com.samsung.heartwiseVcr.data.sync;

import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.heartwiseVcr.utils.time.TimeUtil;

public class SyncState {

    private SyncJobType mSyncJobType = SyncJobType.IDLE;
    private boolean mCurrentSyncIsForced = false;
    private long mLastSyncTimestamp = 0;
    // seconds after the last sync job change at which the sync is treated as stuck
    private static final int SYNC_STUCK_SECONDS = 3 * 60;

    boolean isSyncStuck() {
        // Strictly greater than the limit: with the last change at 1000 and now at 1181, 181 > 180
        // means stuck, while now at 1180 is not.
        long seconds = TimeUtil.nowInSeconds() - mLastSyncTimestamp;
        boolean isStuck = seconds > SYNC_STUCK_SECONDS;
        if (isStuck) {
            Logger.debug("SyncWork " + seconds + " seconds since last sync. SYNC_STUCK_SECONDS = " + SYNC_STUCK_SECONDS + " seconds");
        }
        return isStuck;
    }

    SyncJobType getSyncJobType() {
        return mSyncJobType;
    }

    public void setSyncJobType(SyncJobType newState, String caller /* not used */) {
        mLastSyncTimestamp = TimeUtil.nowInSeconds();
        mSyncJobType = newState;
    }

    boolean isCurrentSyncForced() {
        return mCurrentSyncIsForced;
    }

    void setCurrentSyncIsForced(boolean currentSyncIsForced) {
        Logger.debug("SyncWork setCurrentSyncIsForced from " + mCurrentSyncIsForced + " to " + currentSyncIsForced);
        mCurrentSyncIsForced = currentSyncIsForced;
    }

}
