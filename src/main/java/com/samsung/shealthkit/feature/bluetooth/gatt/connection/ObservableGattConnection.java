/*
 * Turns Android's BluetoothGatt callbacks into RxJava streams. Each callback pushes its gatt,
 * characteristic or descriptor into a matching subject, and callers subscribe through the on*
 * methods, which return hidden views of those subjects. Characteristic reads, characteristic
 * writes and descriptor writes also emit a GattOperationResult, so one stream reports the outcome
 * of each of these operations. Connection changes go to a BehaviorSubject whose holding of any
 * value is what isOpen reports, and disconnects are further split into manual and broken streams
 * by status. Every emitted BLEConnection carries mGattDevice, so setConnectionDevice must run
 * before callbacks arrive or they carry null.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import androidx.core.util.Pair;

import com.samsung.shealthkit.feature.bluetooth.gatt.GattConstants;
import com.samsung.shealthkit.feature.bluetooth.gatt.GattUtil;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperation;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperationResult;
import com.samsung.shealthkit.feature.bluetooth.model.BLEConnection;
import com.samsung.shealthkit.util.Nicknames;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.UUID;

import timber.log.Timber;

/**
 * Propagate Gatt response callbacks
 */
public class ObservableGattConnection extends BluetoothGattCallback {

    /**
     * These PublishSubjects do not replay, so only subscribers already present when a disconnect
     * happens receive it.
     */
    private PublishSubject<BLEConnection> mManualDisconnectPublisher;
    private PublishSubject<BLEConnection> mConnectionBrokenPublisher;
    /**
     * Replays the latest connection value to each new subscriber. Once any value is emitted, even
     * a disconnected one, isOpen stays true because the subject is never reset.
     */
    private BehaviorSubject<BLEConnection> mBleConnectionPublisher;
    private BehaviorSubject<BluetoothGatt> mServiceDiscoveryPublisher;
    /**
     * The BehaviorSubjects from here on also replay their last item, so a subscriber that attaches
     * late immediately receives the previous read, write or change.
     */
    private BehaviorSubject<Pair<BluetoothGatt, BluetoothGattCharacteristic>> mCharacteristicReadPublisher;
    private BehaviorSubject<Pair<BluetoothGatt, BluetoothGattCharacteristic>> mCharacteristicWritePublisher;
    private BehaviorSubject<Pair<BluetoothGatt, BluetoothGattCharacteristic>> mCharacteristicChangedPublisher;
    private BehaviorSubject<BluetoothGattDescriptor> mDescriptorReadPublisher;
    private BehaviorSubject<BluetoothGattDescriptor> mDescriptorWritePublisher;
    private BehaviorSubject<GattOperationResult> mGattOperationResultPublisher;

    private BluetoothDevice mGattDevice;
    /**
     * Used by forceUnregisterActiveGattClient only when the connection subject has never received
     * a value.
     */
    private BluetoothGatt mGattClientReference;
    private boolean mIsGattClientRegistered;


    public ObservableGattConnection() {
        initPublishers();
        mIsGattClientRegistered = false;
    }

    public void setConnectionDevice(BluetoothDevice device) {
        mGattDevice = device;
    }

    public boolean isOpen() {
        return mBleConnectionPublisher.hasValue();
    }

    /**
     * Compares only isConnected, so repeated states collapse. For example, connected, connected,
     * disconnected reaches subscribers as two emissions. A new subscriber first receives the
     * replayed latest value.
     */
    public Observable<BLEConnection> onBleConnectionChanged() {
        return mBleConnectionPublisher.hide()
                .distinctUntilChanged((bleConnection1, bleConnection2) ->
                        bleConnection1.isConnected() == bleConnection2.isConnected());
    }

    public Observable<BLEConnection> onManualDisconnect() {
        return mManualDisconnectPublisher.hide();
    }

    public Observable<BLEConnection> onConnectionBroken() {
        return mConnectionBrokenPublisher.hide();
    }

    public Observable<BluetoothGatt> onServicesDiscovered() {
        return mServiceDiscoveryPublisher.hide();
    }

    public Observable<Pair<BluetoothGatt, BluetoothGattCharacteristic>> onCharacteristicRead() {
        return mCharacteristicReadPublisher.hide();
    }

    public Observable<Pair<BluetoothGatt, BluetoothGattCharacteristic>> onCharacteristicWrite() {
        return mCharacteristicWritePublisher.hide();
    }

    public Observable<Pair<BluetoothGatt, BluetoothGattCharacteristic>> onCharacteristicChanged() {
        return mCharacteristicChangedPublisher.hide();
    }

    public Observable<BluetoothGattDescriptor> onDescriptorRead() {
        return mDescriptorReadPublisher.hide();
    }

    public Observable<BluetoothGattDescriptor> onDescriptorWrite() {
        return mDescriptorWritePublisher.hide();
    }

    public Observable<GattOperationResult> onGattOperationResult() {
        return mGattOperationResultPublisher.hide();
    }

    /**
     * Emits disconnected directly instead of waiting for onConnectionStateChange, then disconnects
     * and closes the gatt. No manual-disconnect or broken event is emitted on this path.
     */
    public void forceDisconnectFromDisabledBtAdapter(BluetoothGatt gatt) {
        Timber.d("forceDisconnectFromDisabledBtAdapter");
        mBleConnectionPublisher.onNext(BLEConnection.disconnected(mGattDevice, gatt));

        gatt.disconnect();
        unregisterGattClient(gatt);
    }

    /**
     * Only stores the reference and sets the flag; it starts no connection.
     */
    public void registerGattClient(BluetoothGatt gatt) {
        Timber.d("registerGattClient");
        mGattClientReference = gatt;
        mIsGattClientRegistered = true;
    }

    /**
     * Closes the gatt that was passed in, which need not be the stored one. The stored reference
     * and flag are cleared in either case.
     */
    public void unregisterGattClient(BluetoothGatt gatt) {
        Timber.d("unregisterGattClient");
        gatt.close();
        mGattClientReference = null;
        mIsGattClientRegistered = false;
    }

    /**
     * Prefers the gatt in the latest connection value, which exists after any state emission,
     * including a disconnect. It falls back to the stored reference only when no state was ever
     * emitted, and only logs when neither is available.
     */
    public void forceUnregisterActiveGattClient() {
        Timber.d("forceUnregisterActiveGattClient");
        BluetoothGatt gatt;

        if (isOpen()) {
            Timber.d("Gatt connection is open. Using connection reference to unregister gatt client");
            gatt = mBleConnectionPublisher.getValue().getGatt();
            gatt.disconnect();
            unregisterGattClient(gatt);
        } else if (mGattClientReference != null) {
            Timber.d("Gatt connection is not open but there is stored registered gatt client.");
            mGattClientReference.disconnect();
            unregisterGattClient(mGattClientReference);
        } else {
            Timber.e("Cannot force unregister active gatt client as connection is not open and no stored gatt client reference");
        }
    }
    
    public boolean isRegistered() {
        return mIsGattClientRegistered;
    }

    private void initPublishers() {
        mBleConnectionPublisher = BehaviorSubject.create();
        mServiceDiscoveryPublisher = BehaviorSubject.create();
        mCharacteristicReadPublisher = BehaviorSubject.create();
        mCharacteristicWritePublisher = BehaviorSubject.create();
        mCharacteristicChangedPublisher = BehaviorSubject.create();
        mDescriptorReadPublisher = BehaviorSubject.create();
        mDescriptorWritePublisher = BehaviorSubject.create();
        mGattOperationResultPublisher = BehaviorSubject.create();
        mManualDisconnectPublisher = PublishSubject.create();
        mConnectionBrokenPublisher = PublishSubject.create();
    }

    /**
     * STATE_CONNECTING and STATE_DISCONNECTING are ignored, and status is not checked for a
     * connect. On a disconnect, GATT_SUCCESS also goes to the manual stream and a bad status to
     * the broken stream. A status that is neither only updates the connection stream.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Timber.d("onConnectionStateChange status: " + status + " newState " + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            mBleConnectionPublisher.onNext(BLEConnection.connected(mGattDevice, gatt));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            mBleConnectionPublisher.onNext(BLEConnection.disconnected(mGattDevice, gatt));
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mManualDisconnectPublisher.onNext(BLEConnection.disconnected(mGattDevice, gatt));
            } else if (GattUtil.isBadStatus(status)) {
                mConnectionBrokenPublisher.onNext(BLEConnection.disconnected(mGattDevice, gatt));
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery is only logged and nothing is emitted, so subscribers waiting on
        // onServicesDiscovered receive nothing for it.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Timber.d("onServicesDiscovered status GATT_SUCCESS");
            mServiceDiscoveryPublisher.onNext(gatt);
        } else {
            Timber.e("onServicesDiscovered status " + status);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                     int status) {

        // getValue can be null here, so the length is logged as "null" instead of dereferencing
        // it.
        Timber.d("onCharacteristicRead " + Nicknames.getNickname(characteristic.getUuid()) +
                " status " + status + " and length " +
                (characteristic.getValue() != null ? characteristic.getValue().length : "null"));

        boolean isOperationSuccess = GattUtil.isOperationSuccess(status);

        // The result is emitted before the data and on failure too, so result subscribers learn
        // the outcome even when the read stream stays silent.
        GattOperationResult result = new GattOperationResult(GattOperation.Type.CHARACTERISTIC_READ, isOperationSuccess);
        mGattOperationResultPublisher.onNext(result);

        if (isOperationSuccess) {
            mCharacteristicReadPublisher.onNext(Pair.create(gatt, characteristic));
        } else {
            Timber.e("onCharacteristicRead " + Nicknames.getNickname(characteristic.getUuid()) +
                    " status " + status);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                      int status) {

        Timber.d("onCharacteristicWrite for " + Nicknames.getNickname(characteristic.getUuid()) +
                " status " + status);
                
        boolean isOperationSuccess = GattUtil.isOperationSuccess(status);

        // Same order as the read path: the outcome is published first, and the write stream only
        // on success.
        GattOperationResult result = new GattOperationResult(GattOperation.Type.CHARACTERISTIC_WRITE, isOperationSuccess);
        mGattOperationResultPublisher.onNext(result);

        if (isOperationSuccess) {
            mCharacteristicWritePublisher.onNext(Pair.create(gatt, characteristic));
        } else {
            Timber.e("onCharacteristicWrite " + Nicknames.getNickname(characteristic.getUuid()) +
                    " status " + status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        Timber.d("onCharacteristicChanged for " + Nicknames.getNickname(characteristic.getUuid()) +
                " and length " + (characteristic.getValue() != null ? characteristic.getValue().length : "null"));

        mCharacteristicChangedPublisher.onNext(Pair.create(gatt, characteristic));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                 int status) {

        // Unlike the other operations, descriptor reads emit no GattOperationResult, only data on
        // GATT_SUCCESS.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Timber.d("onDescriptorRead status GATT_SUCCESS");
            mDescriptorReadPublisher.onNext(descriptor);
        } else {
            Timber.e("onDescriptorRead " + descriptor.getUuid() + " status " + status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                  int status) {

        Timber.d("onDescriptorWrite status: " + status);

        // The operation result uses GattUtil's success check, while the descriptor stream below
        // tests for GATT_SUCCESS directly.
        boolean isOperationSuccess = GattUtil.isOperationSuccess(status);

        GattOperationResult result;

        // Client characteristic configuration descriptor: a write here enables notifications
        if (descriptor.getUuid().equals(UUID.fromString(GattConstants.CLIENT_CONFIGURATION_DESCRIPTOR_UUID))) {
            result = new GattOperationResult(GattOperation.Type.ENABLE_SUBSCRIPTION, isOperationSuccess);
        } else {
            result = new GattOperationResult(GattOperation.Type.DESCRIPTOR_WRITE, isOperationSuccess);
        }

        mGattOperationResultPublisher.onNext(result);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            mDescriptorWritePublisher.onNext(descriptor);
        } else {
            Timber.e("onDescriptorWrite " + descriptor.getUuid() + " status " + status);
        }
    }

    public BluetoothDevice getGattDevice() {
        return mGattDevice;
    }
}
