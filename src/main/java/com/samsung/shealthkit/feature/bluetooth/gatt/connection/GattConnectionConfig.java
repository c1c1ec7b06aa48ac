/*
 * Holds the settings for opening a GATT connection: the peripheral, the observable adapter, the
 * Bluetooth context, the scheduler the connection runs on, and flags for bonding and admin rights.
 * The constructor is private, so instances come only from Builder.build, which copies the
 * builder's current fields into a new object. Unset fields stay null or false, and nothing is
 * checked at build time, so callers must set what the connection code needs.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.connection;

import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.service.BluetoothContext;
import com.samsung.shealthkit.feature.bluetooth.service.ObservableBluetoothAdapter;

import io.reactivex.Scheduler;

public class GattConnectionConfig {
    private GattProxyPeripheral mPeripheral;
    private ObservableBluetoothAdapter mAdapter;
    private BluetoothContext mBluetoothContext;
    private Scheduler mConnectionScheduler;
    private boolean mRequiresBonding;
    private boolean mIsBluetoothAdmin;

    /**
     * Private so that fields are set only by Builder.build and instances have no setters.
     */
    private GattConnectionConfig() {
    }

    public GattProxyPeripheral getPeripheral() {
        return mPeripheral;
    }

    public ObservableBluetoothAdapter getAdapter() {
        return mAdapter;
    }

    public BluetoothContext getBluetoothContext() {
        return mBluetoothContext;
    }

    public Scheduler getConnectionScheduler() {
        return mConnectionScheduler;
    }

    public boolean doesRequireBonding() {
        return mRequiresBonding;
    }

    public boolean isBluetoothAdmin() {
        return mIsBluetoothAdmin;
    }

    /**
     * Each setter stores one value and returns the same builder, so calls can be chained in any
     * order; the last call for a field wins.
     */
    public static class Builder {
        private GattProxyPeripheral mPeripheral;
        private ObservableBluetoothAdapter mAdapter;
        private BluetoothContext mBluetoothContext;
        private Scheduler mConnectionScheduler;
        private boolean mRequiresBonding;
        private boolean mIsBluetoothAdmin;

        /**
         * Static entry point, equivalent to new Builder().
         */
        public static Builder builder() {
            return new Builder();
        }

        public Builder peripheral(GattProxyPeripheral peripheral) {
            mPeripheral = peripheral;
            return this;
        }

        public Builder adapter(ObservableBluetoothAdapter mAdapter) {
            this.mAdapter = mAdapter;
            return this;
        }

        public Builder context(BluetoothContext context) {
            mBluetoothContext = context;
            return this;
        }

        public Builder scheduler(Scheduler scheduler) {
            mConnectionScheduler = scheduler;
            return this;
        }

        public Builder bonding(boolean requiresBonding) {
            mRequiresBonding = requiresBonding;
            return this;
        }

        public Builder bluetoothAdmin(boolean isBluetoothAdmin) {
            mIsBluetoothAdmin = isBluetoothAdmin;
            return this;
        }

        /**
         * Each call returns a fresh config. Building twice from one builder gives two objects
         * holding the same references, and changing the builder afterwards does not affect configs
         * already built.
         */
        public GattConnectionConfig build() {
            GattConnectionConfig connectionConfig = new GattConnectionConfig();
            connectionConfig.mPeripheral = mPeripheral;
            connectionConfig.mAdapter = mAdapter;
            connectionConfig.mBluetoothContext = mBluetoothContext;
            connectionConfig.mConnectionScheduler = mConnectionScheduler;
            connectionConfig.mRequiresBonding = mRequiresBonding;
            connectionConfig.mIsBluetoothAdmin = mIsBluetoothAdmin;
            return connectionConfig;
        }
    }
}
