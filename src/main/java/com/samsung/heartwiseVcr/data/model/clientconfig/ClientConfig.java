/*
 * Holds client configuration in flat form: a hard reset duration in days, a midnight reset flag,
 * an unsynced exercise time in hours and a support contact list. Each is bound by @SerializedName
 * to the same JSON key that Content spreads across its nested DeviceIssue, WearableSetting and
 * ClientConfigBluetooth objects. It also adds a primary key and a SyncStatus, neither of which
 * carries an annotation.
 */
package com.samsung.heartwiseVcr.data.model.clientconfig;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.data.sync.SyncStatus;

import java.util.List;

public class ClientConfig
{
    // region Fields

    private int mPrimaryKey;

    /**
     * When Gson fills this class from JSON, an absent numeric key leaves its int at 0 and an
     * absent midNightReset key leaves the flag false.
     */
    @SerializedName("hardResetDurationInDays")
    private int mHardResetDurationInDays;

    @SerializedName("midNightReset")
    private boolean mMidNightReset;

    @SerializedName("unsyncedExerciseTimeInHours")
    private int mUnsyncedExerciseTimeInHours;

    @SerializedName("supportContacts")
    private List<String> mSupportContacts;

    /**
     * Defaults to SyncStatus.UNSYNCED_TO_WATCH, so a new instance reports that status until
     * setSyncStatus replaces it.
     */
    private SyncStatus mSyncStatus = SyncStatus.UNSYNCED_TO_WATCH;

    // endregion - Fields


    // region Getters and Setters

    public int getPrimaryKey()
    {
        return mPrimaryKey;
    }

    public void setPrimaryKey(int primaryKey)
    {
        mPrimaryKey = primaryKey;
    }

    public SyncStatus getSyncStatus()
    {
        return mSyncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus)
    {
        mSyncStatus = syncStatus;
    }

    public int getHardResetDurationInDays()
    {
        return mHardResetDurationInDays;
    }

    public void setHardResetDurationInDays(int hardResetDurationInDays)
    {
        mHardResetDurationInDays = hardResetDurationInDays;
    }

    public boolean isMidNightReset()
    {
        return mMidNightReset;
    }

    public void setMidNightReset(boolean midNightReset)
    {
        mMidNightReset = midNightReset;
    }

    public int getUnsyncedExerciseTimeInHours()
    {
        return mUnsyncedExerciseTimeInHours;
    }

    public void setUnsyncedExerciseTimeInHours(int unsyncedExerciseTimeInHours)
    {
        mUnsyncedExerciseTimeInHours = unsyncedExerciseTimeInHours;
    }

    public List<String> getSupportContacts()
    {
        return mSupportContacts;
    }

    public void setSupportContacts(List<String> supportContacts)
    {
        mSupportContacts = supportContacts;
    }

    // endregion - Getters and Setters
}
