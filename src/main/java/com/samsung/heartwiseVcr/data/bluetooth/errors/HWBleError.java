/*
 * Names BLE failure kinds, each tied to a fixed integer code that rawValue returns.
 */
package com.samsung.heartwiseVcr.data.bluetooth.errors;

/**
 * Generic Ble error.
 */
public enum HWBleError {
    PAIRING_FAILED(50);

    private final int mRawValue;

    HWBleError(int value) {
        mRawValue = value;
    }

    public int rawValue() {
        return this.mRawValue;
    }
}
