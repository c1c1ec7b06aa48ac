/*
 * Connects one GATT peripheral to the app's Bluetooth action and status streams. The constructor
 * builds an adapter wrapper, a connection handler configured from the peripheral, a composite
 * observer and a device scanner, then subscribes handlers to BluetoothActionsPublisher streams and
 * to the adapter-state stream. Most handlers pass the request on to GattConnectionHandler; scan
 * requests go to LowEnergyDeviceScanner, and scan results, recovery outcomes and adapter states
 * are published through BluetoothStatusPublisher. The manual scan path and the recovery path share
 * mScanDisposable, so stopScan disposes whichever of them subscribed most recently.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.feature.bluetooth.device.BluetoothAdapterState;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattConnectionConfig;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.publisher.BluetoothActionsPublisher;
import com.samsung.shealthkit.publisher.BluetoothStatusPublisher;
import com.samsung.shealthkit.rxkit.CompositeObserver;
import com.samsung.shealthkit.rxkit.Errorable;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class GattClient {
    private GattConnectionHandler mGattConnectionHandler;
    private LowEnergyDeviceScanner mDeviceScanner;
    private ObservableBluetoothAdapter mBluetoothAdapter;
    private CompositeObserver mCompositeObserver;
    /**
     * Set by both startScan and recoverConnectionWithDevice; stopScan disposes only the
     * subscription stored here, so a new scan replaces the reference to the earlier one.
     */
    private Disposable mScanDisposable;
    /**
     * Starts true so that the first adapter-state emission is only published and does not trigger
     * a restore or a disabled-adapter handling.
     */
    private boolean mIsFirstAdapterState;

    public GattClient(GattProxyPeripheral peripheral, BluetoothContext context, Scheduler scheduler, boolean isPairing) {
        // Built before the config because the connection handler config and the adapter-state
        // subscription in initObservers both use this same instance.
        mBluetoothAdapter = new ObservableBluetoothAdapter(context, scheduler, true);
        // Bonding follows the peripheral's own requiresBond flag, while the bluetoothAdmin setting
        // comes from the isPairing constructor argument.
        GattConnectionConfig config = GattConnectionConfig.Builder.builder()
                .context(context)
                .peripheral(peripheral)
                .adapter(mBluetoothAdapter)
                .scheduler(scheduler)
                .bonding(peripheral.requiresBond())
                .bluetoothAdmin(isPairing)
                .build();
        mGattConnectionHandler = new GattConnectionHandler(config);
        mCompositeObserver = new CompositeObserver(scheduler);
        mDeviceScanner = new LowEnergyDeviceScanner(context,peripheral.getUuid());
        mIsFirstAdapterState = true;
        // Runs last so every field a handler reads is already assigned when the subscriptions are
        // made.
        initObservers();
    }

    private void initObservers() {
        observeBluetoothActions();
    }

    private void observeBluetoothActions() {
        // Each registration pairs a publisher stream with a handler through the CompositeObserver
        // built with the constructor's scheduler.
        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getRecoverDeviceConnectionStream(),
                this::handleRecoverDeviceConnectionAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getRestoreStateStream(),
                this::handleRestoreStateAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getScanActionStream(),
                this::handleScanAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getDeviceConnectStream(),
                this::handleDeviceConnectAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getPairActionStream(),
                this::handlePairAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getManualReconnectStream(),
                this::handleManualReconnectAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getForceResetConnectionStream(),
                this::handleForceResetAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getUnpairFromDeviceStream(),
                this::handleUnpairFromDeviceAction);

        mCompositeObserver.add(BluetoothActionsPublisher.getInstance().getRefreshBleStackStream(),
                this::handleRefreshBleStack);

        // Adapter state comes from the local wrapper instead of the action publisher, and feeds
        // handleBluetoothAdapterStateChange.
        mCompositeObserver.add(mBluetoothAdapter.getAdapterState(),
                this::handleBluetoothAdapterStateChange);
    }

    /**
     * Refreshes the adapter first, then scans for the device. If the refresh fails, scanning still
     * goes ahead unless the adapter is off, in which case ADAPTER_DISABLED is reported and no scan
     * starts.
     */
    private void handleRecoverDeviceConnectionAction(String recoverDeviceId) {
        Timber.d("handleRecoverDeviceConnectionAction recoverDeviceId " + recoverDeviceId);

        mGattConnectionHandler.refreshBluetoothAdapter().subscribe(() -> {
            Timber.d("Refresh success starting recoverConnectionWithDevice");
            recoverConnectionWithDevice(recoverDeviceId);
        }, error -> {
            Timber.e("Refresh error " + Log.getStackTraceString(error) + " starting recoverConnectionWithDevice");
            // Reads the platform default adapter directly, not the mBluetoothAdapter wrapper.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Timber.e("BT adapter is disabled notifying recover connection error");
                BluetoothStatusPublisher.getInstance().notifyConnectionRecoveryAttemptResult(Errorable.bleError(BleErrorCause.ADAPTER_DISABLED));
            } else {
                recoverConnectionWithDevice(recoverDeviceId);
            }
        });
    }

    /**
     * Scans for the given device id and tries to connect to each device the scan emits, reporting
     * the outcome through notifyConnectionRecoveryAttemptResult. For example, if the scan times
     * out, the error branch stops scanning and reports PAIRED_DEVICE_NOT_FOUND; any other scan
     * error is reported unchanged through Errorable.fail.
     */
    private void recoverConnectionWithDevice(String recoverDeviceId) {
        Timber.d("recoverConnectionWithDevice recoverDeviceId " + recoverDeviceId);
        mScanDisposable = mDeviceScanner.scanForDevice(recoverDeviceId).subscribe(scannedDeviceInfo -> {
                    Timber.d("Found device to recover connection with getDeviceId %s", scannedDeviceInfo.getDeviceId());
                    // The second argument to connect is always true here. The scan subscription
                    // stays in place after a successful connect, because stopScan is called only
                    // in the scan error branch.
                    mGattConnectionHandler.connect(scannedDeviceInfo.getDevice(),true)
                            .subscribe(bluetoothGatt -> {
                                Timber.d("device gatt connection recovered successfully.");
                                BluetoothStatusPublisher.getInstance().notifyConnectionRecoveryAttemptResult(Errorable.success());
                            }, error -> {
                                Timber.e("device gatt connection could not be recovered due to error %s",
                                        Log.getStackTraceString(error));
                                BluetoothStatusPublisher.getInstance().notifyConnectionRecoveryAttemptResult(Errorable.fail(error));
                            });
                },
                error -> {
                    Timber.e("Could not find device to recover connection with due to error " + Log.getStackTraceString(error));
                    stopScan();
                    if (error instanceof TimeoutException) {
                        BluetoothStatusPublisher.getInstance().notifyConnectionRecoveryAttemptResult(Errorable.bleError(BleErrorCause.PAIRED_DEVICE_NOT_FOUND));
                    } else {
                        BluetoothStatusPublisher.getInstance().notifyConnectionRecoveryAttemptResult(Errorable.fail(error));
                    }
                });
    }

    /**
     * The Boolean payload is ignored; any emission triggers a restore. The pair, manual reconnect,
     * force reset, unpair and BLE stack refresh handlers below ignore their payloads the same way.
     */
    private void handleRestoreStateAction(Boolean restoreState) {
        Timber.d("handleRestoreState");
        mGattConnectionHandler.restoreConnectionState();
    }

    /**
     * true starts a scan and false stops it; stopping also disposes a recovery scan if that was
     * the last one stored.
     */
    private void handleScanAction(boolean scanState) {
        Timber.d("handleScanAction scanState: " + scanState);
        if (scanState) {
            startScan();
        } else {
            stopScan();
        }
    }

    private void startScan() {
        Timber.d("startScan");
        Observable<List<ScannedDeviceInfo>> scanStream = mDeviceScanner.startScan();
        // A null stream means the scanner could not start. The method returns without subscribing,
        // so mScanDisposable keeps whatever it held before.
        if (scanStream == null) {
            Timber.e("error cannot start scan!");
            return;
        }
        // Each result list is forwarded unchanged to the status publisher; errors on this stream
        // have no handler here.
        mScanDisposable = scanStream.subscribe(scanResults -> {
            BluetoothStatusPublisher.getInstance().notifyScanResults(scanResults);
        });
    }

    /**
     * Stops the scanner before disposing. The null check covers the case where no scan was ever
     * subscribed. The reference is not cleared afterwards, but disposing an already-disposed
     * RxJava Disposable does nothing.
     */
    private void stopScan() {
        Timber.d("stopScan");
        mDeviceScanner.stopScan();
        if (mScanDisposable != null) {
            mScanDisposable.dispose();
        }
    }

    /**
     * Follows the same refresh-then-act pattern as recovery, but calls connectImmediate. Its
     * result is not reported here; only the adapter-disabled case is reported, through
     * notifyConnectAttemptResult.
     */
    private void handleDeviceConnectAction(ScannedDeviceInfo device) {
        Timber.d("handleDeviceConnectAction");
        mGattConnectionHandler.refreshBluetoothAdapter().subscribe(() -> {
            Timber.d("Refresh success starting connectImmediate");
            mGattConnectionHandler.connectImmediate(device.getDevice(),true);
        }, error -> {
            Timber.e("Refresh error " + Log.getStackTraceString(error) + " starting connectImmediate");
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                Timber.e("BT adapter is disabled notifying connect error");
                BluetoothStatusPublisher.getInstance().notifyConnectAttemptResult(Errorable.bleError(BleErrorCause.ADAPTER_DISABLED));
            } else {
                mGattConnectionHandler.connectImmediate(device.getDevice(), true);
            }
        });


    }

    private void handlePairAction(Boolean requestedOperation) {
        Timber.d("handlePairAction");
        mGattConnectionHandler.pairWithActiveConnection();
    }

    private void handleManualReconnectAction(Boolean manualReconnectionRequested) {
        Timber.d("handleManualReconnectAction");
        mGattConnectionHandler.reconnect();
    }

    private void handleForceResetAction(Boolean forceResetRequested) {
        Timber.d("handleForceResetAction");
        mGattConnectionHandler.hardResetConnection();
    }

    private void handleUnpairFromDeviceAction(Boolean unpairRequested) {
        Timber.d("handleUnpairFromDeviceAction");
        mGattConnectionHandler.unpair();
    }

    private void handleRefreshBleStack(Boolean refreshRequested) {
        Timber.d("handleRefreshBleStack");
        mGattConnectionHandler.refreshBleStack();
    }

    /**
     * Every state, including the first, is published before the first-emission check. For example,
     * if the initial emission is enabled, it is published, the flag becomes false and nothing else
     * happens; a later enabled emission calls restoreConnectionState.
     */
    private void handleBluetoothAdapterStateChange(BluetoothAdapterState adapterState) {
        Timber.d("handleBluetoothAdapterStateChange isAdapterOn " + adapterState.isEnabled());
        BluetoothStatusPublisher.getInstance().updateBtAdapterState(adapterState);
        if (mIsFirstAdapterState) {
            Timber.d("Ignoring first adapter state");
            mIsFirstAdapterState = false;
            return;
        }

        if (adapterState.isEnabled()) {
            handleAdapterTurnedOn();
        } else {
            handleAdapterTurnedOff();
        }
    }

    private void handleAdapterTurnedOn() {
        Timber.d("handleAdapterTurnedOn");
        mGattConnectionHandler.restoreConnectionState();
    }

    private void handleAdapterTurnedOff() {
        Timber.d("handleAdapterTurnedOff");
        mGattConnectionHandler.handleAdapterDisabled();
    }

    /**
     * The getters return the same instances this client uses, so callers share their state with
     * the subscribed handlers.
     */
    public LowEnergyDeviceScanner getDeviceScanner() {
        return mDeviceScanner;
    }

    public GattConnectionHandler getGattConnectionHandler() {
        return mGattConnectionHandler;
    }

    public ObservableBluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }
}
