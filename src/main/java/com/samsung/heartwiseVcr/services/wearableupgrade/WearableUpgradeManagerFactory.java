/*
 * Builds a WearableUpgradeManager wired with its default parts: a stub-API update checker and
 * upgrade provider, a Retrofit file downloader and a BLE file transporter. Each call creates a new
 * manager with new components rather than sharing one instance.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade;

import com.samsung.heartwiseVcr.services.blefiletransfer.phonetowearable.BleFileTransporter;
import com.samsung.heartwiseVcr.services.wearableupgrade.downloader.RetrofitFileDownloader;
import com.samsung.heartwiseVcr.services.wearableupgrade.upgradechecker.StubApiWearableUpgradeChecker;
import com.samsung.heartwiseVcr.services.wearableupgrade.upgradeprovider.StubApiWearableUpgradeProvider;

/**
 * Creates a {@link WearableUpgradeManager} with default
 * dependency components
 */
public class WearableUpgradeManagerFactory {

    public static WearableUpgradeManager getDefaultWearableUpgradeManager() {

        WearableUpgradeManager wearableUpgradeManager = new WearableUpgradeManager();

        // The manager is returned only after initialize has run, so callers receive it already
        // wired.
        wearableUpgradeManager.initialize(
                new StubApiWearableUpgradeChecker(),
                new StubApiWearableUpgradeProvider(),
                new RetrofitFileDownloader(),
                new BleFileTransporter());

        return wearableUpgradeManager;
    }
}
