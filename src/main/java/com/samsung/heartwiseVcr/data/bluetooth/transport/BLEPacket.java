package com.samsung.heartwiseVcr.data.bluetooth.transport;

import com.samsung.heartwiseVcr.data.bluetooth.BTConstants;
import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteData;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * A packet is either built locally, with a 1-byte type header added on output, or parsed from
 * remote bytes, with its 3-byte header stripped.
 */
public class BLEPacket {

    private Origination mOrigination;
    private PacketType mType;
    private byte[] mData;
    private int mSeqNumber;
    private int mTransmissionNumber;

    public enum Origination { REMOTE, LOCAL }
    /**
     * The local header byte is the ordinal (HEADER=0, BODY=1, ACK=2). Reordering these constants
     * changes the value sent on the wire.
     */
    public enum PacketType { HEADER, BODY, ACK }

    public static final int PACKET_HEADER_SIZE = 1; // The size (in bytes) of the packet header
    public static final int REMOTE_PACKET_HEADER_SIZE = 3; // The size (in bytes) of the packet header as defined remotely

    public BLEPacket (byte[] data, PacketType type) {
        mData = data;
        mType = type;
        mOrigination = Origination.LOCAL;
        // These fields are set to 0 for now
        mTransmissionNumber = 0;
        mSeqNumber = 0;
    }

    public BLEPacket (byte[] remoteData) {
        mOrigination = Origination.REMOTE;

        // A short packet returns early and leaves mType and mData null.
        if (remoteData.length < REMOTE_PACKET_HEADER_SIZE) {
            Logger.error("Cannot create BLE packet without enough header data; data.length = " + remoteData.length);
            return;
        }

        // First 3 bytes are data for the packet header
        ByteData byteData = new ByteData(remoteData);
        // Masking keeps the transmission number in the range 0 to 255.
        mTransmissionNumber = byteData.readByte() & 0xFF; // Make sure this is zero-extended

        // Sequence number 0 marks an ACK, 1 a header, anything else a body packet
        mSeqNumber = byteData.readShort();
        if (mSeqNumber == 0) {
            mType = PacketType.ACK;
        } else if (mSeqNumber == 1) {
            mType = PacketType.HEADER;
        } else {
            mType = PacketType.BODY;
        }

        // No need to store data for ACK packets
        if (mType == PacketType.ACK) {
            return;
        }

        // The rest of the data is for the packet payload
        mData = new byte[remoteData.length - REMOTE_PACKET_HEADER_SIZE];
        for (int i = REMOTE_PACKET_HEADER_SIZE; i < remoteData.length; ++i) {
            mData[i - REMOTE_PACKET_HEADER_SIZE] = remoteData[i];
        }
    }

    public byte[] getData() throws PacketTooLargeException {
        int size = getSize();

        // For a local packet the limit counts the header byte. A 179-byte payload gives 180 and
        // passes, while a 180-byte payload gives 181 and throws.
        if (size > BTConstants.MAX_PACKET_SIZE) {
            throw new PacketTooLargeException(size);
        }

        if (mOrigination == Origination.LOCAL) {
            return dataWithHeader();
        } else {
            return dataWithoutHeader();
        }
    }

    private byte[] dataWithHeader() {
        int packetSize = getSize();
        byte[] packetData = new byte[packetSize];

        packetData[0] = (byte) mType.ordinal();
        for (int i = 1; i < packetSize; ++i) {
            packetData[i] = mData[i-1];
        }

        return packetData;
    }

    private byte[] dataWithoutHeader() {
        int packetSize = getSize();
        byte[] packetData = new byte[packetSize];

        for (int i = 0; i < packetSize; ++i) {
            packetData[i] = mData[i];
        }

        return packetData;
    }

    public int getSize() {
        if (mOrigination == Origination.REMOTE) {
            return mData.length;
        } else {
            return mData.length + PACKET_HEADER_SIZE;
        }
    }

    public int getTransmissionNumber() {
        return mTransmissionNumber;
    }

    public int getSeqNumber() {
        return mSeqNumber;
    }

    public PacketType getType() {
        return mType;
    }

    public static class PacketTooLargeException extends Exception {
        public PacketTooLargeException(int size) {
            super("Packet size " + size + " is too large");
        }
    }

}
