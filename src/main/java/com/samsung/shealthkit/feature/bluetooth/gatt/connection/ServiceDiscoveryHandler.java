/*
 * Collapses bursts of service-discovery requests into one discovery per quiet period. handle()
 * pushes a gatt into a PublishSubject, and start() subscribes to it with a three-second debounce
 * on the given scheduler. For each surviving gatt, the gatt cache is refreshed first, and
 * discoverServices runs whether the refresh succeeds or fails. start must run before handle,
 * because the subject drops items that have no subscriber. stop disposes both subscriptions.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.connection;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattCacheRefresh;
import com.samsung.shealthkit.publisher.BluetoothStatusPublisher;
import com.samsung.shealthkit.rxkit.Errorable;
import com.samsung.shealthkit.rxkit.RxKit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ServiceDiscoveryHandler {

    private Scheduler mScheduler;
    private PublishSubject<BluetoothGatt> mServiceDiscoveryPublisher;
    private Disposable mServiceDiscoveryDisposable;
    private Disposable mGattCacheDisposable;

    public ServiceDiscoveryHandler(Scheduler scheduler) {
        mServiceDiscoveryPublisher = PublishSubject.create();
        mScheduler = scheduler;
    }

    public void start() {
        observeServiceDiscovery(getServiceDiscoveryStream(mScheduler));
    }

    /**
     * Also drops a gatt still waiting in the debounce window. start can subscribe again afterwards
     * on the same subject.
     */
    public void stop() {
        RxKit.dispose(mServiceDiscoveryDisposable);
        RxKit.dispose(mGattCacheDisposable);
    }

    /**
     * Ignored if start has not been called or the stream has ended with an error.
     */
    public void handle(BluetoothGatt gatt) {
        mServiceDiscoveryPublisher.onNext(gatt);
    }

    private void observeServiceDiscovery(Observable<BluetoothGatt> serviceDiscoveryStream) {
        mServiceDiscoveryDisposable = serviceDiscoveryStream
                .subscribe(gatt ->
                {
                    Timber.d("Starting service discovery process. Refreshing Gatt cache");
                    // Overwrites the previous refresh disposable, so stop cancels only the latest
                    // refresh.
                    mGattCacheDisposable = GattCacheRefresh.refresh(gatt, mScheduler)
                            .subscribe(wasCacheRefreshed -> {
                                        Timber.d("Refreshing internal gatt cache with result " + wasCacheRefreshed);
                                        discoverServices(gatt);
                                    },
                                    error -> {
                                        Timber.e("Error trying to refresh internal gatt cache");
                                        discoverServices(gatt);
                                    });
                }, error -> {
                    Timber.e("Service discovery stream encountered error " + Log.getStackTraceString(error));
                    BluetoothStatusPublisher.getInstance()
                            .notifyDiscoveryAttemptResult(Errorable.bleError(BleErrorCause.GENERIC_ERROR));
                });
    }

    private void discoverServices(BluetoothGatt gatt) {
        // False means the request could not be started. The discovery result itself arrives later
        // through the gatt's callback.
        boolean isSuccess = gatt.discoverServices();
        Timber.d("request to start services isSuccess: " + isSuccess);

        if(!isSuccess) {
            BluetoothStatusPublisher.getInstance()
                    .notifyDiscoveryAttemptResult(Errorable.bleError(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
        }
    }

    private Observable<BluetoothGatt> getServiceDiscoveryStream(Scheduler scheduler) {
        // Emits a gatt only after three seconds with no newer one. For example, handle calls at 0
        // s and 2 s yield only the second gatt, at 5 s. observeOn then moves processing to
        // mScheduler.
        return mServiceDiscoveryPublisher.hide()
                .debounce(3, TimeUnit.SECONDS)
                .observeOn(scheduler);
    }
}
