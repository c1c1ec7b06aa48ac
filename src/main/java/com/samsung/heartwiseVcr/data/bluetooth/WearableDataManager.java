/*
 * Owns the phone-side GATT proxy peripheral and the six Bluetooth service managers that serve it.
 * The lazily created singleton builds the managers, collects one proxy service from each into the
 * peripheral, binds every manager to that peripheral, and then subscribes to SHealthKit's
 * Bluetooth and GATT connection streams. Connection changes are passed to every manager in list
 * order and recorded as dropbox entries, with an analytics event on Bluetooth disconnect.
 * bindContext is a separate call that gives each manager an Android context.
 */
package com.samsung.heartwiseVcr.data.bluetooth;

import android.content.Context;

import com.samsung.heartwiseVcr.data.bluetooth.services.AuthServiceManager;
import com.samsung.heartwiseVcr.data.bluetooth.services.ExerciseServiceManager;
import com.samsung.heartwiseVcr.data.bluetooth.services.FileTransferServiceManager;
import com.samsung.heartwiseVcr.data.bluetooth.services.GeneralServiceManager;
import com.samsung.heartwiseVcr.data.bluetooth.services.PedometerServiceManager;
import com.samsung.heartwiseVcr.data.bluetooth.services.ReminderServiceManager;
import com.samsung.heartwiseVcr.data.bluetooth.services.ServiceManager;
import com.samsung.heartwiseVcr.data.constants.RnAnalyticsEventName;
import com.samsung.heartwiseVcr.data.model.dropbox.DropboxConstants;
import com.samsung.heartwiseVcr.data.publisher.BluetoothPublisher;
import com.samsung.heartwiseVcr.data.resource.DropboxResource;
import com.samsung.heartwiseVcr.utils.MobileAnalyticsUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.SHealthKit;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyPeripheral;
import com.samsung.shealthkit.feature.bluetooth.gatt.proxy.GattProxyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WearableDataManager {

    private GattProxyPeripheral mGattProxyPeripheral;
    private List<ServiceManager> mServiceManagers;
    private static WearableDataManager sInstance;

    /**
     * Creation is lazy, so the first call runs the whole constructor, including the SHealthKit
     * subscriptions.
     */
    public static WearableDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new WearableDataManager();
        }
        return sInstance;
    }

    private WearableDataManager() {
        // Managers must exist before the peripheral is built, since its services come from them,
        // and binding them can only follow the peripheral's construction.
        initServiceManagers();

        // Initialize GATT proxy peripheral
        GattProxyService[] proxyServices = getProxyServices();
        mGattProxyPeripheral = new GattProxyPeripheral("00001111-0000-1000-8000-00805F9B34FB", true, proxyServices);
        bindServiceManagers();

        // The returned subscriptions are not kept, so they last as long as their streams do.
        observeBluetoothConnection();
        observeGattConnection();
    }

    private void initServiceManagers() {
        mServiceManagers = new ArrayList<>();

        // Initialize service managers
        mServiceManagers.add(new AuthServiceManager());
        mServiceManagers.add(new ExerciseServiceManager());
        mServiceManagers.add(new PedometerServiceManager());
        mServiceManagers.add(new GeneralServiceManager());
        mServiceManagers.add(new ReminderServiceManager());
        mServiceManagers.add(new FileTransferServiceManager());
    }

    public void bindContext(Context mainContext) {
        for (ServiceManager serviceManager : mServiceManagers) {
            serviceManager.bindContext(mainContext);
        }
    }

    private void bindServiceManagers() {
        for (ServiceManager serviceManager : mServiceManagers) {
            serviceManager.bindPeripheral(mGattProxyPeripheral);
        }
    }

    private GattProxyService[] getProxyServices() {
        // One slot per manager, filled in list order, so service i belongs to manager i.
        GattProxyService[] array = new GattProxyService[mServiceManagers.size()];
        int index = 0;
        for (ServiceManager serviceManager : mServiceManagers) {
            array[index] = serviceManager.getService();
            index++;
        }
        return array;
    }

    private void observeBluetoothConnection() {
        SHealthKit.getInstance().getBluetoothObserver().isBtConnected()
                .subscribe(isBtConnected -> {
                    // Every Bluetooth state change adds a dropbox record; only a disconnect also
                    // sends the wearable-disconnected analytics event.
                    if (isBtConnected) {
                        DropboxResource.insertDropboxElement(DropboxConstants.DeviceStatus.BLE_CONNECTED, DropboxConstants.DeviceStatus.BLE_CONNECTED, DropboxConstants.NONE);
                    } else {
                        DropboxResource.insertDropboxElement(DropboxConstants.DeviceStatus.BLE_DISCONNECTED, DropboxConstants.DeviceStatus.BLE_DISCONNECTED, DropboxConstants.NONE);
                        MobileAnalyticsUtil.sendEvent(RnAnalyticsEventName.ANALYTICS_WEARABLE_DISCONNECTED);
                    }
                });
    }

    private void observeGattConnection() {
        SHealthKit.getInstance().getBluetoothObserver().getGattConnectionStatus()
                .subscribe(
                        gattConnectionStatus -> {
                            if (gattConnectionStatus.isConnected()) {
                                // A connected status flagged as retrying a GATT operation is
                                // ignored, so managers get onConnected only when no retry is in
                                // progress.
                                if (!gattConnectionStatus.isRetryingGattOperation()) {
                                    onGattConnected();
                                }
                            } else {
                                // Every disconnected status reaches the managers, with no retry
                                // check.
                                onGattDisconnected();
                            }
                        }, error -> Logger.error("observeGattConnection", error)
                );
    }

    private void onGattConnected() {
        for (ServiceManager serviceManager : mServiceManagers) {
            serviceManager.onConnected();
        }
    }

    private void onGattDisconnected() {
        for (ServiceManager serviceManager : mServiceManagers) {
            serviceManager.onDisconnected();
        }

        // The publisher is told the session ended only after every manager has handled the
        // disconnect.
        BluetoothPublisher.getInstance().notifyBtSessionStatus(false);
    }

    public GattProxyPeripheral getProxyPeripheral() {
        return mGattProxyPeripheral;
    }

    public List<Integer> getSupportedServerVersions() {
        // Only version 1 is reported; Arrays.asList returns a fixed-size list, so callers cannot
        // add to it.
        return Arrays.asList(1);
    }

    public List<ServiceManager> getServiceManagers() {
        // The live internal list is returned, so changes made by callers alter which managers get
        // bindContext and connection events, though not the peripheral's services.
        return mServiceManagers;
    }
}
