/*
 * Builds outbound packet queues and sizes inbound transmissions. split emits a header packet with
 * the payload length, followed by body packets of up to 179 bytes each. Inbound counts assume 177
 * bytes per body packet, so the two directions use different chunk sizes.
 */
package com.samsung.heartwiseVcr.data.bluetooth.transport;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteData;

import java.util.LinkedList;
import java.util.Queue;

public class PacketUtil {
    public static Queue<BLEPacket> split(byte[] payload) {
        final Queue<BLEPacket> packets = new LinkedList<BLEPacket>();

        final int size = payload.length;

        packets.add(new BLEHeaderPacket(size));

        // outbound body packets carry at most 179 bytes each
        for (int i = 0; i < payload.length; i += 179) {
            int limit = 179;
            int diff = payload.length - i;
            if (diff <= 179) {
                limit = diff;
            }
            ByteData data = new ByteData(limit);
            data.writeByteArray(payload, i, limit);
            BLEPacket bodyPacket = new BLEPacket(data.asBytes(), BLEPacket.PacketType.BODY);
            packets.add(bodyPacket);
        }

        return packets;
    }

    /**
     * Ceiling division by 177: 354 bytes give 2 packets, 355 give 3 with a one-byte tail, and 0
     * gives 0.
     */
    public static int getNumberOfPacketsForInboundTransmission(final int transmissionSize) {
        // inbound body packets carry at most 177 bytes each
        int addOn = 1;
        if (transmissionSize % 177 == 0) {
            addOn = 0;
        }
        return (transmissionSize / 177) + addOn; // add on is tail packet
    }
}
