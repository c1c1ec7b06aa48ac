/*
 * Subscribes to a list of characteristics one at a time and reports the whole batch as one
 * Completable. Shared state ties the steps together: a FIFO queue of pending characteristics, the
 * caller's emitter, and a PublishSubject that feeds the next head of the queue into
 * subscribeToNextCharacteristic. Each success pops the head and answers whether more remain, which
 * either re-feeds the subject or completes the caller. These are instance fields, so a second
 * subscribeToCharacteristics subscription replaces the stored emitter and clears the queue of the
 * first.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.connection;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import com.samsung.shealthkit.exceptions.generic.misuse.ApiMisuse;
import com.samsung.shealthkit.exceptions.generic.misuse.ApiMisuseException;
import com.samsung.shealthkit.feature.bluetooth.gatt.GattUtil;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperationHandler;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.rxkit.DoOnDispose;
import com.samsung.shealthkit.rxkit.RxKit;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class GattSubscriptionHandler {
    private GattOperationHandler mGattOperationHandler;
    private PublishSubject<GattProxyCharacteristic> mCharacteristicPublisher;
    private Disposable mCharacteristicDisposable;
    private Queue<GattProxyCharacteristic> mCharacteristicQueue;
    private CompletableEmitter mCompletableEmitter;
    private Scheduler mScheduler;

    public GattSubscriptionHandler(GattOperationHandler gattOperationHandler, Scheduler scheduler) {
        mGattOperationHandler = gattOperationHandler;
        mCharacteristicQueue = new LinkedList<>();
        mCompletableEmitter = null;
        mScheduler = scheduler;
    }

    public Completable subscribeToCharacteristics(BluetoothGatt gatt, List<GattProxyCharacteristic> characteristics) {
        return Completable.create(completableEmitter -> {
            Timber.d("subscribeToCharacteristics " + characteristics.size() + " characteristics");
            // Stored in a field so that the subject's subscriber, created later, can complete or
            // fail this same Completable.
            mCompletableEmitter = completableEmitter;
            // Disposing the returned Completable tears down the characteristic chain and empties
            // the queue.
            mCompletableEmitter.setDisposable(new DoOnDispose() {
                @Override
                public void onDispose() {
                    disposeSubscriptions();
                }
            });

            // Clearing first drops leftovers from an earlier run. For example, passing [A, B, C]
            // leaves the queue as exactly A, B, C.
            mCharacteristicQueue.clear();
            mCharacteristicQueue.addAll(characteristics);

            // An empty list fails with EMPTY_SUBSCRIPTION_LIST rather than completing at once.
            if (mCharacteristicQueue.isEmpty()) {
                completableEmitter.tryOnError(ApiMisuseException.causedBy(ApiMisuse.EMPTY_SUBSCRIPTION_LIST));
                return;
            }

            handleCharacteristicSubscription(gatt);
        })
        .delay(1, TimeUnit.SECONDS)
        .observeOn(mScheduler);
    }

    private void handleCharacteristicSubscription(BluetoothGatt gatt) {
        // A new subject per run means items from an earlier run's subject never reach this chain.
        mCharacteristicPublisher = PublishSubject.create();
        mCharacteristicDisposable = mCharacteristicPublisher.hide()
                .flatMap(characteristic -> subscribeToNextCharacteristic(gatt, characteristic))
                .subscribe(hasMoreCharacteristics -> {
                    // True means the queue still has a head, for example B after A succeeded out
                    // of [A, B, C]. False means the last one finished, so the caller completes.
                    if (hasMoreCharacteristics) {
                        mCharacteristicPublisher.onNext(mCharacteristicQueue.peek());
                    } else {
                        mCompletableEmitter.onComplete();
                    }
                }, e -> mCompletableEmitter.tryOnError(e));

        // The subscription is made before this first onNext because a PublishSubject drops items
        // sent while it has no subscribers.
        mCharacteristicPublisher.onNext(mCharacteristicQueue.peek());
    }

    private Observable<Boolean> subscribeToNextCharacteristic(BluetoothGatt gatt,  GattProxyCharacteristic characteristic) {
        Timber.d("subscribeToNextCharacteristic");
        // Emits exactly one Boolean (whether more characteristics remain) and then completes, or
        // fails with the GATT error. Per the operator below, each result reaches the handler 250
        // ms late on mScheduler.
        return Observable.<Boolean>create(observableEmitter -> {
            final Disposable operationDisposable = GattUtil.subscribeToCharacteristic(gatt, characteristic, mGattOperationHandler)
                    .subscribe(() -> {
                        Timber.d("Gatt subscription to characteristic " + characteristic.getNickname() + " success");
                        // Identity check: the characteristic just done must still be the queue
                        // head before it is polled. Otherwise QUEUE_POPPED_OUT_OF_ORDER is raised
                        // rather than removing the wrong entry.
                        if (mCharacteristicQueue.peek() == characteristic) {
                            mCharacteristicQueue.poll();
                            Timber.d("Successfully processed characteristic "
                                    + characteristic.getNickname() + " subscription "
                                    + mCharacteristicQueue.size() + " characteristics remain");
                            // Size after poll decides the answer. With [A, B, C], finishing A
                            // leaves 2 and emits true; finishing C leaves 0 and emits false.
                            observableEmitter.onNext(!mCharacteristicQueue.isEmpty());
                            observableEmitter.onComplete();
                        } else {
                            Timber.e("Subscription " + characteristic.getNickname() + " queue popped out of order");
                            observableEmitter.tryOnError(ApiMisuseException.causedBy(ApiMisuse.QUEUE_POPPED_OUT_OF_ORDER));
                        }
                    }, e -> {
                        Timber.e("Gatt subscription " + characteristic.getNickname() + " encountered error " + Log.getStackTraceString(e));
                        observableEmitter.tryOnError(e);
                    });

            // Disposing this Observable, for example when the whole chain is disposed, also
            // cancels the pending GATT subscription operation.
            observableEmitter.setDisposable(new DoOnDispose() {
                @Override
                public void onDispose() {
                    RxKit.dispose(operationDisposable);
                }
            });

        })
        .delay(250, TimeUnit.MILLISECONDS)
        .observeOn(mScheduler);
    }

    /**
     * Disposes the subject's chain and empties the queue. A late result then finds no matching
     * head and cannot advance.
     */
    private void disposeSubscriptions() {
        Timber.d("disposeSubscriptions");
        RxKit.dispose(mCharacteristicDisposable);
        mCharacteristicQueue.clear();
    }
}
