package com.samsung.shealthkit.feature.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import timber.log.Timber;

/**
 * Turns the system bond-state broadcast into an Observable that gives one result for each
 * createBond call.
 */
public class BleBondHandler {
    private BluetoothContext mBluetoothContext;
    private ObservableEmitter<Boolean> mResultEmitter;
    private BluetoothDevice mDevice;

    private boolean mIsRegistered;

    /**
     * BOND_BONDED emits true. BOND_BONDING emits nothing. Any other state emits false. Every state
     * except BONDING completes the stream.
     */
    private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("Received broadcast for BLE bond state!");
            // Only the device of the pending request counts; other devices' bond changes are
            // ignored.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equalsIgnoreCase(intent.getAction())
                    && mDevice.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                // If the extra is missing, the value defaults to ERROR, which takes the false
                // branch.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                Timber.d("BLE bond state is " + bondState);
                if (bondState == BluetoothDevice.BOND_BONDED) {
                    mResultEmitter.onNext(true);
                    mResultEmitter.onComplete();
                } else if (bondState == BluetoothDevice.BOND_BONDING) {
                    // This intent is just informing us that we are attempting to bond. Let it ride until the bond ends.
                } else {
                    // State is unbonded or error. No going back now!
                    mResultEmitter.onNext(false);
                    mResultEmitter.onComplete();
                }
            }
        }
    };

    public BleBondHandler(BluetoothContext bluetoothContext) {
        mBluetoothContext = bluetoothContext;
        mIsRegistered = false;
    }

    public Observable<Boolean> createBond(BluetoothDevice device) {
        return Observable.<Boolean>create(emitter -> {
            // The emitter is stored before registering so the receiver has somewhere to send
            // states that arrive immediately.
            mResultEmitter = emitter;
            mDevice = device;
            register();
            // Bonding starts only after the receiver is registered, so the first state change is
            // not missed. When it does not start (already bonded, or refused) no broadcast comes,
            // so the current state is the result.
            if (!device.createBond() && device.getBondState() != BluetoothDevice.BOND_BONDING) {
                emitter.onNext(device.getBondState() == BluetoothDevice.BOND_BONDED);
                emitter.onComplete();
            }
        }).doFinally(() -> {
            unregister();
        });
    }

    private void register() {
        Timber.d("register");
        // A second register call is logged and ignored, so the receiver is never added twice.
        if (mIsRegistered) {
            Timber.e("Cannot register ble bond result receiver as we are already registered");
            return;
        }

        IntentFilter bondIntent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mBluetoothContext.getSystemContext().registerReceiver(mBondReceiver, bondIntent);
        mIsRegistered = true;
    }

    private void unregister() {
        Timber.d("unregister");
        if (!mIsRegistered) {
            Timber.e("Cannot unregister ble bond result receiver as we have not registered yet");
            return;
        }
        mBluetoothContext.getSystemContext().unregisterReceiver(mBondReceiver);
        mIsRegistered = false;
    }


    public BroadcastReceiver getBondReceiver() {
        return mBondReceiver;
    }
}
