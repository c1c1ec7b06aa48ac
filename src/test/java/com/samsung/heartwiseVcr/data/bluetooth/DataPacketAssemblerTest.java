/*
 * Pushes framed notifications into a DataPacketAssembler through a PublishSubject and collects
 * each assembled payload. send builds a frame of one transmission byte, a little-endian u16
 * sequence and the data. size builds the little-endian u32 body of a header. The tests cover
 * out-of-order and interleaved transmissions, and the inputs that must yield nothing.
 */
package com.samsung.heartwiseVcr.data.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import io.reactivex.subjects.PublishSubject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How framed watch notifications ([transmission][seq u16][payload]: 0 ACK, 1 header with the
 * size, 2.. body slots of 177 bytes) become payloads, and what a broken transmission gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPacketAssemblerTest {

    private final PublishSubject<byte[]> mPackets = PublishSubject.create();
    private final List<byte[]> mPayloads = new ArrayList<>();

    @Before
    public void setUp() {
        // JUnit makes a new instance for each test, so this subscription and mPayloads only see
        // that test's frames. The assertions right after send rely on payloads arriving before
        // onNext returns.
        new DataPacketAssembler("test", mPackets).getAssembledData().subscribe(mPayloads::add);
    }

    @Test
    public void bodiesFillTheirSlotsWhateverOrderTheyArriveIn() {
        // 200 bytes take two slots: slot 2 holds bytes 0..176 and slot 3 the remaining 23
        // (177..199).
        byte[] payload = new byte[200];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        send(7, 0, new byte[0]);
        send(7, 1, size(200));
        // Transmission 8 starts while 7 is incomplete and, fitting in one slot, finishes first, so
        // it is payload 0 and 7's is payload 1.
        send(8, 1, size(2));
        send(7, 3, Arrays.copyOfRange(payload, 177, 200));
        send(8, 2, new byte[]{5, 6});
        // Slot 2 arrives after slot 3; only now is 7's payload emitted, with the slots back in
        // order.
        send(7, 2, Arrays.copyOfRange(payload, 0, 177));

        assertEquals(2, mPayloads.size());
        assertArrayEquals(new byte[]{5, 6}, mPayloads.get(0));
        assertArrayEquals(payload, mPayloads.get(1));
    }

    @Test
    public void aBrokenTransmissionGivesNothingAndAnEmptyOneGivesAnEmptyPayload() {
        // A body with no header, a duplicate body, a slot past the size, a body too long.
        send(1, 2, new byte[]{1});
        // 178 bytes need a full slot 2 plus one byte in slot 3. The repeated slot 2 spoils the
        // transmission, so even the matching slot 3 emits nothing.
        send(2, 1, size(178));
        send(2, 2, new byte[177]);
        send(2, 2, new byte[177]);
        send(2, 3, new byte[1]);
        // Size 4 fits entirely in slot 2, so slot 3 lies past the size.
        send(3, 1, size(4));
        send(3, 3, new byte[4]);
        send(4, 1, size(4));
        send(4, 2, new byte[5]);
        assertEquals(0, mPayloads.size());

        // Size 0 needs no body, so the header alone emits an empty array.
        send(5, 1, size(0));
        assertEquals(1, mPayloads.size());
        assertEquals(0, mPayloads.get(0).length);
    }

    private void send(int transmission, int seq, byte[] data) {
        mPackets.onNext(ByteBuffer.allocate(3 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) transmission).putShort((short) seq).put(data).array());
    }

    private static byte[] size(int size) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size).array();
    }
}
