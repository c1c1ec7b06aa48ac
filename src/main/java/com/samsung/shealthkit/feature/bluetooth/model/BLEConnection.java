/*
 * An immutable snapshot of one Bluetooth device, its GATT handle and whether the link is up. It
 * can only be built through the two factories, which fix the connected flag.
 */
package com.samsung.shealthkit.feature.bluetooth.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BLEConnection {
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private boolean mIsConnected;

    private BLEConnection(BluetoothDevice device, BluetoothGatt gatt, boolean isConnected) {
        mDevice = device;
        mGatt = gatt;
        mIsConnected = isConnected;
    }

    /**
     * Used when a connection reaches the connected state; the disconnected factory below differs
     * only in setting the flag to false.
     */
    public static BLEConnection connected(BluetoothDevice device, BluetoothGatt gatt) {
        return new BLEConnection(device, gatt, true);
    }

    public static BLEConnection disconnected(BluetoothDevice device, BluetoothGatt gatt) {
        return new BLEConnection(device, gatt, false);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
