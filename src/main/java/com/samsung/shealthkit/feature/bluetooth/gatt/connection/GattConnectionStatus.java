/*
 * Snapshot of a GATT link: whether it is connected and whether a GATT operation is being retried.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.connection;

public class GattConnectionStatus {
    private boolean mIsConnected;
    private boolean mIsRetryingGattOperation;

    public GattConnectionStatus(boolean isConnected, boolean isRetryingGattOperation) {
        this.mIsConnected = isConnected;
        this.mIsRetryingGattOperation = isRetryingGattOperation;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public boolean isRetryingGattOperation() {
        return mIsRetryingGattOperation;
    }
}
