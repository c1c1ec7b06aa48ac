/*
 * Publishes Bluetooth status and the results of connection attempts: the side driving Bluetooth
 * calls update... and notify... methods, and readers subscribe through get...Stream, which
 * BluetoothObserver moves onto the host scheduler. Values that describe current state (connection
 * flag, GATT status, scan list, adapter state) sit in BehaviorSubjects, so a new subscriber gets
 * the current value at once. One-off attempt results and adapter change events use PublishSubjects
 * and reach only those subscribed when they are emitted. updateBtAdapterState feeds both adapter
 * subjects in one call.
 */
package com.samsung.shealthkit.publisher;

import com.samsung.shealthkit.feature.bluetooth.device.BluetoothAdapterState;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattConnectionStatus;
import com.samsung.shealthkit.rxkit.Errorable;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Singleton publisher used to publish bluetooth events.
 */
public class BluetoothStatusPublisher {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static BluetoothStatusPublisher sInstance;

    /**
     * Each BehaviorSubject keeps its last item and replays it to new subscribers; until the first
     * update a subscriber receives nothing.
     */
    private BehaviorSubject<Boolean> mBtConnectionSubject;
    private BehaviorSubject<GattConnectionStatus> mGattConnectionSubject;
    private BehaviorSubject<List<ScannedDeviceInfo>> mScanResultSubject;
    /**
     * Attempt results arrive as Errorable: isSuccess() is true when no error is held, otherwise
     * getError() returns the cause. A result emitted before anyone subscribes is lost.
     */
    private PublishSubject<Errorable> mConnectAttemptSubject;
    private PublishSubject<Errorable> mConnectionRecoveryAttemptSubject;
    private PublishSubject<Errorable> mBleBondingAttemptSubject;
    private PublishSubject<Errorable> mDiscoveryAttemptSubject;
    /**
     * Receives the same values as mBtAdapterChangedSubject; the two differ only in that this one
     * replays the latest state to late subscribers.
     */
    private BehaviorSubject<BluetoothAdapterState> mBtAdapterSubject;
    private PublishSubject<BluetoothAdapterState> mBtAdapterChangedSubject;


    public static BluetoothStatusPublisher getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothStatusPublisher();
        }
        return sInstance;
    }


    private BluetoothStatusPublisher() {
        mBtConnectionSubject = BehaviorSubject.create();
        mGattConnectionSubject = BehaviorSubject.create();
        mScanResultSubject = BehaviorSubject.create();
        mConnectAttemptSubject = PublishSubject.create();
        mConnectionRecoveryAttemptSubject = PublishSubject.create();
        mBleBondingAttemptSubject = PublishSubject.create();
        mDiscoveryAttemptSubject = PublishSubject.create();
        mBtAdapterSubject = BehaviorSubject.create();
        mBtAdapterChangedSubject = PublishSubject.create();
    }


    public Observable<Boolean> getBtConnectionStream() {
        return mBtConnectionSubject.hide();
    }


    public Observable<GattConnectionStatus> getGattConnectionStream() {
        return mGattConnectionSubject.hide();
    }


    public Observable<List<ScannedDeviceInfo>> getScanResultStream() {
        return mScanResultSubject.hide();
    }


    public Observable<Errorable> getConnectAttemptStream() {
        return mConnectAttemptSubject.hide();
    }


    public Observable<Errorable> getConnectRecoveryResultStream() {
        return mConnectionRecoveryAttemptSubject.hide();
    }


    public Observable<Errorable> getBleBondingAttemptStream() {
        return mBleBondingAttemptSubject.hide();
    }


    public Observable<Errorable> getDiscoveryAttemptStream() {
        return mDiscoveryAttemptSubject.hide();
    }


    public Observable<BluetoothAdapterState> getBtAdapterStateStream() {
        return mBtAdapterSubject.hide();
    }


    public Observable<BluetoothAdapterState> getBtAdapterStateChangedStream() {
        return mBtAdapterChangedSubject.hide();
    }


    /**
     * Publish bluetooth connection status to client.
     */
    public void updateBtConnectionStatus(boolean isConnected) {
        mBtConnectionSubject.onNext(isConnected);
    }


    /**
     * Publish gatt connection status change.
     */
    public void updateGattConnectionStatus(GattConnectionStatus status) {
        mGattConnectionSubject.onNext(status);
    }


    /**
     * Publishes the list of scan results to client.
     */
    public void notifyScanResults(List<ScannedDeviceInfo> scanResults) {
        // The list reference is emitted as given, without copying, and the subject keeps it as the
        // latest value for later subscribers, so changing the list after this call changes what
        // they receive.
        mScanResultSubject.onNext(scanResults);
    }


    /**
     * Result of an attempt to connect to the selected device.
     */
    public void notifyConnectAttemptResult(Errorable errorable) {
        mConnectAttemptSubject.onNext(errorable);
    }


    /**
     * Result of an attempt to recover connection with a device.
     */
    public void notifyConnectionRecoveryAttemptResult(Errorable errorable) {
        mConnectionRecoveryAttemptSubject.onNext(errorable);
    }


    /**
     * Result of an attempt to complete bonding with a device.
     */
    public void notifyBleBondingAttemptResult(Errorable errorable) {
        mBleBondingAttemptSubject.onNext(errorable);
    }


    /**
     * Result of an attempt to discover services on the gatt.
     */
    public void notifyDiscoveryAttemptResult(Errorable errorable) {
        mDiscoveryAttemptSubject.onNext(errorable);
    }


    public void updateBtAdapterState(BluetoothAdapterState state) {
        // The state subject is updated first, so a subscriber reacting to the change event that
        // then subscribes to the state stream gets the new state and not the previous one. For
        // example, a subscriber added after the adapter turns off still sees that state through
        // getBtAdapterStateStream, but never through the change stream.
        mBtAdapterSubject.onNext(state);
        mBtAdapterChangedSubject.onNext(state);
    }
}
