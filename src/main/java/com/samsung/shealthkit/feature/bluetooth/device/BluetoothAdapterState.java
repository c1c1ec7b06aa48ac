/*
 * Value object for the Bluetooth adapter's on/off state. The second flag records whether the
 * change was automatic; the factories fix the first flag to true or false and pass their argument
 * as the second.
 */
package com.samsung.shealthkit.feature.bluetooth.device;

public class BluetoothAdapterState {
    private boolean mIsEnabled;
    private boolean mIsAutoStateChange;

    public BluetoothAdapterState(boolean isEnabled, boolean isAutoStateChange) {
        this.mIsEnabled = isEnabled;
        this.mIsAutoStateChange = isAutoStateChange;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isAutoStateChange() {
        return mIsAutoStateChange;
    }

    public static BluetoothAdapterState enabled(boolean isAutoEnable) {
        return new BluetoothAdapterState(true, isAutoEnable);
    }

    public static BluetoothAdapterState disabled(boolean isAutoDisable) {
        return new BluetoothAdapterState(false, isAutoDisable);
    }
}
