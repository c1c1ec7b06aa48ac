/*
 * Stands in for one GATT service declared by uuid string with a fixed list of
 * GattProxyCharacteristic objects. bind links it to the device's BluetoothGattService and binds
 * every characteristic whose uuid matches. It then returns to GattProxyPeripheral.bind the matched
 * characteristics that request notifications or indications. isBound and the lookup methods walk
 * the declared characteristics in order.
 */
package com.samsung.shealthkit.feature.bluetooth.gatt.proxy;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class GattProxyService {

    private String mUuid;
    private BluetoothGattService mServiceImpl;
    private List<GattProxyCharacteristic> mCharacteristics;

    public GattProxyService(String uuid, GattProxyCharacteristic... characteristics) {
        mUuid = uuid;
        mCharacteristics = new ArrayList<>(Arrays.asList(characteristics));
    }

    /**
     * Device characteristics without a proxy are skipped, and declared ones the device lacks stay
     * unbound, which later makes isBound false. Example: A is declared with NOTIFICATION, B with
     * NONE, and the device has A, B and C. A and B are both bound, C is ignored, and only A is
     * returned.
     */
    public List<GattProxyCharacteristic> bind(BluetoothGattService bluetoothGattService) {
        mServiceImpl = bluetoothGattService;
        List<GattProxyCharacteristic> allNotificationProxyCharacteristics = new ArrayList<>();
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : mServiceImpl.getCharacteristics()) {
            GattProxyCharacteristic proxyCharacteristic = getProxyCharacteristic(bluetoothGattCharacteristic.getUuid());
            if (proxyCharacteristic != null) {
                proxyCharacteristic.bind(bluetoothGattCharacteristic);

                if (proxyCharacteristic.getSubscriptionType() != GattProxyCharacteristic.SubscriptionType.NONE) {
                    allNotificationProxyCharacteristics.add(proxyCharacteristic);
                }
            }
        }

        return allNotificationProxyCharacteristics;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Only the service link is cleared; characteristic and descriptor links are left as they are,
     * yet isBound still reports false because it checks this link first.
     */
    public void unbind() {
        mServiceImpl = null;
    }

    public boolean isBound() {
        if (mServiceImpl == null) {
            Timber.d("mServiceImpl for ProxyService " + mUuid + " is null");
            return false;
        }

        // A service declared with no characteristics counts as bound once its own link is set.
        if (mCharacteristics.isEmpty()) {
            Timber.d("mCharacteristics for ProxyService " + mUuid +" is empty");
            return true;
        }

        for (GattProxyCharacteristic characteristic : mCharacteristics) {
            if (!characteristic.isBound()) {
                return false;
            }
        }

        return true;
    }

    public GattProxyCharacteristic getProxyCharacteristic(UUID uuid) {
        for (GattProxyCharacteristic proxyCharacteristic : mCharacteristics) {
            if (UUID.fromString(proxyCharacteristic.getUuid()).equals(uuid)) {
                return proxyCharacteristic;
            }
        }

        return null;
    }

    /**
     * Returns the first descriptor with this uuid across the characteristics, in declaration
     * order.
     */
    public GattProxyDescriptor getProxyDescriptor(UUID uuid) {
        for (GattProxyCharacteristic proxyCharacteristic : mCharacteristics) {
            GattProxyDescriptor descriptor = proxyCharacteristic.getProxyDescriptor(uuid);
            if (descriptor != null) {
                return descriptor;
            }
        }

        return null;
    }
}
