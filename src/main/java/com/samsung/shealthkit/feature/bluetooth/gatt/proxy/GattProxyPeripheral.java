/*
 * Models a whole GATT peripheral as a tree of GattProxyService, GattProxyCharacteristic and
 * GattProxyDescriptor objects declared up front. The tree always includes the Generic Attribute
 * service with its Service Changed characteristic. bind links the tree to a connected
 * BluetoothGatt and returns the characteristics that want notifications or indications; unbind
 * clears those links and the operation handler. Reads and writes are wrapped as Rx types that, on
 * subscription, build an operation object, give it the emitter and pass it to the
 * GattOperationHandler. setOperationHandler must come first, or each call fails with
 * OPERATION_MISSING_HANDLER.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.proxy;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.exceptions.SHealthKitBleError;
import com.samsung.shealthkit.feature.bluetooth.gatt.GattConstants;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.CharacteristicReadOperation;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.CharacteristicWriteOperation;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.DescriptorWriteOperation;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperationHandler;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.SHealthKitErrors;
import com.samsung.shealthkit.rxkit.DoOnDispose;
import com.samsung.shealthkit.rxkit.RxKit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class GattProxyPeripheral {

    /**
     * Number of resubscriptions allowed after an OperationStuckException, so one call can run up
     * to four attempts; any other error ends the call at once.
     */
    private static final int OPERATION_STUCK_RETRY_COUNT = 3;

    private String mUuid;
    private BluetoothGatt mPeripheralImpl;
    private GattOperationHandler mOperationHandler;
    private List<GattProxyService> mServices;
    private GattProxyService mGenericAttributeService;
    private GattProxyCharacteristic mServiceChangedCharacteristic;
    /**
     * Only stored and reported by requiresBond here.
     */
    private boolean mRequiresBond;

    /**
     * Receives true for each value the Service Changed characteristic reports; as a
     * BehaviorSubject it also replays the last such signal to new subscribers.
     */
    private BehaviorSubject<Boolean> mServicesChangedPublisher;

    public GattProxyPeripheral(String uuid, boolean requiresBond, GattProxyService... services) {
        mUuid = uuid;
        mRequiresBond = requiresBond;
        mServices = new ArrayList<>(Arrays.asList(services));

        mServicesChangedPublisher = BehaviorSubject.create();

        addGenericAttributeService();
    }

    public String getUuid() {
        return mUuid;
    }

    public void setOperationHandler(GattOperationHandler operationHandler) {
        mOperationHandler = operationHandler;
    }

    public GattOperationHandler getOperationHandler() {
        return mOperationHandler;
    }

    public boolean requiresBond() {
        return mRequiresBond;
    }

    /**
     * Example: indications at 0 s, 1 s and 2 s give a single true at about 5 s, three seconds
     * after the last one. A subscriber joining after an earlier change first gets the replayed
     * true, also delayed by the debounce.
     */
    public Observable<Boolean> onImplServicesChanged() {
        // debounced so that a burst of service changed indications is reported once
        return mServicesChangedPublisher
                .hide()
                .debounce(
                        3L,
                        TimeUnit.SECONDS
                );
    }

    /**
     * Same signal without debounce, so every Service Changed value, and the replayed last one,
     * arrives immediately.
     */
    public Observable<Boolean> onImplServiceInvalidated() {
        return mServicesChangedPublisher.hide();
    }

    /**
     * Runs from the constructor after the caller's services are copied, so this service is last in
     * mServices and lookups search the caller's services first.
     */
    private void addGenericAttributeService() {
        mServiceChangedCharacteristic = new GattProxyCharacteristic("SERVICE_CHANGED",
                GattConstants.SERVICE_CHANGED_CHARACTERISTIC_UUID,
                GattProxyCharacteristic.SubscriptionType.INDICATION);
        mGenericAttributeService = new GattProxyService(GattConstants.GENERIC_ATTRIBUTE_SERVICE_UUID,
                mServiceChangedCharacteristic);

        mServices.add(mGenericAttributeService);

        // The returned Disposable is not kept, so this subscription lasts as long as the
        // characteristic's subject. Any value, whatever its bytes, counts as a services change.
        mServiceChangedCharacteristic.getCharacteristicValueStream().subscribe((value) -> {
            mServicesChangedPublisher.onNext(true);
        });
    }

    /**
     * Nothing happens until the Completable is subscribed. Each subscription, including each
     * retry, builds a new CharacteristicWriteOperation with the BluetoothGatt and platform
     * characteristic bound at that moment.
     */
    public Completable write(byte[] dataToWrite, GattProxyCharacteristic proxyCharacteristic) {
        Timber.d("write " + dataToWrite.length + " to characteristic " + proxyCharacteristic.getNickname());
        return Completable.create((emitter) -> {
            if (mOperationHandler == null) {
                emitter.tryOnError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_HANDLER));
                return;
            }

            CharacteristicWriteOperation writeCharacteristicOperation = new CharacteristicWriteOperation(mPeripheralImpl,
                    proxyCharacteristic.getCharacteristicImpl(), dataToWrite, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            // The operation gets the emitter, so the Completable finishes only when that emitter
            // is signalled, not when handle returns.
            writeCharacteristicOperation.setEmitter(emitter);
            mOperationHandler.handle(writeCharacteristicOperation);
        }).retry(OPERATION_STUCK_RETRY_COUNT, (error) -> error instanceof SHealthKitErrors.OperationStuckException);
    }

    /**
     * Same flow as write, but with WRITE_TYPE_NO_RESPONSE, so the device sends no write response.
     */
    public Completable writeNoResponse(byte[] dataToWrite, GattProxyCharacteristic proxyCharacteristic) {
        Timber.d("write " + dataToWrite.length + " to characteristic " + proxyCharacteristic.getNickname());
        return Completable.create((emitter) -> {
            if (mOperationHandler == null) {
                emitter.tryOnError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_HANDLER));
                return;
            }

            CharacteristicWriteOperation writeCharacteristicOperation = new CharacteristicWriteOperation(mPeripheralImpl,
                    proxyCharacteristic.getCharacteristicImpl(), dataToWrite, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            writeCharacteristicOperation.setEmitter(emitter);
            mOperationHandler.handle(writeCharacteristicOperation);
        }).retry(OPERATION_STUCK_RETRY_COUNT, (error) -> error instanceof SHealthKitErrors.OperationStuckException);
    }

    /**
     * Writes the bytes, then yields the first value the characteristic reports after subscription.
     * The whole Single fails with a timeout error if no value arrives within
     * NOTIFICATION_WRITE_TIMEOUT_VALUE in NOTIFICATION_WRITE_TIMEOUT_UNIT.
     */
    public Single<byte[]> writeForNotification(byte[] dataToWrite, GattProxyCharacteristic proxyCharacteristic) {
        Timber.d("writeForNotification " + dataToWrite.length + " bytes to characteristic " +
                (proxyCharacteristic != null ? proxyCharacteristic.getNickname() : ""));
        return Single.<byte[]>create((emitter) -> {

            // The change stream is subscribed before the write starts, so a reply that lands right
            // after the write is not missed; a value reported before subscription is not taken,
            // because that stream replays nothing.
            Disposable notificationDisposable = proxyCharacteristic.getNextCharacteristicChangeStream().subscribe(notifiedValue -> {
                        Timber.d("writeForNotification notification received for " + proxyCharacteristic.getNickname());
                        emitter.onSuccess(notifiedValue);
                    }, (error) -> {
                        Timber.e("writeForNotification notification " + proxyCharacteristic.getNickname() + " encountered error " +
                                Log.getStackTraceString(error));
                        emitter.tryOnError(error);
                    }
            );

            // Write success only logs; the Single succeeds on the notification alone. A write
            // error ends it through tryOnError, which is ignored if the Single has already
            // finished.
            Disposable writeDisposable = this.write(dataToWrite, proxyCharacteristic)
                    .subscribe(() -> Timber.d("writeForNotification " + proxyCharacteristic.getNickname() +
                                    " write succeeded. Waiting for notification"),
                            (error) -> {
                                Timber.e("writeForNotification " + proxyCharacteristic.getNickname() +
                                        " write encountered error " + Log.getStackTraceString(error));
                                emitter.tryOnError(error);
                            });

            // Disposing on success, error, timeout or cancel stops both inner subscriptions, so a
            // late notification or a pending write cannot signal a finished emitter.
            emitter.setDisposable(new DoOnDispose() {
                        @Override
                        public void onDispose() {
                            RxKit.dispose(notificationDisposable);
                            RxKit.dispose(writeDisposable);
                        }
                    }
            );

        }).timeout(GattConstants.NOTIFICATION_WRITE_TIMEOUT_VALUE,
                GattConstants.NOTIFICATION_WRITE_TIMEOUT_UNIT);
    }

    /**
     * Writes raw bytes to a bound descriptor through a DescriptorWriteOperation, with the same
     * handler check and stuck-operation retry as the characteristic writes.
     */
    public Completable write(byte[] dataToWrite, GattProxyDescriptor proxyDescriptor) {
        Timber.d("write " + dataToWrite.length + " to descriptor with uuid " + proxyDescriptor.getUuid());
        return Completable.create((emitter) -> {
            if (mOperationHandler == null) {
                emitter.tryOnError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_HANDLER));
                return;
            }

            DescriptorWriteOperation writeDescriptorOperation = new DescriptorWriteOperation(mPeripheralImpl,
                    proxyDescriptor.getDescriptorImpl(), dataToWrite);
            writeDescriptorOperation.setEmitter(emitter);
            mOperationHandler.handle(writeDescriptorOperation);
        }).retry(OPERATION_STUCK_RETRY_COUNT, (error) -> error instanceof SHealthKitErrors.OperationStuckException);
    }

    /**
     * Completes when the read operation signals its emitter; the value itself is not returned
     * here, and readData pairs this call with the change stream to obtain it.
     */
    public Completable read(GattProxyCharacteristic proxyCharacteristic) {
        Timber.d("read characteristic " + proxyCharacteristic.getNickname());
        return Completable.create((emitter) -> {
            if (mOperationHandler == null) {
                emitter.tryOnError(SHealthKitBleError.causedBy(BleErrorCause.OPERATION_MISSING_HANDLER));
                return;
            }

            CharacteristicReadOperation readCharacteristicOperation = new CharacteristicReadOperation(mPeripheralImpl,
                    proxyCharacteristic.getCharacteristicImpl());
            readCharacteristicOperation.setEmitter(emitter);
            mOperationHandler.handle(readCharacteristicOperation);
        }).retry(OPERATION_STUCK_RETRY_COUNT, (error) -> error instanceof SHealthKitErrors.OperationStuckException);
    }

    public Single<byte[]> readData(GattProxyCharacteristic proxyCharacteristic) {
        Timber.d("readData from characteristic " + proxyCharacteristic.getNickname());

        // Same pattern as writeForNotification: subscribe to the next change first, then start the
        // read, and succeed with the first value reported. Unlike writeForNotification, there is
        // no timeout.
        return Single.create((emitter) -> {

            Disposable changeDisposable = proxyCharacteristic.getNextCharacteristicChangeStream().subscribe((value -> {
                        Timber.d("readData data received for " + proxyCharacteristic.getNickname());
                        emitter.onSuccess(value);
                    }), (error) -> {
                        Timber.e("readData data for " + proxyCharacteristic.getNickname() + " encountered error " +
                                Log.getStackTraceString(error));
                        emitter.tryOnError(error);
                    }
            );

            Disposable readDisposable = this.read(proxyCharacteristic).subscribe(() -> {
                Timber.d("success read for " + proxyCharacteristic.getNickname() + ". Waiting for data");
            }, (error) -> {
                Timber.e("error read for " + proxyCharacteristic.getNickname() + " error " + Log.getStackTraceString(error));
                emitter.tryOnError(error);
            });

            // The emitter disposes this on success, error or cancel. Neither inner subscription
            // outlives the Single.
            emitter.setDisposable(new DoOnDispose() {
                        @Override
                        public void onDispose() {
                            RxKit.dispose(changeDisposable);
                            RxKit.dispose(readDisposable);
                        }
                    }
            );

        });
    }

    /**
     * Device services with no matching proxy are ignored. Across the matched services, the
     * returned list gathers the characteristics whose SubscriptionType is not NONE, such as
     * Service Changed when the Generic Attribute service is present.
     */
    public List<GattProxyCharacteristic> bind(BluetoothGatt peripheralImpl) {
        mPeripheralImpl = peripheralImpl;
        List<GattProxyCharacteristic> notificationProxyCharacteristics = new ArrayList<>();

        for (BluetoothGattService service : mPeripheralImpl.getServices()) {
            GattProxyService proxyService = getProxyService(service.getUuid());
            if (proxyService != null) {
                List<GattProxyCharacteristic> validSubscriptionProxyCharacteristics = proxyService.bind(service);
                notificationProxyCharacteristics.addAll(validSubscriptionProxyCharacteristics);
            }
        }

        return notificationProxyCharacteristics;
    }

    /**
     * Clears pending work in the handler before dropping the BluetoothGatt; each service then
     * drops its own platform link.
     */
    public void unbind() {
        mOperationHandler.clear();
        mPeripheralImpl = null;
        for (GattProxyService service : mServices) {
            service.unbind();
        }
    }

    /**
     * True only with a BluetoothGatt and every declared service bound, the Generic Attribute
     * service included, so a device lacking any declared service never counts as bound.
     */
    public boolean isBound() {
        if (mPeripheralImpl == null) {
            Timber.d("mPeripheralImpl is null!");
            return false;
        }

        if (mServices.isEmpty()) {
            Timber.d("mServices is empty!");
            return false;
        }

        for (GattProxyService service : mServices) {
            if (!service.isBound()) {
                return false;
            }
        }

        return true;
    }

    public GattProxyService getProxyService(UUID uuid) {
        for (GattProxyService proxyService : mServices) {
            if (UUID.fromString(proxyService.getUuid()).equals(uuid)) {
                return proxyService;
            }
        }

        return null;
    }

    /**
     * Returns the first match in service order; when services share a characteristic uuid, the
     * earlier service wins.
     */
    public GattProxyCharacteristic getProxyCharacteristic(UUID uuid) {
        for (GattProxyService proxyService : mServices) {
            GattProxyCharacteristic proxyCharacteristic = proxyService.getProxyCharacteristic(uuid);

            if (proxyCharacteristic != null) {
                return proxyCharacteristic;
            }
        }

        return null;
    }

    /**
     * Searches every characteristic of every service. Descriptors that share a standard uuid
     * across characteristics, such as a configuration descriptor, resolve to the first one
     * declared.
     */
    public GattProxyDescriptor getProxyDescriptor(UUID uuid) {
        for (GattProxyService proxyService : mServices) {
            GattProxyDescriptor proxyDescriptor = proxyService.getProxyDescriptor(uuid);

            if (proxyDescriptor != null) {
                return proxyDescriptor;
            }
        }

        return null;
    }

    public GattProxyCharacteristic getServiceChangedCharacteristic() {
        return mServiceChangedCharacteristic;
    }
}
