/*
 * Boots the native side of the app with the main context. It creates the app's singleton managers,
 * then builds a logger feature with file and Crashlytics logging enabled and a Bluetooth feature,
 * hands both features to SHealthKit, and attaches the Crashlytics log. WearableDataManager must
 * exist before the Bluetooth feature is configured, because the feature is given that manager's
 * proxy peripheral.
 */
package com.samsung.heartwiseVcr;

import android.content.Context;

import com.samsung.heartwiseVcr.data.bluetooth.WearableDataManager;
import com.samsung.heartwiseVcr.data.network.HttpDataManager;
import com.samsung.heartwiseVcr.data.resource.HWResourceManager;
import com.samsung.heartwiseVcr.data.sync.DataSyncManager;
import com.samsung.heartwiseVcr.services.wearableupgrade.WearableUpgradeManager;
import com.samsung.heartwiseVcr.utils.CrashlyticsLogImpl;
import com.samsung.heartwiseVcr.utils.logger.Logger;
import com.samsung.shealthkit.SHealthKit;
import com.samsung.shealthkit.feature.bluetooth.BluetoothFeature;
import com.samsung.shealthkit.feature.logger.LoggerFeature;

public class HeartWiseNative {
    public void run(Context mainContext) {
        Logger.info("HeartWiseNative::run");

        // Initialize managers
        HWResourceManager.getInstance().create(mainContext);
        DataSyncManager.getInstance().create();
        HttpDataManager.getInstance().create();
        // Calling getInstance is enough to construct the upgrade manager; it has no separate
        // create step here.
        WearableUpgradeManager.getInstance();
        // The first getInstance call builds the six service managers and the GATT proxy
        // peripheral; bindContext then hands the context to each service manager.
        WearableDataManager.getInstance().bindContext(mainContext);

        // Enable logger feature to file
        LoggerFeature loggingFeature = new LoggerFeature();
        loggingFeature.addConfig("CONFIG_FILE_LOGGING", true);
        loggingFeature.addConfig("CONFIG_CRASHLYTICS_LOGGING", true);

        // Enable crashlytic log
        CrashlyticsLogImpl crashlyticsLog = new CrashlyticsLogImpl();

        // Enable bluetooth feature
        BluetoothFeature bluetoothFeature = new BluetoothFeature();
        // This is the same peripheral whose services come from the wearable manager's service
        // managers, so the Bluetooth feature serves those services.
        bluetoothFeature.addConfig("CONFIG_PROXY_PERIPHERAL", WearableDataManager.getInstance().getProxyPeripheral());
        bluetoothFeature.addConfig("CONFIG_IS_BLUETOOTH_ADMIN", true);

        SHealthKit.getInstance().create(mainContext, loggingFeature, bluetoothFeature);
        // The Crashlytics log is set on the SHealthKit singleton only after create has run with
        // both features.
        SHealthKit.getInstance().setCrashlyticsLog(crashlyticsLog);
    }
}
