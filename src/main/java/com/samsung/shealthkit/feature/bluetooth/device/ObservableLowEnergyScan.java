/*
 * Acts as the legacy LE scan callback and gathers results into a map keyed by device address. A
 * repeat sighting of an address replaces its earlier entry. After each callback a copy of the
 * whole map is pushed to a BehaviorSubject, so a new subscriber immediately gets the latest
 * snapshot. getDeviceScanStream turns each snapshot into a list ordered by signal strength and
 * drops entries older than ScannedDeviceInfo.SCAN_EXPIRY_TIME.
 */
package com.samsung.shealthkit.feature.bluetooth.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.samsung.shealthkit.util.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ObservableLowEnergyScan implements BluetoothAdapter.LeScanCallback {

    private BehaviorSubject<Map<String, ScannedDeviceInfo>> mDeviceInfoPublisher =
            BehaviorSubject.create();
    private Map<String, ScannedDeviceInfo> mDeviceMap = new HashMap<>();
    private Disposable mExpiryTimerDisposable;

    public ObservableLowEnergyScan() {
    }

    public Observable<List<ScannedDeviceInfo>> getDeviceScanStream() {
        return mDeviceInfoPublisher.hide()
                .map(deviceMap -> {
                    List<ScannedDeviceInfo> list = new ArrayList<>(deviceMap.values());
                    // Comparing o2 to o1 sorts by descending RSSI, so a device at -40 comes before
                    // one at -70.
                    Collections.sort(list, (o1, o2) -> Integer.compare(o2.getRssi(), o1.getRssi()));
                    final List<ScannedDeviceInfo> filteredList = new ArrayList<>();
                    for (ScannedDeviceInfo info : list) {
                        // Expiry is checked only when a new snapshot is emitted. Stale entries
                        // stay in mDeviceMap and are merely hidden from this list.
                        if (TimeUtil.isWithinXMs(info.getScanTime(),
                                ScannedDeviceInfo.SCAN_EXPIRY_TIME)) {
                            filteredList.add(info);
                        }
                    }
                    return filteredList;
                });
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Timber.d("Device " + device.getAddress() + " with rssi " + rssi);
        ScannedDeviceInfo scannedDeviceInfo = new ScannedDeviceInfo(device, rssi, scanRecord);
        updateDeviceMap(scannedDeviceInfo);
        // A copy is emitted, so a subscriber on another thread never reads the map while it changes.
        mDeviceInfoPublisher.onNext(new HashMap<>(mDeviceMap));
    }

    private void updateDeviceMap(ScannedDeviceInfo deviceInfo) {
        // Keying by address means a device seen at -80 and then at -60 keeps only the -60 entry
        // and its newer scan time.
        mDeviceMap.put(deviceInfo.getDevice().getAddress(), deviceInfo);
    }

    public Disposable getExpiryTimerDisposable() {
        return mExpiryTimerDisposable;
    }
}
