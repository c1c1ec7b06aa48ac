/*
 * Manages one BLE GATT link to a peripheral: it connects, creates a bond when the config requires
 * one, runs service discovery, binds the proxy peripheral, subscribes to its characteristics and
 * recovers when the link breaks. The constructor builds the collaborators first and then
 * subscribes to the ObservableGattConnection and peripheral event streams, whose handlers drive
 * the rest. The handlers share the timer Disposables and the mIsHardResetting flag, and they
 * publish progress through BluetoothStatusPublisher. Recovery depends on mIsBluetoothAdmin: admin
 * apps refresh the whole adapter, and others drop the link and reconnect to the stored paired
 * address.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.samsung.shealthkit.data.SettingsStorage;
import com.samsung.shealthkit.exceptions.BleErrorCause;
import com.samsung.shealthkit.feature.bluetooth.BluetoothSettingsManager;
import com.samsung.shealthkit.feature.bluetooth.BluetoothUtil;
import com.samsung.shealthkit.feature.bluetooth.gatt.GattConstants;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattConnectionConfig;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattConnectionStatus;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattSubscriptionHandler;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.ObservableGattConnection;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.ServiceDiscoveryHandler;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.GattOperationHandler;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyDescriptor;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.model.BLEConnection;
import com.samsung.shealthkit.publisher.BluetoothActionsPublisher;
import com.samsung.shealthkit.publisher.BluetoothStatusPublisher;
import com.samsung.shealthkit.rxkit.CompositeObserver;
import com.samsung.shealthkit.rxkit.Errorable;
import com.samsung.shealthkit.rxkit.RxKit;
import com.samsung.shealthkit.util.Nicknames;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class GattConnectionHandler {

    private ObservableBluetoothAdapter mAdapter;
    /**
     * Single event source shared by every handler below; its onBleConnectionChanged stream feeds
     * both the long-lived observer set up in observeGattConnection and the one-shot take(1)
     * queries in the public methods.
     */
    private ObservableGattConnection mGattConnection;
    private ServiceDiscoveryHandler mServiceDiscoveryHandler;
    private GattSubscriptionHandler mSubscriptionHandler;
    /**
     * Built from the connection's operation result stream and handed to both the subscription
     * handler and the peripheral, so reads and writes issued through either go through this one
     * handler.
     */
    private GattOperationHandler mGattOperationHandler;
    private BleBondHandler mBleBondHandler;
    private BluetoothConnector mBluetoothConnector;
    private CompositeObserver mCompositeObserver;

    private BluetoothContext mBluetoothContext;
    private Scheduler mScheduler;
    private GattProxyPeripheral mPeripheral;
    /**
     * Retry timer set by handleServiceDiscoveryFailed; it is disposed on connect, on disconnect,
     * on invalidation and on reset, so a stale retry cannot fire after the link has changed.
     */
    private Disposable mServiceDiscoveryTimerHandle;
    /**
     * Set only by connectImmediate; handleAdapterDisabled disposes it to abort an attempt still in
     * progress. connect() returns its observable to the caller instead and stores nothing here.
     */
    private Disposable mBluetoothConnectDisposable;
    /**
     * Recovery timer set by handleConnectionBroken when a pairing exists; onBleConnected clears
     * it, so a link that comes back before the timer fires is not torn down again.
     */
    private Disposable mFixBrokenConnectionTimerHandle;
    /**
     * Holds the current characteristic subscription run; handleServicesDiscovered disposes the
     * previous run before deciding anything, so two runs never overlap.
     */
    private Disposable mCharacteristicSubscriptionDisposable;
    /**
     * From config: when true, onBleConnected creates a bond before discovery for any device that
     * is not yet bonded.
     */
    private boolean mIsBondedConnection;
    /**
     * From config: picks adapter refresh (true) or disconnect-and-restore (false) as the recovery
     * in reconnect and fixBrokenConnection.
     */
    private boolean mIsBluetoothAdmin;
    /**
     * Set only by hardResetConnection just before it disconnects; handleManualDisconnect reads it
     * to decide whether to restore the link, then clears it.
     */
    private boolean mIsHardResetting;


    /**
     * Order matters: initWithConnectionConfig creates mGattConnection and mPeripheral, which
     * createObservers then subscribes to. Reversing the two calls would subscribe to null fields.
     */
    public GattConnectionHandler(GattConnectionConfig connectionConfig) {
        initWithConnectionConfig(connectionConfig);
        createObservers();
    }

    /**
     * Cancels both retry timers before the refresh so neither fires while the adapter cycles; the
     * refresh outcome is only logged, and no status is published from here.
     */
    public void refreshBleStack() {
        Timber.d("refreshBleStack");
        // Cancel any pending timers
        RxKit.dispose(mServiceDiscoveryTimerHandle);
        RxKit.dispose(mFixBrokenConnectionTimerHandle);

        refreshBluetoothAdapter().subscribe(
                () -> Timber.d("refreshBleStack success"),
                error -> Timber.e("refreshBleStack encountered error %s", Log.getStackTraceString(error))
        );
    }

    /**
     * Reads the connection state once. If connected, it sets the flag and disconnects, and the
     * reconnect happens later in handleManualDisconnect. If already disconnected, no callback will
     * come, so it unregisters the client and restores at once.
     */
    public void hardResetConnection() {
        Timber.d("hardResetConnection");
        // Cancel any pending timers
        RxKit.dispose(mServiceDiscoveryTimerHandle);
        RxKit.dispose(mFixBrokenConnectionTimerHandle);

        // Query bluetooth connection state and either disconnect or unregister gatt client
        mGattConnection.onBleConnectionChanged()
                .take(1)
                .observeOn(mScheduler)
                .subscribe(bleConnection -> {
                    if (bleConnection.isConnected()) {
                        Timber.d("Currently connected: disconnecting");
                        // Mark connection as hard reset so restore happens in the manual disconnect callback
                        mIsHardResetting = true;
                        // The flag is set before disconnect() so that it is already true when the
                        // manual disconnect event is handled.
                        bleConnection.getGatt().disconnect();
                    } else {
                        Timber.d("Currently disconnected: restoring connection state");
                        mGattConnection.unregisterGattClient(bleConnection.getGatt());
                        // Restore connection to peripheral
                        restoreConnectionState();
                    }
                });
    }

    /**
     * Persists the connected device as the paired device.
     * This should only be called when the ble connection state indicates connected
     */
    public void pairWithActiveConnection() {
        Timber.d("pairWithActiveConnection");

        // Returns without persisting anything when no connection is open, so a device is only
        // stored while a live link exists.
        if (!mGattConnection.isOpen()) {
            Timber.e("Cannot pair with active connection as gatt connection is not open");
            return;
        }

        // Just get the last known connection and use it to persist
        mGattConnection.onBleConnectionChanged()
                .take(1)
                .observeOn(mScheduler)
                .subscribe(bleConnection -> {
                    Timber.d("Got device from cached connection");
                    BluetoothSettingsManager.persistBluetoothDevicePair(mBluetoothContext.getSystemContext(), bleConnection.getDevice());
                });
    }

    /**
     * Removes the persisted paired devices state and disconnects the ble connection
     */
    public void unpair() {
        Timber.d("unpair");

        // Forget the paired device
        BluetoothSettingsManager.removeDevicePair(mBluetoothContext.getSystemContext());

        // The pairing was removed before this check, so unpair clears the stored device even when
        // there is nothing to disconnect.
        if (!mGattConnection.isOpen()) {
            Timber.e("Gatt connection is not open. No need to disconnect.");
            return;
        }

        // Just get the last known connection and use it to disconnect
        mGattConnection.onBleConnectionChanged()
                .take(1)
                .observeOn(mScheduler)
                .subscribe(bleConnection -> {
                    Timber.d("Got last known ble connection. Disconnecting gatt now!");
                    // Disconnects through the Gatt object of the cached connection; the result is
                    // not waited for or checked here.
                    bleConnection.getGatt().disconnect();
                });
    }

    public void discoverServices(BluetoothGatt gatt) {
        Timber.d("discoverServices");
        // Called directly after a connect that needs no bond, and after a successful bond;
        // onBleConnected has already called start() on the handler.
        mServiceDiscoveryHandler.handle(gatt);
    }

    /**
     * Attempts to connect to the given bluetooth device
     */
    public void connectImmediate(BluetoothDevice device, boolean isAuthenticated) {

        // Fire-and-forget form of connect: the outcome is published through
        // BluetoothStatusPublisher instead of returned, and the subscription is kept so that
        // handleAdapterDisabled can cancel it.
        Timber.d("connectImmediate to device [" + device.getName() + "] with type " + device.getType());

        // Make sure to update scan state once we attempt to connect
        BluetoothActionsPublisher.getInstance().updateScanState(false);

        // Replaces any previous handle, so handleAdapterDisabled can cancel only the latest
        // attempt.
        mBluetoothConnectDisposable = mBluetoothConnector.connectGatt(device, isAuthenticated)
                .observeOn(mScheduler)
                .subscribe(gatt -> {
                            Timber.d("Now connected to gatt server!");
                            // Success here only means the connector emitted a gatt; bonding,
                            // discovery and subscription results are published separately later.
                            BluetoothStatusPublisher.getInstance().notifyConnectAttemptResult(Errorable.success());
                        },
                        error -> {
                            Timber.e("connectGatt failed with error %s", Log.getStackTraceString(error));
                            BluetoothStatusPublisher.getInstance().notifyConnectAttemptResult(Errorable.fail(error));
                        });
    }

    /**
     * Attempts to connect to the given bluetooth device
     */
    public Observable<BluetoothGatt> connect(BluetoothDevice device, boolean isAuthenticated) {
        // Unlike connectImmediate, the caller subscribes and owns the subscription; nothing is
        // published, and handleAdapterDisabled cannot cancel it.
        Timber.d("connect");
        // Make sure to update scan state once we attempt to connect
        BluetoothActionsPublisher.getInstance().updateScanState(false);
        return mBluetoothConnector.connectGatt(device, isAuthenticated)
                .observeOn(mScheduler);
    }

    public void reconnect() {
        Timber.d("reconnect");
        // An admin app recovers by refreshing the adapter, which cycles the whole Bluetooth stack;
        // any other app uses hardResetConnection, which drops this link and reopens it from the
        // stored paired address.
        if (mIsBluetoothAdmin) {
            refreshBleStack();
        } else {
            hardResetConnection();
        }
    }

    public void restoreConnectionState() {
        Timber.d("restoreConnectionState");
        // Load persisted paired device state
        String pairedDeviceAddress = SettingsStorage.getString(mBluetoothContext.getSystemContext(), SettingsStorage.Keys.PAIRED_DEVICE_ADDRESS);
        Timber.d("pairedDeviceAddress is " + pairedDeviceAddress);
        if (TextUtils.isEmpty(pairedDeviceAddress)) {
            Timber.d("no paired device address. Cannot restore state!");
            return;
        }
        // The device is built from the stored address and connected without authentication; the
        // outcome is published by connectImmediate and is not returned here.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(pairedDeviceAddress);
        if (device == null) {
            Timber.d("No found paired bluetooth device. Cannot restore state!");
            return;
        }
        connectImmediate(device, false);
    }

    /**
     * Refreshes the bluetooth adapter
     */
    public Completable refreshBluetoothAdapter() {
        // Callers subscribe to this Completable and only log its outcome.
        return mAdapter.refreshAdapter();
    }

    public void handleAdapterDisabled() {
        Timber.d("handleAdapterDisabled");
        // Cancel any pending connection attempt
        boolean didCancelPendingConnection = RxKit.dispose(mBluetoothConnectDisposable);
        Timber.d("didCancelPendingConnection=[" + didCancelPendingConnection + "]");
        if (didCancelPendingConnection) {
            Timber.d("Pending connection was cancelled.");
            return;
        }

        // Only need to close gatt connection if Gatt is currently open.
        if (!mGattConnection.isOpen()) {
            // Last ditch effort Check for dangling gatt client that needs to be closed
            if (mGattConnection.isRegistered()) {
                // Removes a client that is still registered while no connection is open; without
                // this step it would stay registered after the adapter goes off.
                mGattConnection.forceUnregisterActiveGattClient();
            } else {
                Timber.d("Gatt connection is not open and not registered nothing to do to handle bt adapter off");
            }
            return;
        }

        // Get an update on Ble connection state to disconnect
        mGattConnection.onBleConnectionChanged()
                .take(1)
                .observeOn(mScheduler)
                .subscribe(bleConnection -> {

                    if (bleConnection.isConnected()) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        // Check if the adapter is still in the process of turning off or is actually off. Both are considered to be off
                        if (!adapter.isEnabled()) {
                            Timber.d("Currently connected: disconnecting since bt adapter is off");
                            mGattConnection.forceDisconnectFromDisabledBtAdapter(bleConnection.getGatt());
                        } else {
                            Timber.d("Bluetooth adapter is now on so no need to handle this event");
                        }
                    } else {
                        // A disconnected link whose client is still registered is forced closed as
                        // well; if the client is already gone, nothing is done.
                        if (mGattConnection.isRegistered()) {
                            Timber.e("Currently disconnected but gatt client is still registered. Need to close");
                            mGattConnection.forceDisconnectFromDisabledBtAdapter(bleConnection.getGatt());
                        } else {
                            Timber.d("Currently disconnected bt framework has disconnected automatically");
                        }
                    }
                });
    }

    // /////// //
    // GETTERS //
    // /////// //

    public ObservableGattConnection getGattConnection() {
        return mGattConnection;
    }

    public BleBondHandler getBleBondHandler() {
        return mBleBondHandler;
    }

    public Disposable getBluetoothConnectDisposable() {
        return mBluetoothConnectDisposable;
    }

    // ///////////////// //
    // PRIVATE METHODS  //
    // ///////////////// //

    // ///// //
    // SETUP //
    // ///// //

    private void initWithConnectionConfig(GattConnectionConfig connectionConfig) {

        mIsHardResetting = false;

        mGattConnection = new ObservableGattConnection();
        mIsBondedConnection = connectionConfig.doesRequireBonding();
        mIsBluetoothAdmin = connectionConfig.isBluetoothAdmin();
        mScheduler = connectionConfig.getConnectionScheduler();
        mBluetoothContext = connectionConfig.getBluetoothContext();
        mPeripheral = connectionConfig.getPeripheral();
        mAdapter = connectionConfig.getAdapter();

        mGattOperationHandler = new GattOperationHandler(mGattConnection.onGattOperationResult(), mScheduler);
        mSubscriptionHandler = new GattSubscriptionHandler(mGattOperationHandler, mScheduler);
        mPeripheral.setOperationHandler(mGattOperationHandler);
        mBluetoothConnector = new BluetoothConnector(mBluetoothContext, mGattConnection);
        mBleBondHandler = new BleBondHandler(mBluetoothContext);
    }


    private void createObservers() {
        mCompositeObserver = new CompositeObserver(mScheduler);
        mServiceDiscoveryHandler = new ServiceDiscoveryHandler(mScheduler);
        observeGattConnection();
    }

    /**
     * Observes gatt state and automatically calls
     * services discovery when ble is connected.
     */
    private void observeGattConnection() {
        mCompositeObserver.add(mGattConnection.onBleConnectionChanged(), bleConnection -> handleBleConnectionChange(bleConnection));
        mCompositeObserver.add(mGattConnection.onDescriptorWrite(), descriptor -> handleDescriptorWrite(descriptor));
        // Most streams are registered with mCompositeObserver, which is built with mScheduler; the
        // read and changed streams on this line and the next are subscribed directly, outside that
        // observer.
        mGattConnection.onCharacteristicRead().subscribe(result -> handleCharacteristicRead(result));
        mGattConnection.onCharacteristicChanged().subscribe(result -> handleCharacteristicChanged(result));
        // delay emits on RxJava's computation scheduler by default, so observeOn moves
        // handleServicesDiscovered back onto mScheduler.
        mCompositeObserver.add(mGattConnection.onServicesDiscovered()
                .delay(2, TimeUnit.SECONDS) // 2s delay before handling discovered services
                .observeOn(mScheduler), gatt -> handleServicesDiscovered(gatt));
        // Manual and broken disconnects come on separate streams: a manual one unregisters the
        // client and may restore it, and a broken one schedules recovery.
        mCompositeObserver.add(mGattConnection.onManualDisconnect(), bleConnection -> handleManualDisconnect(bleConnection));
        mCompositeObserver.add(mGattConnection.onConnectionBroken(), bleConnection -> handleConnectionBroken(bleConnection));
        // Clean up service discovery state on service invalidation
        mCompositeObserver.add(mPeripheral.onImplServicesChanged(), servicesChanged -> handlePeripheralServicesChanged(servicesChanged));
        // Invalidation only clears timers and unbinds, while the services-changed event on the
        // line above also forces a reconnect.
        mCompositeObserver.add(mPeripheral.onImplServiceInvalidated(), serviceInvalidated -> handleServiceInvalidated(serviceInvalidated));

    }


    // ////////////////////// //
    // BLE CONNECTION HANDLER //
    // ////////////////////// //

    private void handleBleConnectionChange(BLEConnection bleConnection) {
        // Both branches unbind the peripheral, so a binding never outlives the link it was made
        // on.
        if (bleConnection.isConnected()) {
            onBleConnected(bleConnection);
        } else {
            onBleDisconnected(bleConnection);
        }
    }

    private void onBleConnected(BLEConnection bleConnection) {
        // Clears both retry timers so that a recovery scheduled for the previous link cannot tear
        // down this one, and restarts the discovery handler before discovery can be requested.
        Timber.d("onBleConnected");

        // Unbind stale gatt proxy server state
        mPeripheral.unbind();

        // Cancel any pending timers
        RxKit.dispose(mFixBrokenConnectionTimerHandle);
        RxKit.dispose(mServiceDiscoveryTimerHandle);

        mServiceDiscoveryHandler.start();

        BluetoothDevice bluetoothDevice = bleConnection.getDevice();
        BluetoothGatt gatt = bleConnection.getGatt();
        // Send BT status changed to true
        BluetoothStatusPublisher.getInstance().updateBtConnectionStatus(true);

        boolean isBonded = BluetoothUtil.isDeviceBound(bluetoothDevice);

        // With bonding required and a device not yet bonded, discovery waits for createBond; when
        // bonding is not required, or the device is already bonded, discovery starts at once.
        if (mIsBondedConnection && !isBonded) {
            // Need to make a secure bond. Create bond and it will start discoverServices on completion.
            Timber.d("Creating BLE bond");
            mBleBondHandler.createBond(bluetoothDevice)
                    .observeOn(mScheduler)
                    .subscribe(bleBonded -> handleBleBondResult(Pair.create(bleConnection, bleBonded)));
        } else {
            // Skip bonding and start discoverServices
            Timber.d("BLE Connected. Ready to discover services");
            discoverServices(gatt);
        }
    }

    private void onBleDisconnected(BLEConnection bleDisconnection) {
        // Only the discovery timer is cleared here; mFixBrokenConnectionTimerHandle keeps running,
        // so a recovery scheduled by handleConnectionBroken still fires after this disconnect.
        Timber.d("onBleDisconnected");

        // Cancel any pending timers
        RxKit.dispose(mServiceDiscoveryTimerHandle);

        // Stop service discovery handler
        mServiceDiscoveryHandler.stop();

        // Unbind stale gatt proxy server state
        mPeripheral.unbind();

        // Send BT status changed to false
        BluetoothStatusPublisher.getInstance().updateBtConnectionStatus(false);
        // Both GATT status flags are sent as false, the same status the discovery failure paths
        // publish.
        BluetoothStatusPublisher.getInstance().updateGattConnectionStatus(new GattConnectionStatus(false, false));
    }


    private void handleBleBondResult(Pair<BLEConnection, Boolean> result) {
        // A failed bond drops the link instead of leaving it unbonded, after the failure has been
        // published.
        if (result.second) {
            Timber.d("BLE bond created. Time to discover services");
            BluetoothStatusPublisher.getInstance().notifyBleBondingAttemptResult(Errorable.success());
            discoverServices(result.first.getGatt());
        } else {
            Timber.d("Error creating BLE bond");
            BluetoothStatusPublisher.getInstance().notifyBleBondingAttemptResult(Errorable.bleError(BleErrorCause.GENERIC_BLUETOOTH_PLATFORM_ERROR));
            result.first.getGatt().disconnect();
        }
    }



    // ////////////////////////////////////////// //
    // CHARACTERISTIC SUBSCRIPTION STATE HANDLER  //
    // ////////////////////////////////////////// //

    @SuppressWarnings("ConstantConditions")
    private void handleDescriptorWrite(BluetoothGattDescriptor descriptor) {
        Timber.d("handleDescriptorWriteResult " + descriptor.getUuid());
        // Update subscription state on the characteristic
        GattProxyDescriptor gattProxyDescriptor = mPeripheral.getProxyDescriptor(descriptor.getUuid());
        // Descriptors are looked up by UUID only; a UUID the peripheral does not know is ignored.
        if (gattProxyDescriptor != null) {
            gattProxyDescriptor.onWriteComplete();
        }
    }


    /**
     * Updates the proxy characteristic with the value that was read.
     */
    private void handleCharacteristicRead(Pair<BluetoothGatt, BluetoothGattCharacteristic> result) {
        Timber.d("handleCharacteristicRead " + Nicknames.getNickname(result.second.getUuid()) + " new length " + result.second.getValue().length);

        // Read results and change notifications take the same path into updateValue; UUIDs with no
        // proxy characteristic are dropped.
        GattProxyCharacteristic gattProxyCharacteristic = mPeripheral.getProxyCharacteristic(result.second.getUuid());
        if (gattProxyCharacteristic != null) {
            gattProxyCharacteristic.updateValue(result.second.getValue());
        }
    }

    /**
     * Updates the proxy characteristic with the changed value.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleCharacteristicChanged(Pair<BluetoothGatt, BluetoothGattCharacteristic> result) {
        Timber.d("handleCharacteristicChanged " + Nicknames.getNickname(result.second.getUuid()) + " new length " + result.second.getValue().length);

        GattProxyCharacteristic gattProxyCharacteristic = mPeripheral.getProxyCharacteristic(result.second.getUuid());
        if (gattProxyCharacteristic != null) {
            gattProxyCharacteristic.updateValue(result.second.getValue());
        }
    }


    private void handleServicesDiscovered(BluetoothGatt gatt) {
        Timber.d("handleServicesDiscovered discovered " + gatt.getServices().size() + " services");

        // bind attaches the discovered services to the proxy and returns the characteristics to
        // subscribe to; isBound on the next line reports whether the binding succeeded.
        List<GattProxyCharacteristic> characteristicsToSubscribe = mPeripheral.bind(gatt);

        boolean isGattConnected = mPeripheral.isBound(); // need to check that all required services were found
        Timber.d("Gatt discovery finished. isGattConnected=" + isGattConnected);

        // The earlier run is dropped before any decision is made, so the failure returns below
        // also leave no stale run active.
        RxKit.dispose(mCharacteristicSubscriptionDisposable);

        // Only fail service discovery if we are not paired and not all services were found
        boolean isPaired = BluetoothSettingsManager.hasPairedDevice(mBluetoothContext.getSystemContext());
        // Cases: unpaired and unbound fails at once; paired and unbound still subscribes and
        // reports failure on completion; bound goes on in either case.
        if (!isPaired && !isGattConnected) {
            handleServiceDiscoveryFailed(gatt);
            return;
        }

        // Fail discovery if any characteristic has no properties
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                final int characteristicProperties = characteristic.getProperties();
                // A single characteristic whose properties mask is 0 fails the whole discovery,
                // even one inside a service that was bound.
                if (characteristicProperties != 0) {
                    continue;
                }
                Timber.e("GattProxyService bind characteristic " + characteristic.getUuid() + " has unknown properties " + characteristicProperties + " discovery failed");
                handleServiceDiscoveryFailed(gatt);
                return;
            }
        }

        // isGattConnected is captured before subscribing, so the status published on completion
        // reflects the binding as it was at discovery time.
        mCharacteristicSubscriptionDisposable = mSubscriptionHandler.subscribeToCharacteristics(gatt, characteristicsToSubscribe)
            .subscribe(() -> {
                Timber.d("subscribeToCharacteristics success");

                // Send service discovery completion status
                BluetoothStatusPublisher.getInstance().updateGattConnectionStatus(new GattConnectionStatus(isGattConnected, false));
                if (isGattConnected) {
                    BluetoothStatusPublisher.getInstance().notifyDiscoveryAttemptResult(Errorable.success());
                } else {
                    // Reached only by a paired device whose services were not all bound: the
                    // subscriptions succeeded, yet discovery still takes the failure path and its
                    // retry timer.
                    handleServiceDiscoveryFailed(gatt);
                }
            }, error -> {
                Timber.e("subscribeToCharacteristics encountered error %s", Log.getStackTraceString(error));

                // Send service discovery completion status
                BluetoothStatusPublisher.getInstance().updateGattConnectionStatus(new GattConnectionStatus(false, false));
                handleServiceDiscoveryFailed(gatt);
            });
    }

    /**
     * Unlike a services-changed event, invalidation publishes no status and does not reconnect.
     */
    private void handleServiceInvalidated(Boolean serviceInvalidated) {
        Timber.d("handleServiceInvalidated");

        // Cancel any pending timers
        RxKit.dispose(mServiceDiscoveryTimerHandle);
        RxKit.dispose(mFixBrokenConnectionTimerHandle);

        // Unbind stale peripheral state
        mPeripheral.unbind();
    }

    private void handlePeripheralServicesChanged(Boolean serviceChanged) {
        Timber.d("handlePeripheralServicesChanged");

        // Manually indicate disconnected before kicking off reconnect process
        BluetoothStatusPublisher.getInstance().updateGattConnectionStatus(new GattConnectionStatus(false, false));

        reconnect();
    }

    private void handleManualDisconnect(BLEConnection bleConnection) {
        Timber.d("handleManualDisconnect");
        // The client is unregistered on every manual disconnect; the flag only decides whether a
        // new connection follows.
        mGattConnection.unregisterGattClient(bleConnection.getGatt());

        if (mIsHardResetting) {
            Timber.d("processing hard reset");
            // Restore connection to peripheral
            restoreConnectionState();
            // Cleared after the restore, so only the disconnect started by hardResetConnection
            // restarts the link; a later manual disconnect, such as from unpair, leaves it down.
            mIsHardResetting = false;
        }
    }

    private void handleConnectionBroken(BLEConnection bleConnection) {
        Timber.d("handleConnectionBroken");

        // Try to close the connection in the case of immediate reconnect
        bleConnection.getGatt().disconnect();

        // With a stored pairing, recovery runs after
        // GattConstants.FIX_BROKEN_CONNECTION_DELAY_VALUE seconds unless onBleConnected cancels it
        // first; without one, the client is freed at once and no reconnect is tried.
        if (BluetoothSettingsManager.hasPairedDevice(mBluetoothContext.getSystemContext())) {
            // Wait 3 seconds before attempting to auto reconnect
            mFixBrokenConnectionTimerHandle = Observable.timer(GattConstants.FIX_BROKEN_CONNECTION_DELAY_VALUE, TimeUnit.SECONDS)
                    .observeOn(mScheduler)
                    .subscribe(time -> fixBrokenConnection(bleConnection));
        } else {
            // Free GattClient so we'll be ready to connect to a different device again.
            mGattConnection.unregisterGattClient(bleConnection.getGatt());
        }
    }


    private void fixBrokenConnection(BLEConnection bleConnection) {
        Timber.d("fixBrokenConnection");
        // The broken client is unregistered first, so both recovery paths start without holding a
        // client for the old Gatt.
        mGattConnection.unregisterGattClient(bleConnection.getGatt());

        // Admin apps cycle the adapter; other apps reconnect directly through
        // restoreConnectionState.
        if (mIsBluetoothAdmin) {
            Timber.d("App is bluetooth admin. Toggling bluetooth to fix broken connection");
            refreshBluetoothAdapter().subscribe(
                    () -> Timber.d("fixBrokenConnection refreshBluetoothAdapter completed!"),
                    error -> Timber.e("fixBrokenConnection refreshBluetoothAdapter encountered error %s", Log.getStackTraceString(error)));
        } else {
            Timber.d("App is not bluetooth admin. Using manual attempt to fix broken connection");
            restoreConnectionState();
        }
    }


    private void handleServiceDiscoveryFailed(BluetoothGatt gatt) {
        Timber.d("handleServiceDiscoveryFailed");
        // The failure is always published with NOT_ALL_HANDLES_FOUND, even when the cause was a
        // characteristic with no properties or a subscription error.
        BluetoothStatusPublisher.getInstance().notifyDiscoveryAttemptResult(Errorable.bleError(BleErrorCause.NOT_ALL_HANDLES_FOUND));

        // If we are not already paired then we can disconnect immediately
        boolean isPaired = BluetoothSettingsManager.hasPairedDevice(mBluetoothContext.getSystemContext());
        // An unpaired device is dropped at once; a paired one stays connected and is retried after
        // a wait.
        if (!isPaired) {
            Timber.e("Service discovery failed and we are not paired. Disconnecting from device");
            gatt.disconnect();
        } else {
            // Wait for gatt services to come online on the peripheral, then reconnect
            final int wait = GattConstants.PERIPHERAL_SERVICE_CHANGE_TIMEOUT_VALUE;
            Timber.e("Service discovery failed but we are paired. Need to wait 45 seconds in case peripheral is still initializing gatt server.");
            // The handle is stored so that onBleConnected, onBleDisconnected,
            // handleServiceInvalidated or a reset can cancel this retry; if none does, reconnect
            // runs after GattConstants.PERIPHERAL_SERVICE_CHANGE_TIMEOUT_VALUE seconds.
            mServiceDiscoveryTimerHandle = Observable.timer(wait, TimeUnit.SECONDS)
                    .observeOn(mScheduler)
                    .subscribe(delay -> {
                        Timber.d("%s seconds after service discovery has failed. Need to destroy connection and try again.", wait);
                        reconnect();
                    });
        }
    }
}
