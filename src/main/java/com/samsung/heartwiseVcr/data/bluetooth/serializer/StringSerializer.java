package com.samsung.heartwiseVcr.data.bluetooth.serializer;

import com.samsung.heartwiseVcr.utils.BitUtil;

/**
 * Writes strings as null-terminated C strings, encoded with the platform default charset like the
 * other serializers.
 */
public class StringSerializer {

    /**
     * The string's bytes followed by a 0 byte: "ab" gives {'a', 'b', 0}.
     */
    public static byte[] toCString(String string) {
        byte[] stringBytes = string.getBytes();
        ByteData byteData = new ByteData(stringBytes.length + 1);
        byteData.writeCString(stringBytes);
        return byteData.asBytes();
    }

    /**
     * The C strings of all arguments, one after another: ("a", "bc") gives {'a', 0, 'b', 'c', 0}.
     */
    public static byte[] serialize(String... strings) {
        byte[][] cStrings = new byte[strings.length][];
        for (int i = 0; i < strings.length; i++) {
            cStrings[i] = toCString(strings[i]);
        }
        return BitUtil.concatByteArrays(cStrings);
    }
}
