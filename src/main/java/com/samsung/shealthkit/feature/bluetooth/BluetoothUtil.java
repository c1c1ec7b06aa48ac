/*
 * Answers whether a given device is already bonded with the default Bluetooth adapter, logging
 * each bonded device it scans along the way.
 */
package com.samsung.shealthkit.feature.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Iterator;
import java.util.Set;

import timber.log.Timber;

public class BluetoothUtil {

    /**
     * Matches against bonded devices by address, case-insensitively.
     */
    public static boolean isDeviceBound(BluetoothDevice device){
        String deviceBTName = device.getName();

        Timber.d("IsDeviceBound? "+ deviceBTName +" : "+ device.getAddress());
        boolean result = false;

        // A device with no readable name is reported unbound even if its address is bonded.
        if(deviceBTName == null){
            return false;
        }

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bluetoothDeviceSet = btAdapter.getBondedDevices();

        Iterator<BluetoothDevice> it = bluetoothDeviceSet.iterator();
        // Stops at the first bonded device whose address matches.
        while (it.hasNext()){
            BluetoothDevice btDevice = it.next();
            Timber.d("Already bound device : "+ btDevice.getName() +" // "+ btDevice.getAddress());
            // If the bonded set is empty or no address matches, the loop ends with result still
            // false.
            if(device.getAddress().equalsIgnoreCase(btDevice.getAddress())){
                result = true;
                break;
            }
        }

        return result;
    }

}
