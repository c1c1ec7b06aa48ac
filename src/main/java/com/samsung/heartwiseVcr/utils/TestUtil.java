/*
 * Returns true only when both arrays have the same length and equal bytes at every index; a null
 * array throws when its length is read.
 */
package com.samsung.heartwiseVcr.utils;

public class TestUtil {
    public static boolean compareByteArrays(byte[] expected, byte[] actual) {
        boolean isSame = true;
        for (int i = 0; i < actual.length; i++) {
            if (i >= expected.length) {
                isSame = false;
                break;
            }
            if (actual[i] != expected[i]) {
                isSame = false;
                break;
            }
        }
        isSame = actual.length == expected.length && isSame;
        return isSame;
    }
}
