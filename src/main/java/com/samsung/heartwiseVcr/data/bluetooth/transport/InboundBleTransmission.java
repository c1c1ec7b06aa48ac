package com.samsung.heartwiseVcr.data.bluetooth.transport;

import com.samsung.heartwiseVcr.utils.ArrayUtil;
import com.samsung.heartwiseVcr.utils.logger.Logger;

/**
 * Used to accrue a list of body packets and return
 * the assembled data
 */
public class InboundBleTransmission {
    public static class BadTransmissionException extends Exception {
        public BadTransmissionException(String error) {
            super("Bad transmission due to error " + error);
        }
    }

    public static class MissingPacketException extends Exception {
        public MissingPacketException() {
            super("Cannot return transmission data as packets are missing");
        }
    }

    /**
     * Body packets are numbered from 2, so seqNumber 2 fills slot 0 and the last slot takes
     * seqNumber mTargetPacketCount + 1.
     */
    private final static int PACKET_INDEX_SEQ_OFFSET = 2;
    private int mTransmissionSize;
    private int mTransmissionNumber;
    private int mTargetPacketCount;
    private BLEPacket[] mPackets;

    public InboundBleTransmission(int transmissionNumber, int transmissionSize) throws BadTransmissionException {
        mTransmissionNumber = transmissionNumber;
        mTransmissionSize = transmissionSize;
        // Size 0 would give a zero-length packet array, which isComplete would report as complete
        // before any packet arrives.
        if (transmissionSize == 0) {
            throw new BadTransmissionException("Cannot process transmission of size 0");
        }
        // For example, 400 bytes needs 3 body packets (177 + 177 + 46).
        mTargetPacketCount = PacketUtil.getNumberOfPacketsForInboundTransmission(mTransmissionSize);
        mPackets = new BLEPacket[mTargetPacketCount];

        Logger.info("New transmission with number " + transmissionNumber + " size " + transmissionSize + " packet count " + mTargetPacketCount);
    }

    /**
     * Add a new body packet to the transmission array and
     * detect if the transmission is complete
     *
     * @param packet the packet to add
     * @return boolean if transmission is complete
     * @throws BadTransmissionException If duplicate packets are detected
     *                                  Invalid seq numbers and invalid header packets
     */
    public boolean addPacket(final BLEPacket packet) throws BadTransmissionException {
        if (packet.getType() != BLEPacket.PacketType.BODY) {
            throw new BadTransmissionException("Appending non body packet");
        }
        final int seqNumber = packet.getSeqNumber();
        final int arrayIndex = seqNumber - PACKET_INDEX_SEQ_OFFSET;

        // The range check runs before the duplicate check, so a stray seqNumber is reported as
        // invalid and never indexes outside the array.
        if (!ArrayUtil.isValidIndex(mPackets, arrayIndex)) {
            throw new BadTransmissionException("seqNumber " + seqNumber + " is not valid for transmission " + mTransmissionNumber + " with " + mPackets.length + " packets");
        }
        if (mPackets[arrayIndex] != null) {
            throw new BadTransmissionException("Duplicate body packet");
        }

        Logger.info("adding packet seqNumber:" + seqNumber + " and size " + packet.getSize() + " to transmission " + mTransmissionNumber);

        mPackets[arrayIndex] = packet;

        // A packet that pushes the byte total past mTransmissionSize makes this throw instead of
        // returning.
        return isComplete();
    }

    /**
     * Has the transmission received all body packets?
     *
     * @return boolean status of if received all packets
     * @throws BadTransmissionException if size does not match what packets contain
     */
    public boolean isComplete() throws BadTransmissionException {
        // Returns false at the first empty slot. The byte count is only checked once every slot is
        // filled.
        int totalSize = 0;
        for (int i = 0; i < mPackets.length; i++) {
            if (mPackets[i] == null) {
                return false;
            }
            totalSize += mPackets[i].getSize();
        }
        if (totalSize > mTransmissionSize) {
            throw new BadTransmissionException("Sequence of packets does not add to correct byte count");
        }
        // A full set of packets whose sizes sum to less than mTransmissionSize returns false, so
        // getData reports it as missing packets.
        return totalSize == mTransmissionSize;
    }

    /**
     * Return an array of bytes completing the transmission data
     *
     * @return byte array of packet data
     * @throws MissingPacketException  if packets are missing from transmission
     * @throws PacketTooLargeException if packets exceed the max byte size
     * @throws BadTransmissionException if size does not match what packets contain
     */
    public byte[] getData() throws MissingPacketException, BLEPacket.PacketTooLargeException, BadTransmissionException {
        if (!isComplete()) {
            throw new MissingPacketException();
        }
        // isComplete has confirmed the packet sizes sum to mTransmissionSize. Packets are copied
        // in seqNumber order.
        final byte[] bytes = new byte[mTransmissionSize];
        int index = 0;
        for (int i = 0; i < mPackets.length; i++) {
            final byte[] packetBytes = mPackets[i].getData();
            for (int j = 0; j < packetBytes.length; j++) {
                bytes[index] = packetBytes[j];
                index++;
            }
        }
        return bytes;
    }

    /**
     * The transmission number
     *
     * @return number
     */
    public int getTransmissionNumber() {
        return mTransmissionNumber;
    }

}
