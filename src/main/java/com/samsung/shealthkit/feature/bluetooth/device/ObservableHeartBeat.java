/*
 * Logs, on a fixed period, whether Bluetooth and GATT are connected. Each interval tick switches
 * to a fresh combineLatest over the shared BluetoothStatusPublisher streams. That pairs the latest
 * Bluetooth flag with the latest GATT status as a HeartBeat, whose toString is logged.
 * combineLatest emits only after both streams have emitted, and again whenever either changes, so
 * one period can produce several log lines or none. The single subscription lives in
 * mHeartDisposable: start replaces it and stop disposes it.
 */
package com.samsung.shealthkit.feature.bluetooth.device;

import com.samsung.shealthkit.feature.bluetooth.gatt.connection.GattConnectionStatus;
import com.samsung.shealthkit.publisher.BluetoothStatusPublisher;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ObservableHeartBeat {

    private long mPeriod;
    private TimeUnit mTimeUnit;
    private Disposable mHeartDisposable;

    public ObservableHeartBeat(long period, TimeUnit timeUnit) {
        this.mPeriod = period;
        this.mTimeUnit = timeUnit;
    }

    public void start() {
        // Disposing any earlier run first keeps at most one heartbeat subscription alive when
        // start is called repeatedly.
        stop();

        Observable<Long> heartBeat = Observable.interval(mPeriod, mTimeUnit);

        Observable<Boolean> btConnectionStream = BluetoothStatusPublisher.getInstance().getBtConnectionStream();
        Observable<GattConnectionStatus> gattConnectionStream =
                BluetoothStatusPublisher.getInstance().getGattConnectionStream();

        // switchMap disposes the previous tick's combineLatest on each new tick. For example, with
        // a 5-second period, the streams are re-subscribed every 5 seconds instead of stacking up.
        mHeartDisposable = heartBeat.switchMap(t -> Observable.combineLatest(btConnectionStream,
                gattConnectionStream, (isBtConnected, status) -> new HeartBeat(isBtConnected, status.isConnected())))
        .subscribe(beat -> Timber.d(beat.toString()));
    }

    /**
     * Stop listening for beat
     */
    public void stop() {
        // Skipping disposal when there is nothing live makes stop harmless before start or after a
        // previous stop.
        if (isRunning()) {
            mHeartDisposable.dispose();
        }
    }

    private boolean isRunning() {
        return mHeartDisposable != null &&  !mHeartDisposable.isDisposed();
    }

    public Disposable getHeartDisposable() {
        return mHeartDisposable;
    }

    private static class HeartBeat {
        private boolean mIsBtConnected;
        private boolean mIsGattConnected;

        public HeartBeat(boolean isBtConnected, boolean isGattConnected) {
            mIsBtConnected = isBtConnected;
            mIsGattConnected = isGattConnected;
        }

        public boolean isIsBtConnected() {
            return mIsBtConnected;
        }

        public boolean isIsGattConnected() {
            return mIsGattConnected;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder()
                    .append("HeartBeat").append(" - ")
                    .append("BTCONNECTED: ")
                    .append(mIsBtConnected).append(" - ")
                    .append("GATTCONNECTED: ")
                    .append(mIsGattConnected);

            return builder.toString();
        }
    }
}
