/*
 * Sets up the Bluetooth feature and forwards requests to the Bluetooth foreground service as
 * intents. On create it validates the proxy peripheral from the feature config. It then subscribes
 * to scan-state and connection-recovery streams. If the device was paired before, it also asks the
 * service to restore its state. Each stream message becomes a service action, and onDestroy drops
 * the subscriptions.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.samsung.shealthkit.constants.BluetoothConstants;
import com.samsung.shealthkit.data.SettingsStorage;
import com.samsung.shealthkit.feature.Feature;
import com.samsung.shealthkit.feature.FeatureController;
import com.samsung.shealthkit.feature.bluetooth.BluetoothFeature;
import com.samsung.shealthkit.feature.bluetooth.gatt.operation.SHealthKitErrors;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyManager;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.publisher.BluetoothServicePublisher;
import com.samsung.shealthkit.rxkit.CompositeObserver;

import timber.log.Timber;

public class BluetoothFeatureController extends FeatureController {
    private CompositeObserver mCompositeObserver;

    public BluetoothFeatureController(Feature feature, Context context) {
        super(feature, context);
        mCompositeObserver = new CompositeObserver();
    }

    @Override
    public void onCreate() {
        Timber.d("BluetoothFeatureController.onCreate()");
        // The proxy must be stored before the service is started, because the service reads it
        // from GattProxyManager when it builds its GATT client.
        initGattProxy();
        initObservers();
        if (isPaired()) {
            // First call to restore the state of the service to how it was when created
            sendServiceMessage(BluetoothFeatureService.ACTION_RESTORE_STATE);
        }
    }

    // Sets the GattProxyPeripheral for use throughout bluetooth codebase. Throws if we cannot find the proxy
    private void initGattProxy() {
        // The peripheral is required: a missing value and a value of the wrong type each throw a
        // distinct error, which aborts onCreate.
        Object unsafeObject = getFeatureConfig(BluetoothFeature.CONFIG_PROXY_PERIPHERAL);
        if (unsafeObject == null) {
            throw new SHealthKitErrors.MissingPeripheralException();
        }
        if (!(unsafeObject instanceof GattProxyPeripheral)) {
            throw new SHealthKitErrors.PeripheralCastException();
        }
        GattProxyPeripheral gattProxyPeripheral = (GattProxyPeripheral) unsafeObject;
        GattProxyManager.getInstance().setProxyPeripheral(gattProxyPeripheral);

        // The admin flag is optional; if it is absent or not a Boolean, GattProxyManager keeps
        // whatever value it already had.
        unsafeObject = getFeatureConfig(BluetoothFeature.CONFIG_IS_BLUETOOTH_ADMIN);
        if (unsafeObject instanceof Boolean) {
            GattProxyManager.getInstance().setIsBluetoothAdmin((Boolean) unsafeObject);
        }
    }

    private void initObservers() {
        observeBluetoothServiceMessages();
    }

    private boolean isPaired() {
        boolean isPaired = SettingsStorage.getBoolean(getContext(), SettingsStorage.Keys.IS_PAIRED);
        Timber.d("isPaired " + isPaired);
        return isPaired;
    }

    private void observeBluetoothServiceMessages() {
        // Both subscriptions go into one composite so onDestroy can drop them together.
        mCompositeObserver.add(BluetoothServicePublisher.getInstance().getScanStateStream(),
                this::handleScanStateMessage);
        mCompositeObserver.add(BluetoothServicePublisher.getInstance().getConnectionRecoveryStream(),
                this::handleConnectionRecoveryMessage);
    }

    /**
     * true maps to ACTION_START_SCAN and false to ACTION_STOP_SCAN.
     */
    private void handleScanStateMessage(boolean scanState) {
        Timber.d("handleScanStateMessage scanState: " + scanState);
        if (scanState) {
            sendServiceMessage(BluetoothFeatureService.ACTION_START_SCAN);
        } else {
            sendServiceMessage(BluetoothFeatureService.ACTION_STOP_SCAN);
        }
    }

    private void handleConnectionRecoveryMessage(String recoveryDeviceId) {
        Timber.d("handleConnectionRecoveryMessage recoveryDeviceId: " + recoveryDeviceId);
        // The device id travels as an intent extra; the service reads it back under the same key.
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothConstants.EXTRA_DEVICE_ID, recoveryDeviceId);

        sendServiceMessage(BluetoothFeatureService.ACTION_RECOVER_CONNECTION, bundle);
    }

    @Override
    public void onPermissionsUpdated() {
        Timber.d("BluetoothFeatureController.onPermissionsUpdated()");
    }

    @Override
    public void onDestroy() {
        Timber.d("BluetoothFeatureController.onDestroy()");
        // After this, no further scan or recovery messages reach the service from this controller.
        mCompositeObserver.clear();
    }

    private void sendServiceMessage(String action) {
        Intent intent = new Intent(getContext(), BluetoothFeatureService.class);
        intent.setAction(action);
        sendServiceIntent(intent);
    }

    private void sendServiceMessage(String action, Bundle bundle) {
        Intent intent = new Intent(getContext(), BluetoothFeatureService.class);
        intent.setAction(action);
        intent.putExtras(bundle);
        sendServiceIntent(intent);
    }

    private void sendServiceIntent(Intent intent) {
        // From Android O on, a service started from the background must be started as a foreground
        // service. BluetoothFeatureService meets that by calling startForeground in its onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }
}
