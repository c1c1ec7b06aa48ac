/*
 * Holds one lazily created shared instance that carries the current GattProxyPeripheral and a
 * Bluetooth admin flag; both are only stored and returned here.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.proxy;

public class GattProxyManager {

    private static GattProxyManager sInstance;

    private GattProxyPeripheral mProxyPeripheral;
    /**
     * Stays false until setIsBluetoothAdmin is called.
     */
    private boolean mIsBluetoothAdmin;

    /**
     * The first call creates the instance; every later call returns that same one.
     */
    public static GattProxyManager getInstance() {
        if (sInstance == null) {
            sInstance = new GattProxyManager();
        }

        return sInstance;
    }

    public void setProxyPeripheral(GattProxyPeripheral peripheral) {
        mProxyPeripheral = peripheral;
    }

    public GattProxyPeripheral getProxyPeripheral() {
        return mProxyPeripheral;
    }

    public boolean isBluetoothAdmin() {
        return mIsBluetoothAdmin;
    }

    public void setIsBluetoothAdmin(boolean isAdmin) {
        mIsBluetoothAdmin = isAdmin;
    }
}
