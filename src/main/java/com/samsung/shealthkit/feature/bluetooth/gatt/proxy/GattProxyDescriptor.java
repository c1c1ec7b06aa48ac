/*
 * Stands in for one descriptor declared by uuid string; GattProxyCharacteristic.bind links it to
 * the device's BluetoothGattDescriptor and unbind clears that link. onWriteComplete marks a
 * finished write on a stream that callers can observe.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.proxy;

import android.bluetooth.BluetoothGattDescriptor;

import com.samsung.shealthkit.rxkit.RxKit;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class GattProxyDescriptor {

    private String mUuid;
    private BluetoothGattDescriptor mDescriptorImpl;
    /**
     * A BehaviorSubject that unbind never resets, so once any write has completed, every later
     * subscriber immediately receives true.
     */
    private BehaviorSubject<Boolean> mDescriptorWriteSubject = BehaviorSubject.create();

    public GattProxyDescriptor(String descriptorUUID) {
        mUuid = descriptorUUID;
    }

    public String getUuid() {
        return mUuid;
    }

    public BluetoothGattDescriptor getDescriptorImpl() {
        return mDescriptorImpl;
    }

    public void bind(BluetoothGattDescriptor bluetoothGattDescriptor) {
        mDescriptorImpl = bluetoothGattDescriptor;
    }

    public void unbind() {
        mDescriptorImpl = null;
    }

    public boolean isBound() {
        return mDescriptorImpl != null;
    }

    public void onWriteComplete() {
        mDescriptorWriteSubject.onNext(true);
    }

    public Observable<Boolean> getDescriptorWriteStream() {
        return RxKit.getHostObservableFromPublisher(mDescriptorWriteSubject);
    }
}
