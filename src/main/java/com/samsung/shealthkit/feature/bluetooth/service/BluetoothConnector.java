/*
 * Opens a GATT connection to a device and emits the handle once the shared gatt connection reports
 * the link as connected. The connector keeps the pending handle in a field. That field lets
 * dispose and error paths disconnect the device and unregister the client. Only one pending
 * connection is tracked at a time, so a new call overwrites the handle of an earlier one.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.samsung.shealthkit.feature.bluetooth.gatt.connection.ObservableGattConnection;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BluetoothConnector {
    /**
     * Applied only when the caller asks for a timeout: 30 seconds with the unit below.
     */
    public static final long CONNECTION_TIMEOUT_VALUE = 30;
    public static final TimeUnit CONNECTION_TIMEOUT_UNIT = TimeUnit.SECONDS;
    private BluetoothContext mBluetoothContext;
    private ObservableGattConnection mGattConnection;
    private BluetoothGatt mPendingGattHandle;

    public BluetoothConnector(BluetoothContext bluetoothContext, ObservableGattConnection gattConnection) {
        mBluetoothContext = bluetoothContext;
        mGattConnection = gattConnection;
    }

    public Observable<BluetoothGatt> connectGatt(BluetoothDevice device, boolean addTimeout) {
        Observable<BluetoothGatt> connectGattObservable =
                Observable.<BluetoothGatt>create(emitter -> {
                    // The device is set before anything else so the connection's callbacks know
                    // which device they belong to.
                    mGattConnection.setConnectionDevice(device);

                    // Only one GATT client can be registered at a time, so a leftover one is
                    // removed before a new handle is registered.
                    if (mGattConnection.isRegistered()) {
                        Timber.e("Critical error! API connectGatt but GattClient is already registered!");
                        mGattConnection.forceUnregisterActiveGattClient();
                    }
                    // Passing true asks Android to connect automatically when the device becomes
                    // available, rather than failing on a first direct attempt. The connection
                    // object itself gets the GATT callbacks.
                    mPendingGattHandle = device.connectGatt(
                            mBluetoothContext.getSystemContext(), true, mGattConnection);
                    mGattConnection.registerGattClient(mPendingGattHandle);

                    // Disconnected events are skipped. The first connected event emits the pending
                    // handle and ends the stream. Disposing the emitter drops this subscription.
                    emitter.setDisposable(mGattConnection
                            .onBleConnectionChanged()
                            .filter(bleConnection -> bleConnection.isConnected())
                            .take(1)
                            .subscribe(bleConnection -> {
                                emitter.onNext(mPendingGattHandle);
                                emitter.onComplete();
                            }));
                });
        // With the timeout, the stream fails with a TimeoutException if no connected event arrives
        // within 30 seconds. That error then runs the cleanup below.
        if (addTimeout) {
            connectGattObservable = connectGattObservable.timeout(CONNECTION_TIMEOUT_VALUE, CONNECTION_TIMEOUT_UNIT);
        }
        // Cancelling the subscription disconnects and unregisters the pending handle, so a dropped
        // request does not leave a half-open connection.
        connectGattObservable = connectGattObservable.doOnDispose(() -> {
            Timber.d("connectGattOnSubscribe has been disposed");
            cancelConnection();
        });
        connectGattObservable = connectGattObservable.doOnError(throwable -> {
            Timber.e("connectOnSubscribe received throwable %s", Log.getStackTraceString(throwable));
            cancelConnection();
        });
        return connectGattObservable;
    }

    /**
     * Disconnects the pending handle and removes it from the gatt connection. It is shared by the
     * dispose and error paths.
     */
    private void cancelConnection() {
        Timber.d("cancelConnection");
        mPendingGattHandle.disconnect();
        mGattConnection.unregisterGattClient(mPendingGattHandle);
    }
}
