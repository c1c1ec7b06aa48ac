/*
 * Checks, under Robolectric, that the manifest's application class is built with its resources. It
 * also checks that the kit's feature controllers relay no scan state while destroyed and relay one
 * once they are created again. The second test counts started services through startScanCommands,
 * which empties the shadow application's queue of started-service intents and counts only the
 * ACTION_START_SCAN ones.
 */
package com.samsung.heartwiseVcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.samsung.heartwiseVcr.data.bluetooth.WearableDataManager;
import com.samsung.shealthkit.feature.FeatureControllerManager;
import com.samsung.shealthkit.feature.bluetooth.BluetoothFeature;
import com.samsung.shealthkit.feature.bluetooth.service.BluetoothFeatureService;
import com.samsung.shealthkit.publisher.BluetoothServicePublisher;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void applicationIsBuiltFromTheManifestWithItsResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // Resolving R.color.blue through getAppContext shows that the application is running and
        // that its resources are merged into the test build.
        assertEquals(0xFF1E64C8, MainApplication.getAppContext().getColor(R.color.blue));
    }

    /**
     * The kit's controllers, destroyed and created again: none relays while destroyed, and one
     * relays afterwards.
     */
    @Test
    public void kitCreatedAgainAfterDestroyRelaysAScanStateOnce() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothFeature bluetoothFeature = new BluetoothFeature();
        // The proxy peripheral goes into the feature's config before create is handed the feature.
        bluetoothFeature.addConfig("CONFIG_PROXY_PERIPHERAL", WearableDataManager.getInstance().getProxyPeripheral());

        FeatureControllerManager.getInstance().destroy();
        // The state is sent while no controller exists, so no start-scan intent follows. After
        // create exactly one does, so the state is relayed once: it is neither lost nor doubled.
        BluetoothServicePublisher.getInstance().sendScanState(true);
        assertEquals(0, startScanCommands(app));
        FeatureControllerManager.getInstance().create(app, bluetoothFeature);
        assertEquals(1, startScanCommands(app));
    }

    /**
     * Empties the started-service queue, so each intent is counted at most once across calls, and
     * intents with other actions are used up and ignored.
     */
    private int startScanCommands(Application app) {
        int count = 0;
        Intent intent;
        // getNextStartedService removes what it returns, so the loop ends at null once the queue
        // is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (BluetoothFeatureService.ACTION_START_SCAN.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }
}
