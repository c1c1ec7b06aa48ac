/*
 * Mutable reminder model: name, due time, timezone and status are bound to JSON keys, while id,
 * sync status and deleted flag carry no @SerializedName and act as local bookkeeping. A new
 * instance starts with an empty id, not deleted and unsynced to the watch, and callers move it
 * along through the setters.
 */
package com.samsung.heartwiseVcr.data.model.reminder;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;
import com.samsung.heartwiseVcr.utils.logger.Logger;

public class Reminder {
    @SerializedName("dueTime")
    private String mDueTime;

    @SerializedName("status")
    private short mStatus;

    @SerializedName("dueTimezone")
    private String mDueTimezone;

    @SerializedName("name")
    private String mName;

    /**
     * Starts as an empty string rather than null, so getId can be compared or concatenated before
     * setId is ever called.
     */
    private String mId = "";
    private SyncStatus mSyncStatus = SyncStatus.UNSYNCED_TO_WATCH;
    private boolean mIsDeleted = false;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public SyncStatus getSyncStatus() {
        return mSyncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.mSyncStatus = syncStatus;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.mIsDeleted = isDeleted;
    }

    public String getDueTime() {
        return mDueTime;
    }

    public void setDueTime(String dueTime) {
        this.mDueTime = dueTime;
    }

    public short getStatus() {
        return mStatus;
    }

    public void setStatus(short status) {
        this.mStatus = status;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDueTimezone() {
        return mDueTimezone;
    }

    public void setDueTimezone(String dueTimezone) {
        this.mDueTimezone = dueTimezone;
    }

    /**
     * Writes the id and the four JSON-bound fields to the debug log between two marker lines; sync
     * status and the deleted flag are not logged.
     */
    public void log() {
        Logger.debug("--- Reminder log ---");
        Logger.debug("id " + mId);
        Logger.debug("dueTime " + mDueTime);
        Logger.debug("status " + mStatus);
        Logger.debug("name " + mName);
        Logger.debug("dueTimezone " + mDueTimezone);
        Logger.debug("--- Reminder log ---");

    }
}
