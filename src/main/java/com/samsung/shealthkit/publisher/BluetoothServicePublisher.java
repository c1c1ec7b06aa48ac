/*
 * Keeps the latest scan flag and the latest recovery model name in two BehaviorSubjects: the send
 * methods push values and the get...Stream methods expose read-only views of them. A subscriber
 * that arrives late immediately receives the most recent value and then each new one; before the
 * first send it receives nothing.
 */
package com.samsung.shealthkit.publisher;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Singleton publisher to be used for bluetooth input events.
 */
public class BluetoothServicePublisher {

    private static BluetoothServicePublisher sInstance;
    private BehaviorSubject<Boolean> mScanPublisher;
    private BehaviorSubject<String> mConnectionRecoveryPublisher;


    public static BluetoothServicePublisher getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothServicePublisher();
        }
        return sInstance;
    }


    private BluetoothServicePublisher() {
        mScanPublisher = BehaviorSubject.create();
        mConnectionRecoveryPublisher = BehaviorSubject.create();
    }


    public void sendScanState(boolean shouldScan) {
        mScanPublisher.onNext(shouldScan);
    }


    /**
     * modelName must not be null, because RxJava 2 subjects reject null items.
     */
    public void sendConnectionRecovery(String modelName) {
        mConnectionRecoveryPublisher.onNext(modelName);
    }


    public Observable<Boolean> getScanStateStream() {
        return mScanPublisher.hide();
    }


    public Observable<String> getConnectionRecoveryStream() {
        return mConnectionRecoveryPublisher.hide();
    }
}
