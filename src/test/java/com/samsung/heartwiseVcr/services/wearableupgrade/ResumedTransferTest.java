/*
 * Checks how a firmware transfer resumes after the link drops, at two levels. The first test runs
 * a whole UpgradeSession, drops the watch link partway through, and looks at the FILE_TRANSFER
 * messages the watch received. The second drives a FileTransferManager by hand: sendAll drains the
 * packets it has ready, and processWearableResponse feeds in the watch's answers. That second test
 * shows a declined resume naming the last chunk still leads to a complete transfer.
 */
package com.samsung.heartwiseVcr.services.wearableupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse.FileTransferResponseType.CHUNK_RECEIVED_RESPONSE;
import static com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse.FileTransferResponseType.RESUME_REQUEST_RESPONSE;
import static com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse.FileTransferResponseType.TRANSFER_REQUEST_RESPONSE;

import com.samsung.heartwiseVcr.data.model.filetransfer.wearableresponses.PhoneToWearableFileTransferBleResponse;
import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.services.blefiletransfer.phonetowearable.FileTransferManager;
import com.samsung.heartwiseVcr.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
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
            // 10 * 50 * 491 = 245,500 bytes, which is ten chunks of 50 packets of 491 bytes.
            byte[] firmware = session.addFirmware("2.7.1", 10 * 50 * 491);
            session.upgradeMessage("manual_upgrade_wearable", "");
            // Waiting until 20% makes sure some chunks are acknowledged before the drop, which is
            // why the resume below names a chunk of at least 1.
            session.eventsUntil("TRANSFER_RESPONSE ONGOING 20");
            session.watch.dropLink();

            // No message is sent after the drop: the upgrade must go on by itself to install
            // success, and a BLE_DISCONNECTED failure must appear among the events on the way.
            List<String> events = session.eventsUntil("INSTALL_RESPONSE SUCCEEDED");
            assertTrue(events.toString(), events.contains("TRANSFER_RESPONSE FAILED BLE_DISCONNECTED"));
            List<StandInWatch.Received> transfer = session.watch.received("FILE_TRANSFER");
            // Exactly three messages are expected: the first request, one resume, and the final
            // message whose payload is the whole firmware.
            assertEquals(3, transfer.size());
            assertEquals("REQUEST", transfer.get(0).get("event"));
            assertEquals("RESUME", transfer.get(1).get("event"));
            assertTrue((Integer) transfer.get(1).get("lastSentChunk") >= 1);
            assertArrayEquals(firmware, transfer.get(2).getPayload());
        } finally {
            session.stop();
        }
    }

    @Test
    public void resumeAcceptedAfterTheWatchNamedTheLastChunkCompletesTheTransfer() throws Exception {
        // 40 zero bytes: at 10 bytes per packet and 2 packets per chunk that makes 4 packets in 2
        // chunks.
        File file = File.createTempFile("firmware", ".tpk");
        Files.write(file.toPath(), new byte[40]);
        // Two chunks of two 10-byte packets; the link breaks before the second chunk's ack.
        FileTransferManager manager = new FileTransferManager(new WearableUpgradeFile("2.7.1.tpk", file.getPath(), 40), 10, 2);
        // Drains the transfer request; the loop stops once getPacket returns null.
        sendAll(manager);
        // The watch accepts the request, which lets chunk 0's packets be handed out.
        manager.processWearableResponse(response(TRANSFER_REQUEST_RESPONSE, true, 0));
        sendAll(manager);
        // Chunk 0 is acknowledged, and the next drain hands out chunk 1, which is never
        // acknowledged.
        manager.processWearableResponse(response(CHUNK_RECEIVED_RESPONSE, true, 0));
        sendAll(manager);
        // Stands for the broken link: the following drain yields the resume request.
        manager.pauseTransfer();
        // The watch holds both chunks: it declines the resume naming chunk 1, then accepts.
        sendAll(manager);
        // The watch declines but names chunk 1, the last chunk, as the one it holds.
        manager.processWearableResponse(response(RESUME_REQUEST_RESPONSE, false, 1));
        sendAll(manager);
        // After the accepted resume no further packets are drained, yet the first status from the
        // stream must already be TRANSFER_COMPLETE.
        manager.processWearableResponse(response(RESUME_REQUEST_RESPONSE, true, 1));
        assertEquals(FileTransferManager.TransferStatus.TRANSFER_COMPLETE, manager.getTransferStatusStream().blockingFirst());
    }

    private static void sendAll(FileTransferManager manager) {
        // The body is empty on purpose: getPacket is called only to consume packets, until it
        // returns null.
        while (manager.getPacket() != null) {
        }
    }

    private static PhoneToWearableFileTransferBleResponse response(
            PhoneToWearableFileTransferBleResponse.FileTransferResponseType type, boolean accepted, int chunk) {
        // The last argument is left null because these responses need nothing beyond type,
        // acceptance and chunk.
        return new PhoneToWearableFileTransferBleResponse(type, accepted, chunk, null);
    }
}
