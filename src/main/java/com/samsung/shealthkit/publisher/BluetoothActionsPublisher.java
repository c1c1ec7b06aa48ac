/*
 * Carries one-way action requests from callers to whatever code listens for them: a method such as
 * pair() or connectToScannedDevice pushes one item onto its own PublishSubject, and a listener
 * subscribed to the matching get...Stream receives it. A PublishSubject delivers only to
 * subscribers present at the moment of emission, so an action sent before the listener subscribes
 * is lost and never replayed. Callers share the subjects through getInstance; an object built with
 * the public constructor has its own subjects and does not reach subscribers of the shared
 * instance.
 */
package com.samsung.shealthkit.publisher;

import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Singleton publisher used to publish bluetooth events.
 */
public class BluetoothActionsPublisher {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static BluetoothActionsPublisher sInstance;

    /**
     * For pair, restore, unpair, manual reconnect, force reset and BLE stack refresh the Boolean
     * sent is always true and only the arrival matters; the scan and service-state subjects carry
     * the caller's flag.
     */
    private PublishSubject<Boolean> mPairPublisher;
    private PublishSubject<Boolean> mServiceStatePublisher;
    private PublishSubject<Boolean> mScanPublisher;
    private PublishSubject<ScannedDeviceInfo> mDeviceConnectSubject;
    private PublishSubject<String> mRecoverDeviceConnectionPublisher;
    private PublishSubject<Boolean> mRestoreStatePublisher;
    private PublishSubject<Boolean> mUnpairSubject;
    private PublishSubject<Boolean> mManualReconnectSubject;
    private PublishSubject<Boolean> mForceResetConnectionSubject;
    private PublishSubject<Boolean> mRefreshBleStackSubject;


    public static BluetoothActionsPublisher getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothActionsPublisher();
        }
        return sInstance;
    }


    /**
     * Each subject is created once here, and no method in this class completes or replaces one, so
     * a stream handed out stays live for the whole life of the instance.
     */
    public BluetoothActionsPublisher() {
        mPairPublisher = PublishSubject.create();
        mServiceStatePublisher = PublishSubject.create();
        mScanPublisher = PublishSubject.create();
        mDeviceConnectSubject = PublishSubject.create();
        mRecoverDeviceConnectionPublisher = PublishSubject.create();
        mRestoreStatePublisher = PublishSubject.create();
        mUnpairSubject = PublishSubject.create();
        mManualReconnectSubject = PublishSubject.create();
        mForceResetConnectionSubject = PublishSubject.create();
        mRefreshBleStackSubject = PublishSubject.create();
    }


    public void pair() {
        mPairPublisher.onNext(true);
    }


    /**
     * Requests recovery of the previous session with the device.
     *
     * @param modelName Model name of previously connected device.
     */
    public void recoverConnectionWithDevice(String modelName) {
        // RxJava 2 subjects reject null items, so modelName must not be null.
        mRecoverDeviceConnectionPublisher.onNext(modelName);
    }


    /**
     * This action is used to restore bluetooth state.
     */
    public void restoreState() {
        mRestoreStatePublisher.onNext(true);
    }


    /**
     * Publish new scan state. If true, ble service should start scan for peripheral devices.
     */
    public void updateScanState(boolean shouldScan) {
        // The flag is delivered as given, so subscribers see both true and false values, in the
        // order the calls were made.
        mScanPublisher.onNext(shouldScan);
    }


    public void updateServiceState(boolean connected) {
        mServiceStatePublisher.onNext(connected);
    }


    /**
     * Action published to connect to selected scan result.
     */
    public void connectToScannedDevice(ScannedDeviceInfo info) {
        // As with the model name, info must not be null, because RxJava 2 subjects refuse null
        // items.
        mDeviceConnectSubject.onNext(info);
    }


    public void unpairFromDevice() {
        mUnpairSubject.onNext(true);
    }


    public void manualReconnect() {
        mManualReconnectSubject.onNext(true);
    }


    public void forceResetConnection() {
        mForceResetConnectionSubject.onNext(true);
    }


    public void refreshBleStack() {
        mRefreshBleStackSubject.onNext(true);
    }


    public Observable<Boolean> getPairActionStream() {
        // hide() gives receivers a plain Observable that cannot be cast back to the subject, so
        // items can only be pushed through the action methods above.
        return mPairPublisher.hide();
    }


    public Observable<Boolean> getUnpairFromDeviceStream() {
        return mUnpairSubject.hide();
    }


    public Observable<Boolean> getScanActionStream() {
        return mScanPublisher.hide();
    }


    public Observable<Boolean> getServiceStateStream() {
        return mServiceStatePublisher.hide();
    }


    public Observable<String> getRecoverDeviceConnectionStream() {
        return mRecoverDeviceConnectionPublisher.hide();
    }


    public Observable<Boolean> getRestoreStateStream() {
        return mRestoreStatePublisher.hide();
    }


    public Observable<ScannedDeviceInfo> getDeviceConnectStream() {
        return mDeviceConnectSubject.hide();
    }


    public Observable<Boolean> getManualReconnectStream() {
        return mManualReconnectSubject.hide();
    }


    public Observable<Boolean> getForceResetConnectionStream() {
        return mForceResetConnectionSubject.hide();
    }


    public Observable<Boolean> getRefreshBleStackStream() {
        return mRefreshBleStackSubject.hide();
    }
}
