/*
 * Pairs a packet index with its raw bytes; the array is stored and returned by reference, not
 * copied.
 */
package com.samsung.heartwiseVcr.data.model.filetransfer.data;

public class PayloadPacket {

    private int packetIndex;

    private byte[] data;

    public PayloadPacket(int packetIndex, byte[] data) {
        this.packetIndex = packetIndex;
        this.data = data;
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    public byte[] getData() {
        return data;
    }
}
