/*
 * Starts a Bluetooth LE scan limited to one advertised service UUID and exposes the results as Rx
 * streams: either every batch of scanned devices, or the first device whose id's first
 * comma-separated token matches a requested id. Both start methods first check the fine-location
 * permission. They then call the adapter's startLeScan with the single shared
 * ObservableLowEnergyScan as the callback, and return a stream read from that same object.
 * stopScan unregisters that callback. Without permission, startScan returns null and scanForDevice
 * returns an error stream.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.Manifest;

import com.samsung.shealthkit.feature.bluetooth.device.ObservableLowEnergyScan;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;
import com.samsung.shealthkit.util.PermissionUtil;
import com.samsung.shealthkit.util.StringUtil;

import io.reactivex.Observable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Class responsible for calling the Bluetooth adapter's device scanning APIs
 * and filtering the scanned devices by device id.
 */
public class LowEnergyDeviceScanner {
    private BluetoothContext mBluetoothContext;
    private ObservableLowEnergyScan mObservableScan;
    /**
     * Holds exactly one UUID, built in the constructor and passed to every startLeScan call, so
     * only devices advertising that service are reported.
     */
    private UUID mAdvertisementUuids[];

    public LowEnergyDeviceScanner(BluetoothContext bluetoothContext,
                                  String advertisementUuid) {
        mBluetoothContext = bluetoothContext;
        mObservableScan = new ObservableLowEnergyScan();
        // UUID.fromString throws IllegalArgumentException when the string is not in UUID form, so
        // a bad value fails at construction rather than at scan time.
        mAdvertisementUuids = new UUID[] { UUID.fromString(advertisementUuid) };
    }

    public Observable<List<ScannedDeviceInfo>> startScan() {
        if (hasPermissionToScan()) {
            mBluetoothContext.getBluetoothManager().getAdapter().startLeScan(mAdvertisementUuids, mObservableScan);
        } else {
            Timber.e("Cannot start device scan. Missing runtime permission to do so.");
            // Callers of startScan must null-check the result, because no error stream is produced
            // here.
            return null;
        }

        return mObservableScan.getDeviceScanStream();
    }

    public Observable<ScannedDeviceInfo> scanForDevice(String deviceId) {
        if (hasPermissionToScan()) {
            mBluetoothContext.getBluetoothManager().getAdapter().startLeScan(mAdvertisementUuids, mObservableScan);
        } else {
            Timber.e("Cannot scanForDevice. Missing runtime permission to do so.");
            // An error stream instead of null lets subscribers handle the missing permission in
            // onError.
            return Observable.error(new Throwable("Missing bt scan runtime permission"));
        }

        return getSpecificScannedDeviceSource(deviceId);
    }

    public void stopScan() {
        // Must get the same callback instance that was passed to startLeScan, which is why one
        // ObservableLowEnergyScan is kept for the object's lifetime.
        mBluetoothContext.getBluetoothManager().getAdapter().stopLeScan(mObservableScan);
    }

    private boolean hasPermissionToScan() {
        // Only ACCESS_FINE_LOCATION is checked; no other Bluetooth permission is consulted here.
        return PermissionUtil.hasPermission(mBluetoothContext.getSystemContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private Observable<ScannedDeviceInfo> getSpecificScannedDeviceSource(String deviceId) {
        // filter drops batches with no matching device, and map then picks the match. timeout
        // raises an error if no matching batch arrives within 10 seconds of subscribing or of the
        // previous emission. take(1) completes after the first match.
        return getObservableScan().getDeviceScanStream()
                .filter(scannedDevices -> {
                    for (ScannedDeviceInfo scannedDeviceInfo : scannedDevices) {
                        // Only the first token is compared; an id without a comma is used whole.
                        // For example, " ABC1,extra" gives token " ABC1", which matches deviceId
                        // "ABC1" after trim.
                        String advertisementTokens[] = scannedDeviceInfo.getDeviceId().split(",");

                        if (StringUtil.equals(advertisementTokens[0], deviceId)
                                || StringUtil.equals(advertisementTokens[0].trim(), deviceId)) {
                            return true;
                        }
                        Timber.d("scannedDevices No match advertisementTokens[0]='"
                                + advertisementTokens[0].trim() + "' and deviceId='" + deviceId + "'");
                    }

                    // Returning false keeps batches without a match away from map, so map's null
                    // return is not reached for a batch that passed.
                    return false;
                })
                .map(listOfDevices -> {
                    for (ScannedDeviceInfo scannedDeviceInfo : listOfDevices) {
                        String advertisementTokens[] = scannedDeviceInfo.getDeviceId().split(",");

                        if (StringUtil.equals(advertisementTokens[0], deviceId)
                                || StringUtil.equals(advertisementTokens[0].trim(), deviceId)) {
                            return scannedDeviceInfo;
                        }
                        Timber.d("listOfDevices No match advertisementTokens[0]='"
                                + advertisementTokens[0].trim() + "' and deviceId='" + deviceId + "'");
                    }

                    return null;
                })
                .timeout(10, TimeUnit.SECONDS)
                .take(1);
    }

    public ObservableLowEnergyScan getObservableScan() {
        return mObservableScan;
    }
}
