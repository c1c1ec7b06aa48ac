/*
 * Wraps a byte array in a little-endian ByteData for reading, matching ByteData's own array
 * constructor.
 */
package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Contains Serializer
 */
public class ByteSerializer {
    public static ByteData getByteData(byte[] bytes) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return new ByteData(byteBuffer);
    }
}
