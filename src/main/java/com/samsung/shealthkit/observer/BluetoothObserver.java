package com.samsung.shealthkit.observer;

import com.samsung.shealthkit.feature.bluetooth.device.BluetoothAdapterState;
import com.samsung.shealthkit.feature.bluetooth.device.ScannedDeviceInfo;
import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattConnectionStatus;
import com.samsung.shealthkit.publisher.BluetoothStatusPublisher;
import com.samsung.shealthkit.util.ThreadUtil;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

/**
 * Observer to be used for listening ble events.
 */
public class BluetoothObserver {

    private static BluetoothObserver sInstance;
    /**
     * Every stream returned here is delivered on the host observer scheduler, which is read once
     * when the instance is created.
     */
    private Scheduler mScheduler;

    private BluetoothObserver() {
        mScheduler = ThreadUtil.getInstance().getHostObserverScheduler();
    }

    public static BluetoothObserver getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothObserver();
        }
        return sInstance;
    }


    /**
     * Subscribe for bluetooth connection status.
     *
     * @return Observable of bluetooth connection status streams from ble adapter.
     */
    public Observable<Boolean> isBtConnected() {
        // The source is a BehaviorSubject, so a new subscriber first receives the last published
        // connection state, if there is one.
        return BluetoothStatusPublisher.getInstance().getBtConnectionStream()
                                                     .observeOn(mScheduler);
    }


    /**
     * Subscribe for gatt connection status.
     *
     * @return Observable of gatt connection status streams from ble adapter.
     */
    public Observable<GattConnectionStatus> getGattConnectionStatus() {
        return BluetoothStatusPublisher.getInstance().getGattConnectionStream()
                                                     .observeOn(mScheduler);
    }


    /**
     * Subscribe for BLE scan result streams.
     *
     * @return Observable of BLE scan result streams.
     */
    public Observable<List<ScannedDeviceInfo>> getScanResults() {
        return BluetoothStatusPublisher.getInstance().getScanResultStream()
                                                     .observeOn(mScheduler);
    }


    /**
     * Subscribe for BLE adapter status.
     *
     * @return Observable of BLE adapter streams.
     */
    public Observable<BluetoothAdapterState> getBluetoothAdapterState() {
        return BluetoothStatusPublisher.getInstance().getBtAdapterStateStream()
                                                     .observeOn(mScheduler);
    }


    /**
     * Subscribe for BLE adapter status changes.
     *
     * @return Observable of BLE adapter changed streams.
     */
    public Observable<BluetoothAdapterState> getBluetoothAdapterStateChanged() {
        // Unlike getBluetoothAdapterState, this source is a PublishSubject, so subscribers get
        // only states published after they subscribe.
        return BluetoothStatusPublisher.getInstance().getBtAdapterStateChangedStream()
                                                     .observeOn(mScheduler);
    }
}
