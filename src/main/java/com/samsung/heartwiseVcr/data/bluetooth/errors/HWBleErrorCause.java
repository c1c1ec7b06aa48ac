/*
 * Lists causes of a BLE connection failure, each bound to a distinct integer code from 50 to 55
 * that rawValue returns unchanged.
 */
package com.samsung.heartwiseVcr.data.bluetooth.errors;

/**
 * Cause of error during BLE connection
 */
public enum HWBleErrorCause {
    DEVICE_NOT_AVAILABLE(50),
    GENERIC_NATIVE_ERROR(51),
    PROXY_PERIPHERAL_MISSING(52),
    INVALID_PASSKEY(53),
    MISSING_TRIAL_ID(54),
    PAIRING_FLOW_TIMEOUT(55);

    private final int mRawValue;

    HWBleErrorCause(int value) {
        mRawValue = value;
    }

    public int rawValue() {
        return this.mRawValue;
    }
}
