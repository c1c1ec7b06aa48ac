/*
 * Wraps one descriptor write as a queued GATT operation. executeImpl validates the Gatt and the
 * descriptor, stores the bytes on the descriptor and asks the platform to write it. Each failed
 * step reports through onError and returns false, so GattOperationHandler does not keep the
 * operation queued. Completion comes later, as a DESCRIPTOR_WRITE result matched against the head
 * of the queue.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;

import timber.log.Timber;

public class DescriptorWriteOperation extends GattOperation {
    private BluetoothGattDescriptor mDescriptor;
    private byte[] mData;

    public DescriptorWriteOperation(BluetoothGatt gatt,
                                    BluetoothGattDescriptor descriptor,
                                    byte[] value) {
        super(gatt);
        this.mDescriptor = descriptor;
        this.mData = value;
    }

    @Override
    protected boolean executeImpl() {
        if (mGatt == null) {
            Timber.e("Cannot execute descriptor write operation due to null peripheral");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_PERIPHERAL));
            return false;
        }

        if (mDescriptor == null) {
            Timber.e("Cannot execute descriptor write operation due to null descriptor");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_DESCRIPTOR));
            return false;
        }

        // The value must be stored on the descriptor first, since writeDescriptor sends the
        // descriptor's current value. A rejected setValue ends the operation before anything is
        // sent.
        if (!mDescriptor.setValue(mData)) {
            Timber.e("Failed to update descriptor value");
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        // False here means the platform did not accept the write request; this is reported with
        // the same generic platform cause as a refused value update.
        if (!mGatt.writeDescriptor(mDescriptor)) {
            Timber.e("Failed to write to descriptor");
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        return true;
    }

    @Override
    public Type getType() {
        return Type.DESCRIPTOR_WRITE;
    }

    @Override
    public String asString() {
        // The descriptor UUID is logged in raw string form, not through Nicknames.
        String descriptor = mDescriptor != null
                ? mDescriptor.getUuid().toString()
                : "null";
        // Only the payload length is logged, or "null" when no bytes were given.
        String value = mData != null
                ? String.valueOf(mData.length)
                : "null";
        return "Write " + value + " bytes to descriptor " + descriptor;
    }
}
