/*
 * Splits a payload into a queue of packets for sending: first a header packet holding the total
 * byte count, then body packets in payload order. An empty payload gives only the header packet.
 */
package com.samsung.heartwiseVcr.data.bluetooth.transport;

import com.samsung.heartwiseVcr.data.bluetooth.serializer.ByteData;

import java.util.LinkedList;
import java.util.Queue;

public class PacketSplitter {

    public static Queue<BLEPacket> split(byte[] payload) {
        final Queue<BLEPacket> packets = new LinkedList<BLEPacket>();

        final int size = payload.length;

        packets.add(new BLEHeaderPacket(size));

        // body packets carry at most 179 bytes each
        for (int i = 0; i < payload.length; i += 179) {
            int limit = 179;
            int diff = payload.length - i;
            // The last chunk takes only what remains, so a 400-byte payload gives bodies of 179,
            // 179 and 42 bytes.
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
}
