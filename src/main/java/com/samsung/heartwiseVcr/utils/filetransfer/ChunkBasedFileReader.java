/*
 * Splits an upgrade file into chunks of packets, reading all of them into memory once in the
 * constructor, and then hands them out through a cursor. The constructor works out the packet and
 * chunk counts and fills the chunk array. getChunk selects a chunk and resets the packet cursor,
 * and getPacket walks that chunk's packets, wrapping the cursor to 0 and raising the new-chunk
 * flag after the last one. getChunk must be called before getPacket, because the chunk index
 * starts at -1.
 */
package com.samsung.heartwiseVcr.utils.filetransfer;

import com.samsung.heartwiseVcr.data.model.filetransfer.data.Chunk;
import com.samsung.heartwiseVcr.data.model.filetransfer.data.PayloadPacket;
import com.samsung.heartwiseVcr.data.model.wearableupgrade.WearableUpgradeFile;
import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ChunkBasedFileReader {

    private final WearableUpgradeFile wearableUpgradeFile;
    private final int maxBytesInPacket;
    private final int maxPacketsInChunk;
    private final int totalPackets;

    private final int totalChunks;
    private final Chunk[] chunks;
    private final int dataPerChunk;

    private boolean isNewChunk;
    private int currentChunkIndex;
    private int currentPacketIndex;

    public ChunkBasedFileReader(WearableUpgradeFile wearableUpgradeFile, int maximumBytesInPacket, int maximumPacketsInChunk) {

        this.wearableUpgradeFile = wearableUpgradeFile;
        this.maxBytesInPacket = maximumBytesInPacket;
        this.maxPacketsInChunk = maximumPacketsInChunk;

        // With a 1000-byte file, 244 bytes per packet and 2 packets per chunk, this gives 5
        // packets, 3 chunks and 488 bytes per full chunk; a 0-byte file gives 0 chunks.
        totalPackets = (int) Math.ceil((double) wearableUpgradeFile.size / maximumBytesInPacket);
        totalChunks = (int) Math.ceil((double) totalPackets / maximumPacketsInChunk);
        dataPerChunk = maximumPacketsInChunk * maximumBytesInPacket;
        isNewChunk = true;
        currentChunkIndex = -1;
        currentPacketIndex = 0;
        chunks = new Chunk[totalChunks];
        prepareChunks();
    }

    private void prepareChunks() {
        Logger.info("Read Data start maxByteInPacket " + maxBytesInPacket + " maxPacketInChunk " + maxPacketsInChunk + " totalChunks " + totalChunks);
        try (FileInputStream inStream = new FileInputStream(new File(this.wearableUpgradeFile.filePath))) {
            int fileSize = this.wearableUpgradeFile.size;
            int readSoFar = 0;
            for (int i = 0; i < totalChunks; i++) {
                List<PayloadPacket> payloadPackets = new ArrayList<>();
                int chunkSize = 0;
                for (int j = 0; j < maxPacketsInChunk; j++) {
                    // The last packet holds only what is left: in the example above, chunk 2 gets
                    // one 24-byte packet, readSoFar reaches 1000 and the loop stops.
                    int packetLength = Math.min(fileSize - readSoFar, maxBytesInPacket);
                    byte[] packetData = new byte[packetLength];
                    int readBytes = inStream.read(packetData, 0, packetLength);
                    // On a short read this chunk is built from the packets read so far.
                    if (readBytes != packetLength) {
                        Logger.error("File reading error readBytes " + readBytes + " packetLength " + packetLength);
                        break;
                    }
                    chunkSize += packetLength;
                    readSoFar += packetLength;
                    // Packet numbers restart at 0 within each chunk.
                    PayloadPacket payloadPacket = new PayloadPacket(j, packetData);
                    payloadPackets.add(payloadPacket);
                    if (readSoFar >= this.wearableUpgradeFile.size) break;
                }
                chunks[i] = new Chunk(i, payloadPackets.size(), chunkSize, payloadPackets);
                Logger.info("Reading chunk wth " + i + " with packet size " + chunks[i].getTotalPackets() + " with bytes " + chunks[i].getTotalBytes());
            }
        } catch (Exception e) {
            // Any exception ends preparation, and chunks not yet built stay null.
            Logger.error("prepareChunks", e);
        }
    }

    public Chunk getChunk(int index) {
        // Returns null past the end; a negative index throws from the array access.
        if (index >= totalChunks) return null;
        currentChunkIndex = index;
        currentPacketIndex = 0;
        isNewChunk = false;
        return chunks[index];
    }

    public PayloadPacket getPacket() {
        if (currentPacketIndex == 0)
            Logger.debug("getPacket chunkIndex " + currentChunkIndex + ", packetIndex " + currentPacketIndex);
        PayloadPacket payloadPacket = chunks[currentChunkIndex].getPayloadPackets().get(currentPacketIndex);
        // For a 2-packet chunk, the first call returns packet 0 and leaves the cursor at 1; the
        // second returns packet 1 and wraps the cursor to 0.
        if (++currentPacketIndex == chunks[currentChunkIndex].getPayloadPackets().size()) {
            isNewChunk = true;
            currentPacketIndex = 0;
        }
        return payloadPacket;
    }

    public void setNewChunk() {
        isNewChunk = true;
        currentPacketIndex = 0;
    }

    public int getTotalDataPerChunk() {
        return dataPerChunk;
    }

    public boolean isLastPacket() {
        // Also true right after getChunk or setNewChunk, not only after a chunk's last packet has
        // been returned.
        return currentPacketIndex == 0;
    }

    public int getTotalChunks() {
        return totalChunks;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    public boolean isNewChunk() {
        return isNewChunk;
    }
}
