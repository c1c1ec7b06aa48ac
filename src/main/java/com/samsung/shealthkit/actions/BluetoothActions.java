package com.samsung.shealthkit.actions;

import com.samsung.shealthkit.exceptions.BleError;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;
import com.samsung.shealthkit.publisher.BluetoothActionsPublisher;
import com.samsung.shealthkit.publisher.BluetoothServicePublisher;
import com.samsung.shealthkit.publisher.BluetoothStatusPublisher;
import com.samsung.shealthkit.rxkit.DoOnDispose;
import com.samsung.shealthkit.rxkit.Errorable;
import com.samsung.shealthkit.rxkit.RxKit;
import com.samsung.shealthkit.util.ErrorUtil;
import com.samsung.shealthkit.util.ThreadUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

public class BluetoothActions {
    private static BluetoothActions sInstance;

    private Scheduler mScheduler;

    private BluetoothActions() {
        // Captured once, so every action result is delivered on the host observer scheduler.
        mScheduler = ThreadUtil.getInstance().getHostObserverScheduler();
    }

    public static BluetoothActions getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothActions();
        }

        return sInstance;
    }

    /** Asks BluetoothActionsPublisher to pair with the wearable. */
    public void pairWithWearable() {
        BluetoothActionsPublisher.getInstance().pair();
    }

    /** Requests a manual reconnect to the wearable. */
    public void manualReconnect() {
        BluetoothActionsPublisher.getInstance().manualReconnect();
    }

    /** Connects to the given scanned device
     *
     * @return Observable stream result originating from the connect, bonding and discovery attempts
     */
    public Observable<ActionResult> connectToScannedDevice(ScannedDeviceInfo target) {
        // Cold: the connect request is sent on each subscribe, not when this method is called.
        // Emits exactly one ActionResult, then completes.
        return Observable.<ActionResult>create(emitter -> {
            // Attach to BLE signals that determine if connection attempt succeeded
            Disposable connectAttemptDisposable = BluetoothStatusPublisher.getInstance().getConnectAttemptStream()
                    .take(1)
                    .subscribe(result -> handleChainAttemptResult(emitter, result, BleError.CONNECT_FAILED));

            // Attach to BLE signals that determine if bonding attempt succeeded
            Disposable bleBondAttemptDisposable = BluetoothStatusPublisher.getInstance().getBleBondingAttemptStream()
                    .take(1)
                    .subscribe(result -> handleChainAttemptResult(emitter, result, BleError.BLE_BONDING_FAILED));

            // Attach to BLE signals that determine if discovery attempt succeeded
            Disposable serviceDiscoveryDisposable = BluetoothStatusPublisher.getInstance().getDiscoveryAttemptStream()
                    .take(1)
                    .subscribe(result -> handleFinalAttemptResult(emitter, result, BleError.DISCOVERY_FAILED));
            
            // Completing the emitter or disposing downstream drops all three listeners, so signals
            // left over from this attempt cannot reach a later one.
            emitter.setDisposable(new DoOnDispose() {
                @Override
                public void onDispose() {
                    RxKit.dispose(connectAttemptDisposable);
                    RxKit.dispose(bleBondAttemptDisposable);
                    RxKit.dispose(serviceDiscoveryDisposable);
                }
            });

            // Must stay after the subscriptions above.
            BluetoothActionsPublisher.getInstance().connectToScannedDevice(target);
        }).observeOn(mScheduler);
    }

    /** Requests connection recovery for the given device.
     *
     *  @return Observable stream result originating from connection recovery attempt
     *  */
    public Observable<ActionResult> recoverConnectionToDevice(final String deviceId) {
        // Same chain as connectToScannedDevice, but the first step listens for the recovery result
        // instead of a connect result.
        return Observable.<ActionResult>create(emitter -> {
            // Attach to BLE signals that determine if recovery attempt succeeded
            Disposable recoverAttemptDisposable = BluetoothStatusPublisher.getInstance().getConnectRecoveryResultStream()
                    .take(1)
                    .subscribe(result -> handleChainAttemptResult(emitter, result, BleError.CONNECTION_RECOVERY_FAILED));

            // Attach to BLE signals that determine if bonding attempt succeeded
            Disposable bleBondAttemptDisposable = BluetoothStatusPublisher.getInstance().getBleBondingAttemptStream()
                    .take(1)
                    .subscribe(result -> handleChainAttemptResult(emitter, result, BleError.BLE_BONDING_FAILED));

            // Attach to BLE signals that determine if discovery attempt succeeded
            Disposable serviceDiscoveryDisposable = BluetoothStatusPublisher.getInstance().getDiscoveryAttemptStream()
                    .take(1)
                    .subscribe(result -> handleFinalAttemptResult(emitter, result, BleError.DISCOVERY_FAILED));

            emitter.setDisposable(new DoOnDispose() {
                @Override
                public void onDispose() {
                    RxKit.dispose(recoverAttemptDisposable);
                    RxKit.dispose(bleBondAttemptDisposable);
                    RxKit.dispose(serviceDiscoveryDisposable);
                }
            });

            // Sent last, after all listeners are attached.
            BluetoothServicePublisher.getInstance().sendConnectionRecovery(deviceId);
        }).observeOn(mScheduler);
    }

    /** Attempts to unpair from device if one is paired. */
    public void unpairFromDevice() {
        BluetoothActionsPublisher.getInstance().unpairFromDevice();
    }

    /** Enables BLE device scan */
    public void startScan() {
        BluetoothServicePublisher.getInstance().sendScanState(true);
    }

    /** Disables BLE device scan */
    public void stopScan() {
        BluetoothServicePublisher.getInstance().sendScanState(false);
    }

    /** Requests a refresh of the BLE stack */
    public void refreshBleStack() {
        BluetoothActionsPublisher.getInstance().refreshBleStack();
    }

    /** Starts the Bluetooth service
     * */
    public void launchBluetoothService() {
        BluetoothActionsPublisher.getInstance().updateServiceState(true);
    }

    /** Stops the Bluetooth service */
    public void stopBluetoothService() {
        BluetoothActionsPublisher.getInstance().updateServiceState(false);
    }

    /** Requests a forced reset of the current connection
     * */
    public void forceResetConnection() {
        BluetoothActionsPublisher.getInstance().forceResetConnection();
    }

    /**
     * A successful intermediate step emits nothing. Only the discovery step reports success, so
     * the stream stays open until then.
     */
    private void handleChainAttemptResult(final ObservableEmitter<ActionResult> emitter, Errorable attemptResult, BleError errorType) {
        if (!attemptResult.isSuccess()) {
            notifyActionError(emitter, errorType, attemptResult.getError());
        }
    }

    /**
     * The discovery result ends the attempt either way.
     */
    private void handleFinalAttemptResult(final ObservableEmitter<ActionResult> emitter, Errorable attemptResult, BleError errorType) {
        if (attemptResult.isSuccess()) {
            emitter.onNext(ActionResult.success());
            emitter.onComplete();
        } else {
            notifyActionError(emitter, errorType, attemptResult.getError());
        }
    }

    /**
     * The first failure emits once and completes. Later signals cannot emit because completion
     * disposes the listeners.
     */
    private void notifyActionError(final ObservableEmitter<ActionResult> emitter, BleError bleError, Throwable throwable) {
        emitter.onNext(ActionResult.fail(bleError, ErrorUtil.getBleErrorCause(throwable)));
        emitter.onComplete();
    }
}
