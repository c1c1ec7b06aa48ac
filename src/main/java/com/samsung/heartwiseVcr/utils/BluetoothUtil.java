/*
 * Reports whether the phone's Bluetooth is enabled, using the default adapter fetched once when
 * the class loads.
 */
package com.samsung.heartwiseVcr.utils;

import android.bluetooth.BluetoothAdapter;

@Deprecated
public class BluetoothUtil {

    static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    @Deprecated
    public static boolean isMobileBluetoothOn() {
        return bluetoothAdapter.isEnabled();
    }
}
