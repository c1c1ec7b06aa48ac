/*
 * Base for the GATT service managers: each subclass supplies its service and may override the
 * binding and connection hooks, while the base holds the Android context and the bound proxy
 * peripheral. bindPeripheral stores the peripheral before calling onPeripheralBound, so the hook
 * can already read getProxyPeripheral. The protected read and write helpers forward to the bound
 * peripheral. When none is bound, they return an already-failed Completable or Single instead of
 * throwing, so callers meet the missing peripheral on their error path.
 */
package com.samsung.heartwiseVcr.data.bluetooth.services;

import android.content.Context;

import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyCharacteristic;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyDescriptor;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Abstract parent class for all manager classes of GATT services
 */
public abstract class ServiceManager {

    /**
     * Null until bindContext is called.
     */
    private Context mContext;
    private GattProxyPeripheral mProxyPeripheral;

    final public void bindContext(Context context) {
        mContext = context;
    }

    protected final Context getContext() {
        return mContext;
    }

    /**
     * No null check: binding null replaces the current peripheral and still runs the hook with
     * null.
     */
    final public void bindPeripheral(GattProxyPeripheral proxyPeripheral) {
        mProxyPeripheral = proxyPeripheral;
        onPeripheralBound(mProxyPeripheral);
    }

    protected final GattProxyPeripheral getProxyPeripheral() {
        return mProxyPeripheral;
    }

    /**
     * The service each subclass builds, holding its characteristics.
     */
    public abstract GattProxyService getService();

    // ablility for each class to overwrite how they handle an internal peripheral binding event
    public void onPeripheralBound(GattProxyPeripheral proxyPeripheral) {}

    /**
     * Empty by default; subclasses override these to react to connection changes.
     */
    public void onConnected() { }

    public void onDisconnected() { }

    protected final Completable writeAndGetResult(byte[] data, GattProxyCharacteristic proxyCharacteristic) {
        // The peripheral is checked when this method is called, not when the Completable is
        // subscribed, so one bound later is not used by a Completable already built.
        if (getProxyPeripheral() != null) {
            return getProxyPeripheral().write(data, proxyCharacteristic);
        } else {
            // Failure is delivered through the Completable, and the message carries the
            // characteristic's nickname.
            return Completable.error(new Throwable("GattProxyPeripheral is null in write() to characteristic " + proxyCharacteristic.getNickname()));
        }
    }

    /**
     * Same null handling as the write above, but returns the peripheral's Single of bytes instead
     * of a bare completion.
     */
    protected final Single<byte[]> writeForNotification(byte[] data, GattProxyCharacteristic proxyCharacteristic) {
        if (getProxyPeripheral() != null) {
            return getProxyPeripheral().writeForNotification(data, proxyCharacteristic);
        } else {
            return Single.error(new Throwable("GattProxyPeripheral is null"));
        }
    }

    /**
     * Descriptor overload; its error message names the descriptor UUID, since descriptors are used
     * here without a nickname.
     */
    protected final Completable writeAndGetResult(byte[] data, GattProxyDescriptor proxyDescriptor) {
        if (getProxyPeripheral() != null) {
            return getProxyPeripheral().write(data, proxyDescriptor);
        } else {
            return Completable.error(new Throwable("GattProxyPeripheral is null when trying to write to descriptor " + proxyDescriptor.getUuid()));
        }
    }

    /**
     * read only signals completion, while readData below returns the bytes as a Single.
     */
    protected final Completable read(GattProxyCharacteristic proxyCharacteristic) {
        if (getProxyPeripheral() != null) {
            return getProxyPeripheral().read(proxyCharacteristic);
        } else {
            return Completable.error(new Throwable("GattProxyPeripheral is null in read() characteristic " + proxyCharacteristic.getNickname()));
        }
    }

    protected final Single<byte[]> readData(GattProxyCharacteristic proxyCharacteristic) {
        if (getProxyPeripheral() != null) {
            return getProxyPeripheral().readData(proxyCharacteristic);
        } else {
            return Single.error(new Throwable("GattProxyPeripheral is null in readData() from characteristic " + proxyCharacteristic.getNickname()));
        }
    }
}
