/*
 * Gives Bluetooth code the system BluetoothManager and an Android Context to work with.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.bluetooth.BluetoothManager;
import android.content.Context;

public interface BluetoothContext {
    BluetoothManager getBluetoothManager();
    Context getSystemContext();
}
