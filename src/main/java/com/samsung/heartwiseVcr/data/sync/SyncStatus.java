/*
 * Sync state of an item relative to the watch, kept as an int for storage.
 */
package com.samsung.heartwiseVcr.data.sync;

@SuppressWarnings("UnusedReturnValue")
public enum SyncStatus {
    UNSYNCED_TO_WATCH(0),
    NEEDS_STATUS_UPDATE(1),
    SYNCED_TO_WATCH(2);

    private final int mValue;

    SyncStatus(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Values outside 1..2, negatives included, fall back to UNSYNCED_TO_WATCH. The lookup relies
     * on the ordinal of each constant matching its value.
     */
    public static SyncStatus fromValue(int value) {
        SyncStatus[] types = SyncStatus.values();
        if (value <= 0 || value >= types.length) {
            return SyncStatus.UNSYNCED_TO_WATCH;
        }
        return types[value];
    }

    public static int fromEnum(SyncStatus type) {
        return type.getValue();
    }
}
