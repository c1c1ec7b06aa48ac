package com.samsung.heartwiseVcr.services.wearableupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.heartwiseVcr.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A firmware transfer cut by a lost link goes on, once the watch is back, from the chunks the watch
 * already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumedTransferTest {

    @Test
    public void transferResumesAfterTheLinkComesBack() throws Exception {
        UpgradeSession session = new UpgradeSession();
        try {
            session.pairAndSettle();
            byte[] firmware = session.addFirmware("2.7.1", 10 * 50 * 491);
            session.upgradeMessage("manual_upgrade_wearable", "");
            session.eventsUntil("TRANSFER_RESPONSE ONGOING 20");
            session.watch.dropLink();

            List<String> events = session.eventsUntil("INSTALL_RESPONSE SUCCEEDED");
            assertTrue(events.toString(), events.contains("TRANSFER_RESPONSE FAILED BLE_DISCONNECTED"));
            List<StandInWatch.Received> transfer = session.watch.received("FILE_TRANSFER");
            assertEquals(3, transfer.size());
            assertEquals("REQUEST", transfer.get(0).get("event"));
            assertEquals("RESUME", transfer.get(1).get("event"));
            assertTrue((Integer) transfer.get(1).get("lastSentChunk") >= 1);
            assertArrayEquals(firmware, transfer.get(2).getPayload());
        } finally {
            session.stop();
        }
    }
}
