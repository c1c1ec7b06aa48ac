/*
 * Turns on notifications or indications for one bound characteristic in three steps: it enables
 * local delivery on the BluetoothGatt, sets the Client Characteristic Configuration descriptor's
 * value, and writes that descriptor to the device. executeImpl runs its checks and calls in a
 * fixed order and stops at the first failure. That failure is reported once through onError with a
 * cause from BleErrorCause, and the method returns false. A true result means every step was
 * accepted locally and the descriptor write was handed to the platform. The characteristic must
 * already be bound, because the descriptor is looked up on its BluetoothGattCharacteristic.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.proxy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;
import com.samsung.shealthkit.feature.bluetooth.gatt.GattConstants;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperation;
import com.samsung.shealthkit.util.Nicknames;

import java.util.UUID;

import timber.log.Timber;

public class CharacteristicSubscriptionOperation extends GattOperation {

    /**
     * Holds the proxy whose bound platform characteristic and SubscriptionType drive the whole
     * operation; it may be null, which executeImpl rejects.
     */
    private GattProxyCharacteristic mProxyCharacteristic;

    public CharacteristicSubscriptionOperation(BluetoothGatt peripheral,
                                               GattProxyCharacteristic proxyCharacteristic) {
        super(peripheral);
        this.mProxyCharacteristic = proxyCharacteristic;
    }

    @Override
    protected boolean executeImpl() {
        if (mGatt == null) {
            Timber.e("Cannot execute characteristic subscription operation due to null peripheral");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_PERIPHERAL));
            return false;
        }

        // An unbound proxy has no platform characteristic, so a subscription attempted before
        // GattProxyCharacteristic.bind, or after unbind, fails here with
        // OPERATION_MISSING_CHARACTERISTIC.
        if (mProxyCharacteristic == null || mProxyCharacteristic.getCharacteristicImpl() == null) {
            Timber.e("Cannot execute characteristic subscription operation due to null characteristic");
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_CHARACTERISTIC));
            return false;
        }

        // Local delivery is enabled before the descriptor write; without it the platform does not
        // pass incoming values for this characteristic to the app callback, even if the device
        // sends them.
        if (!mGatt.setCharacteristicNotification(mProxyCharacteristic.getCharacteristicImpl(), true)) {
            Timber.e("subscription enable failed!");
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        // Client Characteristic Configuration descriptor
        BluetoothGattDescriptor gattDescriptor =
                mProxyCharacteristic.getCharacteristicImpl().getDescriptor(UUID.fromString(GattConstants.CLIENT_CONFIGURATION_DESCRIPTOR_UUID));
        if (gattDescriptor == null) {
            Timber.e("Unable to enable notification due to missing CCD on characteristic %s", mProxyCharacteristic.getNickname());
            onError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_DESCRIPTOR));
            return false;
        }

        boolean pass;
        // NOTIFICATION and INDICATION pick the matching standard CCCD value. NONE, or a null type,
        // falls to the else branch, which only logs and leaves pass false, so the shared failure
        // path below reports it.
        if (mProxyCharacteristic.getSubscriptionType() == GattProxyCharacteristic.SubscriptionType.NOTIFICATION) {
            pass = gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else if (mProxyCharacteristic.getSubscriptionType() == GattProxyCharacteristic.SubscriptionType.INDICATION) {
            pass = gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            String errorMsg = "Cannot subscribe to characteristic " + mProxyCharacteristic.getNickname() +
                    " with subscription type " + mProxyCharacteristic.getSubscriptionType();
            Timber.e(errorMsg);

            pass = false;
        }

        if (!pass) {
            Timber.e("ccd enable failed!");
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        // setValue only changed the local copy; this call sends it to the device. Its completion
        // arrives later through the platform's GATT callback, not through this return value.
        pass = mGatt.writeDescriptor(gattDescriptor);
        if (!pass) {
            Timber.e("write descriptor failed!");
            onError(SHealthKitBleError.causedBy(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            return false;
        }

        return true;
    }

    @Override
    public Type getType() {
        return Type.ENABLE_SUBSCRIPTION;
    }

    @Override
    public String asString() {
        // The label is resolved through Nicknames by uuid. It prints "null" when no
        // characteristic was given.
        return "Subscribe to characteristic " +
                (mProxyCharacteristic != null ? Nicknames.getNickname(mProxyCharacteristic.getUuid()) : "null");
    }
}
