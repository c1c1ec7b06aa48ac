package com.samsung.shealthkit.constants;

/**
 * Holds Bluetooth-related constant keys; not meant to be instantiated for state.
 */
public class BluetoothConstants {
    /**
     * Intent extra carrying the id of the target device for the BLE command
     */
    public static final String EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID";
}
