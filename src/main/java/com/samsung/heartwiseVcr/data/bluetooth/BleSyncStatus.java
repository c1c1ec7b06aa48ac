/*
 * Sync states with fixed integer codes. getValue returns the code, which is not the ordinal:
 * SYNCED_WITH_SERVER gives 200, not 5.
 */
package com.samsung.heartwiseVcr.data.bluetooth;

public enum BleSyncStatus {
    UNSYNCED_OR_ZERO(0),
    SYNCED_WITH_PHONE(1),
    NOT_SYNCED_WITH_SERVER(2),
    ALL_SYNC_STATUSES(3),
    RECOVERY(4),
    SYNCED_WITH_SERVER(200);

    private final int mValue;
    BleSyncStatus(int newValue) {
        this.mValue = newValue;
    }

    public int getValue() {
        return mValue;
    }
}
