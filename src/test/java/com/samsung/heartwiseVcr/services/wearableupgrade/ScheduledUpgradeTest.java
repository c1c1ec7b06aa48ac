/*
 * Runs scheduled_upgrade_wearable end to end on one UpgradeSession. A partial earlier download is
 * left on disk first, and the test checks the event sequence, the ranged store request and the
 * bytes that reach the watch. It then shows set_filter_wearable_upgrade turning the next scheduled
 * check into an up-to-date abort with no download, and that a plain check finds the newer firmware
 * again once the filter is cleared.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.JsSide;
import com.samsung.heartwiseVcr.standin.StandInWatch;
import com.samsung.heartwiseVcr.utils.wearableupgrade.WearableUpgradeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * scheduled_upgrade_wearable (JavaScript decides when; the handler starts at once): checks the
 * store and, when an update is allowed, upgrades the watch; set_filter_wearable_upgrade holds
 * back watches on an excluded version.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledUpgradeTest {

    @Test
    public void scheduledUpgradeChecksThenUpgradesUnlessFiltered() throws Exception {
        UpgradeSession session = new UpgradeSession();
        try {
            session.pairAndSettle();
            // Firmware of 30,000 bytes, of which 10,000 are already on disk below.
            byte[] firmware = session.addFirmware("2.7.1", 30000);
            // An earlier download stopped after 10000 bytes: it is resumed.
            Files.write(new File(WearableUpgradeUtil.getDownloadDestinationDirectory() + "2.7.1.tpk").toPath(),
                    Arrays.copyOf(firmware, 10000));

            session.upgradeMessage("scheduled_upgrade_wearable", "");
            List<String> events = session.eventsUntil("INSTALL_RESPONSE SUCCEEDED");
            // Unlike a manual upgrade, the scheduled run starts with a check. Download progress
            // events are already dropped by eventsUntil.
            assertEquals(Arrays.asList("CHECK_UPDATE_RESPONSE SUCCEEDED 2.7.1.tpk", "GET_UPDATE_RESPONSE SUCCEEDED",
                    "DOWNLOAD_RESPONSE SUCCEEDED 100", "TRANSFER_RESPONSE STARTING"), events.subList(0, 4));
            // The third store request resumes at byte 10000, the length of the partial file,
            // instead of fetching the whole file again.
            assertEquals("GET /tpk/2.7.1.tpk Range: bytes=10000-", session.store.requests().get(2));
            List<StandInWatch.Received> transfer = session.watch.received("FILE_TRANSFER");
            assertArrayEquals(firmware, transfer.get(transfer.size() - 1).getPayload());
            // The stored watch version updates asynchronously, so the test polls for up to 5000
            // ms.
            assertTrue(JsSide.waitUntil(() -> "2.7.1".equals(session.storedWatchVersion()), 5000));

            session.addFirmware("2.8.0", 100);
            session.upgradeMessage("set_filter_wearable_upgrade", "\"shouldFilterWearableUpgrade\":true");
            session.upgradeMessage("scheduled_upgrade_wearable", "");
            // With the filter on, the scheduled check reports up to date even though 2.8.0 is
            // offered, and the upgrade aborts.
            assertEquals(Arrays.asList("CHECK_UPDATE_RESPONSE SUCCEEDED UP_TO_DATE", "WEARABLE_UPGRADE_RESPONSE ABORTED"),
                    session.eventsUntil("WEARABLE_UPGRADE_RESPONSE"));
            // The check now carries the version code of the freshly installed watch firmware.
            assertEquals("200700001", session.store.lastCheckQuery().get("versionCode"));
            // Only the first run downloaded, so the filtered run fetched nothing.
            assertEquals(1, session.storeRequests("stubDownload"));

            session.upgradeMessage("set_filter_wearable_upgrade", "\"shouldFilterWearableUpgrade\":false");
            session.upgradeMessage("wearable_update_check", "");
            // With the filter cleared, a plain check offers 2.8.0, so it was the filter that held
            // it back.
            assertEquals("CHECK_UPDATE_RESPONSE SUCCEEDED 2.8.0.tpk", session.next());
        } finally {
            session.stop();
        }
    }
}
