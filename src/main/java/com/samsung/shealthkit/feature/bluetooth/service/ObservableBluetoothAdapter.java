/*
 * Tracks the on/off state of the device's default Bluetooth adapter, and can switch it on or cycle
 * it off and on again, reporting through Rx types. A broadcast receiver for ACTION_STATE_CHANGED
 * feeds two subjects. One is a BehaviorSubject of BluetoothAdapterState, seeded in the constructor
 * from isEnabled, that replays the latest state. The other is a PublishSubject of booleans that
 * the enable and toggle Completables watch to learn when the adapter reached ON or OFF.
 * mIsAutoStateChange is set just before this class calls enable() or disable() and cleared by the
 * receiver on the next ON or OFF broadcast, so each published state records whether this class
 * caused it.
 */
package com.samsung.shealthkit.feature.bluetooth.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.shealthkit.exceptions.generic.misuse.ApiMisuse;
import com.samsung.shealthkit.exceptions.generic.misuse.ApiMisuseException;
import com.samsung.shealthkit.feature.bluetooth.device.BluetoothAdapterState;
import com.samsung.shealthkit.rxkit.RxKit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Class to expose the state of the {@link android.bluetooth.BluetoothAdapter} of this device.
 * The way we do this is as follows:
 *  1) When we connect to the system context, we register a broadcast receiver
 *      to listen for changes of the adapter state.
 *  2) That broadcast will be published into our stream of interest, colloquially
 *      referred to as "the btAdapterPublisher".
 *      (see {@link #getAdapterReceiver()} for details)
 */
public class ObservableBluetoothAdapter {
    private BluetoothContext mBluetoothContext;
    private Scheduler mScheduler;
    /**
     * Each of these subscriptions is disposed before it is replaced, so repeated enable or toggle
     * calls leave at most one listener of each kind.
     */
    private Disposable mEnableDisposable;
    private Disposable mToggleDisposable;

    // Subject encompassing stream of bluetooth adapter (on/off)
    private BehaviorSubject<BluetoothAdapterState> mBtAdapterPublisher;
    /**
     * Does not replay past values, so a Completable sees only transitions that happen after it
     * subscribes.
     */
    private PublishSubject<Boolean> mBtAdapterChangePublisher;

    // States
    private boolean mIsBoundWithSystem;
    private boolean mIsAutoStateChange;

    // Constructor
    public ObservableBluetoothAdapter(BluetoothContext context, Scheduler scheduler, boolean bindWithSystem) {
        mBtAdapterPublisher = BehaviorSubject.create();
        mBtAdapterChangePublisher = PublishSubject.create();
        mIsBoundWithSystem = false;
        mIsAutoStateChange = false;

        mBluetoothContext = context;
        mScheduler = scheduler;
        boolean originalAdapterState = BluetoothAdapter.getDefaultAdapter().isEnabled();
        Timber.d("originalAdapterState = " + originalAdapterState);
        // Seeding gives the first subscriber the current state at once, marked as not
        // self-initiated.
        mBtAdapterPublisher.onNext(new BluetoothAdapterState(originalAdapterState, mIsAutoStateChange));

        if (bindWithSystem) {
            bindStateWithSystem();
        }
    }

    private void bindStateWithSystem() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBluetoothContext.getSystemContext().registerReceiver(mAdapterReceiver, filter);
        // The flag stops getAdapterState from registering the same receiver a second time.
        mIsBoundWithSystem = true;
    }

    /**
     * Return hot observable that sends a bluetooth adapter state change whenever
     * a new state is detected.
     * @return Observable that receives bluetooth adapter state change.
     */
    public Observable<BluetoothAdapterState> getAdapterState() {
        if (!mIsBoundWithSystem) {
            // Register the receiver to start listening
            bindStateWithSystem();
        }

        // hide() keeps callers from casting back to the subject and pushing states themselves.
        return mBtAdapterPublisher.hide();
    }

    private Observable<Boolean> getAdapterStateChanged() {
        return mBtAdapterChangePublisher.hide();
    }

    /**
     * Disables then enables the {@link BluetoothAdapter}, or only enables it when it is off.
     * @return Completable The completable for the task.
     */
    public Completable refreshAdapter() {
        Timber.d("refreshAdapter initial state=" + BluetoothAdapter.getDefaultAdapter().isEnabled());
        // An adapter that is on is cycled off then on; an adapter that is off is only switched on.
        // Either way, the Completable finishes once an ON broadcast arrives.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return toggleAdapter();
        } else {
            return enableAdapter();
        }
    }

    private void enableBluetoothAdapter() {
        Timber.d("enableBluetoothAdapter");
        // Set before enable() so that the broadcast this call triggers is published as a
        // self-initiated change.
        mIsAutoStateChange = true;
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    private void disableBluetoothAdapter() {
        Timber.d("disableBluetoothAdapter");
        mIsAutoStateChange = true;
        BluetoothAdapter.getDefaultAdapter().disable();
    }

    private Completable toggleAdapter() {
        // Nothing runs until the Completable is subscribed, and each subscription repeats the
        // whole off-then-on cycle.
        return Completable.create(e -> {
            Timber.d("toggleAdapter");
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                e.tryOnError(ApiMisuseException.causedBy(ApiMisuse.TOGGLE_ADAPTER_DISABLED));
            } else {
                // Listen for adapter state changes
                RxKit.dispose(mToggleDisposable);
                // The listener is attached before disable() is called, because the PublishSubject
                // would not replay an OFF event that arrived earlier.
                mToggleDisposable = getAdapterStateChanged()
                        .subscribe(isEnabled -> {
                            if (isEnabled) {
                                Timber.d("Bt adapter now enabled. toggleAdapter success");
                                RxKit.dispose(mToggleDisposable);
                                e.onComplete();
                            } else {
                                Timber.d("Bt adapter disabled successfully. Enabling now");
                                // The OFF event starts the second half of the cycle; the ON event
                                // that follows takes the branch above and completes.
                                enableBluetoothAdapter();
                            }

                        });
                disableBluetoothAdapter();
            }
        });
    }

    private Completable enableAdapter() {
        return Completable.create(e -> {
            Timber.d("enableAdapter");
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                // Guards the race in which the adapter came on between refreshAdapter's check and
                // this subscription.
                e.tryOnError(ApiMisuseException.causedBy(ApiMisuse.ADAPTER_ALREADY_ENABLED));
                return;
            }

            RxKit.dispose(mEnableDisposable);
            // OFF events are ignored here; only the first ON completes the Completable and drops
            // the listener.
            mEnableDisposable = getAdapterStateChanged().subscribe(isEnabled -> {
                if (isEnabled) {
                    Timber.d("Bt adapter now enabled. enableAdapter success");
                    RxKit.dispose(mEnableDisposable);
                    e.onComplete();
                }
            });
            enableBluetoothAdapter();
        });
    }

    /**
     * Broadcast receiver of bluetooth adapter state changes.
     */
    private final BroadcastReceiver mAdapterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Received broadcast for BT adapter state!");
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {
                // Intermediate states such as STATE_TURNING_ON, and the MIN_VALUE default used
                // when the extra is absent, match neither branch and publish nothing.
                int btAdapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                Timber.d("BT adapter state is " + btAdapterState);

                if (btAdapterState == BluetoothAdapter.STATE_ON) {
                    // Reading and then clearing the flag tags only the first ON or OFF after a
                    // self-initiated call; later external changes are reported as not automatic.
                    boolean isAutoStateChange = mIsAutoStateChange;
                    mIsAutoStateChange = false;

                    // The public state is emitted before the internal signal, so subscribers to
                    // getAdapterState see ON before a pending Completable completes.
                    mBtAdapterPublisher.onNext(BluetoothAdapterState.enabled(isAutoStateChange));
                    mBtAdapterChangePublisher.onNext(true);
                } else if (btAdapterState == BluetoothAdapter.STATE_OFF) {
                    boolean isAutoStateChange = mIsAutoStateChange;
                    mIsAutoStateChange = false;

                    mBtAdapterPublisher.onNext(BluetoothAdapterState.disabled(isAutoStateChange));
                    mBtAdapterChangePublisher.onNext(false);
                }
            }
        }
    };

    public BroadcastReceiver getAdapterReceiver() {
        return mAdapterReceiver;
    }
}
