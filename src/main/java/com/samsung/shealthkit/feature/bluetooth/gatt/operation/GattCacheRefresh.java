/*
 * Asks the platform to drop its cached GATT services for a connection and reports, after a fixed
 * delay, whether that request succeeded. Each subscription to refresh runs the reflective call at
 * once, then emits its result a single time and completes two seconds later. Disposing the
 * subscription cancels the pending timer, so nothing is emitted.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.operation;

import android.bluetooth.BluetoothGatt;

import com.samsung.shealthkit.rxkit.DoOnDispose;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class GattCacheRefresh {

    public static Observable<Boolean> refresh(BluetoothGatt gatt, Scheduler observeOn) {
        Observable<Boolean> observable = Observable.create(emitter -> {
            // The refresh runs synchronously on the subscribing thread; only the emission of its
            // result is delayed.
            boolean result = refreshDeviceCache(gatt);

            // Observable.timer runs on RxJava's computation scheduler by default, so the result is
            // emitted from that thread unless observeOn moves it.
            Disposable timerDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .take(1)
                    .subscribe(l -> {
                        emitter.onNext(result);
                        emitter.onComplete();
                    });

            emitter.setDisposable(new DoOnDispose() {
                @Override
                public void onDispose() {
                    timerDisposable.dispose();
                }
            });
        });

        if (observeOn != null) {
            observable = observable.observeOn(observeOn);
        }

        return observable;
    }

    // Invokes the hidden BluetoothGatt.refresh() through reflection
    @SuppressWarnings("all")
    private static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            // getMethod finds only public methods. A missing method, an access failure or an
            // exception thrown inside refresh all land in the catch block and produce false.
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            Timber.e("An exception occurred while refreshing device");
        }

        return false;
    }
}
