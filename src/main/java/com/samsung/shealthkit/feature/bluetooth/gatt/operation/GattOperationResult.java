/*
 * Carries the type and success flag of a finished GATT request; GattOperationHandler completes or
 * fails the queue head only when the types match.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

public class GattOperationResult {
    private GattOperation.Type mOperationType;
    private boolean mIsSuccess;

    public GattOperationResult(GattOperation.Type operationType, boolean isSuccess) {
        this.mOperationType = operationType;
        this.mIsSuccess = isSuccess;
    }

    public GattOperation.Type getOperationType() {
        return mOperationType;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
