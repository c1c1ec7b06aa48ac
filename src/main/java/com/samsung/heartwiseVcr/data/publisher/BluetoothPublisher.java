/*
 * Process-wide holder of two boolean streams, one for Bluetooth session state and one for
 * connection recovery, fed by the notify methods and read through the get methods. Each stream
 * starts at false and keeps its latest value, so a late subscriber first gets the current state
 * and then only changes.
 */
package com.samsung.heartwiseVcr.data.publisher;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class BluetoothPublisher {
    private static BluetoothPublisher sInstance;
    private BehaviorSubject<Boolean> mBtSessionPublisher = BehaviorSubject.create();
    private BehaviorSubject<Boolean> mBtConnectionRecoveryPublisher;

    public static BluetoothPublisher getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothPublisher();
        }
        return sInstance;
    }

    private BluetoothPublisher() {
        // This works because mBtSessionPublisher is created in its field initializer, which runs
        // before the constructor body; the recovery subject, by contrast, must be created on the
        // next line before it is notified.
        notifyBtSessionStatus(false);
        mBtConnectionRecoveryPublisher = BehaviorSubject.create();
        notifyBtConnectionRecovery(false);
    }

    public void notifyBtSessionStatus(boolean isOn) {
        mBtSessionPublisher.onNext(isOn);
    }

    public Observable<Boolean> getBtSessionStatus() {
        // hide() stops callers from casting back to the subject to push values;
        // distinctUntilChanged drops repeats, so sending true twice reaches subscribers once.
        return mBtSessionPublisher.hide()
                .distinctUntilChanged(((aBoolean, aBoolean2) -> aBoolean == aBoolean2));
    }

    public void notifyBtConnectionRecovery(boolean status) {
        mBtConnectionRecoveryPublisher.onNext(status);
    }

    public Observable<Boolean> getBtConnectionRecoveryStatus() {
        return mBtConnectionRecoveryPublisher.hide()
                .distinctUntilChanged(((aBoolean, aBoolean2) -> aBoolean == aBoolean2));
    }
}
