/*
 * Static GATT helpers: a debug dump of discovered services and characteristics, status-code
 * checks, and a wrapper that turns a characteristic subscription into a Completable run by a
 * GattOperationHandler.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.samsung.shealthkit.exceptions.generic.misuse.ApiMisuse;
import com.samsung.shealthkit.exceptions.generic.misuse.ApiMisuseException;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperationHandler;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.CharacteristicSubscriptionOperation;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.util.Nicknames;

import io.reactivex.Completable;

import timber.log.Timber;

public class GattUtil {

    public static final int GATT_STATUS_OS_ERROR = 22;
    public static final int GATT_STATUS_GENERIC_ERROR = 133;


    public static void logGatt(final BluetoothGatt gatt) {
        for (final BluetoothGattService bluetoothGattService : gatt.getServices()) {

            Timber.d("===GATT SERVICE===");
            Timber.d("Service UUID = %s", bluetoothGattService.getUuid());

            for (final BluetoothGattCharacteristic characteristic : bluetoothGattService.getCharacteristics()) {

                Timber.d("===GATT CHARACTERISTIC===");
                Timber.d("Characteristic UUID = %s", characteristic.getUuid());
                Timber.d("Characteristic nickname = %s", Nicknames.getNickname(characteristic.getUuid()));

                Timber.d("===GATT CHARACTERISTIC===");
            }
            Timber.d("===GATT SERVICE===");
        }
    }

    public static Completable subscribeToCharacteristic(BluetoothGatt bluetoothGatt, GattProxyCharacteristic characteristic, GattOperationHandler gattOperationHandler) {

        // The body runs on each subscribe, so every subscriber builds and submits its own
        // operation. The Completable finishes only through the emitter handed to the operation, or
        // through the null-handler error below.
        return Completable.create(completableEmitter -> {
            CharacteristicSubscriptionOperation op = new CharacteristicSubscriptionOperation(bluetoothGatt, characteristic);
            op.setEmitter(completableEmitter);
            // The emitter is attached before this check, yet the operation is never handed on when
            // the handler is null; the caller gets an ApiMisuseException instead.
            if (gattOperationHandler == null) {
                completableEmitter.tryOnError(ApiMisuseException.causedBy(ApiMisuse.GATT_OPERATION_HANDLER_NULL));
                return;
            }
            gattOperationHandler.handle(op);
        });
    }

    /**
     * Only codes 22 and 133 count as bad; every other non-success code returns false here.
     */
    public static boolean isBadStatus(int status) {
        return status == GATT_STATUS_OS_ERROR
                || status == GATT_STATUS_GENERIC_ERROR;
    }

    public static boolean isOperationSuccess(int status) {
        // Compares against the platform's GATT_SUCCESS constant only.
        return status == BluetoothGatt.GATT_SUCCESS;
    }
}
