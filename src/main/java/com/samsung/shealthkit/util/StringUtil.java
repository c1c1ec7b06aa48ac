package com.samsung.shealthkit.util;

public class StringUtil {

    /**
     * Null-safe: two nulls are equal, a null and a string are not.
     */
    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
