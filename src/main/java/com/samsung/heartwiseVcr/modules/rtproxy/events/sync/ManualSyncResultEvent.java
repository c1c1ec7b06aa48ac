/*
 * Reports the outcome of a manual sync as a "manual_sync_result" event. Its single field is a
 * SyncError value, serialized under "syncError", where NONE means no error.
 */
package com.samsung.heartwiseVcr.modules.rtproxy.events.sync;

import com.google.gson.annotations.SerializedName;
import com.samsung.heartwiseVcr.modules.rtproxy.events.RTPayloadEvent;

public class ManualSyncResultEvent extends RTPayloadEvent {
    public enum SyncError {
        @SerializedName("none")
        NONE,
        @SerializedName("no_internet")
        NO_INTERNET,
        @SerializedName("out_of_range")
        OUT_OF_RANGE,
        @SerializedName("bluetooth_off")
        BLUETOOTH_OFF,
        @SerializedName("other_error")
        OTHER_ERROR
    }


    @SerializedName("syncError")
    private SyncError mSyncError;

    public ManualSyncResultEvent(SyncError syncError) {
        mSyncError = syncError;
    }

    public SyncError getSyncError() {
        return mSyncError;
    }

    @Override
    public String getName() {
        return "manual_sync_result";
    }
}
