/*
 * Enumerates Bluetooth LE failure kinds, and each one carries a fixed integer code that rawValue
 * returns to callers needing a numeric form.
 */
package com.samsung.shealthkit.exceptions;

public enum BleError {
    NONE(0),
    CONNECT_FAILED(1),
    DISCOVERY_FAILED(2),
    SUBSCRIBE_FAILED(3),
    CONNECTION_RECOVERY_FAILED(4),
    CONNECT_FAILED_TO_START(5),
    CONNECTION_RECOVERY_FAILED_TO_START(6),
    BLE_BONDING_FAILED(7);

    private final int mRawValue;

    BleError(int value) {
        mRawValue = value;
    }

    public int rawValue() {
        return mRawValue;
    }
}
