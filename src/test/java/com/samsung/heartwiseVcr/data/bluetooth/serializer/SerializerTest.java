/*
 * Checks that Serializer writes bytes, shorts, ints and longs at their fixed widths,
 * little-endian, low byte first.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SerializerTest {

    @Test
    public void fromByte_isTheSingleByte() {
        assertArrayEquals(new byte[]{3}, Serializer.fromByte((byte) 3));
    }

    @Test
    public void fromShort_isTwoBytesLowFirst() {
        assertArrayEquals(new byte[]{0x02, 0x01}, Serializer.fromShort((short) 0x0102));
        // 1 gives {1, 0}: the low byte leads even when the high byte is zero.
        assertArrayEquals(new byte[]{1, 0}, Serializer.fromShort((short) 1));
    }

    @Test
    public void fromInt_isFourBytesLowFirst() {
        assertArrayEquals(new byte[]{0x04, 0x03, 0x02, 0x01}, Serializer.fromInt(0x01020304));
        // -2 is 0xFFFFFFFE in two's complement, written low byte first as FE FF FF FF.
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, Serializer.fromInt(-2));
    }

    @Test
    public void fromLong_isEightBytesLowFirst() {
        assertArrayEquals(new byte[]{0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01},
                Serializer.fromLong(0x0102030405060708L));
    }
}
