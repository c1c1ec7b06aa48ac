package com.samsung.heartwiseVcr.data.bluetooth.transport;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteData;

public class BLEHeaderPacket extends BLEPacket {

    /**
     * The payload is 4 bytes, so with the 1-byte local header the packet is 5 bytes.
     */
    public BLEHeaderPacket (int transmissionSize) {
        // Header payload is the total transmission size as a 4-byte int
        super(new ByteData(4)
                .writeInt(transmissionSize).asBytes(),
                PacketType.HEADER);
    }

}
