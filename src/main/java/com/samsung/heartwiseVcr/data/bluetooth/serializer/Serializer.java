package com.samsung.heartwiseVcr.data.bluetooth.serializer;

/**
 * Turns single values into their little-endian byte layout, ready to be joined with
 * BitUtil.concatByteArrays.
 */
public class Serializer {

    public static byte[] fromByte(byte value) {
        return new byte[]{value};
    }

    /**
     * 2 bytes, low byte first: 1 gives {1, 0}.
     */
    public static byte[] fromShort(short value) {
        ByteData byteData = new ByteData(Short.BYTES);
        byteData.writeShort(value);
        return byteData.asBytes();
    }

    /**
     * 4 bytes, low byte first: 258 gives {2, 1, 0, 0}.
     */
    public static byte[] fromInt(int value) {
        ByteData byteData = new ByteData(Integer.BYTES);
        byteData.writeInt(value);
        return byteData.asBytes();
    }

    /**
     * 8 bytes, low byte first.
     */
    public static byte[] fromLong(long value) {
        ByteData byteData = new ByteData(Long.BYTES);
        byteData.writeLong(value);
        return byteData.asBytes();
    }
}
