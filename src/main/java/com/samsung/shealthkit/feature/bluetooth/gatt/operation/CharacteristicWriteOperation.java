/*
 * Wraps one characteristic write as a queued GATT operation, carrying the bytes and the platform
 * write type given at construction. executeImpl validates the Gatt and the characteristic, raises
 * the connection priority, stores the value and write type on the characteristic object, and then
 * asks the platform to send it. Returning false after onError tells GattOperationHandler that the
 * write never started. Success is reported later, when a CHARACTERISTIC_WRITE result reaches the
 * handler while this operation is at the head of the queue.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;
import com.samsung.shealthkit.util.Nicknames;

import timber.log.Timber;

public class CharacteristicWriteOperation extends GattOperation {
    private BluetoothGattCharacteristic mCharacteristic;
    private byte[] mData;
    private int mWriteType;

    public CharacteristicWriteOperation(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic,
                                        byte[] value,
                                        int writeType) {
        super(gatt);
        this.mCharacteristic = characteristic;
        this.mData = value;
        this.mWriteType = writeType;
    }

    @Override
    protected boolean executeImpl() {
        if (mGatt == null) {
            Timber.e("Cannot execute characteristic write operation due to null peripheral");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_PERIPHERAL));
            return false;
        }

        if (mCharacteristic == null) {
            Timber.d("Cannot execute characteristic write operation due to null characteristic");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_CHARACTERISTIC));
            return false;
        }

        // The result of the priority request is not checked, so a refused priority change does not
        // stop the write.
        mGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        // setValue and setWriteType must come before writeCharacteristic, because the platform
        // call sends whatever value and write type are stored on the characteristic at that
        // moment.
        mCharacteristic.setValue(mData);
        mCharacteristic.setWriteType(mWriteType);

        if (!mGatt.writeCharacteristic(mCharacteristic)) {
            Timber.e("Characteristic write failed for " + mCharacteristic.getUuid());
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        return true;
    }

    @Override
    public Type getType() {
        return Type.CHARACTERISTIC_WRITE;
    }

    @Override
    public String asString() {
        String characteristic = mCharacteristic != null ? Nicknames.getNickname(mCharacteristic.getUuid()) : "null";
        // Only the payload length is logged. For example, 20 bytes gives "Write 20 bytes to
        // characteristic ...", and a null payload is shown as "null" rather than 0.
        String valueLength = mData != null ? String.valueOf(mData.length) : "null";
        return "Write " + valueLength + " bytes to characteristic " + characteristic;
    }
}
