/*
 * Checks the C-string form: each string's bytes then a zero, with serialize joining these in
 * argument order.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringSerializerTest {

    @Test
    public void toCString_isTheBytesThenAZero() {
        assertArrayEquals(new byte[]{'a', 'b', 0}, StringSerializer.toCString("ab"));
        // The empty string still yields its terminator.
        assertArrayEquals(new byte[]{0}, StringSerializer.toCString(""));
    }

    @Test
    public void serialize_joinsTheCStringsInOrder() {
        assertArrayEquals(new byte[]{'S', 0, 'i', 'd', 0, 'k', 0},
                StringSerializer.serialize("S", "id", "k"));
        assertArrayEquals(new byte[]{'e', 'r', 'r', 'o', 'r', 0}, StringSerializer.serialize("error"));
    }
}
