/*
 * Covers manual_upgrade_wearable end to end on an UpgradeSession. The first test aborts one
 * upgrade mid-transfer, checks that nothing was installed or left on disk, then runs a second
 * upgrade to completion. It checks the exact event list, the bytes the watch received, the stored
 * watch version and the number of store requests of each kind. The second test points the store
 * URL at a non-HTTP address so the store request fails and the upgrade aborts.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.data.db.SettingsStorage;
import com.samsung.heartwiseVcr.standin.StandInWatch;
import com.samsung.heartwiseVcr.utils.wearableupgrade.WearableUpgradeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * manual_upgrade_wearable: the store's firmware is downloaded, sent to the watch over Bluetooth
 * and installed; abort_wearable_update stops a transfer under way; a failed store request aborts.
 */
@RunWith(RobolectricTestRunner.class)
public class WearableUpgradeTest {

    @Test
    public void abortStopsTheTransferThenAManualUpgradeInstallsTheFirmware() throws Exception {
        UpgradeSession session = new UpgradeSession();
        try {
            session.pairAndSettle();
            // Ten chunks of 50 packets of 491 bytes.
            byte[] firmware = session.addFirmware("2.7.1", 10 * 50 * 491);
            // The downloaded file must be gone both after the abort and after a successful
            // install.
            File download = new File(WearableUpgradeUtil.getDownloadDestinationDirectory() + "2.7.1.tpk");

            session.upgradeMessage("manual_upgrade_wearable", "");
            // Waits until 10% so the abort lands mid-transfer.
            session.eventsUntil("TRANSFER_RESPONSE ONGOING 10");
            // A check while the upgrade runs is refused; the abort stops the transfer.
            session.upgradeMessage("wearable_update_check", "");
            session.upgradeMessage("abort_wearable_update", "");
            List<String> stopped = session.eventsUntil("WEARABLE_UPGRADE_RESPONSE ABORTED");
            // Progress events are dropped because how many arrive before the abort depends on
            // timing.
            stopped.removeIf(event -> event.startsWith("TRANSFER_RESPONSE ONGOING"));
            assertEquals(Arrays.asList("WEARABLE_UPGRADE_RESPONSE FAILED UPGRADE_ONGOING",
                    "TRANSFER_RESPONSE FAILED RESET", "WEARABLE_UPGRADE_RESPONSE ABORTED"), stopped);
            // Idling 1.5 s lets late messages arrive. After that, every FILE_TRANSFER the watch
            // got must be a REQUEST, so no finished transfer reached it.
            JsSide.idleFor(1500);
            for (StandInWatch.Received message : session.watch.received("FILE_TRANSFER")) {
                assertEquals("REQUEST", message.get("event"));
            }
            assertFalse(download.exists());
            // The aborted upgrade left the watch on 1.4.2.
            assertEquals("1.4.2", session.storedWatchVersion());

            // Clearing events keeps leftovers from the aborted run from matching below.
            session.js.clearEvents();
            session.upgradeMessage("manual_upgrade_wearable", "");
            List<String> expected = new ArrayList<>(Arrays.asList("GET_UPDATE_RESPONSE SUCCEEDED",
                    "DOWNLOAD_RESPONSE SUCCEEDED 100", "TRANSFER_RESPONSE STARTING"));
            // Progress goes 0, 10, … 90: ten events, one per chunk, before the final SUCCEEDED
            // 100.
            for (int progress = 0; progress < 100; progress += 10) {
                expected.add("TRANSFER_RESPONSE ONGOING " + progress);
            }
            expected.addAll(Arrays.asList("TRANSFER_RESPONSE SUCCEEDED 100", "INSTALL_RESPONSE STARTING",
                    "INSTALL_RESPONSE ONGOING", "INSTALL_RESPONSE SUCCEEDED"));
            assertEquals(expected, session.eventsUntil("INSTALL_RESPONSE SUCCEEDED"));
            List<StandInWatch.Received> transfer = session.watch.received("FILE_TRANSFER");
            StandInWatch.Received received = transfer.get(transfer.size() - 1);
            assertEquals("RECEIVED", received.get("event"));
            assertArrayEquals(firmware, received.getPayload());
            assertTrue(JsSide.waitUntil(() -> "2.7.1".equals(session.storedWatchVersion()), 5000));
            assertFalse(download.exists());
            // A manual upgrade asks the store for the download, without a check.
            assertEquals(0, session.storeRequests("stubUpdateCheck"));
            // One download request per manual upgrade: the aborted one and this one.
            assertEquals(2, session.storeRequests("stubDownload"));
        } finally {
            session.stop();
        }
    }

    @Test
    public void aStoreRequestThatFailsAbortsTheUpgrade() throws Exception {
        UpgradeSession session = new UpgradeSession();
        try {
            session.upgradeMessage("set_send_dummy_wearable_setting", "\"shouldSendDummyWearable\":true");
            // The HTTP client refuses an address that is not http(s): the request ends in an error.
            SettingsStorage.saveString(session.app, "Keys_WEARABLE_UPGRADE_STORE_URL", "ftp://127.0.0.1");
            session.upgradeMessage("manual_upgrade_wearable", "");
            // The failed store request must produce ABORTED as the very next event.
            assertEquals("WEARABLE_UPGRADE_RESPONSE ABORTED", session.next());
        } finally {
            session.stop();
        }
    }
}
