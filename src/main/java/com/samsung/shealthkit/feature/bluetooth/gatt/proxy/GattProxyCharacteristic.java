/*
 * Stands in for one GATT characteristic declared ahead of connection by a uuid string and a
 * SubscriptionType; bind later links it to the platform characteristic found on the device. Values
 * for it are pushed in through updateValue and fanned out on two streams: one that replays the
 * latest value and one that only yields the next change. The proxy owns its GattProxyDescriptor
 * list and binds each descriptor whose uuid matches one on the device. isBound checks the
 * characteristic together with all declared descriptors.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.proxy;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.samsung.shealthkit.rxkit.RxKit;
import com.samsung.shealthkit.util.Nicknames;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class GattProxyCharacteristic {

    public enum SubscriptionType {
        NONE,
        NOTIFICATION,
        INDICATION
    }

    private String mUuid;
    private SubscriptionType mSubscriptionType;
    private BluetoothGattCharacteristic mCharacteristicImpl = null;
    private List<GattProxyDescriptor> mDescriptors;

    /**
     * A BehaviorSubject keeps the last value, so a new subscriber to the value stream gets it at
     * once; the change subject below replays nothing and is used to wait for a fresh value.
     */
    private BehaviorSubject<byte[]> mCharacteristicValueSubject = BehaviorSubject.create();
    private PublishSubject<byte[]> mCharacteristicChangeSubject = PublishSubject.create();

    /**
     * The nickname is stored in Nicknames keyed by uuid. getNickname reads it back by that uuid.
     */
    public GattProxyCharacteristic(String nickname, String uuid, SubscriptionType subscriptionType) {
        mUuid = uuid;
        mSubscriptionType = subscriptionType;
        mDescriptors = new ArrayList<>();

        Nicknames.setNickname(uuid, nickname);
    }

    public GattProxyCharacteristic(String nickname, String uuid, SubscriptionType subscriptionType,
                                   GattProxyDescriptor... descriptors) {
        this(nickname, uuid, subscriptionType);

        // Copied into an ArrayList so the list is not backed by the varargs array; this replaces
        // the empty list made by the chained constructor.
        mDescriptors = new ArrayList<>(Arrays.asList(descriptors));
    }

    public String getUuid() {
        return mUuid;
    }

    public String getNickname() {
        return Nicknames.getNickname(mUuid);
    }

    public Observable<byte[]> getCharacteristicValueStream() {
        return RxKit.getHostObservableFromPublisher(mCharacteristicValueSubject);
    }

    /**
     * take(1) ends the stream after the first updateValue that happens after subscribing, so
     * callers must subscribe before starting the read or write whose result they await.
     */
    public Observable<byte[]> getNextCharacteristicChangeStream() {
        return mCharacteristicChangeSubject
                .hide()
                .take(1);
    }

    /**
     * Feeds both subjects, the value stream first. With no subscribers the change subject drops
     * the value, while the value subject still keeps it.
     */
    public void updateValue(byte[] updatedValue) {
        mCharacteristicValueSubject.onNext(updatedValue);
        mCharacteristicChangeSubject.onNext(updatedValue);
    }

    public void bind(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        mCharacteristicImpl = bluetoothGattCharacteristic;

        // Device descriptors with no matching proxy are skipped. Proxy descriptors the device
        // lacks stay unbound, which makes isBound return false.
        for (BluetoothGattDescriptor bluetoothGattDescriptor : mCharacteristicImpl.getDescriptors()) {
            GattProxyDescriptor proxyDescriptor = getProxyDescriptor(bluetoothGattDescriptor.getUuid());
            if (proxyDescriptor != null) {
                proxyDescriptor.bind(bluetoothGattDescriptor);
            }
        }
    }

    public SubscriptionType getSubscriptionType() {
        return mSubscriptionType;
    }

    public BluetoothGattCharacteristic getCharacteristicImpl() {
        return mCharacteristicImpl;
    }

    /**
     * Only the platform links are cleared; both subjects survive, so subscribers to the value
     * stream stay attached across an unbind and a later bind.
     */
    public void unbind() {
        mCharacteristicImpl = null;
        for (GattProxyDescriptor descriptor : mDescriptors) {
            descriptor.unbind();
        }
    }

    public boolean isBound() {
        if (mCharacteristicImpl == null) {
            Timber.d("mCharacteristicImpl for ProxyCharacteristic" + mUuid + " is null");
            return false;
        }

        if (mDescriptors.isEmpty()) {
            return true;
        }

        for (GattProxyDescriptor descriptor : mDescriptors) {
            if (!descriptor.isBound()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares parsed UUID objects rather than strings, so letter case in the declared uuid string
     * does not matter; UUID.fromString throws IllegalArgumentException for a malformed declared
     * uuid.
     */
    public GattProxyDescriptor getProxyDescriptor(UUID uuid) {
        for (GattProxyDescriptor proxyDescriptor : mDescriptors) {
            if (UUID.fromString(proxyDescriptor.getUuid()).equals(uuid)) {
                return proxyDescriptor;
            }
        }

        return null;
    }
}
