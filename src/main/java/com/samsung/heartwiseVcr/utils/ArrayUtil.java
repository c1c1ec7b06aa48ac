/*
 * Bounds check for array indexes: returns true only for values from 0 to length minus one.
 */
package com.samsung.heartwiseVcr.utils;

public class ArrayUtil {

    public static <T> boolean isValidIndex(T[] array, int index) {
        return index >= 0 && index < array.length;
    }

}
