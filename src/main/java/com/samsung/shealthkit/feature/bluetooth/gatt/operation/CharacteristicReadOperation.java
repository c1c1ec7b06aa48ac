/*
 * Wraps one platform characteristic read as a queued GATT operation. executeImpl checks the Gatt
 * and the characteristic, then asks the platform to start the read. The read value itself arrives
 * later: the operation completes only when GattOperationHandler receives a GattOperationResult of
 * type CHARACTERISTIC_READ while this operation is at the head of its queue.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;
import com.samsung.shealthkit.util.Nicknames;

import timber.log.Timber;

public class CharacteristicReadOperation extends GattOperation {
    private BluetoothGattCharacteristic mCharacteristic;

    public CharacteristicReadOperation(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(gatt);
        this.mCharacteristic = characteristic;
    }

    @Override
    protected boolean executeImpl() {
        if (mGatt == null) {
            Timber.e("Cannot execute characteristic read operation due to null peripheral");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_PERIPHERAL));
            return false;
        }

        if (mCharacteristic == null) {
            Timber.e("Cannot execute characteristic read operation due to null characteristic");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_CHARACTERISTIC));
            return false;
        }

        // A false return means the platform did not start the read. The failure is reported
        // through onError, and returning false tells the handler not to keep this operation
        // queued.
        if (!mGatt.readCharacteristic(mCharacteristic)) {
            Timber.e("Characteristic read failed");
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        return true;
    }

    @Override
    public Type getType() {
        return Type.CHARACTERISTIC_READ;
    }

    @Override
    public String asString() {
        // A null characteristic is shown as "null" so that logging an invalid operation never
        // throws.
        String characteristic = mCharacteristic != null
                ? Nicknames.getNickname(mCharacteristic.getUuid())
                : "null";
        return "Read characteristic " + characteristic;
    }
}
