/*
 * Keeps at most one paired Bluetooth device in SettingsStorage, stored as an IS_PAIRED flag plus
 * the device address. persistBluetoothDevicePair records a device only when no pairing exists, so
 * any later device is ignored until removeDevicePair deletes both keys.
 */
package com.samsung.shealthkit.feature.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.samsung.shealthkit.data.SettingsStorage;

import timber.log.Timber;

public class BluetoothSettingsManager {

    public static void persistBluetoothDevicePair(Context context, BluetoothDevice bluetoothDevice){
        Timber.d("persistBluetoothDevicePair");

        // An absent flag reads as false, so the first call after install or after removeDevicePair
        // stores the device.
        if( ! SettingsStorage.getBoolean(context, SettingsStorage.Keys.IS_PAIRED)) {
            //If no device is paired, bind to this device.
            saveBluetoothDeviceAsPaired(context, bluetoothDevice);
        }
    }

    public static boolean hasPairedDevice(Context context){
        Timber.d("hasPairedDevice");
        return SettingsStorage.getBoolean(context, SettingsStorage.Keys.IS_PAIRED);
    }

    public static void removeDevicePair(Context context){
        Timber.d("removeDevicePair");

        SettingsStorage.delete(context, SettingsStorage.Keys.IS_PAIRED);
        SettingsStorage.delete(context, SettingsStorage.Keys.PAIRED_DEVICE_ADDRESS);
    }

    private static void saveBluetoothDeviceAsPaired(Context context, BluetoothDevice bluetoothDevice){
        SettingsStorage.saveBoolean(context, SettingsStorage.Keys.IS_PAIRED, true);
        // Only the address is persisted; the name goes to the log only.
        SettingsStorage.saveString(context, SettingsStorage.Keys.PAIRED_DEVICE_ADDRESS, bluetoothDevice.getAddress());

        Timber.d("Paired with device "+ bluetoothDevice.getName() +" and address "+ bluetoothDevice.getAddress());
    }

}
