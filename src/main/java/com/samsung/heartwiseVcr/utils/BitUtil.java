/*
 * Joins any number of byte arrays end to end into one new array.
 */
package com.samsung.heartwiseVcr.utils;

import com.samsung.heartwiseVcr.utils.logger.Logger;

import java.nio.ByteBuffer;

public class BitUtil {
    public static byte[] concatByteArrays(byte[]... buffers) {
        Logger.debug("BitUtil concatByteArrays " + buffers.length + " byte arrays");

        int totalBufferSize = 0;
        for(byte[] array : buffers) {
            totalBufferSize += array.length;
        }
        Logger.debug("BitUtil totalBufferSize " + totalBufferSize);

        // The buffer is allocated at exactly the summed size, so array() returns the full result.
        // For example, arrays of 2 and 3 bytes give 5 bytes, in argument order.
        ByteBuffer byteBuffer = ByteBuffer.allocate(totalBufferSize);
        for(byte[] array : buffers) {
            byteBuffer.put(array);
        }

        return byteBuffer.array();
    }
}
