/*
 * Holds one step-count reading with its time, timezone, sync state and server code, each readable
 * and writable through a paired getter and setter.
 */
package com.samsung.heartwiseVcr.data.model.steps;

import com.samsung.heartwiseVcr.data.sync.SyncStatus;

/**
 * Model Class for Step Count data
 */

public class Steps {
    /**
     * The timestamp is a plain int with no unit enforced here, and the timezone is kept separately
     * as a string.
     */
    private int mTimestamp;
    private int mStepCount;
    private String mTimezone;
    /**
     * New records start unsynced to the watch with server code 0 until setSyncStatus and
     * setServerCode change them.
     */
    private SyncStatus mSyncStatus = SyncStatus.UNSYNCED_TO_WATCH;
    private int mServerCode = 0;

    public int getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(int timestamp) {
        this.mTimestamp = timestamp;
    }

    public int getStepCount() {
        return mStepCount;
    }

    public void setStepCount(int stepCount) {
        this.mStepCount = stepCount;
    }

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.mSyncStatus = syncStatus;
    }

    public int getServerCode() {
        return mServerCode;
    }

    public void setServerCode(int serverCode) {
        this.mServerCode = serverCode;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public void setTimezone(String timezone) {
        this.mTimezone = timezone;
    }
}
