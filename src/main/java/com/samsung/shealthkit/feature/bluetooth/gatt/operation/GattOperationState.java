/*
 * Immutable holder of three values fixed at construction: a success flag, an attempt count and a
 * still-trying flag, each read back only through its getter, with no range check on the count.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

public class GattOperationState {
    private boolean mIsSuccess;
    private int mAttemptCount;
    private boolean mIsStillTrying;

    public GattOperationState(boolean isSuccess, int attemptCount, boolean stillTrying) {
        this.mIsSuccess = isSuccess;
        this.mAttemptCount = attemptCount;
        this.mIsStillTrying = stillTrying;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public int getAttemptCount() {
        return mAttemptCount;
    }

    public boolean isStillTrying() {
        return mIsStillTrying;
    }
}
