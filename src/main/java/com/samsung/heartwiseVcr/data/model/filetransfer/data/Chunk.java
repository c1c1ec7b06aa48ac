/*
 * Groups the packets of one chunk with the chunk's index and its packet and byte totals. All four
 * values are set once in the constructor and then only read through getters.
 */
package com.samsung.heartwiseVcr.data.model.filetransfer.data;

import java.util.List;

public class Chunk {

    private int chunkIndex;

    private int totalPackets;

    private int totalBytes;

    private List<PayloadPacket> payloadPackets;

    public Chunk(int chunkIndex, int totalPackets, int totalBytes, List<PayloadPacket> payloadPackets) {
        this.chunkIndex = chunkIndex;
        this.totalPackets = totalPackets;
        this.totalBytes = totalBytes;
        // The list reference is stored as given, not copied, so later changes the caller makes to
        // that list also show through getPayloadPackets.
        this.payloadPackets = payloadPackets;
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    public int getTotalPackets() {
        return totalPackets;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public List<PayloadPacket> getPayloadPackets() {
        return payloadPackets;
    }
}
